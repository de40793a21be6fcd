/*
 * Answers whether any ictm_member_settle record falls in a period using a single exists query, and
 * takes the whole date condition from SettleFacility.getDateFilter.
 */
package kd.taxc.ictm.business.membersettle;

import java.util.Date;

import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.ictm.formplugin.settle.SettleFacility;

public class MemberSettleBusiness {

    /**
     * Whether any ictm_member_settle record's startdate..enddate overlaps the given period.
     */
    public static Boolean orgTaxPeriodExistsData(Date startDate, Date endDate) {
        return QueryServiceHelper.exists("ictm_member_settle", SettleFacility.getDateFilter(startDate, endDate).toArray());
    }
}
