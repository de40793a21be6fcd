/*
 * Holds, for each report dynamic row table, its dynamic row dimension together with the related
 * party and row number column dimensions. The two fund tables share both columns, so only the row
 * dimension tells their cells apart, as in rrzjb_dynrow#2#glrrandrczjb_xhl against
 * rczjb_dynrow#2#glrrandrczjb_xhl.
 */
package kd.taxc.ictm.common.enums;

/**
 * 申报报告中的动态行：单元格标识为 动态行维度#行号#列维度，例如 glgxb_dynrow#1#glgxb_glfmcl。
 * 融入资金表与融出资金表共用 glrrandrczjb_ 开头的列。
 */
public enum DeclareReportDynRowEnum {

    /**
     * 关联关系表
     */
    RELATED_RELATIONSHIP_DYN_ROW("glgxb_dynrow", "glgxb_glfmcl", "glgxb_xhl"),
    /**
     * 融入资金表
     */
    INCORPORATING_FUNDS_DYN_ROW("rrzjb_dynrow", "glrrandrczjb_glfmcl", "glrrandrczjb_xhl"),
    /**
     * 融出资金表
     */
    FINANCING_FUNDS_DYN_ROW("rczjb_dynrow", "glrrandrczjb_glfmcl", "glrrandrczjb_xhl"),
    ;

    private String dynRowDimension;
    private String relatedPartyColDimension;
    private String rowIndexColDimension;

    DeclareReportDynRowEnum(String dynRowDimension, String relatedPartyColDimension, String rowIndexColDimension) {
        this.dynRowDimension = dynRowDimension;
        this.relatedPartyColDimension = relatedPartyColDimension;
        this.rowIndexColDimension = rowIndexColDimension;
    }

    public String getDynRowDimension() {
        return dynRowDimension;
    }

    /**
     * 关联方列，值为关联方 id
     */
    public String getRelatedPartyColDimension() {
        return relatedPartyColDimension;
    }

    /**
     * 序号列
     */
    public String getRowIndexColDimension() {
        return rowIndexColDimension;
    }
}
