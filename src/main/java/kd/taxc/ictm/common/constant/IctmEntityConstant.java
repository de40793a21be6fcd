package kd.taxc.ictm.common.constant;

/**
 * 实体字段常量
 */
public class IctmEntityConstant {

    /**
     * 成员实体结算台账（ictm_member_settle）按取数规则计算的金额字段，每个字段 f 另有人民币字段 f + "cny"。
     * 非关联收入（nonrelateincome）不在其中，由收入合计减关联收入得出。
     */
    public static final String[] SETTLE_NUM_FIELDS = {"allincome", "relateincome"};
}
