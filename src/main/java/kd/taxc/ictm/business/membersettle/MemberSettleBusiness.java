package kd.taxc.ictm.business.membersettle;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MemberSettleBusiness {

    /**
     * Whether any ictm_member_settle record's startdate..enddate overlaps the given period.
     */
    public static Boolean orgTaxPeriodExistsData(Date startDate, Date endDate) {
        QFilter filter = new QFilter("startdate", "<=", endDate).and("enddate", ">=", startDate);
        return QueryServiceHelper.exists("ictm_member_settle", filter.toArray());
    }
}
