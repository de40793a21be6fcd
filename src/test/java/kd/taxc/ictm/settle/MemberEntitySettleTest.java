/*
 * Exercises MemberEntitySettleOp and MemberEntitySettleImportPlugin on settlement records. Delete,
 * changemethod and save refuse records of orgs the user may not use. Save refuses periods that
 * overlap another record of the same org and recomputes the income totals from ictm_income_record
 * when the period of a gzqs record changes. Import accepts only updates keyed by id. seed permits
 * orgs 1 and 2, gives orgs 1 to 3 a tax main and a customer (10 + id) mapped to that org, and adds
 * the settlements and income rows that the sums below rely on.
 */
package kd.taxc.ictm.settle;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;
import kd.bos.standin.Permission;
import kd.bos.standin.Store;
import kd.taxc.ictm.opplugin.settle.MemberEntitySettleImportPlugin;
import kd.taxc.ictm.opplugin.settle.MemberEntitySettleOp;

class MemberEntitySettleTest {
    private static final String E = "ictm_member_settle";
    /**
     * Org 1's first-half 2023 record; other is org 3's March record, and org 3 is not permitted.
     */
    private long h1;
    private long other;

    @BeforeEach
    void seed() {
        Host.reset();
        Permission.setPermittedOrgs(List.of(1L, 2L));
        Host.addOperationPlugIn(E, new MemberEntitySettleOp());
        for (long id = 1; id <= 3; id++) {
            Store.insert("bos_org", Map.of("id", id, "number", "O" + id));
            Store.insert("tctb_tax_main", Map.of("org", id, "registerplace", true));
            Store.insert("bd_customer", Map.of("id", 10 + id, "internal_company", id));
        }
        h1 = settle(1L, "2023-01-01", "2023-06-30", "gzqs");
        settle(1L, "2023-07-01", "2023-12-31", "gzqs");
        other = settle(3L, "2023-03-01", "2023-03-31", "gzqs");
        // org 1's income: from org 3 (member entity in March), org 2 (no settlement), an outsider
        income("2023-03-10", 13L, "100");
        // Customer 12 maps to org 2, which has no settlement; customer 99 maps to no org.
        income("2023-05-10", 12L, "40");
        income("2023-05-20", 99L, "7");
        // Falls after May, so the March to May period used below leaves it out.
        income("2023-06-20", 13L, "1000");
        // Belongs to org 2, so it never enters org 1's totals.
        Store.insert("ictm_income_record", Map.of("org", 2L, "customer", 13L, "bizdate", d("2023-03-10"), "amount", BigDecimal.TEN));
    }

    /**
     * allincome starts at 9 so the tests can tell whether a save recomputed it.
     */
    private long settle(long org, String start, String end, String method) {
        return Store.insert(E, Map.of("org", org, "startdate", start, "enddate", end, "datagenermethod", method,
                "allincome", new BigDecimal("9"))).getLong("id");
    }

    private static void income(String date, long customer, String amount) {
        BigDecimal a = new BigDecimal(amount);
        // amountcny is ten times amount, so the CNY totals can be told apart from the plain ones.
        Store.insert("ictm_income_record", Map.of("org", 1L, "customer", customer, "bizdate", d(date),
                "amount", a, "amountcny", a.multiply(BigDecimal.TEN)));
    }

    private static java.util.Date d(String s) {
        return kd.bos.standin.Values.toDate(s);
    }

    /**
     * Loads an existing record, changes only its dates and saves it through the form.
     */
    private OperationResult save(long id, String start, String end) {
        FormShowParameter p = new FormShowParameter();
        p.setPkId(id);
        BaseView v = Host.open(E, p);
        v.getModel().setValue("startdate", d(start));
        v.getModel().setValue("enddate", d(end));
        return Host.operate(v, "save");
    }

