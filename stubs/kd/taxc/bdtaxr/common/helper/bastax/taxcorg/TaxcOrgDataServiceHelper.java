// Stand-in for the tax base layer of the host platform (not the real one): tax organisations (entity
// bastax_taxorg, field org) in the stand-in store.
package kd.taxc.bdtaxr.common.helper.bastax.taxcorg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcOrgDataServiceHelper {

    /** The tax organisation of the org (data null when it has none). */
    public static TaxResult<DynamicObject> queryTaxcOrgByOrgId(Long orgId) {
        return new TaxResult<>(BusinessDataServiceHelper.loadSingle("bastax_taxorg", "id,number,name,org,taxpayer",
                new QFilter[]{new QFilter("org.id", "=", orgId)}));
    }
}
