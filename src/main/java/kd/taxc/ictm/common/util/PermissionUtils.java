/*
 * Finds the orgs on which the current user holds a permission item for the open page, using the
 * app id from the page's form config and the view's entity id.
 */
package kd.taxc.ictm.common.util;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限工具
 */
public class PermissionUtils {

    /**
     * 查看权限项
     */
    public static final String VIEW_PERM_ITEM = "view";

    /**
     * 当前用户对页面实体有查看权限的组织
     */
    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        return getAllPermOrgs(view, VIEW_PERM_ITEM);
    }

    /**
     * 当前用户对页面实体有指定权限项的组织
     */
    public static HasPermOrgResult getAllPermOrgs(IFormView view, String permItemId) {
        String appId = view.getFormShowParameter().getFormConfig().getAppId();
        // The user is the one in the current RequestContext, not anything carried by the view.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId, view.getEntityId(), permItemId);
    }
}
