package kd.taxc.ictm.common.enums;

import java.math.BigDecimal;
import java.util.function.BiPredicate;

/**
 * 数值校验条件：值与界限的比较
 */
public enum BigDecimalValueConditionEnum {

    /**
     * 值必须大于界限
     */
    GREATER_THAN((value, bound) -> value.compareTo(bound) > 0),
    ;

    private BiPredicate<BigDecimal, BigDecimal> condition;

    BigDecimalValueConditionEnum(BiPredicate<BigDecimal, BigDecimal> condition) {
        this.condition = condition;
    }

    /**
     * Whether the value meets the condition against the bound; a null value never does.
     */
    public boolean isMet(BigDecimal value, BigDecimal bound) {
        return value != null && condition.test(value, bound);
    }
}
