/*
 * Every value is set once by the constructor, and there are no setters. DeclareReportTransFormEnum
 * reads only the four top-five and other dimensions: the top-five ones become the draft side of
 * the report's top-five rows, and the other ones, with #1 appended, feed the amount-only rows.
 */
package kd.taxc.ictm.common.dto;

/**
 * 其他交易汇总表中一个交易方向（出让/受让，收入/支出）的动态行：境外前五大、境外其他、境内前五大、境内其他
 * 各自的动态行标识及其在汇总表中的行位置，该方向的明细动态行标识和方向名称。
 */
public class OtherTransSummaryDynRowDto {

    private String abroadTop5DynRowDimension;
    private int abroadTop5RowIndex;
    private String abroadOtherDynRowDimension;
    private int abroadOtherRowIndex;
    private String domesticTop5DynRowDimension;
    private int domesticTop5RowIndex;
    private String domesticOtherDynRowDimension;
    private int domesticOtherRowIndex;
    private String dynRowDimension;
    private String directionName;

    public OtherTransSummaryDynRowDto(String abroadTop5DynRowDimension, int abroadTop5RowIndex,
                                      String abroadOtherDynRowDimension, int abroadOtherRowIndex,
                                      String domesticTop5DynRowDimension, int domesticTop5RowIndex,
                                      String domesticOtherDynRowDimension, int domesticOtherRowIndex,
                                      String dynRowDimension, String directionName) {
        this.abroadTop5DynRowDimension = abroadTop5DynRowDimension;
        this.abroadTop5RowIndex = abroadTop5RowIndex;
        this.abroadOtherDynRowDimension = abroadOtherDynRowDimension;
        this.abroadOtherRowIndex = abroadOtherRowIndex;
        this.domesticTop5DynRowDimension = domesticTop5DynRowDimension;
        this.domesticTop5RowIndex = domesticTop5RowIndex;
        this.domesticOtherDynRowDimension = domesticOtherDynRowDimension;
        this.domesticOtherRowIndex = domesticOtherRowIndex;
        this.dynRowDimension = dynRowDimension;
        this.directionName = directionName;
    }

    /**
     * Draft rows 1 to 5 of this dimension fill report rows h3 to h7 of this direction's block.
     */
    public String getAbroadTop5DynRowDimension() {
        return abroadTop5DynRowDimension;
    }

    /**
     * Row #1 of this dimension gives the amount for report row h8 of the block.
     */
    public String getAbroadOtherDynRowDimension() {
        return abroadOtherDynRowDimension;
    }

    /**
     * Draft rows 1 to 5 of this dimension fill report rows h10 to h14 of the block.
     */
    public String getDomesticTop5DynRowDimension() {
        return domesticTop5DynRowDimension;
    }

    /**
     * Row #1 of this dimension gives the amount for report row h15 of the block.
     */
    public String getDomesticOtherDynRowDimension() {
        return domesticOtherDynRowDimension;
    }
}
