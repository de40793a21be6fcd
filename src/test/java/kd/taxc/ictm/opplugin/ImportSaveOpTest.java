/*
 * Runs the save operation of the other-transaction and related-financing entities through Host and
 * checks two things: which single message each imported row gets, and which rows end up in Store.
 * seed clears Host, registers the two save plug-ins and then fills the org, tax, permission and
 * related-party data that the checks read. The trans and fin builders produce rows through row.
 * save returns the operation's error map, keyed by row index. With an importtype variable the
 * checks run; without one the rows are stored as they are.
 */
package kd.taxc.ictm.opplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.Permission;
import kd.bos.standin.Store;

class ImportSaveOpTest {
    /**
     * Entity keys shared by the row builders, the save calls and the Store lookups.
     */
    static final String OT = "ictm_other_transdetail", RF = "ictm_related_financing";
    /**
     * Import variables; the tests also pass override and overridenew, and an empty map for a plain
     * save.
     */
    static final Map<String, String> IMPORT = Map.of("importtype", "new");
    /**
     * Taken from the clock when the class loads, so rows using it are always one year in the
     * future, while 2023 rows are in the past.
     */
    static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @BeforeEach
    void seed() {
        // Reset comes before the plug-ins and rows are added, so each test sees only this seed.
        Host.reset();
        Host.addOperationPlugIn(OT, new OtherTransDetailSaveOp());
        Host.addOperationPlugIn(RF, new RelatedFinancingSaveOp());
        // A01: taxpayer with tax main, permitted; B02: no tax main; C03: not permitted; X99: no tax org
        String[] numbers = {"A01", "B02", "C03", "X99"};
        // Ids 1 to 4 pick numbers[id - 1]. Id 4 gets an org row only, and id 2 gets a tax org but
        // no tax main.
        for (long id = 1; id <= 4; id++) {
            Store.insert("bos_org", Map.of("id", id, "number", numbers[(int) id - 1], "enable", "1"));
            if (id < 4) Store.insert("bastax_taxorg", Map.of("id", id, "org", id, "taxpayer", true));
            if (id != 2 && id < 4) Store.insert("tctb_tax_main", Map.of("org", id, "taxationsys", 1L, "registerplace", true));
        }
        // Org 3 has a tax main but is not permitted, which is why C03 fails the same check as B02
        // and X99.
        Permission.setPermittedOrgs(List.of(1L, 2L));
        // Party 11 is enabled, party 12 is disabled, and party 13 carries the name that the import
        // refuses as non-related.
        Store.insert("ictm_related_party", Map.of("id", 11L, "name", "P1", "enable", "1"));
        Store.insert("ictm_related_party", Map.of("id", 12L, "name", "P2", "enable", "0"));
        Store.insert("ictm_related_party", Map.of("id", 13L, "name", "非关联方", "enable", "1"));
    }

    /**
     * Year may be any object; it is written as text such as 2023-01-01. Party 99 means an unsaved
     * party object named P9 is used instead of an id. kv holds alternating field names and values,
     * so an odd length throws at kv[i + 1].
     */
    static DynamicObject row(String entity, long org, Object year, long party, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set("org", org);
        o.set("year", year + "-01-01");
        DynamicObject named = BusinessDataServiceHelper.newDynamicObject("ictm_related_party");
        named.set("name", "P9"); // a party the import names that is not maintained
        o.set("relatedparty", party == 99 ? named : party);
        for (int i = 0; i < kv.length; i += 2) o.set((String) kv[i], kv[i + 1]);
        return o;
    }

    static DynamicObject trans(long org, Object year, long party, String desc, Object amount) {
        return row(OT, org, year, party, "transactiondesc", desc, "transamount", amount);
    }

    static DynamicObject fin(long org, Object year, long party, Object interest, Object principal, Object rate, String start, String end) {
        return row(RF, org, year, party, "interestamount", interest, "principalamount", principal,
                "agreedinterestrate", rate, "yearstartdate", start, "yearenddate", end);
    }

    /** Row index -> its messages, for the rows that got any. */
    static Map<Integer, List<String>> save(String entity, Map<String, String> vars, DynamicObject... rows) {
        // The error map holds entries only for rows that got messages, so a good row's index maps
        // to null.
        OperationResult r = Host.runOperation(entity, "save", vars, List.of(rows));
        return r.getErrors();
    }

    @Test
    void otherTransImportStoresGoodRowsAndPlainSaveAddsNoCheck() {
        Map<Integer, List<String>> errors = save(OT, Map.of("importtype", "override"),
                trans(1, 2023, 11, "loan", 100), trans(1, 2023, 11, "fee", 0));
        assertEquals(Map.of(1, List.of("交易金额≤0")), errors);
        assertEquals(1, Store.rows(OT).size());
        assertEquals("loan", Store.rows(OT).get(0).getString("transactiondesc"));

        // a plain save: no importtype, the row is stored whatever it holds
        assertTrue(save(OT, Map.of(), trans(4, NEXT_YEAR, 12, "x", 0)).isEmpty());
        assertEquals(2, Store.rows(OT).size());
    }

