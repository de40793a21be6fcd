/*
 * Maps short codes (the number codes 156, 201 and 00, and the keywords area, unifiedsocialcode and
 * taxpayernumber) to localized captions, which the related-party edit form uses to relabel its
 * registration-place and ID-number fields. Callers go through getNameByCode, which scans the
 * constants and returns the caption of the one whose code matches.
 */
package kd.taxc.ictm.formplugin.ictmenum;

import kd.taxc.ictm.common.constant.MultiLangEnumBridge;

public enum RelatedPartyEnum {
    // ----------------------------枚举区：开始---------------------//
    AREA_CHINA("156", new MultiLangEnumBridge("国籍", "RelatedPartyEnum_0", "taxc-ictm")),
    AREA("area", new MultiLangEnumBridge("注册地", "RelatedPartyEnum_1", "taxc-ictm")),
    IDTYPE_CARD("201", new MultiLangEnumBridge("身份证件号码", "RelatedPartyEnum_2", "taxc-ictm")),
    IDTYPE_NOCARD("00", new MultiLangEnumBridge("证件号码", "RelatedPartyEnum_3", "taxc-ictm")),
    UNIFIED_SOCIAL_CODE("unifiedsocialcode", new MultiLangEnumBridge("统一社会信用代码", "RelatedPartyEnum_4", "taxc-ictm")),
    TAXPAYER_NUMBER("taxpayernumber", new MultiLangEnumBridge("纳税人识别号", "RelatedPartyEnum_5", "taxc-ictm")),
;
   
    private String code;
    private MultiLangEnumBridge bridge;
    
    RelatedPartyEnum(String code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    /**
     * Linear scan over all constants, comparing each constant's code with the argument. An unknown
     * code or a null argument matches nothing and yields an empty string.
     */
    public static String getNameByCode(String code){
        for(RelatedPartyEnum relatedPartyEnum : values()){
            if(relatedPartyEnum.getCode().equals(code)){
                return relatedPartyEnum.getDescription();
            }
        }
        return "";
    }

    public String getCode() {
        return code;
    }

    /**
     * The caption is loaded from the bridge on every call rather than cached, so it follows the
     * language in effect at call time.
     */
    public String getDescription() {
        return this.bridge.loadKDString();
    }
}
