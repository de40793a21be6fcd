/*
 * Maps each form button key to the row dimensions it works on, the tip messages it may show and
 * the handler object that runs its click. A caller finds the entry with getEnumByButtonKey and
 * then reads the dimensions, messages and handler from it; the enum only carries data and does no
 * calculation itself. Eight entries carry a proportion row and three messages, while two use
 * RelatedFinancingButtonClickHandleImpl with no proportion row and no messages. All of this is
 * fixed when the class loads and is shared by every caller.
 */
package kd.taxc.ictm.common.enums;

import static kd.taxc.ictm.common.constant.SystemTypeConstant.ICTM_SYSTEM_TYPE;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.taxc.ictm.common.constant.MultiLangEnumBridge;
import kd.taxc.ictm.common.enums.business.button.ButtonClickHandle;
import kd.taxc.ictm.common.enums.business.button.CombineEquityInvestmentSituationButtonClickHandleImpl;
import kd.taxc.ictm.common.enums.business.button.IndividualEquityInvestmentSituationButtonClickHandleImpl;
import kd.taxc.ictm.common.enums.business.button.RelatedFinancingButtonClickHandleImpl;

/**
 * 单据按钮枚举
 */
public enum ButtonEnum {

    /**
     * Each three-message list keeps the same order: the segment figures do not sum to the overall
     * total, the overall total is zero so nothing can be divided, and a segment proportion is
     * negative so the user is asked whether to continue.
     */
    INDIVIDUAL_OPERATING_REVENUE_PROPORTION_DIVIDE("yysr_gb", "cwzkfxgb_yysr", "cwzkfxgb_yysrzb",
            Stream.of(new MultiLangEnumBridge("分部营业收入之和不等于合计营业收入，请修改。", "ButtonEnum_0", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("营业收入合计为0，无法基于营业收入进行划分。", "ButtonEnum_1", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("分部营业收入占比中存在负数，请确定是否继续执行？", "ButtonEnum_2", ICTM_SYSTEM_TYPE))
                    .collect(Collectors.toList()),
            new IndividualEquityInvestmentSituationButtonClickHandleImpl()
    ),
    INDIVIDUAL_OPERATING_COSTS_PROPORTION_DIVIDE("yycb_gb", "cwzkfxgb_yycb", "cwzkfxgb_yycbzb",

            Stream.of(new MultiLangEnumBridge("分部营业成本之和不等于合计营业成本，请修改。", "ButtonEnum_3", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("营业成本合计为0，无法基于营业成本进行划分。", "ButtonEnum_4", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("分部营业成本占比中存在负数，请确定是否继续执行？", "ButtonEnum_5", ICTM_SYSTEM_TYPE))
                    .collect(Collectors.toList()),
            new IndividualEquityInvestmentSituationButtonClickHandleImpl()
    ),
    INDIVIDUAL_MAIN_BUSINESS_INCOME_PROPORTION_DIVIDE("zyywsr_gb", "cwzkfxgb_zyysr", "cwzkfxgb_zyysrzb",
            Stream.of(new MultiLangEnumBridge("分部主营业务收入之和不等于合计主营业务收入，请修改。", "ButtonEnum_6", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("主营业务收入合计为0，无法基于主营业务收入进行划分。", "ButtonEnum_7", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("分部主营业务收入占比中存在负数，请确定是否继续执行？", "ButtonEnum_8", ICTM_SYSTEM_TYPE))
                    .collect(Collectors.toList()),
            new IndividualEquityInvestmentSituationButtonClickHandleImpl()
    ),
    INDIVIDUAL_MAIN_BUSINESS_COSTS_PROPORTION_DIVIDE("zyywcb_gb", "cwzkfxgb_zyywcb", "cwzkfxgb_zyywcbzb",

            Stream.of(new MultiLangEnumBridge("分部主营业务成本之和不等于合计主营业务成本，请修改。", "ButtonEnum_9", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("主营业务成本合计为0，无法基于主营业务成本进行划分。", "ButtonEnum_10", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("分部主营业务成本占比中存在负数，请确定是否继续执行？", "ButtonEnum_11", ICTM_SYSTEM_TYPE))
                    .collect(Collectors.toList()),
            new IndividualEquityInvestmentSituationButtonClickHandleImpl()
    ),
    /**
     * Each combined entry reuses the data row, proportion row and message keys of its individual
     * counterpart above; only the button key suffix (_hb instead of _gb) and the handler class
     * differ, so changing one message means changing both entries.
     */
    COMBINE_OPERATING_REVENUE_PROPORTION_DIVIDE("yysr_hb", "cwzkfxgb_yysr", "cwzkfxgb_yysrzb",

            Stream.of(new MultiLangEnumBridge("分部营业收入之和不等于合计营业收入，请修改。", "ButtonEnum_0", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("营业收入合计为0，无法基于营业收入进行划分。", "ButtonEnum_1", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("分部营业收入占比中存在负数，请确定是否继续执行？", "ButtonEnum_2", ICTM_SYSTEM_TYPE))
                    .collect(Collectors.toList()),
            new CombineEquityInvestmentSituationButtonClickHandleImpl()
    ),
    COMBINE_OPERATING_COSTS_PROPORTION_DIVIDE("yycb_hb", "cwzkfxgb_yycb", "cwzkfxgb_yycbzb",

            Stream.of(new MultiLangEnumBridge("分部营业成本之和不等于合计营业成本，请修改。", "ButtonEnum_3", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("营业成本合计为0，无法基于营业成本进行划分。", "ButtonEnum_4", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("分部营业成本占比中存在负数，请确定是否继续执行？", "ButtonEnum_5", ICTM_SYSTEM_TYPE))
                    .collect(Collectors.toList()),
            new CombineEquityInvestmentSituationButtonClickHandleImpl()
    ),
    COMBINE_MAIN_BUSINESS_INCOME_PROPORTION_DIVIDE("zyywsr_hb", "cwzkfxgb_zyysr", "cwzkfxgb_zyysrzb",

            Stream.of(new MultiLangEnumBridge("分部主营业务收入之和不等于合计主营业务收入，请修改。", "ButtonEnum_6", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("主营业务收入合计为0，无法基于主营业务收入进行划分。", "ButtonEnum_7", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("分部主营业务收入占比中存在负数，请确定是否继续执行？", "ButtonEnum_8", ICTM_SYSTEM_TYPE))
                    .collect(Collectors.toList()),
            new CombineEquityInvestmentSituationButtonClickHandleImpl()
    ),
    COMBINE_MAIN_BUSINESS_COSTS_PROPORTION_DIVIDE("zyywcb_hb", "cwzkfxgb_zyywcb", "cwzkfxgb_zyywcbzb",

            Stream.of(new MultiLangEnumBridge("分部主营业务成本之和不等于合计主营业务成本，请修改。", "ButtonEnum_9", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("主营业务成本合计为0，无法基于主营业务成本进行划分。", "ButtonEnum_10", ICTM_SYSTEM_TYPE),
                    new MultiLangEnumBridge("分部主营业务成本占比中存在负数，请确定是否继续执行？", "ButtonEnum_11", ICTM_SYSTEM_TYPE))
                    .collect(Collectors.toList()),
            new CombineEquityInvestmentSituationButtonClickHandleImpl()
    ),

    /**
     * Both financing entries have an empty proportion dimension and an empty zero-capacity message
     * list, so getTipMessages offers nothing to show for them.
     */
    RELATED_FINANCING_INCOME_CALC_ANNUALIZED_PRINCIPAL("jsnhbj_sr", "glzjrtsr_dynrow", "",

            new ArrayList<>(0),
            new RelatedFinancingButtonClickHandleImpl()
    ),
    RELATED_FINANING_EXPENDTURE_CALC_ANNUALIZED_PRINCIPAL("jsnhbj_zc", "glzjrtzc_dynrow", "",

            new ArrayList<>(0),
            new RelatedFinancingButtonClickHandleImpl()
    ),
    ;

    /**
     * Lookup key matched by getEnumByButtonKey; all ten keys are distinct, so at most one entry
     * can match.
     */
    private String buttonKey;
    private String dataRowDimension;
    private String proportionRowDimension;
    private List<MultiLangEnumBridge> tipMessages;
    /**
     * Each constant builds its own handler instance when the enum class loads, so every lookup of
     * the same button returns that same object.
     */
    private ButtonClickHandle buttonClickHandle;

    ButtonEnum(String buttonKey, String dataRowDimension, String proportionRowDimension,
               List<MultiLangEnumBridge> tipMessages, ButtonClickHandle buttonClickHandle) {
        this.buttonKey = buttonKey;
        this.dataRowDimension = dataRowDimension;
        this.proportionRowDimension = proportionRowDimension;
        this.tipMessages = tipMessages;
        this.buttonClickHandle = buttonClickHandle;
    }

    public String getButtonKey() {
        return buttonKey;
    }

    public String getDataRowDimension() {
        return dataRowDimension;
    }

    public String getProportionRowDimension() {
        return proportionRowDimension;
    }

    public List<MultiLangEnumBridge> getTipMessages() {
        return tipMessages;
    }

    public ButtonClickHandle getButtonClickHandle() {
        return buttonClickHandle;
    }

    /**
     * Scans values() in declaration order and returns the first entry whose key equals the
     * argument, e.g. "yycb_hb" gives COMBINE_OPERATING_COSTS_PROPORTION_DIVIDE; values() copies
     * the array on every call, so each lookup is a linear pass over ten entries.
     */
    public static ButtonEnum getEnumByButtonKey(String buttonKey) {
        for (ButtonEnum value : ButtonEnum.values()) {
            // equals is called on the stored key, so a null argument just fails every comparison
            // instead of throwing.
            if (value.getButtonKey().equals(buttonKey)) {
                return value;
            }
        }
        // An unknown or null key yields null rather than an exception, so callers must check
        // before using the entry.
        return null;
    }

}
