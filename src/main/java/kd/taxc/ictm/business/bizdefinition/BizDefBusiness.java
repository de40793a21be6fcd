package kd.taxc.ictm.business.bizdefinition;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Business definitions (entity bastax_bizdef): a definition has a number (BZ-01 currencies, GJDQ-01
 * countries...) and its entries as entryentity rows (id, standardnumber, projectfullname...).
 */
public class BizDefBusiness {

    /**
     * The entry of definition bizDefNumber whose field fieldName equals value; null when none.
     */
    public static DynamicObject getBizDefEntryObject(String bizDefNumber, String value, String fieldName) {
        if (value == null) {
            return null;
        }
        DynamicObject bizDef = BusinessDataServiceHelper.loadSingle("bastax_bizdef", "number,entryentity",
                new QFilter[]{new QFilter("number", "=", bizDefNumber)});
        if (bizDef == null) {
            return null;
        }
        return bizDef.getDynamicObjectCollection("entryentity").stream()
                .filter(p -> value.equals(p.getString(fieldName))).findFirst().orElse(null);
    }
}
