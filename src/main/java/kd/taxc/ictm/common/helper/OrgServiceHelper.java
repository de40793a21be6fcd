/*
 * Queries organisations, either as a plain bos_org lookup by filter or as the tax organisations on
 * which the current user holds a permission, found by turning the permission result into a filter
 * on the tax-org entity.
 */
package kd.taxc.ictm.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.util.PermissionUtils;

/**
 * 组织查询
 */
public class OrgServiceHelper extends AbstractServiceHelper {

    /**
     * 按条件查询组织（bos_org）的 id、编码、名称
     */
    public static DynamicObjectCollection queryOrgListByCondition(QFilter condition) {
        return QueryServiceHelper.query("bos_org", "id,number,name", new QFilter[]{condition});
    }

    /**
     * 当前用户在页面实体上有 perm 权限的税务组织的组织 id；isTaxpayer 为 true 时只取纳税人
     */
    public static List<Long> listTaxOrgId(IFormView view, String perm, boolean isTaxpayer) {
        HasPermOrgResult permOrgs = PermissionUtils.getAllPermOrgs(view, perm);
        QFilter filter = isTaxpayer ? new QFilter("taxpayer", "=", true) : null;
        // With permission on all orgs no org condition is added; otherwise the permitted org ids
        // are ANDed onto the taxpayer condition, if there is one.
        if (!permOrgs.hasAllOrgPerm()) {
            QFilter permFilter = new QFilter("org.id", "in", permOrgs.getHasPermOrgs());
            filter = filter == null ? permFilter : filter.and(permFilter);
        }
        // With no condition an empty filter array queries every tax org row; distinct drops
        // repeats when several rows point at one org.
        return QueryServiceHelper.query(IctmTaxOrgCommonBusiness.TAX_ORG, "org.id", filter == null ? new QFilter[0] : filter.toArray())
                .stream().map(p -> p.getLong("org.id")).distinct().collect(Collectors.toList());
    }
}
