// Stand-in for the host platform (not the real one): the tax-cloud org check service, answering
// from the stand-in store and Permission. Host data read: bos_org (name, enable), bastax_taxorg
// (org, taxpayer, accountorg, accountstartdate, accountenddate) and tctb_tax_main (org). A "true"
// code means the check failed and failInfo says why. The licence check always refuses.
package kd.bos.standin;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class OrgCheckService {
    private OrgCheckService() {
    }

    /**
     * Whether some tax org is kept by this accounting org at some time in the period: its relation
     * runs from accountstartdate to accountenddate (a blank end is open).
     */
    public static Boolean checkRelation(Long accountOrg, Date startDate, Date endDate) {
        return Store.select("bastax_taxorg", new QFilter("accountorg.id", "=", accountOrg).toArray()).stream().anyMatch(t -> {
            Date from = t.getDate("accountstartdate"), to = t.getDate("accountenddate");
            return (from == null || endDate == null || !from.after(endDate)) && (to == null || startDate == null || !to.before(startDate));
        });
    }

    /** Fails for an org that is not stored or is disabled (enable false or "0"). */
    public static Map<String, String> orgEnable(Long orgId, Boolean needErrorMsg) {
        DynamicObject org = Store.find("bos_org", orgId);
        boolean disabled = org == null || org.get("enable") != null && !org.getBoolean("enable");
        return answer(disabled, org == null ? "组织不存在。" : String.format("组织“%s”已禁用。", org.getString("name")));
    }

    /** Fails unless the user may use the org, it is a taxpayer tax org and it has a tax main. */
    public static Map<String, String> isTaxPayerAuth(String orgId, String entityName, Boolean needErrorMsg) {
        long id = Values.toLong(orgId);
        if (!Permission.permits(id)) return answer(true, "当前用户无该组织的权限。");
        QFilter taxpayer = new QFilter("org.id", "=", id).and("taxpayer", "=", true);
        if (Store.select("bastax_taxorg", taxpayer.toArray()).isEmpty()) return answer(true, "该组织不是纳税人。");
        boolean noTaxMain = Store.select("tctb_tax_main", new QFilter("org.id", "=", id).toArray()).isEmpty();
        return answer(noTaxMain, "该组织未维护税务主体信息。");
    }

    /** The given org when it is in the list, else the list's first; none for an empty list. */
    public static Map<String, Object> setDefaultOrg(Long orgId, List<Long> orgList) {
        Map<String, Object> map = new HashMap<>();
        if (orgList == null || orgList.isEmpty()) {
            map.put("orgid", null);
            map.put("failInfo", "当前用户没有可用的组织。");
        } else {
            map.put("orgid", orgList.contains(orgId) ? orgId : orgList.get(0));
        }
        return map;
    }

    /** No licence is held in the stand-in: no org, app, key, setting or date passes. */
    public static Boolean licenseCheckByAppid(String orgId, String appId) {
        return Boolean.FALSE;
    }

    private static Map<String, String> answer(boolean failed, String failInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(failed));
        map.put("failInfo", failed ? failInfo : "");
        return map;
    }
}