    @Test
    void operationsRefuseRecordsOfOrgsTheUserMayNotUse() {
        ListView list = Host.openList(E, new ListShowParameter());
        Host.select(list, other, h1);
        OperationResult r = Host.operate(list, "delete");
        assertEquals(List.of("仅用户有权限的成员实体数据可删除，当前数据不符合条件: O3"), r.getErrors().get(0));
        assertEquals(List.of(h1), r.getSuccessPkIds());
        assertNotNull(Store.find(E, other));
        assertTrue(Host.operate(list, "changemethod").getErrors().get(0).get(0).endsWith("不符合条件 O3"));
        FormShowParameter p = new FormShowParameter();
        p.setPkId(other);
        BaseView v = Host.open(E, p);
        v.getModel().setValue("org", 1L);
        assertEquals(List.of("仅用户有权限的成员实体数据可编辑，当前数据不符合条件: O3"), Host.operate(v, "save").getErrors().get(0));
        assertEquals(3L, Store.find(E, other).getLong("org.id"));
    }

    @Test
    void saveRefusesOverlapAndRecomputesChangedRuleFetchedPeriod() {
        assertEquals(List.of("同一组织下，数据涵盖期间内存在其他台账数据"), save(h1, "2023-01-01", "2023-07-01").getErrors().get(0));
        assertEquals(new BigDecimal("9"), Store.find(E, h1).getBigDecimal("allincome"));

        assertTrue(save(h1, "2023-03-01", "2023-05-31").isSuccess());
        DynamicObject s = Store.find(E, h1);
        assertEquals(0, new BigDecimal("147").compareTo(s.getBigDecimal("allincome")));
        assertEquals(0, new BigDecimal("1470").compareTo(s.getBigDecimal("allincomecny")));
        assertEquals(0, new BigDecimal("100").compareTo(s.getBigDecimal("relateincome")));
        assertEquals(0, new BigDecimal("1000").compareTo(s.getBigDecimal("relateincomecny")));
        assertEquals(0, new BigDecimal("47").compareTo(s.getBigDecimal("nonrelateincome")));
    }

    @Test
    void unchangedPeriodOrOtherMethodComputesNothing() {
        assertTrue(save(h1, "2023-01-01", "2023-06-30").isSuccess());
        assertEquals(0, new BigDecimal("9").compareTo(Store.find(E, h1).getBigDecimal("allincome")));
        long manual = settle(1L, "2024-01-01", "2024-06-30", "sdlr");
        income("2024-02-01", 99L, "5");
        assertTrue(save(manual, "2024-01-01", "2024-03-31").isSuccess());
        assertEquals(0, new BigDecimal("9").compareTo(Store.find(E, manual).getBigDecimal("allincome")));
    }

    private ApiResult runImport(MemberEntitySettleImportPlugin plugin, Map<String, Object> option, ImportLogger log) {
        // One import row that targets h1 by id and sets allincome to 500.
        Map<String, Object> row = new HashMap<>(Map.of("id", h1, "allincome", "500"));
        return Host.runImport(plugin, E, option, List.of(row), log);
    }

    @Test
    void importRefusesNewAndUpdatesWithoutIdKeySavesOverrideById() {
        MemberEntitySettleImportPlugin plugin = new MemberEntitySettleImportPlugin() {
            @Override
            public String toString() {
                return getDefaultImportType() + getDefaultLockUIs() + isForceBatch();
            }
        };
        ImportLogger log = new ImportLogger();
        ApiResult r = runImport(plugin, Map.of("importtype", "new", "KeyFields", "id"), log);
        assertFalse(r.getSuccess());
        assertEquals("无法通过导入新增数据", r.getMessage());
        assertEquals(3, Store.rows(E).size());
        r = runImport(plugin, Map.of("importtype", "overridenew", "KeyFields", "org"), log);
        assertFalse(r.getSuccess());
        assertTrue(r.getMessage().contains("“内码”为必选项"));
        assertEquals(0, new BigDecimal("9").compareTo(Store.find(E, h1).getBigDecimal("allincome")));

        assertTrue(runImport(plugin, Map.of("KeyFields", "id"), log).getSuccess());
        assertEquals(0, new BigDecimal("500").compareTo(Store.find(E, h1).getBigDecimal("allincome")));
        assertEquals(3, Store.rows(E).size());
        assertEquals(List.of("id"), plugin.getOverrideFieldsConfig().stream().map(c -> c.getValue()).toList());
        assertEquals("override[radiofield, radiofield2]true", plugin.toString());
    }
}
