package kd.taxc.ictm.business.taxorg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.taxc.ictm.business.taxmain.IctmTaxMainCommonBusiness;

/**
 * Tax organisations (entity bastax_taxorg: org, taxpayer, accountorg, entryentity rows of taxationsys
 * and entry_taxpayer) and the controlling company, whose rows (companyorg, startdate) are kept as the
 * entryentity rows of the saved ictm_controlling_company record, the entity the dialog edits.
 */
public class IctmTaxOrgCommonBusiness {

    public static final String TAX_ORG = "bastax_taxorg";

    /**
     * Org number -> org id of the tax organisations among the given numbers.
     */
    public static Map<String, Long> getTaxOrgNumberIdMap(List<String> orgNumbers) {
        return QueryServiceHelper.query(TAX_ORG, "org.id,org.number", new QFilter[]{new QFilter("org.number", "in", orgNumbers)})
                .stream().collect(Collectors.toMap(p -> p.getString("org.number"), p -> p.getLong("org.id"), (a, b) -> a));
    }

    public static List<Long> getTaxcMainOrgIdByOrgIdAndIsTaxpayerWithPerm(Collection<Long> orgIds) {
        return taxMainTaxpayerOrgIds(new QFilter("org.id", "in", new ArrayList<>(orgIds)));
    }

    public static List<Long> getTaxcMainOrgIdByIsTaxpayerWithPerm() {
        return taxMainTaxpayerOrgIds(null);
    }

    /**
     * Taxpayer tax organisations the current user may use.
     */
    public static List<Long> getTaxcOrgIdsByIsTaxpayerWithPerm() {
        return permitted(orgIds(TAX_ORG, new QFilter("taxpayer", "=", true)));
    }

    /**
     * Org ids with a tax main at their place of registration (a list the caller may change).
     */
    public static List<Long> queryOrgIdListByIsRegistedAddress() {
        return orgIds(IctmTaxMainCommonBusiness.TAX_MAIN, new QFilter("registerplace", "=", true));
    }

    /**
     * The controlling company in force on date: the row with the latest start date not after it; 0L when none.
     */
    public static Long getHoldingCompanyOrgId(Date date) {
        if (date == null) {
            return 0L;
        }
        return QueryServiceHelper.query("ictm_controlling_company", "entryentity.companyorg as companyorg,entryentity.startdate as startdate",
                        new QFilter[0]).stream()
                .filter(p -> p.getDate("startdate") != null && !p.getDate("startdate").after(date))
                .max(Comparator.comparing(p -> p.getDate("startdate")))
                .map(p -> p.getLong("companyorg")).orElse(0L);
    }

    public static boolean isHoldingCompany(Long orgId, Date date) {
        return orgId != null && orgId != 0L && getHoldingCompanyOrgId(date) == orgId.longValue();
    }

    /**
     * Base currency of the book (bd_accountbook: org, basecurrency, startdate) of the tax org's
     * accounting org that is in use for the period: the latest one started by its end. Null when none.
     */
    public static Long getAccountOrgBaseCurrencyByTaxOrg(Long orgId, Date startDate, Date endDate) {
        DynamicObject taxOrg = QueryServiceHelper.queryOne(TAX_ORG, "accountorg.id", new QFilter[]{new QFilter("org.id", "=", orgId)});
        if (taxOrg == null || taxOrg.getLong("accountorg.id") == 0L) {
            return null;
        }
        QFilter filter = new QFilter("org.id", "=", taxOrg.getLong("accountorg.id")).and("startdate", "<=", endDate);
        return QueryServiceHelper.query("bd_accountbook", "basecurrency.id,startdate", filter.toArray()).stream()
                .max((a, b) -> a.getDate("startdate").compareTo(b.getDate("startdate")))
                .map(p -> p.getLong("basecurrency.id")).filter(p -> p != 0L).orElse(null);
    }

    /**
     * The org's tax organisation with its entryentity rows, when it is registered under the
     * taxation system; null otherwise.
     */
    public static DynamicObject queryTaxcOrgByOrgId(Long orgId, long taxationSysId) {
        DynamicObject taxOrg = BusinessDataServiceHelper.loadSingle(TAX_ORG, "org,taxpayer,entryentity.taxationsys,entryentity.entry_taxpayer",
                new QFilter[]{new QFilter("org.id", "=", orgId)});
        if (taxOrg == null || taxOrg.getDynamicObjectCollection("entryentity").stream()
                .noneMatch(p -> p.getLong("taxationsys.id") == taxationSysId)) {
            return null;
        }
        return taxOrg;
    }

    /**
     * Orgs (of the filter, or all) that have a tax main, are taxpayer tax organisations and that the user may use.
     */
    private static List<Long> taxMainTaxpayerOrgIds(QFilter orgFilter) {
        List<Long> taxMainOrgIds = orgIds(IctmTaxMainCommonBusiness.TAX_MAIN, orgFilter);
        QFilter taxpayer = new QFilter("taxpayer", "=", true);
        Set<Long> taxpayerOrgIds = QueryServiceHelper.query(TAX_ORG, "org.id", orgFilter == null ? taxpayer.toArray()
                        : new QFilter[]{taxpayer, orgFilter}).stream().map(p -> p.getLong("org.id")).collect(Collectors.toSet());
        taxMainOrgIds.retainAll(taxpayerOrgIds);
        return permitted(taxMainOrgIds);
    }

    private static List<Long> orgIds(String entity, QFilter filter) {
        return QueryServiceHelper.query(entity, "org.id", filter == null ? new QFilter[0] : filter.toArray()).stream()
                .map(p -> p.getLong("org.id")).distinct().collect(Collectors.toCollection(ArrayList::new));
    }

    private static List<Long> permitted(List<Long> orgIds) {
        HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "ictm", TAX_ORG, "view");
        if (!perm.hasAllOrgPerm()) {
            orgIds.removeIf(p -> !perm.getHasPermOrgs().contains(p));
        }
        return orgIds;
    }
}
