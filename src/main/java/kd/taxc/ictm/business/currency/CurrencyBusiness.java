package kd.taxc.ictm.business.currency;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CurrencyBusiness {

    /**
     * The bd_currency record; null for a null id or when none is stored.
     */
    public static DynamicObject getCurrencyById(Long currencyId) {
        if (currencyId == null) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle("bd_currency", "id,number,name",
                new QFilter[]{new QFilter("id", "=", currencyId)});
    }
}
