/*
 * Chain link that accepts a record only if its org number maps to a tax org id and that id is in
 * the list of taxpayer main orgs the current user has permission for. Both lookups run once in the
 * constructor for the whole batch's org numbers.
 */
package kd.taxc.ictm.opplugin.importdatavalidator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.dto.ValidatorResultDto;

public class TaxOrgValueValidator extends AbstractImportDataValidator {
    public static final String ORG_SIGN = "org";
    public Map<String, Long> taxOrgNumberIdMap;
    public List<Long> orgIds;

    public TaxOrgValueValidator(List<String> orgNumbers) {
        this.taxOrgNumberIdMap = IctmTaxOrgCommonBusiness.getTaxOrgNumberIdMap(orgNumbers);
        // The permission-filtered id list is derived from the ids found for the given numbers, so
        // an org missing from the map can never appear here.
        this.orgIds = IctmTaxOrgCommonBusiness.getTaxcMainOrgIdByOrgIdAndIsTaxpayerWithPerm(taxOrgNumberIdMap.values());
    }

    @Override
    public ValidatorResultDto doValidate(DynamicObject data, Map<String, Object> extendParams) {
        String orgNumber = data.getDynamicObject(ORG_SIGN).getString("number");
        //新增组织维护合要求的纳税主体
        if (this.taxOrgNumberIdMap.get(orgNumber) == null || !orgIds.contains(taxOrgNumberIdMap.get(orgNumber))) {
            // The message names the offending org number through the %1$s placeholder; this one
            // message covers both an unknown org and a missing permission.
            return new ValidatorResultDto(false, String.format(ResManager.loadKDString("%1$s无新增权限或未维护合要求的税务组织信息/纳税主体信息", "TaxOrgValueValidator_0", "taxc-ictm"), orgNumber));
        } else {
            return doNextValidate(data, extendParams);
        }
    }
}
