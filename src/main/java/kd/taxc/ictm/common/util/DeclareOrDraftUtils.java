/*
 * Looks up the tax authority recorded for one organization in tax main data under the Chinese
 * taxation system.
 */
package kd.taxc.ictm.common.util;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

public class DeclareOrDraftUtils {
    public static Long setTaxauthority(String orgId){
        Long taxauthorityid = null;
        // A null or empty orgId skips the query and returns null; otherwise it must parse as a
        // long, so "100" becomes the one-element filter list [100].
        if (!ObjectUtils.isEmpty(orgId)) {
            TaxResult<DynamicObjectCollection> result =
                    TaxcMainDataServiceHelper.queryTaxcMainByCustomFilter(Collections.singletonList(Long.parseLong(orgId)), TaxationsysMappingEnum.CHN.getId(), "taxoffice", null, null);
            // When the query yields rows, only the first row's taxoffice value is used; no result
            // or no rows leaves null.
            if (!ObjectUtils.isEmpty(result) && !ObjectUtils.isEmpty(result.getData())) {
                DynamicObject dyo = result.getData().get(0);
                taxauthorityid = dyo.getLong("taxoffice");
            }
        }
        return taxauthorityid;
    }

}
