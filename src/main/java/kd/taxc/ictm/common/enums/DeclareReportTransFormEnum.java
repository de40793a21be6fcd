/*
 * Each constant derives, in its constructor, every report row and column it fills from the draft
 * summary groups of its OtherTransSummaryEnum, taken in order. Top-five rows become relation DTOs
 * with a start row. The two other rows per group become report row -> draft row #1 entries, read
 * only for the amount column. colDimensionMap pairs the two report columns with the draft columns
 * of the summary prefix. All collections are built once and handed out as they are, so a change
 * made by a caller is shared.
 */
package kd.taxc.ictm.common.enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.ictm.common.dto.DeclareReportAndDraftTransFormRelationDto;
import kd.taxc.ictm.common.dto.OtherTransSummaryDynRowDto;

/**
 * 申报报告的关联交易表与底稿其他交易汇总表的对应关系。
 * 报告交易表每个交易方向（OtherTransSummaryEnum 的两个动态行组，依次）占 17 行，第二个方向从 h18 起：
 * h1 关联交易合计，h2 境外关联交易，h3~h7 境外前五大，h8 境外其他，h9 境内关联交易，h10~h14 境内前五大，
 * h15 境内其他，h16 非关联交易，h17 合计。
 * 前五大行取底稿前五大动态行第 1~5 行；其他行只取金额，来自底稿“其他”动态行的第 1 行。
 * 报告列：关联方名称 表_glfmcl（关联方 id）、交易金额 表_jyjel；底稿列：汇总前缀_glfmc、汇总前缀_jyje。
 */
public enum DeclareReportTransFormEnum {

    /**
     * 有形资产所有权交易表
     */
    TANGIBLE_ASSETS_OWNERSHIP_TRANS_FORM("yxzcsyqjyb", "yxzcsyqjy", OtherTransSummaryEnum.YXZC_OWNERSHIP_TRANS),
    /**
     * 无形资产所有权交易表
     */
    INTANGIBLE_ASSETS_OWNERSHIP_TRANS_FORM("wxzcsyqjyb", "wxzcsyqjy", OtherTransSummaryEnum.WXZC_OWNERSHIP_TRANS),
    /**
     * 有形资产使用权交易表
     */
    TANGIBLE_ASSETS_USE_RIGHTS_TRANS_FORM("yxzcshiyqjyb", "yxzcuse", OtherTransSummaryEnum.YXZC_USE_RIGHT_TRANS),
    /**
     * 无形资产使用权交易表
     */
    INTANGIBLE_ASSETS_USE_RIGHTS_TRANS_FORM("wxzcshiyqjyb", "wxzcuse", OtherTransSummaryEnum.WXZC_USE_RIGHT_TRANS),
    /**
     * 金融资产交易表
     */
    FINANCIAL_ASSETS_TRANS_FORM("jrzcjyb", "jrzcjy", OtherTransSummaryEnum.FINANCIAL_ASSET_TRNAS),
    /**
     * 关联劳务表：先收入，后支出
     */
    RELATED_LABOR_SERVICES_FORM("gllwb", "lwjy", OtherTransSummaryEnum.SERVICE_TRANS),
    ;

    private static final int DIRECTION_ROW_COUNT = 17;

    /**
     * Field initialisers run before the constructor body, so these collections already exist when
     * the constructor fills them.
     */
    private List<DeclareReportAndDraftTransFormRelationDto> reportAndDraftTransFormRelations = new ArrayList<>(4);
    private Map<String, String> colDimensionMap = new HashMap<>(2);
    private String amountFieldColDimension;
    private Map<String, String> onlyAmountColRowDimensionMap = new HashMap<>(4);

    DeclareReportTransFormEnum(String reportForm, String draftSummaryPrefix, OtherTransSummaryEnum otherTransSummary) {
        String rowDimensionPrefix = reportForm + "_h";
        // Each group's block is 17 rows, so offset is 0 for the first group and 17 for the second.
        int offset = 0;
        for (OtherTransSummaryDynRowDto dynRow : otherTransSummary.getDynRows()) {
            // With offset 0 the abroad top five start at h3 and the domestic top five at h10; with
            // offset 17 they start at h20 and h27.
            reportAndDraftTransFormRelations.add(new DeclareReportAndDraftTransFormRelationDto(dynRow.getAbroadTop5DynRowDimension(), rowDimensionPrefix, offset + 3));
            reportAndDraftTransFormRelations.add(new DeclareReportAndDraftTransFormRelationDto(dynRow.getDomesticTop5DynRowDimension(), rowDimensionPrefix, offset + 10));
            // The amount-only rows are h8 and h15 for offset 0, and h25 and h32 for offset 17,
            // each read from row 1 of the draft's other dynamic row.
            onlyAmountColRowDimensionMap.put(rowDimensionPrefix + (offset + 8), dynRow.getAbroadOtherDynRowDimension() + "#1");
            onlyAmountColRowDimensionMap.put(rowDimensionPrefix + (offset + 15), dynRow.getDomesticOtherDynRowDimension() + "#1");
            offset += DIRECTION_ROW_COUNT;
        }
        this.amountFieldColDimension = reportForm + "_jyjel";
        // For yxzcsyqjyb this maps yxzcsyqjyb_glfmcl to yxzcsyqjy_glfmc, and yxzcsyqjyb_jyjel to
        // yxzcsyqjy_jyje.
        colDimensionMap.put(reportForm + "_glfmcl", draftSummaryPrefix + "_glfmc");
        colDimensionMap.put(amountFieldColDimension, draftSummaryPrefix + "_jyje");
    }

    public List<DeclareReportAndDraftTransFormRelationDto> getReportAndDraftTransFormRelations() {
        return reportAndDraftTransFormRelations;
    }

    /**
     * 报告列 -> 底稿列
     */
    public Map<String, String> getColDimensionMap() {
        return colDimensionMap;
    }

    public String getAmountFieldColDimension() {
        return amountFieldColDimension;
    }

    /**
     * 报告行 -> 底稿行，只取金额列
     */
    public Map<String, String> getOnlyAmountColRowDimensionMap() {
        return onlyAmountColRowDimensionMap;
    }
}
