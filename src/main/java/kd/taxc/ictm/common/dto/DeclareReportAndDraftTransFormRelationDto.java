/*
 * Fields are set only by the constructor. DeclareReportTransFormEnum passes offset+3 or offset+10
 * as startRowIndex, so with prefix yxzcsyqjyb_h and start 3, draft dynamic row 1 fills
 * yxzcsyqjyb_h3 and row 5 fills yxzcsyqjyb_h7.
 */
package kd.taxc.ictm.common.dto;

/**
 * 申报报告交易表与底稿前五大动态行的对应关系：底稿动态行第 i 行（1~5）填入报告行
 * rowDimensionPrefix + (startRowIndex + i - 1)。
 */
public class DeclareReportAndDraftTransFormRelationDto {

    private String draftTransFormTop5DynRowDimension;
    private String rowDimensionPrefix;
    private int startRowIndex;

    public DeclareReportAndDraftTransFormRelationDto(String draftTransFormTop5DynRowDimension, String rowDimensionPrefix, int startRowIndex) {
        this.draftTransFormTop5DynRowDimension = draftTransFormTop5DynRowDimension;
        this.rowDimensionPrefix = rowDimensionPrefix;
        this.startRowIndex = startRowIndex;
    }

    public String getDraftTransFormTop5DynRowDimension() {
        return draftTransFormTop5DynRowDimension;
    }

    public String getRowDimensionPrefix() {
        return rowDimensionPrefix;
    }

    public int getStartRowIndex() {
        return startRowIndex;
    }
}
