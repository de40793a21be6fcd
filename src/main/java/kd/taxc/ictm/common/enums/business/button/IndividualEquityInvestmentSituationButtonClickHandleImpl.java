/*
 * Passes the parent handler the five cwzkfxgb_ column keys of the individual-report table; the row
 * enum's dimensions use the same cwzkfxgb_ prefix.
 */
package kd.taxc.ictm.common.enums.business.button;

/**
 * 按钮点击处理 --年度关联交易财务状况分析表（报告企业个别报表信息）
 */
public class IndividualEquityInvestmentSituationButtonClickHandleImpl extends EquityInvestmentSituationButtonClickHandleImpl {

    public IndividualEquityInvestmentSituationButtonClickHandleImpl() {
        // 境外关联交易、境外非关联交易、境内关联交易、境内非关联交易、合计
        super("cwzkfxgb_jwgljy", "cwzkfxgb_jwfgljy", "cwzkfxgb_jngljy", "cwzkfxgb_jnfgljy", "cwzkfxgb_hj");
    }
}
