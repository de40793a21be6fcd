package kd.taxc.ictm.formplugin.settle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

/**
 * Member entity settlement (ictm_member_settle) helpers. Income is read from ictm_income_record
 * (org, customer, bizdate, amount, amountcny).
 */
public class SettleFacility {

    private static final String MEMBER_SETTLE = "ictm_member_settle";

    /**
     * Org ids the current user may use for member settlements.
     */
    public static List<Long> getOrgListHasPermissionAll() {
        HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "ictm", MEMBER_SETTLE, "view");
        if (!perm.hasAllOrgPerm()) {
            return new ArrayList<>(perm.getHasPermOrgs());
        }
        return QueryServiceHelper.query("bos_org", "id", new QFilter[0]).stream().map(p -> p.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Matches records whose startdate..enddate overlaps the period.
     */
    public static QFilter getDateFilter(Date startDate, Date endDate) {
        return new QFilter("startdate", "<=", endDate).and("enddate", ">=", startDate);
    }

    /**
     * The given orgs plus every org with a member settlement in the period.
     */
    public static List<Long> getAllOrgIds(Date startDate, Date endDate, List<Long> orgIds) {
        List<Long> all = new ArrayList<>(orgIds);
        QueryServiceHelper.query(MEMBER_SETTLE, "org.id", getDateFilter(startDate, endDate).toArray()).stream()
                .map(p -> p.getLong("org.id")).filter(p -> !all.contains(p)).distinct().forEach(all::add);
        return all;
    }

    /**
     * Customer id -> org id, for the customers whose internal company is one of the tax mains' orgs.
     */
    public static Map<Long, Long> getAcctcustomerMap(List<DynamicObject> taxMains) {
        return internalCompanyMap("bd_customer", taxMains);
    }

    /**
     * Supplier id -> org id, for the suppliers whose internal company is one of the tax mains' orgs.
     */
    public static Map<Long, Long> getAcctsupplierMap(List<DynamicObject> taxMains) {
        return internalCompanyMap("bd_supplier", taxMains);
    }

    /**
     * Sets the settle amounts and their cny twins on memberSettle from the income of its org over its
     * startdate..enddate: allincome is all of it, relateincome the part from the customers in
     * customerMap. The supplier map serves no income figure; nothing fixes a meaning for the two flags,
     * which are not used.
     */
    public static void fetchRuleValue(DynamicObject memberSettle, Map<Long, Long> customerMap, Map<Long, Long> supplierMap,
                                      boolean flag1, boolean flag2) {
        QFilter filter = new QFilter("org.id", "=", memberSettle.getLong("org.id"))
                .and("bizdate", ">=", memberSettle.getDate("startdate")).and("bizdate", "<=", memberSettle.getDate("enddate"));
        BigDecimal[] all = {BigDecimal.ZERO, BigDecimal.ZERO};
        BigDecimal[] related = {BigDecimal.ZERO, BigDecimal.ZERO};
        for (DynamicObject income : QueryServiceHelper.query("ictm_income_record", "customer.id,amount,amountcny", filter.toArray())) {
            add(all, income);
            if (customerMap.containsKey(income.getLong("customer.id"))) {
                add(related, income);
            }
        }
        Map<String, BigDecimal[]> amounts = Map.of("allincome", all, "relateincome", related);
        for (String field : IctmEntityConstant.SETTLE_NUM_FIELDS) {
            BigDecimal[] amount = amounts.get(field);
            memberSettle.set(field, amount[0]);
            memberSettle.set(field + "cny", amount[1]);
        }
    }

    private static void add(BigDecimal[] sum, DynamicObject income) {
        sum[0] = sum[0].add(income.getBigDecimal("amount"));
        sum[1] = sum[1].add(income.getBigDecimal("amountcny"));
    }

    private static Map<Long, Long> internalCompanyMap(String entity, List<DynamicObject> taxMains) {
        List<Long> orgIds = taxMains.stream().map(p -> p.getLong("org.id")).distinct().collect(Collectors.toList());
        return QueryServiceHelper.query(entity, "id,internal_company.id", new QFilter[]{new QFilter("internal_company.id", "in", orgIds)})
                .stream().collect(Collectors.toMap(p -> p.getLong("id"), p -> p.getLong("internal_company.id"), (a, b) -> a));
    }
}
