/*
 * Exercises the button handlers that split a total across four columns by proportion or derive an
 * annualized principal from rate and interest, plus several enum lookups. Each test writes string
 * cells into the shared map data, keyed "row#sheet_column" for fixed rows and "dynrow#n#column"
 * for loan rows. It then resolves a ButtonEnum by its key, takes that enum's handler and asks it
 * for the row dimensions of the selected row indexes. verify returns the handler's check result,
 * which is null when nothing objects; divide returns only the cells the handler changes. Tests
 * call verify before divide, in the order a caller would.
 */
package kd.taxc.ictm.common;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.ictm.common.enums.ButtonEnum;
import kd.taxc.ictm.common.enums.DynRowDataTypeEnum;
import kd.taxc.ictm.common.enums.ExternalPaymentSituationEnum;
import kd.taxc.ictm.common.enums.OtherTransSummaryEnum;
import kd.taxc.ictm.common.enums.business.button.ButtonClickHandle;

class ButtonClickHandleTest {
    /**
     * Column suffixes in the order row() takes its five values. In these tests the first four
     * receive the split and hj holds the amount being split: 250 in hj becomes 100, 75, 50 and 25
     * under ratios 0.4, 0.3, 0.2 and 0.1.
     */
    static final String[] COLS = {"jwgljy", "jwfgljy", "jngljy", "jnfgljy", "hj"};
    Map<String, String> data;

    @BeforeEach
    void reset() {
        // A fresh map per test, so cells written by one test never reach another test's handler.
        data = new HashMap<>();
    }

    void row(String sheet, String row, String... values) {
        // Writes exactly five cells, so values needs at least five entries; fewer throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 5; i++) data.put(row + "#" + sheet + "_" + COLS[i], values[i]);
    }

    Map.Entry<Boolean, String> verify(String key, List<String> rowIndexes) {
        ButtonEnum b = ButtonEnum.getEnumByButtonKey(key);
        ButtonClickHandle h = b.getButtonClickHandle();
        // The row dimensions come from the same ButtonEnum, so the handler checks the same rows it
        // would later change.
        return h.verifyButtonClick(b, h.getRowDimensions(b, rowIndexes), data);
    }

    Map<String, String> divide(String key, String skssqq, List<String> rowIndexes) {
        ButtonEnum b = ButtonEnum.getEnumByButtonKey(key);
        ButtonClickHandle h = b.getButtonClickHandle();
        // The request carries org 1, the given period start and a fixed 2023-12-31 end; the
        // annualized test shows that the output dates do not copy the start as given.
        return h.buttonClickChangeData(new DeclareRequestModel(1L, skssqq, "2023-12-31"), b, h.getRowDimensions(b, rowIndexes), data);
    }

    @Test
    void proportionDivideAsCalled() {
        row("cwzkfxhb", "cwzkfxgb_yycb", "40", "30", "20", "10", "100");
        row("cwzkfxhb", "cwzkfxgb_yycbzb", "0.4", "0.3", "0.2", "0.1", "1");
        row("cwzkfxhb", "cwzkfxgb_sjjfj", "0", "0", "0", "0", "250");
        assertNull(verify("yycb_hb", List.of("9")));
        // Comparing with Map.of pins the result to exactly these four cells, so hj, the ratio row
        // and the source row are not returned; 250 × 0.3 gives 75.00, with two decimals.
        assertEquals(Map.of("cwzkfxgb_sjjfj#cwzkfxhb_jwgljy", "100.00", "cwzkfxgb_sjjfj#cwzkfxhb_jwfgljy", "75.00",
                "cwzkfxgb_sjjfj#cwzkfxhb_jngljy", "50.00", "cwzkfxgb_sjjfj#cwzkfxhb_jnfgljy", "25.00"),
                divide("yycb_hb", "2023-01-01", List.of("9")));
    }

