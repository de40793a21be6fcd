/*
 * Ties each kind of outbound payment item, identified by a fixed numeric id, to a localized name,
 * a row dimension and two column dimensions. Callers pass an id to one of the two static lookups
 * and get back a row#column string that addresses either the column from
 * getPaymentToOverseasColDimension or the related-party column in that item's row. All eight
 * entries share both column dimensions and differ only in id, name and row.
 */
package kd.taxc.ictm.common.enums;

import static kd.taxc.ictm.common.constant.SystemTypeConstant.ICTM_SYSTEM_TYPE;

import kd.taxc.ictm.common.constant.MultiLangEnumBridge;

/**
 * 对外支付款项情况枚举
 */
public enum ExternalPaymentSituationEnum {
    DIVIDEND(1595684761731487844L, new MultiLangEnumBridge("股息、红利", "ExternalPaymentSituationEnum_0", ICTM_SYSTEM_TYPE), "dwzfkxqk_gxhl", "dwzfkxqk_xjwzckx", "dwzfkxqk_qzxjwglfzfkx"),
    LABOR_SERVICE_EXPENSES(1595684761731487845L, new MultiLangEnumBridge("劳务费支出", "ExternalPaymentSituationEnum_1", ICTM_SYSTEM_TYPE), "dwzfkxqk_lwfzc", "dwzfkxqk_xjwzckx", "dwzfkxqk_qzxjwglfzfkx"),
    PROPERTY_TRANSFER_EXPENSES(1595684761731487846L, new MultiLangEnumBridge("财产转让支出", "ExternalPaymentSituationEnum_2", ICTM_SYSTEM_TYPE), "dwzfkxqk_cczrzc", "dwzfkxqk_xjwzckx", "dwzfkxqk_qzxjwglfzfkx"),
    INTEREST(1595684761731487847L, new MultiLangEnumBridge("利息", "ExternalPaymentSituationEnum_3", ICTM_SYSTEM_TYPE), "dwzfkxqk_lx", "dwzfkxqk_xjwzckx", "dwzfkxqk_qzxjwglfzfkx"),
    RENT(1595684761731487848L, new MultiLangEnumBridge("租金", "ExternalPaymentSituationEnum_4", ICTM_SYSTEM_TYPE), "dwzfkxqk_zj", "dwzfkxqk_xjwzckx", "dwzfkxqk_qzxjwglfzfkx"),
    ROYALTIES(1595684761731487849L, new MultiLangEnumBridge("特许权使用费", "ExternalPaymentSituationEnum_5", ICTM_SYSTEM_TYPE), "dwzfkxqk_txqsyf", "dwzfkxqk_xjwzckx", "dwzfkxqk_qzxjwglfzfkx"),
    DONATION_EXPENSES(1595684761731487850L, new MultiLangEnumBridge("捐赠支出", "ExternalPaymentSituationEnum_6", ICTM_SYSTEM_TYPE), "dwzfkxqk_jzzc", "dwzfkxqk_xjwzckx", "dwzfkxqk_qzxjwglfzfkx"),
    OTHERS(1595684761731487851L, new MultiLangEnumBridge("其他", "ExternalPaymentSituationEnum_7", ICTM_SYSTEM_TYPE), "dwzfkxqk_qt", "dwzfkxqk_xjwzckx", "dwzfkxqk_qzxjwglfzfkx"),
    ;

    /**
     * Long key compared by value in both lookups; the ids happen to be consecutive, but the code
     * relies only on each being distinct.
     */
    private Long accessProjectId;

    private MultiLangEnumBridge accessProjectName;
    private String rowDimension;
    private String paymentToOverseasColDimension;
    private String paymentToOverseasRelatedPartyColDimension;

    ExternalPaymentSituationEnum(Long accessProjectId, MultiLangEnumBridge accessProjectName, String rowDimension, String paymentToOverseasColDimension, String paymentToOverseasRelatedPartyColDimension) {
        this.accessProjectId = accessProjectId;
        this.accessProjectName = accessProjectName;
        this.rowDimension = rowDimension;
        this.paymentToOverseasColDimension = paymentToOverseasColDimension;
        this.paymentToOverseasRelatedPartyColDimension = paymentToOverseasRelatedPartyColDimension;
    }

    public Long getAccessProjectId() {
        return accessProjectId;
    }

    /**
     * Resolves the name through loadKDString on each call rather than keeping fixed text.
     */
    public String getAccessProjectName() {
        return accessProjectName.loadKDString();
    }

    public String getRowDimension() {
        return rowDimension;
    }

    public String getPaymentToOverseasColDimension() {
        return paymentToOverseasColDimension;
    }

    public String getPaymentToOverseasRelatedPartyColDimension() {
        return paymentToOverseasRelatedPartyColDimension;
    }

    /**
     * Joins row and column with "#", e.g. INTEREST's id 1595684761731487847L yields
     * "dwzfkxqk_lx#dwzfkxqk_xjwzckx"; an id that matches no entry yields an empty string rather
     * than null.
     */
    public static String getPaymentToOverseasRowColDimension(Long accessProjectId) {
        for (ExternalPaymentSituationEnum value : values()) {
            // Both sides are unboxed before ==, since == on two Long objects compares references
            // and could miss equal ids outside the small cached range.
            if (value.getAccessProjectId().longValue()== accessProjectId.longValue()){
                return value.getRowDimension()+"#"+value.getPaymentToOverseasColDimension();
            }
        }
        return "";
    }

    /**
     * Same scan as above, but the row is paired with the related-party column, so RENT's id gives
     * "dwzfkxqk_zj#dwzfkxqk_qzxjwglfzfkx".
     */
    public static String getPaymentToOverseasRelatedPartyRowColDimension(Long accessProjectId) {
        for (ExternalPaymentSituationEnum value : values()) {
            if (value.getAccessProjectId().longValue()== accessProjectId.longValue()){
                return value.getRowDimension()+"#"+value.getPaymentToOverseasRelatedPartyColDimension();
            }
        }
        return "";
    }
}
