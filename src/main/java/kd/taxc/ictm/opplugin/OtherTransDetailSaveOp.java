/*
 * Checks imported other-transaction detail rows on save, but only when the operation's importtype
 * variable is new, override or overridenew. The validator first tags every row whose key (tax org
 * number, year, related-party name, transaction description) appears more than once in the batch.
 * It then loads all stored records and builds their keys in the same format. Each remaining row is
 * run through a chain of tax-org, year, related-party and positive-amount checks, and is then
 * compared against the stored keys. A row gets at most one error from this path.
 */
package kd.taxc.ictm.opplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.ictm.business.othertransdetail.OtherTransDetailBusiness;
import kd.taxc.ictm.common.dto.ValidatorResultDto;
import kd.taxc.ictm.common.enums.BigDecimalValueConditionEnum;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.opplugin.importdatavalidator.AbstractImportDataValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.BigDecimalValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.RelatedPartyValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.TaxOrgValueValidator;
import kd.taxc.ictm.opplugin.importdatavalidator.YearValueValidator;

public class OtherTransDetailSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // A missing importtype, or any other value, registers no validator, so ordinary saves are
        // not checked here.
        Map<String, String> variables = this.getOption().getVariables();
        if (variables.containsKey("importtype") && Stream.of("new", "override", "overridenew")
                .anyMatch(p -> p.equals(variables.get("importtype")))) {
            e.addValidator(new OtherTransDetailImportValidator());
        }
    }

    public static class OtherTransDetailImportValidator extends AbstractValidator {

        @Override
        public void validate() {
            // 纳税组织
            List<String> orgNumbers = Arrays.stream(this.dataEntities)
                    .map(p -> p.getDataEntity().getDynamicObject("org").getString("number"))
                    .collect(Collectors.toList());
            TaxOrgValueValidator taxOrgValueValidator = new TaxOrgValueValidator(orgNumbers);
            // 关联方名称
            List<String> relatedPartyNames = Arrays.stream(this.dataEntities)
                    .map(p -> p.getDataEntity().getDynamicObject("relatedparty").getString("name"))
                    .collect(Collectors.toList());
            // The chain is built once, in this order, and reused for every row. The amount check
            // requires transamount to be greater than zero.
            AbstractImportDataValidator validator = new AbstractImportDataValidator.Builder()
                    .addValidator(taxOrgValueValidator)
                    .addValidator(new YearValueValidator())
                    .addValidator(new RelatedPartyValueValidator(relatedPartyNames, false))
                    .addValidator(new BigDecimalValueValidator("transamount", BigDecimal.ZERO,
                            BigDecimalValueConditionEnum.GREATER_THAN,
                            ResManager.loadKDString("交易金额≤0", "OtherTransDetailSaveOp_0",
                                    "taxc-ictm")))
                    .build();
            // The same empty map is passed to every row's doValidate call.
            Map<String, Object> extendParams = new HashMap<>(0);
            // 获取导入数据中重复的
            List<String> repeatDataUniqueKeys = this.getImportDataRepeatUniqueKeys();
            // Every stored record is loaded, so the cost of building existUniqueKeys grows with
            // the whole table, not the batch.
            DynamicObjectCollection otherTransDetails = OtherTransDetailBusiness.getAllData();
            List<String> existUniqueKeys = new ArrayList<>(otherTransDetails.size());
            for (DynamicObject otherTransDetail : otherTransDetails) {
                existUniqueKeys.add(this.getDatabaseDataUniqueKey(otherTransDetail));
            }
            for (ExtendedDataEntity p : this.dataEntities) {
                // Rows in a duplicate group already carry an error and are not checked further, so
                // they don't get a second message.
                if (!repeatDataUniqueKeys.contains(this.getImportDataUniqueKey(p.getDataEntity()))) {
                    this.verifyImportData(p, validator, extendParams, existUniqueKeys);
                }
            }
        }

        /**
         * Groups rows by import key. For keys K1, K1, K2, both K1 rows get the duplicate message
         * and K1 is returned, while the single K2 row is left alone.
         */
        private List<String> getImportDataRepeatUniqueKeys() {
            Map<String, List<ExtendedDataEntity>> repeatData = Arrays.stream(this.dataEntities)
                    .collect(Collectors.groupingBy(p -> this.getImportDataUniqueKey(p.getDataEntity())));
            List<String> repeatUniqueKeys = new ArrayList<>(repeatData.size());
            for (Map.Entry<String, List<ExtendedDataEntity>> entry : repeatData.entrySet()) {
                // Every row of a duplicate group gets the error and is not checked further.
                if (entry.getValue().size() > 1) {
                    for (ExtendedDataEntity data : entry.getValue()) {
                        this.addErrorMessage(data,
                                ResManager.loadKDString("存在重复数据（税务组织+年度+关联方+交易描述）",
                                        "OtherTransDetailSaveOp_1", "taxc-ictm"));
                    }
                    repeatUniqueKeys.add(entry.getKey());
                }
            }
            return repeatUniqueKeys;
        }

        /**
         * Joins org number, year, related-party name and transaction description with "#". The
         * year comes from DateUtils.getYear on the year date, so two dates in the same year
         * collide. A null description becomes the text "null" through StringJoiner.
         */
        private String getImportDataUniqueKey(DynamicObject data) {
            StringJoiner joiner = new StringJoiner("#");
            joiner.add(data.getDynamicObject("org").getString("number"));
            joiner.add(String.valueOf(DateUtils.getYear(data.getDate("year"))));
            joiner.add(data.getDynamicObject("relatedparty").getString("name"));
            joiner.add(data.getString("transactiondesc"));
            return joiner.toString();
        }

        /**
         * Same format as getImportDataUniqueKey, but it reads dotted property paths from stored
         * records. The two keys must stay in the same field order and separator for the comparison
         * in verifyImportData to match.
         */
        private String getDatabaseDataUniqueKey(DynamicObject data) {
            StringJoiner joiner = new StringJoiner("#");
            joiner.add(data.getString("org.number"));
            joiner.add(String.valueOf(DateUtils.getYear(data.getDate("year"))));
            joiner.add(data.getString("relatedparty.name"));
            joiner.add(data.getString("transactiondesc"));
            return joiner.toString();
        }

        /**
         * A failure in the chain is reported with the chain's tip message and ends the check. Only
         * rows that pass the chain are compared with stored keys.
         */
        private boolean verifyImportData(ExtendedDataEntity data, AbstractImportDataValidator validator,
                                         Map<String, Object> extendParams, List<String> existUniqueKeys) {
            ValidatorResultDto validatorResult = validator.doValidate(data.getDataEntity(), extendParams);
            if (!validatorResult.getSuccess()) {
                this.addErrorMessage(data, validatorResult.getTipMessage());
                return false;
            }
            // This also runs for the override import types, so any row whose key matches a stored
            // record is rejected.
            if (existUniqueKeys.contains(this.getImportDataUniqueKey(data.getDataEntity()))) {
                this.addErrorMessage(data, ResManager.loadKDString("与系统现有交易数据重复",
                        "OtherTransDetailSaveOp_2", "taxc-ictm"));
                return false;
            }
            return true;
        }
    }
}