    @Test
    void proportionDivideVerification() {
        row("cwzkfxgb", "cwzkfxgb_yysrzb", "0.5", "0.5", "0", "0", "1");
        // With no row selected, the selection message comes first, before any sum is checked.
        assertEquals(Map.entry(false, "请选择要执行的数据"), verify("yysr_gb", List.of()));
        row("cwzkfxgb", "cwzkfxgb_yysr", "50", "40", "0", "0", "100");
        // 50 + 40 = 90 differs from hj 100, which is a hard refusal (false).
        assertEquals(Map.entry(false, "分部营业收入之和不等于合计营业收入，请修改。"), verify("yysr_gb", List.of("9")));
        row("cwzkfxgb", "cwzkfxgb_yysr", "0", "0", "0", "0", "0");
        // A zero hj cannot be divided, so this is also refused.
        assertEquals(Map.entry(false, "营业收入合计为0，无法基于营业收入进行划分。"), verify("yysr_gb", List.of("9")));
        row("cwzkfxgb", "cwzkfxgb_yysr", "120", "-20", "0", "0", "100");
        row("cwzkfxgb", "cwzkfxgb_yysrzb", "1.2", "-0.2", "0", "0", "1");
        // The sums match (120 − 20 = 100) but a ratio is negative, so the entry is true and
        // carries a question asking whether to continue rather than a refusal.
        assertEquals(Map.entry(true, "分部营业收入占比中存在负数，请确定是否继续执行？"), verify("yysr_gb", List.of("9")));
        row("cwzkfxgb", "cwzkfxgb_zyywcb", "1", "1", "1", "1", "3");
        // Each button checks its own source row: 1 + 1 + 1 + 1 = 4 against an hj of 3.
        assertEquals(Map.entry(false, "分部主营业务成本之和不等于合计主营业务成本，请修改。"), verify("zyywcb_gb", List.of("9")));
    }

    @Test
    void proportionDivideRounding() {
        // No ratio row is written here, so the shares of 1, 1 and 1 out of 3 drive the split of
        // both target rows.
        row("cwzkfxgb", "cwzkfxgb_zyysr", "0", "1", "1", "1", "3");
        row("cwzkfxgb", "cwzkfxgb_sjjfj", "0", "0", "0", "0", "100");
        row("cwzkfxgb", "cwzkfxgb_yywzc", "0", "0", "0", "0", "-10");
        // Indexes 9 and 17 select the two target rows that appear in the output, sjjfj and yywzc.
        Map<String, String> out = divide("zyywsr_gb", "2023-01-01", List.of("9", "17"));
        // 33.33 x 3 leaves 0.01, which goes to the first non-zero column
        assertEquals(List.of("0.00", "33.34", "33.33", "33.33"), cells(out, "cwzkfxgb_sjjfj"));
        // A negative total splits the same way: −3.33 × 3 leaves −0.01, which the first non-zero
        // column takes, giving −3.34.
        assertEquals(List.of("0.00", "-3.34", "-3.33", "-3.33"), cells(out, "cwzkfxgb_yywzc"));
        // 0.015 rounds up twice: the -0.01 goes to the third column, not the fourth
        row("cwzkfxgb", "cwzkfxgb_zyysr", "0", "0", "1", "1", "2");
        row("cwzkfxgb", "cwzkfxgb_sjjfj", "0", "0", "0", "0", "0.03");
        // Only index 9 is selected, so only the sjjfj row is read back.
        assertEquals(List.of("0.00", "0.00", "0.01", "0.02"), cells(divide("zyywsr_gb", "2023-01-01", List.of("9")), "cwzkfxgb_sjjfj"));
    }

    static List<String> cells(Map<String, String> out, String row) {
        // Reads back the four split columns only; hj is not part of the output.
        return List.of(out.get(row + "#cwzkfxgb_jwgljy"), out.get(row + "#cwzkfxgb_jwfgljy"),
                out.get(row + "#cwzkfxgb_jngljy"), out.get(row + "#cwzkfxgb_jnfgljy"));
    }

    void loan(String row, String rate, String interest) {
        // Loan rows use the dynamic-row key form dynrow#n#column, unlike the fixed-row keys
        // written by row().
        data.put("glzjrtzc_dynrow#" + row + "#glzjrt_ydll", rate);
        data.put("glzjrtzc_dynrow#" + row + "#glzjrt_jyjelx", interest);
    }

