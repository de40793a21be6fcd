package kd.taxc.ictm.business.declarereport;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;

/**
 * Declare main records of MultiTableEnum.TSCOO1's table (drafts and reports alike) and their cell
 * values, kept as rows of tctb_declare_detail (sbbid = main id, cellnumber, value).
 */
public class DeclareMainTscBusiness {

    /**
     * The main record of that org, period and template type, or null.
     */
    public static DynamicObject getDeclareMainTable(Long orgId, Date skssqq, Date skssqz, String templateType) {
        QFilter filter = new QFilter("org", "=", orgId).and("skssqq", "=", skssqq)
                .and("skssqz", "=", skssqz).and("templatetype", "=", templateType);
        return QueryServiceHelper.queryOne(MultiTableEnum.TSCOO1.getDeclareMainTable(), "id,billno", filter.toArray());
    }

    public static DynamicObject[] getDeclareDetailTable(Long mainId) {
        return BusinessDataServiceHelper.load("tctb_declare_detail", "sbbid,cellnumber,value",
                new QFilter[]{new QFilter("sbbid", "=", mainId)});
    }
}
