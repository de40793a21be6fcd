/*
 * Wraps calls to the remote tctb OrgCheckService through DispatchServiceHelper and turns its map
 * or Boolean replies into boolean or Long results for form views. For the map-based checks, a
 * reply code of "true" makes the helper return true and, when messages are requested and a view is
 * present, show the service's failInfo text as an error. checkOrgAndEnable runs a local permission
 * test before the remote enable check, and setDefaultTaxOrg builds a tax org id list and hands it
 * to setDefaultOrg.
 */
package kd.taxc.ictm.common.helper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListView;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.ictm.common.util.PermissionUtils;
import kd.taxc.ictm.common.util.TreeUtils;

import org.apache.commons.lang3.ObjectUtils;

public class OrgCheckServiceHelper extends AbstractServiceHelper {

    public static boolean checkRelation(Long accountOrg, Date startDate, Date endDate) {
        return (Boolean) DispatchServiceHelper.invokeBizService("taxc", "tctb", "OrgCheckService", "checkRelation", new Object[]{accountOrg, startDate, endDate});
    }

    public static boolean orgEnable(IFormView view, DynamicObjectCollection org, boolean needErrorMsg) {
        if (null != org && !org.isEmpty()) {
            // Only the first org row's id is sent to the service; a null or empty collection skips
            // the call and returns false.
            Map<String, String> map = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc", "tctb", "OrgCheckService", "orgEnable", new Object[]{org.get(0).getLong("id"), needErrorMsg});
            // The comparison ignores case, so "TRUE" also counts; any other code, or a missing
            // one, returns false with no message.
            if (StringUtils.equalsIgnoreCase(map.get("code"), "true")) {
                if (needErrorMsg && null != view) {
                    view.showErrorNotification(map.get("failInfo"));
                }
                return true;
            }
        }

        return false;
    }

    public static boolean isTaxPayerAuth(IFormView view, String orgId, boolean needErrorMsg) {
        String entityName = view.getEntityId();
        // List views report a list entity id, so the bill form id is used instead to name the
        // entity being checked.
        if (view instanceof ListView) {
            entityName = ((ListView) view).getBillFormId();
        }

        Map<String, String> map = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc", "tctb", "OrgCheckService", "isTaxPayerAuth", new Object[]{orgId, entityName, needErrorMsg});
        if (StringUtils.equalsIgnoreCase(map.get("code"), "true")) {
            if (needErrorMsg && null != view) {
                view.showErrorNotification(map.get("failInfo"));
            }
            return true;
        }

        return false;
    }

    /**
     * The tree node's id is used as the org id for the licence check against appid.
     */
    public static boolean licenseCheckByAppid(TreeNode node, String appid) {
        String orgId = node.getId();
        return (Boolean) DispatchServiceHelper.invokeBizService("taxc", "tctb", "OrgCheckService", "licenseCheckByAppid", new Object[]{orgId, appid});
    }
    public static boolean checkOrgAndEnable(IFormView view, String orgId, boolean needErrorMsg) {
        // The org is looked up by id so its name is available for the permission message.
        DynamicObjectCollection org = OrgServiceHelper.queryOrgListByCondition(TreeUtils.convertParam("id", orgId));
        // Permission is checked first: a user without all-org permission whose permitted set lacks
        // the parsed orgId gets true, with a message naming the queried org, before the enable
        // check runs.
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(view);
        //判断有没有组织权限
        if(!hasPermOrgResult.hasAllOrgPerm() && !hasPermOrgResult.getHasPermOrgs().contains(Long.parseLong(orgId))){
            if (needErrorMsg) {
                view.showErrorNotification(String.format(ResManager.loadKDString("当前用户无组织“%s”的操作权限，如需操作,请联系管理员进行用户授权。", "OrgCheckServiceHelper_0", "taxc-ictm"),org.get(0).getString("name")));
            }
            return true;
        }
        // This is reached only when permission passes; the result of orgEnable, including its own
        // error message, decides the outcome.
        if (orgEnable(view, org, needErrorMsg)) {
            return true;
        }
        return false;
    }

    public static Long setDefaultOrg(IFormView view, Long orgid, List<Long> orgList) {
        Map<String, Object> map = (Map<String, Object>) DispatchServiceHelper.invokeBizService("taxc", "tctb", "OrgCheckService", "setDefaultOrg", new Object[]{orgid, orgList});
        // An empty or missing orgid in the reply means no default could be chosen, so the failInfo
        // text is shown and null is returned; view must not be null on this path.
        if (ObjectUtils.isEmpty(map.get("orgid"))) {
            view.showErrorNotification((String) map.get("failInfo"));
            return null;
        } else {
            return (Long) map.get("orgid");
        }
    }


    public static Long setDefaultTaxOrg(IFormView view, Long orgid, String perm, boolean istaxpayer) {
        // The candidate list holds tax orgs filtered by the perm item and the taxpayer flag, and
        // the remote service picks the default from it.
        List<Long> orgList = OrgServiceHelper.listTaxOrgId(view, perm, istaxpayer);
        return setDefaultOrg(view, orgid, orgList);
    }

}