    @Test
    void annualizedPrincipalAsCalled() {
        loan("1", "0.05", "50");
        loan("2", "0.04", "3");
        assertNull(verify("jsnhbj_zc", List.of("1", "2")));
        Map<String, String> out = divide("jsnhbj_zc", "2023-05-20", List.of("1", "2"));
        // Principal is interest divided by rate: 50 / 0.05 = 1000 and 3 / 0.04 = 75. compareTo
        // ignores whatever scale the handler chooses.
        assertEquals(0, new BigDecimal("1000").compareTo(new BigDecimal(out.get("glzjrtzc_dynrow#1#glzjrt_jdjebj"))));
        assertEquals(0, new BigDecimal("75").compareTo(new BigDecimal(out.get("glzjrtzc_dynrow#2#glzjrt_jdjebj"))));
        // Although skssqq is 2023-05-20, the written dates span the whole calendar year of the
        // request.
        assertEquals("2023-01-01", out.get("glzjrtzc_dynrow#2#glzjrt_startdate"));
        assertEquals("2023-12-31", out.get("glzjrtzc_dynrow#2#glzjrt_enddate"));
    }

    @Test
    void annualizedPrincipalVerification() {
        // The jsnhbj_sr button gives the same empty-selection message as the split buttons.
        assertEquals(Map.entry(false, "请选择要执行的数据"), verify("jsnhbj_sr", List.of()));
        loan("1", "0", "5");
        loan("2", "0.1", "0");
        loan("3", "-0.1", "-1");
        // Zero counts as non-positive, like −0.1. Failing rows are listed in order and joined by
        // 、, and rate errors are reported before interest is examined.
        assertEquals(Map.entry(false, "第1、3行约定利率非正数，请修改"), verify("jsnhbj_zc", List.of("1", "2", "3")));
        // with the rates mended, the interest rows are named
        data.put("glzjrtzc_dynrow#1#glzjrt_ydll", "0.1");
        data.put("glzjrtzc_dynrow#3#glzjrt_ydll", "0.1");
        // Rows 2 and 3, with interest 0 and −1, now fail.
        assertEquals(Map.entry(false, "第2、3行交易金额（利息）非正数，请修改"), verify("jsnhbj_zc", List.of("1", "2", "3")));
    }

    @Test
    void lookups() {
        // Maps a row id to a "row#column" dimension; the second lookup below accepts a boxed Long.
        assertEquals("dwzfkxqk_lx#dwzfkxqk_xjwzckx", ExternalPaymentSituationEnum.getPaymentToOverseasRowColDimension(1595684761731487847L));
        assertEquals("dwzfkxqk_qt#dwzfkxqk_qzxjwglfzfkx",
                ExternalPaymentSituationEnum.getPaymentToOverseasRelatedPartyRowColDimension(Long.valueOf(1595684761731487851L)));
        // An id the enum does not hold, here 1L, yields an empty string rather than null or an
        // exception.
        assertEquals("", ExternalPaymentSituationEnum.getPaymentToOverseasRowColDimension(1L));

        var groups = OtherTransSummaryEnum.SERVICE_TRANS.getDynRows();
        assertEquals("劳务交易", OtherTransSummaryEnum.SERVICE_TRANS.getName());
        // The groups keep their declared order, as the list of their top-5 dimensions shows.
        assertEquals(List.of("lwjy_jwsrdynrow", "lwjy_jwzcdynrow"), groups.stream().map(g -> g.getAbroadTop5DynRowDimension()).toList());
        assertEquals("lwjy_jnzcqtdynrow", groups.get(1).getDomesticOtherDynRowDimension());
        // Every constant carries exactly two dynamic-row groups; the constant's name labels any
        // failing assertion.
        for (OtherTransSummaryEnum e : OtherTransSummaryEnum.values()) assertEquals(2, e.getDynRows().size(), e.name());

        // values() returns the constants in declaration order, so this assertion also pins their
        // order.
        assertEquals(List.of("其他交易明细表", "关联资金融通明细表"),
                List.of(DynRowDataTypeEnum.values()).stream().map(DynRowDataTypeEnum::getDataTypeName).toList());
    }
}
