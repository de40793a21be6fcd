/*
 * Declares two system-type strings; the shown enums pass ICTM_SYSTEM_TYPE to each
 * MultiLangEnumBridge they create.
 */
package kd.taxc.ictm.common.constant;

public class SystemTypeConstant {
    /**
     * 国际税收管理
     */
    public static final String ICTM_SYSTEM_TYPE = "taxc-ictm";

    /**
     * 国际税收管理微服务
     */
    public static final String ICTM_MSERVICE_SYSTEM_TYPE = "taxc-ictm-mservice";

}
