/*
 * Names the two kinds of dynamic-row data by an integer code and a localized title; callers read
 * both through the getters, and no lookup by code is provided.
 */
package kd.taxc.ictm.common.enums;

import static kd.taxc.ictm.common.constant.SystemTypeConstant.ICTM_SYSTEM_TYPE;

import kd.taxc.ictm.common.constant.MultiLangEnumBridge;

public enum DynRowDataTypeEnum {

    OTHER_TRANS_DETAIL(1, new MultiLangEnumBridge("其他交易明细表", "DynRowDataTypeEnum_0", ICTM_SYSTEM_TYPE)),
    RELATED_FINANCING(2, new MultiLangEnumBridge("关联资金融通明细表", "DynRowDataTypeEnum_1", ICTM_SYSTEM_TYPE)),

    ;

    private Integer dataTypeCode;
    private MultiLangEnumBridge dataTypeName;

    DynRowDataTypeEnum(Integer dataTypeCode, MultiLangEnumBridge dataTypeName) {
        this.dataTypeCode = dataTypeCode;
        this.dataTypeName = dataTypeName;
    }

    public Integer getDataTypeCode() {
        return dataTypeCode;
    }

    /**
     * Calls loadKDString on every request instead of storing text, so the result follows whatever
     * the bridge resolves at call time.
     */
    public String getDataTypeName() {
        return dataTypeName.loadKDString();
    }
}
