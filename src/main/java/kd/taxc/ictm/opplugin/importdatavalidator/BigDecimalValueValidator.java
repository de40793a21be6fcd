/*
 * Acts as one link of the import check chain, comparing a decimal field of the row with a fixed
 * bound through the condition enum and handing the row to the next link only when the condition
 * holds.
 */
package kd.taxc.ictm.opplugin.importdatavalidator;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.ictm.common.dto.ValidatorResultDto;
import kd.taxc.ictm.common.enums.BigDecimalValueConditionEnum;

/**
 * Fails with tipMessage unless the row's decimal field meets the condition against the bound.
 */
public class BigDecimalValueValidator extends AbstractImportDataValidator {
    private final String field;
    private final BigDecimal bound;
    private final BigDecimalValueConditionEnum condition;
    private final String tipMessage;

    public BigDecimalValueValidator(String field, BigDecimal bound, BigDecimalValueConditionEnum condition, String tipMessage) {
        this.field = field;
        this.bound = bound;
        this.condition = condition;
        this.tipMessage = tipMessage;
    }

    @Override
    public ValidatorResultDto doValidate(DynamicObject data, Map<String, Object> extendParams) {
        // A failure returns tipMessage at once, so later validators in the chain do not run for
        // that row.
        return condition.isMet(data.getBigDecimal(field), bound) ? doNextValidate(data, extendParams) : new ValidatorResultDto(false, tipMessage);
    }
}
