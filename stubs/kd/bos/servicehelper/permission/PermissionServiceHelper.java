// Stand-in for the host platform (not the real one): answers which orgs the current user may use,
// from kd.bos.standin.Permission (one answer for every user, app, entity and permission item).
// With all orgs permitted, the list holds every bos_org in the store.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.standin.Permission;
import kd.bos.standin.Store;

public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        if (Permission.isAllOrgs()) {
            List<Long> all = Store.rows("bos_org").stream().map(o -> o.getLong("id")).collect(Collectors.toList());
            return new HasPermOrgResult(true, all);
        }
        return new HasPermOrgResult(false, Permission.getPermittedOrgs());
    }
}
