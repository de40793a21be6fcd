/*
 * Passes the parent handler the five cwzkfxhb_ column keys of the consolidated-report table, in
 * the constructor's column order.
 */
package kd.taxc.ictm.common.enums.business.button;

/**
 * 按钮点击处理 --年度关联交易财务状况分析表（报告企业合并报表信息）
 */
public class CombineEquityInvestmentSituationButtonClickHandleImpl extends EquityInvestmentSituationButtonClickHandleImpl {

    public CombineEquityInvestmentSituationButtonClickHandleImpl() {
        // 境外关联交易、境外非关联交易、境内关联交易、境内非关联交易、合计
        super("cwzkfxhb_jwgljy", "cwzkfxhb_jwfgljy", "cwzkfxhb_jngljy", "cwzkfxhb_jnfgljy", "cwzkfxhb_hj");
    }
}
