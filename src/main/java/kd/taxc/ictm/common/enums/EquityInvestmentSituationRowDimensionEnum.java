/*
 * Maps each row number of the financial analysis table that can be split to the row dimension key
 * shared by both report versions; getEnumValueByRowIndex finds it by a linear scan of values().
 */
package kd.taxc.ictm.common.enums;

/**
 * 年度关联交易财务状况分析表中可按比例划分的行：行次 -> 行维度（个别表与合并表共用 cwzkfxgb_ 开头的行）。
 * 行次 1~8 为营业收入、主营业务收入、营业成本、主营业务成本及其占比，是划分的依据，不在此列。
 */
public enum EquityInvestmentSituationRowDimensionEnum {

    TAXES_AND_SURCHARGES("9", "cwzkfxgb_sjjfj"),
    SELLING_EXPENSES("10", "cwzkfxgb_xsfy"),
    ADMINISTRATIVE_EXPENSES("11", "cwzkfxgb_glfy"),
    RESEARCH_EXPENSES("12", "cwzkfxgb_yffy"),
    FINANCIAL_EXPENSES("13", "cwzkfxgb_cwfy"),
    ASSET_IMPAIRMENT_LOSS("14", "cwzkfxgb_zcjzss"),
    INVESTMENT_INCOME("15", "cwzkfxgb_tzsy"),
    NON_OPERATING_INCOME("16", "cwzkfxgb_yywsr"),
    NON_OPERATING_EXPENSES("17", "cwzkfxgb_yywzc"),
    ;

    /**
     * Kept as text, and lookups compare strings exactly, so "09" or " 9" finds no row.
     */
    private String rowIndex;
    private String rowDimension;

    EquityInvestmentSituationRowDimensionEnum(String rowIndex, String rowDimension) {
        this.rowIndex = rowIndex;
        this.rowDimension = rowDimension;
    }

    public String getRowDimension() {
        return rowDimension;
    }

    /**
     * 按行次查找；不可划分的行返回 null
     */
    public static EquityInvestmentSituationRowDimensionEnum getEnumValueByRowIndex(String rowIndex) {
        for (EquityInvestmentSituationRowDimensionEnum value : values()) {
            // Calling equals on the constant's own row number means a null argument gives no
            // match, not an exception.
            if (value.rowIndex.equals(rowIndex)) {
                return value;
            }
        }
        return null;
    }
}
