/*
 * Each constant builds its report-to-draft cell map once, in the constructor, from a report form,
 * the ordered draft rows and the report/draft column pairs. getCellKeyMap hands out that HashMap
 * itself, so a change made by one caller is seen by every later caller.
 */
package kd.taxc.ictm.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 直接取自底稿固定单元格的申报报告固定单元格：报告单元格 -> 底稿单元格。
 * 报告行为 表_h行号，列为 表_列名l；底稿单元格为 行维度#列维度。
 */
public enum DeclareFixCellWithDraftFixCellEnum {

    /**
     * 关联业务往来汇总表：h1~h14 依次取底稿关联及非关联交易汇总的各交易行的交易总金额和关联交易合计
     */
    RELATED_BUSINESS_TRANS_SUMMARY(rowColCellKeyMap("glywwlhzb", new String[]{
            "gljfgljy_yxzcsyqcr", "gljfgljy_yxzcsyqsr", "gljfgljy_wxzcsyqcr", "gljfgljy_wxzcsyqsr",
            "gljfgljy_yxzcusecr", "gljfgljy_yxzcusesr", "gljfgljy_wxzcusecr", "gljfgljy_wxzcusesr",
            "gljfgljy_jrzccr", "gljfgljy_jrzcsr", "gljfgljy_zjrtzc", "gljfgljy_zjrtsr",
            "gljfgljy_tglwsr", "gljfgljy_jslwzc"},
            "glywwlhzb_jyzjel", "gljfgljy_jyzje", "glywwlhzb_gljyhjl", "gljfgljy_gljyhj")),
    /**
     * 对外支付款项情况表：h1~h8 依次为 ExternalPaymentSituationEnum 的各项，h9 为合计
     */
    EXTERNAL_PAYMENT_SITUATION(rowColCellKeyMap("dwzfkxqkb", new String[]{
            "dwzfkxqk_gxhl", "dwzfkxqk_lwfzc", "dwzfkxqk_cczrzc", "dwzfkxqk_lx",
            "dwzfkxqk_zj", "dwzfkxqk_txqsyf", "dwzfkxqk_jzzc", "dwzfkxqk_qt", "dwzfkxqk_hj"},
            "dwzfkxqkb_xjwzckxl", "dwzfkxqk_xjwzckx", "dwzfkxqkb_qzxjwglfzfkxl", "dwzfkxqk_qzxjwglfzfkx")),
    ;

    private Map<String, String> cellKeyMap;

    DeclareFixCellWithDraftFixCellEnum(Map<String, String> cellKeyMap) {
        this.cellKeyMap = cellKeyMap;
    }

    /**
     * 报告单元格 -> 底稿单元格
     */
    public Map<String, String> getCellKeyMap() {
        return cellKeyMap;
    }

    /**
     * Report row n (from 1) takes draft row n-1 of the list; reportAndDraftCols holds report
     * column, draft column pairs.
     */
    private static Map<String, String> rowColCellKeyMap(String reportForm, String[] draftRows, String... reportAndDraftCols) {
        // The map is sized to rows times array length, which is twice the entry count: 14 rows and
        // 4 strings give 56 for 28 entries.
        Map<String, String> result = new HashMap<>(draftRows.length * reportAndDraftCols.length);
        for (int i = 0; i < draftRows.length; i++) {
            // Columns come in pairs, so the array length must be even; an odd length fails on j +
            // 1.
            for (int j = 0; j < reportAndDraftCols.length; j += 2) {
                // For RELATED_BUSINESS_TRANS_SUMMARY, i = 0 and j = 0 give
                // glywwlhzb_h1#glywwlhzb_jyzjel -> gljfgljy_yxzcsyqcr#gljfgljy_jyzje, and i = 13,
                // j = 2 give glywwlhzb_h14#glywwlhzb_gljyhjl -> gljfgljy_jslwzc#gljfgljy_gljyhj.
                result.put(reportForm + "_h" + (i + 1) + "#" + reportAndDraftCols[j], draftRows[i] + "#" + reportAndDraftCols[j + 1]);
            }
        }
        return result;
    }
}