    @Test
    void chainGivesEachRowItsFirstFailureOnly() {
        Map<Integer, List<String>> errors = save(OT, IMPORT,
                trans(4, 2023, 11, "a", 0),         // unknown tax org (and amount): tax org only
                trans(2, 2023, 11, "b", 5),         // no tax main
                trans(3, NEXT_YEAR, 99, "c", 0),    // not permitted
                trans(1, NEXT_YEAR, 99, "d", 0),    // future year (and party, amount): year only
                trans(1, 2023, 99, "e", 0),         // party not maintained (and amount)
                trans(1, 2023, 12, "f", 5),         // disabled party
                trans(1, 2023, 13, "g", 5),         // 非关联方
                trans(1, 2022, 11, "h", -1),        // amount below zero
                trans(1, 2023, 11, "i", 1));        // good
        // One text, prefixed with the org number, covers three cases: no tax org, no tax main and
        // no permission.
        String taxOrg = "无新增权限或未维护合要求的税务组织信息/纳税主体信息";
        List<String> expected = List.of("X99" + taxOrg, "B02" + taxOrg, "C03" + taxOrg, "年度为未来年度",
                "交易方未在关联方信息菜单当中维护", "交易方已在关联方信息菜单当中禁用", "禁止导入非关联交易", "交易金额≤0");
        for (int i = 0; i < expected.size(); i++) assertEquals(List.of(expected.get(i)), errors.get(i), "row " + i);
        assertNull(errors.get(8));
        // A rejected row blocks only itself, so row 8 is the one stored.
        assertEquals(List.of("i"), Store.rows(OT).stream().map(o -> o.getString("transactiondesc")).toList());
    }

    @Test
    void otherTransDuplicatesInImportAndWithStoredRecords() {
        for (String d : new String[]{"old", "old2"})
            Store.insert(OT, Map.of("org", 1L, "year", "2023-01-01", "relatedparty", 11L, "transactiondesc", d, "transamount", 3));
        Map<Integer, List<String>> errors = save(OT, IMPORT,
                trans(1, 2023, 11, "dup", 0),       // each row of the group: the duplicate message only
                trans(1, 2023, 11, "dup", 5),
                trans(1, 2023, 11, "old", 7),       // equal to the stored record
                trans(1, 2023, 11, "old2", 0),      // stored too, but a rule error comes first
                trans(1, 2022, 11, "old", 7));      // another year: not equal
        assertEquals(List.of("存在重复数据（税务组织+年度+关联方+交易描述）"), errors.get(0));
        assertEquals(errors.get(0), errors.get(1));
        assertEquals(List.of("与系统现有交易数据重复"), errors.get(2));
        assertEquals(List.of("交易金额≤0"), errors.get(3));
        assertNull(errors.get(4));
        // Rows of an in-import duplicate group are all refused, including the one whose amount is
        // valid.
        assertTrue(Store.rows(OT).stream().noneMatch(o -> "dup".equals(o.getString("transactiondesc"))));
    }

    @Test
    void financingImportStoresGoodRowsAndZeroFillsOnPlainSave() {
        Map<Integer, List<String>> errors = save(RF, Map.of("importtype", "overridenew"),
                fin(1, 2023, 11, 10, 1000, "0.05", "2023-02-01", "2023-11-30"),
                fin(1, 2023, 11, 10, null, null, null, null));
        assertEquals(Map.of(1, List.of("本金金额≤0")), errors);
        assertEquals(1, Store.rows(RF).size());

        Store.clear();
        assertTrue(save(RF, Map.of(), fin(4, NEXT_YEAR, 99, 0, null, null, "2020-01-01", null)).isEmpty());
        DynamicObject stored = Store.rows(RF).get(0);
        assertEquals(0, BigDecimal.ZERO.compareTo(stored.getBigDecimal("principalamount")));
        assertEquals(0, BigDecimal.ZERO.compareTo(stored.getBigDecimal("agreedinterestrate")));
    }

    @Test
    void financingChainAmountsThenOccupationDates() {
        // Columns: interest, principal, rate, start, end, and the expected message or null. Row 1
        // also has a start date before the year, yet the rate message wins. A start date equal to
        // the end date passes, and so does leaving both dates empty; an empty date fails only when
        // the other one is set.
        Object[][] cases = {
                {0, 1, 1, null, null, "利息金额≤0"},
                {1, 1, 0, "2020-01-01", null, "约定利率≤0"},      // chain error before the dates
                {1, 1, 1, "2022-12-31", "2023-05-01", "交易年内占用起始日位于年度开始前"},
                {1, 1, 1, "2024-01-01", "2024-05-01", "交易年内占用起始日位于年度结束后"},
                {1, 1, 1, null, "2023-05-01", "交易年内占用起始日为空"},
                {1, 1, 1, "2023-01-01", "2022-05-01", "交易年内占用截止日位于年度开始前"},
                {1, 1, 1, "2023-01-01", "2024-01-01", "交易年内占用截止日位于年度结束后"},
                {1, 1, 1, "2023-06-02", "2023-06-01", "交易年内占用截止日位于年内占用起始日前"},
                {1, 1, 1, "2023-06-01", null, "交易年内占用截止日为空"},
                {1, 1, 1, "2023-06-01", "2023-06-01", null},
                {1, 1, 1, null, null, null},
        };
        List<DynamicObject> rows = new ArrayList<>();
        for (Object[] c : cases) rows.add(fin(1, 2023, 11, c[0], c[1], c[2], (String) c[3], (String) c[4]));
        Map<Integer, List<String>> errors = save(RF, IMPORT, rows.toArray(new DynamicObject[0]));
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][5] == null ? null : List.of(cases[i][5]), errors.get(i), "row " + i);
        }
        // Only the two cases expecting null are stored.
        assertEquals(2, Store.rows(RF).size());
    }
}
