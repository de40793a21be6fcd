/*
 * Validates related-financing records when they are saved. If the operation's "importtype"
 * variable is new, override or overridenew, the import validator runs a chain of lookup-backed
 * checks and then date-range checks on each row. For any other save, a lighter validator only
 * fills in missing values. Both paths replace a null principalamount or agreedinterestrate with 0.
 * The import chain is built once per batch, so its org and related-party lookups are loaded for
 * all rows before any row is checked.
 */
package kd.taxc.ictm.opplugin;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.ictm.common.dto.ValidatorResultDto;
import kd.taxc.ictm.common.enums.BigDecimalValueConditionEnum;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.opplugin.importdatavalidator.AbstractImportDataValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.BigDecimalValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.RelatedPartyValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.TaxOrgValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.YearValueValidator;

import org.apache.commons.lang3.ObjectUtils;

public class RelatedFinancingSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        Map<String, String> variables = this.getOption().getVariables();
        // The containsKey test comes before the lookup, so a missing key or any other import type
        // falls through to the defaulting-only validator.
        if (variables.containsKey("importtype") && Stream.of("new", "override", "overridenew").anyMatch(p -> p.equals(variables.get("importtype")))) {
            e.addValidator(new RelatedFinancingImportValidator());
        } else {
            // Saves outside the three import modes run no business checks; this validator never
            // adds an error and only normalises the two numeric fields.
            e.addValidator(new AbstractValidator() {
                @Override
                public void validate() {
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        BigDecimal principalamount = dataEntity.getDataEntity().getBigDecimal("principalamount");
                        // For a BigDecimal, ObjectUtils.isEmpty is true only for null, so a stored
                        // zero or negative value is left unchanged.
                        if (ObjectUtils.isEmpty(principalamount)) {
                            dataEntity.setValue("principalamount", 0);
                        }
                        BigDecimal agreedinterestrate = dataEntity.getDataEntity().getBigDecimal("agreedinterestrate");
                        if (ObjectUtils.isEmpty(agreedinterestrate)) {
                            dataEntity.setValue("agreedinterestrate", 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Validator used for imports: it feeds every row through one shared chain and then through
     * date checks, and records at most one error message per row.
     */
    public static class RelatedFinancingImportValidator extends AbstractValidator {

        @Override
        public void validate() {
            List<DynamicObject> list = Arrays.stream(this.dataEntities).map(p -> p.getDataEntity()).collect(Collectors.toList());
            // Org numbers and related-party names are gathered from every row first, so the
            // validator constructors can load their reference data in one pass; a row with no org
            // or related party would throw here.
            List<String> orgNumbers = list.stream().map(p -> p.getDynamicObject(TaxOrgValueValidator.ORG_SIGN).getString("number")).collect(Collectors.toList());
            TaxOrgValueValidator taxOrgValueValidator = new TaxOrgValueValidator(orgNumbers);
            List<String> relatedPartyNames = list.stream().map(p -> p.getDynamicObject("relatedparty").getString("name")).collect(Collectors.toList());
            // 构建出校验链
            AbstractImportDataValidator validator = new AbstractImportDataValidator.Builder()
                .addValidator(taxOrgValueValidator)
                .addValidator(new YearValueValidator())
                .addValidator(new RelatedPartyValueValidator(relatedPartyNames, false))
                .addValidator(new BigDecimalValueValidator("interestamount", BigDecimal.ZERO, BigDecimalValueConditionEnum.GREATER_THAN, ResManager.loadKDString("利息金额≤0", "RelatedFinancingSaveOp_0", "taxc-ictm")))
                .addValidator(new BigDecimalValueValidator("principalamount", BigDecimal.ZERO, BigDecimalValueConditionEnum.GREATER_THAN, ResManager.loadKDString("本金金额≤0", "RelatedFinancingSaveOp_1", "taxc-ictm")))
                .addValidator(new BigDecimalValueValidator("agreedinterestrate", BigDecimal.ZERO, BigDecimalValueConditionEnum.GREATER_THAN, ResManager.loadKDString("约定利率≤0", "RelatedFinancingSaveOp_2", "taxc-ictm")))
                .build();
            // One empty map is passed to every row and every link in the chain.
            Map<String, Object> extendParams = new HashMap<>(0);
            for (ExtendedDataEntity dataEntity : this.dataEntities) {
                // 业务校验
                verifyImportData(dataEntity, validator, extendParams);
                // Defaulting runs after validation, and it runs even when verifyImportData
                // rejected the row, because the boolean result is ignored.
                BigDecimal principalamount = dataEntity.getDataEntity().getBigDecimal("principalamount");
                if (ObjectUtils.isEmpty(principalamount)) {
                    dataEntity.setValue("principalamount", 0);
                }
                BigDecimal agreedinterestrate = dataEntity.getDataEntity().getBigDecimal("agreedinterestrate");
                if (ObjectUtils.isEmpty(agreedinterestrate)) {
                    dataEntity.setValue("agreedinterestrate", 0);
                }
            }
        }

        /**
         * Stops at the first failure, so the chain's message wins over any date message. It then
         * checks that the in-year occupation start and end dates are either both empty or both
         * set, both fall in the record's year, and start is not after end.
         */
        private boolean verifyImportData(ExtendedDataEntity data, AbstractImportDataValidator validator, Map<String, Object> extendParams) {
            ValidatorResultDto validatorResult = validator.doValidate(data.getDataEntity(), extendParams);
            if (!validatorResult.getSuccess()) {
                addErrorMessage(data, validatorResult.getTipMessage());
                return false;
            }
            // Only calendar years are compared: with year 2023, a start date of 2022-12-31 fails
            // as before the year, and 2024-01-01 fails as after it.
            int year = DateUtils.getYear(data.getDataEntity().getDate("year"));
            Date yearStartDate = data.getDataEntity().getDate("yearstartdate");
            Date yearEndDate = data.getDataEntity().getDate("yearenddate");

            if (yearStartDate != null) {
                if (DateUtils.getYear(yearStartDate) < year) {
                    addErrorMessage(data, ResManager.loadKDString("交易年内占用起始日位于年度开始前", "RelatedFinancingSaveOp_3", "taxc-ictm"));
                    return false;
                } else if (DateUtils.getYear(yearStartDate) > year) {
                    addErrorMessage(data, ResManager.loadKDString("交易年内占用起始日位于年度结束后", "RelatedFinancingSaveOp_4", "taxc-ictm"));
                    return false;
                }
            } else {
                // A missing start date is accepted only if the end date is also missing.
                if (yearEndDate != null) {
                    addErrorMessage(data, ResManager.loadKDString("交易年内占用起始日为空", "RelatedFinancingSaveOp_5", "taxc-ictm"));
                    return false;
                }
            }
            if (yearEndDate != null) {
                if (DateUtils.getYear(yearEndDate) < year) {
                    addErrorMessage(data, ResManager.loadKDString("交易年内占用截止日位于年度开始前", "RelatedFinancingSaveOp_6", "taxc-ictm"));
                    return false;
                } else if (DateUtils.getYear(yearEndDate) > year) {
                    addErrorMessage(data, ResManager.loadKDString("交易年内占用截止日位于年度结束后", "RelatedFinancingSaveOp_7", "taxc-ictm"));
                    return false;
                }
                if (yearStartDate != null) {
                    // Equal dates give compareTo 0 and pass, so a single-day range is valid.
                    if (yearStartDate.compareTo(yearEndDate) > 0) {
                        addErrorMessage(data, ResManager.loadKDString("交易年内占用截止日位于年内占用起始日前", "RelatedFinancingSaveOp_8", "taxc-ictm"));
                        return false;
                    }
                }
            } else {
                // An end date can be missing only when the start date is also missing.
                if (yearStartDate != null) {
                    addErrorMessage(data, ResManager.loadKDString("交易年内占用截止日为空", "RelatedFinancingSaveOp_9", "taxc-ictm"));
                    return false;
                }
            }
            return true;
        }
    }

}
