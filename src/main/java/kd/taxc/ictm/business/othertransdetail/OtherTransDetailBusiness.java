package kd.taxc.ictm.business.othertransdetail;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OtherTransDetailBusiness {

    /**
     * Every ictm_other_transdetail record as a flat row: org.number, year, relatedparty.name,
     * transactiondesc.
     */
    public static DynamicObjectCollection getAllData() {
        return QueryServiceHelper.query("ictm_other_transdetail", "id,org.number,year,relatedparty.name,transactiondesc", new QFilter[0]);
    }
}
