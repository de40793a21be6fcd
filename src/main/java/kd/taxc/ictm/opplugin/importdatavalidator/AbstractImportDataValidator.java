package kd.taxc.ictm.opplugin.importdatavalidator;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.ictm.common.dto.ValidatorResultDto;

/**
 * One link of a chain of import row checks: a check that passes hands the row on to the next one.
 */
public abstract class AbstractImportDataValidator {

    private AbstractImportDataValidator next;

    public abstract ValidatorResultDto doValidate(DynamicObject data, Map<String, Object> extendParams);

    /**
     * The next validator's answer, or success after the last one.
     */
    protected ValidatorResultDto doNextValidate(DynamicObject data, Map<String, Object> extendParams) {
        return next == null ? new ValidatorResultDto(true, "") : next.doValidate(data, extendParams);
    }

    public static class Builder {
        private AbstractImportDataValidator first;
        private AbstractImportDataValidator last;

        public Builder addValidator(AbstractImportDataValidator validator) {
            if (first == null) {
                first = validator;
            } else {
                last.next = validator;
            }
            last = validator;
            return this;
        }

        /**
         * The first validator of the chain.
         */
        public AbstractImportDataValidator build() {
            return first;
        }
    }
}
