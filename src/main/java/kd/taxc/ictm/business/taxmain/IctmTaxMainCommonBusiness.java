package kd.taxc.ictm.business.taxmain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Tax main records (entity tctb_tax_main): one per org and taxation system; registerplace marks the
 * one of the org's place of registration.
 */
public class IctmTaxMainCommonBusiness {

    public static final String TAX_MAIN = "tctb_tax_main";

    private static final String FIELDS = "id,org,taxationsys,registerplace,registeraddress,actualaddress,businessscop,"
            + "registeredcurrency,registeredcapital,entitytype,legalpeople,taxoffice,registertype,codeandname,"
            + "accountingstandards,entryentity1.name,entryentity1.nationality,entryentity1.idnumber,entryentity1.investrate";

    public static List<DynamicObject> getAllTaxMainByOrgId(List<Long> orgIds) {
        return new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(TAX_MAIN, FIELDS,
                new QFilter[]{new QFilter("org.id", "in", orgIds)})));
    }

    /**
     * The org's tax main at its place of registration, or null.
     */
    public static DynamicObject getRegisterAreaTaxMainByOrgId(Long orgId) {
        if (orgId == null) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(TAX_MAIN, FIELDS,
                new QFilter("org.id", "=", orgId).and("registerplace", "=", true).toArray());
    }
}
