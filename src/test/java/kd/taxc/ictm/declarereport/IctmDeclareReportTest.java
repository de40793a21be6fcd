/*
 * Checks the declaration-report extensions against one seeded org. It covers fixed cell values
 * drawn from the org's tax main, tax org, account books, draft cells and control records, the
 * template service's cell locking, and the hide service's rows and columns. seed stores countries,
 * a bizdef country list and currency standards, and admin divisions in province, city and district
 * chains. It also stores a tax main with six shareholders, a USD account book, a
 * controlling-company entry from 2023-06-01, a 2023 member settlement, two related parties and a
 * 2023 draft with detail cells. fix() asks for the cell map of a whole year. lock() builds a
 * template of fixed cells plus three dynamic areas of three rows each, runs the template service
 * over it and returns the keys left locked.
 */
package kd.taxc.ictm.declarereport;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.*;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.refactor.template.domain.*;
import kd.taxc.bdtaxr.common.vo.TemplateVo;
import kd.taxc.ictm.business.declarereport.IctmDeclareReportFixCellDataBusiness;
import kd.taxc.ictm.business.declarereport.extension.*;
import kd.taxc.ictm.common.util.DateUtils;

/** The declaration framework's calls on an org, its tax mains and a draft. */
class IctmDeclareReportTest {
    /**
     * GJ_CN and GJ_US are bizdef entry ids for the two countries, while CN and US are bd_country
     * ids.
     */
    static final long ORG = 1001L, CN = 156L, US = 840L, GJ_CN = 1595684761731489156L, GJ_US = 7001L;
    /**
     * RR and RC are the key prefixes of row 1 in the rrzjb and rczjb dynamic areas; EQ is the
     * prefix of the equity top-5 rows.
     */
    static final String GB = t("gbbg"), RR = "rrzjb_dynrow#1#glrrandrczjb_", RC = "rczjb_dynrow#1#glrrandrczjb_",
            EQ = "qyxtzb_qyxtzgxhlfpgtop5gd_";

