/*
 * Resolves a fetch rule billno from a rule purpose and a project code by one scan of the constants
 * in declaration order. A constant that lists the code wins at once; otherwise the purpose's
 * constant with no codes is used. For example, RPT with ZJRT gives ICTM-RPT-02, and RPT with any
 * other code gives ICTM-RPT-01.
 */
package kd.taxc.ictm.common.enums;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 取数配置的取数规则：规则用途（RPT 关联交易、NRPT 非关联交易、EP 对外支付、IPS 个别报表、CPS 合并报表、
 * EI 权益性投资）加交易类型或业务项目编码，对应取数规则（tctb_datasource_peek_rule）的编号 billno。
 * 列出了项目编码的常量只服务这些项目；同一用途下未列项目编码的常量服务其余项目。
 */
public enum AccessConfigFetchRuleEnum {

    /**
     * 资金融通类关联交易取自关联资金融通明细
     */
    RPT_FUNDS_FINANCING("RPT", "ICTM-RPT-02", "ZJRT"),
    RPT("RPT", "ICTM-RPT-01"),
    NRPT("NRPT", "ICTM-NRPT-01"),
    EP("EP", "ICTM-EP-01"),
    IPS("IPS", "ICTM-IPS-01"),
    CPS("CPS", "ICTM-CPS-01"),
    EI("EI", "ICTM-EI-01"),
    ;

    private String rulePurposeNumber;
    private String fetchRuleNumber;
    private List<String> projectNumbers;

    AccessConfigFetchRuleEnum(String rulePurposeNumber, String fetchRuleNumber, String... projectNumbers) {
        this.rulePurposeNumber = rulePurposeNumber;
        this.fetchRuleNumber = fetchRuleNumber;
        this.projectNumbers = Arrays.asList(projectNumbers);
    }

    /**
     * 取数规则编号；规则用途未知时返回 null
     *
     * @param rulePurposeNumber 规则用途编码
     * @param projectNumber     交易类型或业务项目编码
     */
    public static String getFetchRuleNumber(String rulePurposeNumber, String projectNumber) {
        AccessConfigFetchRuleEnum purposeDefault = null;
        for (AccessConfigFetchRuleEnum value : values()) {
            if (!value.rulePurposeNumber.equals(rulePurposeNumber)) {
                continue;
            }
            if (value.projectNumbers.contains(projectNumber)) {
                return value.fetchRuleNumber;
            }
            // A constant with no codes is the purpose default; if a purpose had two, the later one
            // in declaration order would be kept.
            if (value.projectNumbers.isEmpty()) {
                purposeDefault = value;
            }
        }
        // An unknown or null purpose matches no constant and yields null.
        return purposeDefault == null ? null : purposeDefault.fetchRuleNumber;
    }

    /**
     * 新旧交易类型（或业务项目）是否对应不同的取数规则
     */
    public static boolean isFetchRuleChanged(String rulePurposeNumber, String newProjectNumber, String oldProjectNumber) {
        // Objects.equals treats two nulls as equal, so two codes under an unknown purpose count as
        // unchanged. Under EP, which has only a default, the result is always false.
        return !Objects.equals(getFetchRuleNumber(rulePurposeNumber, newProjectNumber), getFetchRuleNumber(rulePurposeNumber, oldProjectNumber));
    }
}
