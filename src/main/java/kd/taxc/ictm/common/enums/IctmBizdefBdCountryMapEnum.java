/*
 * Translates a bd_country id into the GJDQ-01 entry id for regions whose full names do not match,
 * by scanning values() for an equal bdCountryId string.
 */
package kd.taxc.ictm.common.enums;

/**
 * 国家地区（bd_country）与业务定义 GJDQ-01 国家地区分录的对照，用于全称对不上的国家地区：
 * bd_country id -> GJDQ-01 分录 id。
 */
public enum IctmBizdefBdCountryMapEnum {

    /**
     * 中国香港
     */
    HONG_KONG("344", "1595684761731489344"),
    /**
     * 中国澳门
     */
    MACAO("446", "1595684761731489446"),
    /**
     * 中国台湾
     */
    TAIWAN("158", "1595684761731489158"),
    ;

    private String bdCountryId;
    private String ictmBizdefEntryId;

    IctmBizdefBdCountryMapEnum(String bdCountryId, String ictmBizdefEntryId) {
        this.bdCountryId = bdCountryId;
        this.ictmBizdefEntryId = ictmBizdefEntryId;
    }

    /**
     * 对照表中没有该国家地区时返回 null
     */
    public static String getIctmBizdefEntryIdByBdCountryId(String bdCountryId) {
        for (IctmBizdefBdCountryMapEnum value : values()) {
            // Exact string match only; a null or unlisted id falls through to null, which the
            // caller must handle.
            if (value.bdCountryId.equals(bdCountryId)) {
                return value.ictmBizdefEntryId;
            }
        }
        return null;
    }
}
