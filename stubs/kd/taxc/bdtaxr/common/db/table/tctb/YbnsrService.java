// Stand-in for the tax base layer of the host platform (not the real one): lookups in the declare main
// tables of the stand-in store.
package kd.taxc.bdtaxr.common.db.table.tctb;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;

public class YbnsrService {

    static final String FIELDS = "id,billno,org,skssqq,skssqz,templatetype,taxauthority,taxtype,declarestatus,datatype,draftpurpose,modifytime";

    /**
     * The declaration of table for that org, template type and period (dates as "yyyy-MM-dd" or
     * "yyyy-MM-dd HH:mm:ss"), narrowed by filter when one is given; null when none.
     */
    public static DynamicObject queryMultiDeclareMain(String table, Long orgId, String templateType, String skssqq, String skssqz, QFilter filter) {
        QFilter main = new QFilter("org.id", "=", orgId).and("templatetype", "=", templateType)
                .and("skssqq", "=", DateUtils.stringToDate(skssqq)).and("skssqz", "=", DateUtils.stringToDate(skssqz));
        return BusinessDataServiceHelper.loadSingle(table, FIELDS, filter == null ? new QFilter[]{main} : new QFilter[]{main, filter});
    }
}
