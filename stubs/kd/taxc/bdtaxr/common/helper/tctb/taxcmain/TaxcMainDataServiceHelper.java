// Stand-in for the tax base layer of the host platform (not the real one): tax mains (entity tctb_tax_main:
// org, taxationsys, registerplace, taxoffice...) in the stand-in store.
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcMainDataServiceHelper {

    /**
     * Rows (selectFields) of the orgs' tax mains, of that taxation system when given, that also
     * meet customFilter and, when registerPlace is given, are (or are not) at the place of registration.
     */
    public static TaxResult<DynamicObjectCollection> queryTaxcMainByCustomFilter(List<Long> orgIds, Long taxationSysId, String selectFields,
                                                                                QFilter customFilter, Boolean registerPlace) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org.id", "in", orgIds));
        if (taxationSysId != null) {
            filters.add(new QFilter("taxationsys.id", "=", taxationSysId));
        }
        if (customFilter != null) {
            filters.add(customFilter);
        }
        if (registerPlace != null) {
            filters.add(new QFilter("registerplace", "=", registerPlace));
        }
        return new TaxResult<>(QueryServiceHelper.query("tctb_tax_main", selectFields, filters.toArray(new QFilter[0])));
    }
}
