/*
 * One link in the import validation chain. It checks that the record's related party exists among
 * the parties loaded by name, is not disabled, and, unless the flag allows it, is not the
 * localized non-related-party entry. If all checks pass, it hands the record to the next link.
 */
package kd.taxc.ictm.opplugin.importdatavalidator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.taxc.ictm.business.relatedparty.RelatedPartyBusiness;
import kd.taxc.ictm.common.dto.ValidatorResultDto;

public class RelatedPartyValueValidator extends AbstractImportDataValidator {
    private boolean isContainNonRelatedParty;
    /**
     * Loaded once in the constructor for the whole batch's names, so each doValidate call is an
     * in-memory scan.
     */
    public DynamicObject[] relatedParties;

    public RelatedPartyValueValidator(List<String> relatedPartyNames, boolean isContainNonRelatedParty) {
        this.relatedParties = RelatedPartyBusiness.getDataByNames(relatedPartyNames);
        this.isContainNonRelatedParty = isContainNonRelatedParty;
    }

    @Override
    public ValidatorResultDto doValidate(DynamicObject data, Map<String, Object> extendParams) {
        String relatedPartyName = data.getDynamicObject("relatedparty").getString("name");
        // Names must match exactly, and a record whose related party name is null would throw
        // here.
        if (Arrays.stream(relatedParties).noneMatch(p -> p.getString("name").equals(relatedPartyName))) {
            return new ValidatorResultDto(false, ResManager.loadKDString("交易方未在关联方信息菜单当中维护", "RelatedPartyValueValidator_0", "taxc-ictm"));
        } else {
            // With duplicate names, only the first match is checked for being disabled; it cannot
            // be null because the noneMatch test above already failed.
            DynamicObject relatedParty = Arrays.stream(relatedParties).filter(p -> p.getString("name").equals(relatedPartyName)).findFirst().orElse(null);
            if (relatedParty != null && relatedParty.getString("enable").equals("0")) {
                return new ValidatorResultDto(false, ResManager.loadKDString("交易方已在关联方信息菜单当中禁用", "RelatedPartyValueValidator_1", "taxc-ictm"));
            }
        }
        // The financing import passes false, so records naming the non-related party are rejected.
        if (!this.isContainNonRelatedParty) {
            if (relatedPartyName.equals(ResManager.loadKDString("非关联方", "RelatedPartyValueValidator_2", "taxc-ictm"))) {
                return new ValidatorResultDto(false, ResManager.loadKDString("禁止导入非关联交易", "RelatedPartyValueValidator_3", "taxc-ictm"));
            }
        }
        return doNextValidate(data, extendParams);
    }
}
