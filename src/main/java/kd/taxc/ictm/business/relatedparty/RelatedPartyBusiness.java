/*
 * Loads ictm_related_party records by a name list, an id list or caller filters. The first two
 * wrap their list in one in filter, and all three load through getRelatedParties, so every result
 * carries the FIELDS columns.
 */
package kd.taxc.ictm.business.relatedparty;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RelatedPartyBusiness {

    private static final String ENTITY = "ictm_related_party";
    private static final String FIELDS = "id,number,name,enable,type,area,customer,supplier";

    public static DynamicObject[] getDataByNames(List<String> names) {
        return getRelatedParties(new QFilter[]{new QFilter("name", "in", names)});
    }

    public static DynamicObject[] getDataByIds(List<Long> ids) {
        return getRelatedParties(new QFilter[]{new QFilter("id", "in", ids)});
    }

    public static DynamicObject[] getRelatedParties(QFilter[] filters) {
        return BusinessDataServiceHelper.load(ENTITY, FIELDS, filters);
    }
}