    static Map<String, Object> m(Object... kv) {
        var r = new LinkedHashMap<String, Object>();
        // kv holds key, value pairs; insertion order is kept, so seeded rows and lists read as
        // written.
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static DynamicObject put(String entity, Object... kv) {
        return Store.insert(entity, m(kv));
    }

    static Map<String, Object> sh(String name, int rate, Long country) {
        // A shareholder entry; a null country leaves nationality empty.
        return m("name", name, "nationality", country, "idnumber", "ID" + name, "investrate", rate);
    }

    static void div(long id, String name, int level, long country, Long parent) {
        // A division with a level and a parent (null at the top), so the code can walk upward.
        put("bd_admindivision", "id", id, "name", name, "level", level, "country", country, "parent", parent);
    }

    @BeforeEach
    void seed() {
        Host.reset();
        Permission.setAllOrgs(true);
        RequestContext.get().setOrgId(ORG);
        put("bd_country", "id", CN, "fullname", "中国");
        put("bd_country", "id", US, "fullname", "美国");
        put("bd_country", "id", 344L, "fullname", "香港");
        put("bastax_bizdef", "number", "GJDQ-01", "entryentity", List.of(m("id", GJ_CN, "projectfullname", "中国"), m("id", GJ_US, "projectfullname", "美国")));
        put("bastax_bizdef", "number", "BZ-01", "entryentity", List.of(m("id", 8001L, "standardnumber", "CNY")));
        put("bd_currency", "id", 1L, "number", "CNY");
        put("bd_currency", "id", 2L, "number", "USD");
        div(44L, "广东省", 1, CN, null);
        div(4403L, "深圳市", 2, CN, 44L);
        div(440305L, "南山区", 3, CN, 4403L);
        div(11L, "北京市", 1, CN, null);
        div(1101L, "东城区", 2, CN, 11L);
        div(9L, "CA", 1, US, null);
        put("tctb_taxoffice", "id", 501L);
        put("bos_org", "id", ORG);
        // Registered at district 440305 and active at district 1101, both in CN; the shareholder
        // rates are 10, 40, 30, 20, 15 and 5.
        put("tctb_tax_main", "org", ORG, "taxationsys", 1L, "registerplace", true, "registeraddress", 440305L, "actualaddress", 1101L,
                "businessscop", "Soft", "registeredcurrency", 1L, "registeredcapital", 500, "entitytype", "legal", "legalpeople", "Z",
                "taxoffice", 501L, "registertype", 601L, "codeandname", 701L, "accountingstandards", 1072508277482326032L,
                "entryentity1", List.of(sh("S1", 10, CN), sh("S2", 40, US), sh("S3", 30, 344L), sh("S4", 20, null), sh("S5", 15, CN), sh("S6", 5, CN)));
        put("bastax_taxorg", "org", ORG, "accountorg", ORG, "entryentity", List.of(m("taxationsys", 1L)));
        // The base currency is USD, which has no BZ-01 entry.
        put("bd_accountbook", "org", ORG, "basecurrency", 2L, "startdate", "2020-01-01");
        // Starts mid-2023, so it is in force at the 2023 year end but not at the 2022 year end.
        put("ictm_controlling_company", "entryentity", List.of(m("companyorg", ORG, "startdate", "2023-06-01")));
        put("ictm_member_settle", "org", ORG, "startdate", "2023-01-01", "enddate", "2023-12-31");
        put("ictm_related_party", "id", 3001L, "area", CN);
        put("ictm_related_party", "id", 3002L, "area", US);
        // The draft's key, which the detail cells below reference through sbbid.
        Object draft = put("tctb_declare_main", "org", ORG, "skssqq", "2023-01-01", "skssqz", "2023-12-31", "templatetype", "gljydg").getPkValue();
        // Source cells of the draft, which fix() turns into report cells.
        m("gljfgljy_yxzcsyqcr#gljfgljy_jyzje", "100", "gljfgljy_zjrtzc#gljfgljy_gljyhj", "0.00", "gljfgljy_yxzcsyqcr#gljfgljy_gljyhj", "80",
                "h1#cwzkfxhb_je", "5", "dwzfkxqk_hj#dwzfkxqk_xjwzckx", "7", "yxzcsyqjy_jwcrdynrow#1#yxzcsyqjy_glfmc", "3001",
                "yxzcsyqjy_jwcrdynrow#1#yxzcsyqjy_jyje", "60", "yxzcsyqjy_jnsrdynrow#2#yxzcsyqjy_jyje", "9", "yxzcsyqjy_jwcrqtdynrow#1#yxzcsyqjy_jyje", "20")
                .forEach((k, v) -> put("tctb_declare_detail", "sbbid", draft, "cellnumber", k, "value", v));
    }

    /** Cell keys of the sheets. */
    static String t(String sheet) { return "tbbdml_" + sheet + "#tbbdml_tbqk"; }
    /**
     * Key of shareholder slot i in sheet bgqyxxb.
     */
    static String sh(int i, String col) { return "bgqyxxb_qygdxx" + i + "#bgqyxxb_qygdx" + col; }
    /**
     * Key of report row <row> in sheet yxzcsyqjyb.
     */
    static String y(int row, String col) { return "yxzcsyqjyb_h" + row + "#yxzcsyqjyb_" + col; }
    /**
     * Key of row <row> in the glgxb dynamic area.
     */
    static String g(int row, String col) { return "glgxb_dynrow#" + row + "#glgxb_" + col; }
    /**
     * Key of a bgqyxxb fixed cell whose column is its row name with "l" appended.
     */
    static String b(String col) { return "bgqyxxb_" + col + "#bgqyxxb_" + col + "l"; }

    static Map<String, String> fix(String year) {
        // The period is always the whole given year.
        return IctmDeclareReportFixCellDataBusiness.getFixCellValueMap(ORG, DateUtils.stringToDate(year + "-01-01"), DateUtils.stringToDate(year + "-12-31"));
    }

    static void eq(Map<String, String> r, String... kv) {
        // The key labels any failing assertion; a null expectation passes only when the key is
        // absent or maps to null.
        for (int i = 0; i < kv.length; i += 2) assertEquals(kv[i + 1], r.get(kv[i]), kv[i]);
    }

    @Test
    void fixCellsFromTheStart() {
        // zczbbz 8001 is CNY's BZ-01 entry, and jzbwb is "0" because the USD book has no entry.
        // The shareholders sort as S2 40, S3 30, S4 20, S5 15, S1 10, so S6 at 5 drops out and
        // slot 6 stays empty; rate 40 is written as 0.4, and S4 has no nationality, so its country
        // is null. Draft row 1 of jwcrdynrow lands on report row 3, and the absent row 2 leaves
        // row 4 empty.
        eq(fix("2023"), t("bgqyxxb"), "1", t("yxzcsyqjyb"), "1", t("rrzjb"), "", t("jwglfxxb"), "1", t("ndgljycwzkfxbhb"), "1", GB, "1",
                // province and city walked up; a municipality repeats as its city
                b("zcdzgjdq"), "" + GJ_CN, b("zcdzsf"), "广东省", b("zcdzdjs"), "深圳市", b("jydzsf"), "北京市", b("jydzdjs"), "北京市",
                b("jyfw"), "Soft", b("zczbje"), "500", b("zczbbz"), "8001", b("jzbwb"), "0", b("fzr"), "Z", b("zgswjg"), "501",
                b("djzclx"), "601", b("sshy"), "701", b("syhjzd"), "1072508277482326033",
                // top five by rate; country by full name, else by the map
                sh(1, "xgdmc"), "S2", sh(1, "xgjdq"), "" + GJ_US, sh(1, "xcgbl"), "0.4",
                sh(2, "xgjdq"), "1595684761731489344", sh(3, "sfzjhm"), "IDS4", sh(3, "xgjdq"), null,
                sh(5, "xgdmc"), "S1", sh(6, "xgdmc"), null,
                // draft top-5 rows, amount-only rows and fixed cells
                y(3, "glfmcl"), "3001", y(3, "jyjel"), "60", y(4, "jyjel"), "", y(28, "jyjel"), "9", y(8, "jyjel"), "20",
                "glywwlhzb_h1#glywwlhzb_jyzjel", "100", "glywwlhzb_h1#glywwlhzb_gljyhjl", "80", "dwzfkxqkb_h9#dwzfkxqkb_xjwzckxl", "7");
    }

    @Test
    void emptyAndRepeatedDraftCellsStillBuildTheReport() {
        Object draft = Store.rows("tctb_declare_main").get(0).getPkValue();
        // A null value still yields "" in row 4.
        put("tctb_declare_detail", "sbbid", draft, "cellnumber", "yxzcsyqjy_jwcrdynrow#2#yxzcsyqjy_jyje", "value", null);
        // A second cell for the same key; the report shows 8, the value of the row inserted later.
        put("tctb_declare_detail", "sbbid", draft, "cellnumber", "dwzfkxqk_hj#dwzfkxqk_xjwzckx", "value", "8");
        eq(fix("2023"), y(4, "jyjel"), "", "dwzfkxqkb_h9#dwzfkxqkb_xjwzckxl", "8", t("yxzcsyqjyb"), "1");
    }

    @Test
    void withoutDraftTheRestStillComes() {
        // No draft exists for 2022.
        Map<String, String> r = fix("2022");
        // Draft-derived cells are absent rather than empty.
        assertFalse(r.containsKey(y(3, "glfmcl")) || r.containsKey("glywwlhzb_h1#glywwlhzb_jyzjel"));
        // the controlling company starts later
        eq(r, t("bgqyxxb"), "1", t("yxzcsyqjyb"), "", GB, "", b("zcdzsf"), "广东省", sh(1, "xgdmc"), "S2");
    }

    @Test
    void countryReportRule() {
        // Without the member settlement, the gbbg flag becomes empty.
        Store.delete("ictm_member_settle", Store.rows("ictm_member_settle").get(0).getPkValue());
        eq(fix("2023"), GB, "");
        // A settlement that spans the 2023 year end, starting 2023-12-01, is enough to set the
        // flag again.
        put("ictm_member_settle", "org", ORG, "startdate", "2023-12-01", "enddate", "2024-01-31");
        eq(fix("2023"), GB, "1");
        // another org, with its own tax main, is in force from the period end
        put("bos_org", "id", 1002L);
        put("tctb_tax_main", "org", 1002L, "taxationsys", 1L, "registerplace", true);
        put("bastax_taxorg", "org", 1002L, "entryentity", List.of(m("taxationsys", 1L)));
        put("ictm_controlling_company", "entryentity", List.of(m("companyorg", 1002L, "startdate", "2023-12-31")));
        eq(fix("2023"), GB, "");
    }

    @Test
    void foreignAddressAndCurrencies() {
        var main = Store.rows("tctb_tax_main").get(0);
        // Both addresses now point at top-level divisions: 9 in US and 11 in CN.
        main.set("registeraddress", 9L);
        main.set("actualaddress", 11L);
        main.set("registeredcurrency", null);
        // Saved so that fix() reads the changed row.
        Store.save(main);
        // A second book in CNY, starting 2023-01-01.
        put("bd_accountbook", "org", ORG, "basecurrency", 1L, "startdate", "2023-01-01");
        // The foreign address gives country GJ_US with province and city null, and the top-level
        // 北京市 fills both business address cells. The null registered currency gives "0", while the
        // 2023 CNY book, not the 2020 USD one, gives 8001.
        eq(fix("2023"), b("zcdzgjdq"), "" + GJ_US, b("zcdzsf"), null, b("zcdzdjs"), null, b("jydzsf"), "北京市", b("jydzdjs"), "北京市",
                b("zczbbz"), "0", b("jzbwb"), "8001");
    }

    /**
     * Every cell built by cell(), by key, so tests can inspect styles after the service runs;
     * JUnit creates a new instance per test, so the map starts empty each time.
     */
    final Map<String, Cell> cells = new HashMap<>();

    void cell(List<Cell> to, String key) {
        Style s = new Style();
        // Only glfmcl and jyjelx keys begin locked, so such a key found unlocked later was
        // unlocked by the service.
        s.setLocked(key.endsWith("glfmcl") || key.endsWith("jyjelx"));
        to.add(new Cell(key, s));
        cells.put(key, to.get(to.size() - 1));
    }

    /** Locked keys after the template service ran. */
    List<String> lock(String end, Map<String, String> show) {
        List<Cell> fixed = new ArrayList<>();
        // The fixed sheet holds GB and the address, registration and listing cells, followed by
        // five shareholder cells and five equity cells.
        for (String k : List.of(GB, b("zcdzsf"), b("zcdzdjs"), b("jydzsf"), b("djzclx"), b("syhjzd"), b("ssgpdm"), b("ssjys"))) cell(fixed, k);
        for (int i = 1; i <= 5; i++) {
            cell(fixed, sh(i, "xdjzclx"));
            cell(fixed, EQ + i + "#qyxtzb_gxhlje");
        }
        Map<String, List<List<Cell>>> dyn = new HashMap<>();
        for (String d : List.of("glgxb_dynrow#", "rrzjb_dynrow#", "rczjb_dynrow#")) {
            dyn.put(d, new ArrayList<>());
            for (int r = 1; r <= 3; r++) {
                List<Cell> row = new ArrayList<>();
                dyn.get(d).add(row);
                boolean g = d.startsWith("g");
                // glgxb rows get six columns, while the two fund areas get the party column and
                // two amount columns.
                for (String c : g ? List.of("glfmcl", "xhl", "zjzll", "nsrsbhhsfzjhml", "qsrql", "jzrql") : List.of("glfmcl", "jwgljyjelx", "jngljyjelx"))
                    cell(row, d + r + (g ? "#glgxb_" : "#glrrandrczjb_") + c);
            }
        }
        var tv = new TemplateVo(List.of(new Sheet(List.of(fixed))), dyn);
        // The service must change the template in place and return the same object.
        assertSame(tv, new IctmDeclareReportTemplateServiceImpl().parseTemplateByCurrentData(tv,
                new DeclareRequestModel(ORG, "2023-01-01", end), new DeclareResponseModel(), new HashMap<>(), show));
        // The request's end date sets the period, and show holds the current cell values the
        // service reads.
        return cells.values().stream().filter(c -> c.getStyle().getLocked()).map(Cell::getCellKey).toList();
    }

    @Test
    void lockingFromTheStart() {
        // not the controlling company at the 2022 end; registered under CHN
        List<String> l = lock("2022-12-31", Map.of());
        // GB locks because the controlling company starts after 2022-12-31.
        assertTrue(l.containsAll(List.of(GB, b("djzclx"), b("syhjzd"))));
        assertFalse(l.contains(b("zcdzsf")));
    }

    @Test
    void fixedCellLocking() {
        // Registered address in GJ_US, business address in GJ_CN and ssgs "0"; shareholder slot
        // 3's type is 9; equity slot 1 has an empty name and slot 2 country "0".
        List<String> l = lock("2023-12-31", Map.of(b("zcdzgjdq"), "" + GJ_US, b("jydzgjdq"), "" + GJ_CN, b("ssgs"), "0",
                sh(1, "xgdlx"), "1899377451617086465", sh(2, "xgdlx"), "0", sh(3, "xgdlx"), "9",
                EQ + "1#qyxtzb_gdmc", "", EQ + "2#qyxtzb_gjdq", "0"));
        // At the 2023 year end GB is open, and the domestic business address stays open.
        assertFalse(l.contains(GB) || l.contains(b("jydzsf")));
        // A foreign registered address locks its province and city, and ssgs "0" locks ssgpdm and
        // ssjys.
        assertTrue(l.containsAll(List.of(b("zcdzsf"), b("zcdzdjs"), b("ssgpdm"), b("ssjys"))));
        for (int i = 1; i <= 5; i++) {
            // Only slot 3's type 9 opens xdjzclx; slots 4 and 5 have no type and stay locked.
            assertEquals(i != 3, l.contains(sh(i, "xdjzclx")), "shareholder " + i);
            // Equity slots 1 and 2, with an empty name or a "0" country, lock their amount; slots
            // 3 to 5 are absent from show and stay open.
            assertEquals(i <= 2, l.contains(EQ + i + "#qyxtzb_gxhlje"), "equity " + i);
        }
    }

    @Test
    void dynamicRowLocking() {
        // Party 3001 is used in yxzcsyqjyb row 3, and the glgxb rows name parties 3001, 3003 and
        // "0".
        Map<String, String> show = new HashMap<>(Map.of(y(3, "glfmcl"), "3001",
                g(1, "glfmcl"), "3001", g(1, "glflxl"), "1899377451617086464", g(1, "gjdql"), "" + GJ_US,
                g(2, "glfmcl"), "3003", g(2, "glflxl"), "1899377451617086466", g(2, "gjdql"), "" + GJ_CN,
                g(3, "glfmcl"), "0", RR + "glfmcl", "3001", RC + "glfmcl", "3002"));
        List<String> l = lock("2023-12-31", show);
        // a party used in a transaction sheet locks, its row undeletable; an unused one unlocks
        assertTrue(l.contains(g(1, "glfmcl")) && cells.get(g(1, "xhl")).isDisabledelrow());
        // Party 3003 appears in no transaction cell, so its glfmcl, locked at the start, is
        // unlocked and its row can be deleted.
        assertFalse(l.contains(g(2, "glfmcl")) || cells.get(g(2, "xhl")).isDisabledelrow());
        // certificates open only for two party types abroad; dates lock while no party
        assertFalse(l.contains(g(1, "zjzll")) || l.contains(g(1, "nsrsbhhsfzjhml")) || l.contains(g(2, "qsrql")));
        // Row 2's party type keeps its certificate cells locked, and row 3's "0" party locks its
        // dates, while row 2's start date stays open.
        assertTrue(l.containsAll(List.of(g(2, "zjzll"), g(2, "nsrsbhhsfzjhml"), g(3, "zjzll"), g(3, "qsrql"), g(3, "jzrql"))));
        // funds: a domestic party locks the foreign amount, others the domestic one
        assertTrue(l.contains(RR + "jwgljyjelx") && l.contains(RC + "jngljyjelx"));
        // These jyjelx cells began locked, so the service unlocked both.
        assertFalse(l.contains(RR + "jngljyjelx") || l.contains(RC + "jwgljyjelx"));
    }

    @Test
    void hidingFromTheStart() {
        var h = new IctmDeclareReportHideServiceImpl();
        var rows = h.hideRowByRowNum(new DeclareRequestModel(ORG, "2023-01-01", "2023-12-31"));
        // Twelve rows are hidden, each mapped to the list [1].
        assertEquals(12, rows.size());
        assertTrue(rows.values().stream().allMatch(List.of(1)::equals));
        // hideCol accepts a null argument and returns the two id columns.
        assertEquals(List.of("qtjymxb_id", "glzjrt_id"), h.hideCol(null));
    }
}
