package kd.taxc.ictm.settle;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.bos.standin.Permission;
import kd.bos.standin.Store;
import kd.bos.standin.Values;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.formplugin.party.TaxOrgSettleListPlugin;
import kd.taxc.ictm.formplugin.systemparam.ControllingCompanyPlugin;

class SettleDialogsTest {
    private static final String CC = "ictm_controlling_company";

    @BeforeEach
    void seed() {
        Host.reset();
        Permission.setAllOrgs(true);
        for (long id = 1; id <= 4; id++) {
            Store.insert("bos_org", Map.of("id", id, "number", "O" + id, "name", "Org" + id));
            Store.insert("bastax_taxorg", Map.of("id", id, "org", id, "name", "Tax" + id));
            // Org 3 is stored with registerplace false and org 4 gets no tax main record, so only
            // orgs 1 and 2 count as registered.
            if (id < 4) Store.insert("tctb_tax_main", Map.of("org", id, "registerplace", id != 3));
        }
    }

    private static Date d(String s) {
        return Values.toDate(s);
    }

    /**
     * The rows travel as JSON text under controllingcompanydetail; passing null opens the dialog
     * with an empty entry.
     */
    private static BaseView dialog(String rows) {
        FormShowParameter p = new FormShowParameter();
        p.setCustomParam("controllingcompanydetail", rows);
        return Host.open(CC, p, new ControllingCompanyPlugin());
    }

    @Test
    void orgPickerListsRegisteredOrgsLessExistingAndReturnsSelection() {
        FormShowParameter p = new FormShowParameter();
        // Org 2 is listed as already existing, so of the registered orgs 1 and 2 only org 1
        // remains to be shown.
        p.setCustomParam("existorgidList", "[2]");
        BaseView v = Host.open("bos_org", p, new TaxOrgSettleListPlugin());
        List<DynamicObject> shown = v.<BillList>getControl("billlistap").getShownRows();
        assertEquals(List.of(1L), shown.stream().map(o -> o.getLong("id")).toList());
        // OK with nothing selected gives one error, leaves the picker open and sets no return
        // data.
        Host.click(v, "btnok");
        assertEquals(List.of("请选择对应的组织。"), v.getNotifications("error"));
        assertFalse(v.isClosed());
        assertNull(v.getReturnData());
        Host.select(v, 1L);
        Host.click(v, "btnok");
        // The selection comes back as the array of selected primary keys.
        assertArrayEquals(new Object[]{1L}, (Object[]) v.getReturnData());
        assertTrue(v.isClosed());
    }

    @Test
    void controllingCompanyDialogLoadsAndReturnsRows() {
        // One start date has no time and the other has midnight; both must load as the same plain
        // day.
        BaseView v = dialog("[{\"companyorg\":\"1\",\"startdate\":\"2020-01-01\"},{\"companyorg\":\"2\",\"startdate\":\"2022-07-01 00:00:00\"}]");
        DynamicObject row = v.getModel().getEntryEntity("entryentity").get(1);
        assertEquals(2L, row.getLong("companyorg.id"));
        assertEquals(d("2022-07-01"), row.getDate("startdate"));
        Host.click(v, "btnok");
        assertTrue(v.isClosed());
        // Each returned row keeps companyorg as the id text, adds the tax org's name as
        // companyorgname and gives startdate as a Date.
        assertEquals(List.of(Map.of("companyorg", "1", "companyorgname", "Tax1", "startdate", d("2020-01-01")),
                Map.of("companyorg", "2", "companyorgname", "Tax2", "startdate", d("2022-07-01"))), v.getReturnData());
    }

    @Test
    void controllingCompanyDialogKeepsInvalidRowsOpen() {
        BaseView v = dialog(null);
        int r = v.getModel().createNewEntryRow("entryentity");
        v.getModel().setValue("startdate", d("2020-01-01"), r);
        // The first failure is a row that has a start date but no company.
        Host.click(v, "btnok");
        v.getModel().setValue("companyorg", 1L, r);
        v.getModel().setValue("startdate", null, r);
        // The second failure is the same row with a company but no start date, so the error text
        // repeats.
        Host.click(v, "btnok");
        assertEquals(List.of("请填写必录项", "请填写必录项"), v.getNotifications("error"));
        assertFalse(v.isClosed());
        // Two rows with the same start date are refused even though their companies differ.
        BaseView same = dialog("[{\"companyorg\":\"1\",\"startdate\":\"2020-01-01\"},{\"companyorg\":\"2\",\"startdate\":\"2020-01-01\"}]");
        Host.click(same, "btnok");
        assertEquals(List.of("存在相同的有效期起，请修改"), same.getNotifications("error"));
        assertFalse(same.isClosed());
        assertNull(same.getReturnData());
    }

    @Test
    void holdingCompanyIsTheRowInForceOnTheDate() {
        // With no controlling-company record stored, the lookup answers 0.
        assertEquals(0L, IctmTaxOrgCommonBusiness.getHoldingCompanyOrgId(d("2021-01-01")));
        // The rows are given out of date order, so the lookup has to go by start date rather than
        // by row order.
        BaseView v = dialog("[{\"companyorg\":\"2\",\"startdate\":\"2022-07-01\"},{\"companyorg\":\"1\",\"startdate\":\"2020-01-01\"}]");
        Host.click(v, "btnok");
        // the parent page keeps the returned rows as the controlling-company record
        Store.insert(CC, Map.of("entryentity", v.getReturnData()));
        // 2019-12-31 is before the earliest start, 2020-01-01, so no row is in force and the
        // answer is 0.
        assertEquals(0L, IctmTaxOrgCommonBusiness.getHoldingCompanyOrgId(d("2019-12-31")));
        assertEquals(1L, IctmTaxOrgCommonBusiness.getHoldingCompanyOrgId(d("2022-06-30")));
        // On 2022-07-01 itself the newer row applies, so a start date counts from that day.
        assertEquals(2L, IctmTaxOrgCommonBusiness.getHoldingCompanyOrgId(d("2022-07-01")));
        assertTrue(IctmTaxOrgCommonBusiness.isHoldingCompany(1L, d("2021-05-01")));
        assertFalse(IctmTaxOrgCommonBusiness.isHoldingCompany(2L, d("2021-05-01")));
        assertFalse(IctmTaxOrgCommonBusiness.isHoldingCompany(0L, d("2019-01-01")));
    }
}
