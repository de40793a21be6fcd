/*
 * Drives the declaration list, the draft list and the declaration form through Host with their
 * real plugins. It checks the forms they open, the parameters they pass, the model values they
 * default and the errors they show. seed creates four orgs, each with a tax-org record (org 2 is
 * not a taxpayer) and a tax office numbered 500 + id, and makes org 1 the current org with orgs 1
 * to 3 permitted. Declarations carry templatetype gljysb and drafts carry gljydg; row() links a
 * draft to its declaration through sbbid. A form opened with no parameters defaults to the
 * previous calendar year, so those tests compute the expected year from the clock.
 */
package kd.taxc.ictm.declare;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;
import kd.bos.standin.Permission;
import kd.bos.standin.Store;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.formplugin.declarationmodel.IctmDeclareReportMultiPlugin;
import kd.taxc.ictm.formplugin.declare.IctmDeclareQueryListPlugin;
import kd.taxc.ictm.formplugin.draft.IctmDraftListPlugin;

class DeclarationTest {
    /**
     * WHOLE is the error shown when a period start or end is set to anything other than a whole
     * calendar year.
     */
    static final String DECL = "ictm_declare", DRAFT = "ictm_draft_list", WHOLE = "所属税期必须为公历整年。";

    @BeforeEach
    void seed() {
        Host.reset();
        Permission.setPermittedOrgs(List.of(1L, 2L, 3L));
        // The current org, which a new declaration form takes as its org.
        RequestContext.get().setOrgId(1L);
        for (long o = 1; o <= 4; o++) {
            Store.insert("bos_org", Map.of("id", o, "number", "O" + o, "name", "Org" + o));
            // Only org 2 is not a taxpayer.
            Store.insert("bastax_taxorg", Map.of("id", o, "org", o, "taxpayer", o != 2));
            Store.insert("tctb_taxoffice", Map.of("id", 500 + o));
        }
        // org 3 has no tax main; orgs 1, 2 and 4 are served by tax office 50<org>
        for (long o : new long[]{1, 2, 4}) Store.insert("tctb_tax_main", Map.of("org", o, "taxationsys", 1L, "taxoffice", 500 + o));
    }

    static DynamicObject row(String entity, String billNo, long org, String type, String year, Object... more) {
        // A mutable copy is needed because Map.of is immutable and extra pairs are added below;
        // the period is always the whole given year.
        Map<String, Object> v = new java.util.HashMap<>(Map.of("billno", billNo, "org", org, "templatetype", type,
                "skssqq", year + "-01-01", "skssqz", year + "-12-31"));
        // more holds key, value pairs; an odd count throws ArrayIndexOutOfBoundsException, and a
        // repeated key overwrites a base value.
        for (int i = 0; i < more.length; i += 2) v.put((String) more[i], more[i + 1]);
        return Store.insert(entity, v);
    }

    static ListView list(String entity) {
        // Each list gets the plugin for its entity: the query plugin for declarations and the
        // draft plugin for drafts.
        return Host.openList(entity, new ListShowParameter(), DECL.equals(entity) ? new IctmDeclareQueryListPlugin() : new IctmDraftListPlugin());
    }

    static List<String> shown(ListView l) {
        // Returns the bill numbers of the rows the list control shows, in the order shown.
        return l.<BillList>getControl("billlistap").getShownRows().stream().map(r -> r.getString("billno")).toList();
    }

    static BaseView page(Map<String, Object> params) {
        FormShowParameter p = new FormShowParameter();
        // Params are set before opening so the plugin sees them as passed on show.
        params.forEach(p::setCustomParam);
        return Host.open(DECL, p, new IctmDeclareReportMultiPlugin());
    }

    static Map<String, Object> lastOpened(BaseView v) {
        // Returns the params of the most recently opened form; throws if no form was opened.
        return v.getShownForms().get(v.getShownForms().size() - 1).getCustomParams();
    }

    static Object tax(BaseView v) {
        DynamicObject t = (DynamicObject) v.getModel().getValue("taxauthority");
        // Null when the model holds no tax authority, otherwise its primary key.
        return t == null ? null : t.getPkValue();
    }

    static int lastYear() {
        // Read from the system clock on each call, matching the form's default year.
        return Calendar.getInstance().get(Calendar.YEAR) - 1;
    }

    @Test
    void declarationListShowsOpensAndDeleteClearsDrafts() {
        DynamicObject d1 = row(DECL, "D1", 1, "gljysb", "2023", "taxauthority", 504L);
        DynamicObject d2 = row(DECL, "D2", 2, "gljysb", "2023");
        DynamicObject d3 = row(DECL, "D3", 3, "gljysb", "2022");
        DynamicObject g1 = row(DRAFT, "G1", 1, "gljydg", "2023", "sbbid", d1.getPkValue());
        DynamicObject g2 = row(DRAFT, "G2", 2, "gljydg", "2023", "sbbid", d2.getPkValue());
        ListView l = list(DECL);
        // Rows are shown in insertion order.
        assertEquals(List.of("D1", "D2", "D3"), shown(l));

        // own tax authority, else the org's CHN tax main's, else none (org without a tax main)
        for (DynamicObject d : List.of(d1, d2, d3)) Host.hyperLink(l, "billno", d.getPkValue());
        List<FormShowParameter> opened = l.getShownForms();
        assertEquals(DECL, opened.get(0).getFormId());
        // D1's own 504 wins over org 1's tax main, which would give 501.
        assertEquals(504L, opened.get(0).getCustomParams().get("taxauthority"));
        // D2 has no authority of its own, so org 2's tax main supplies 502.
        assertEquals(502L, opened.get(1).getCustomParams().get("taxauthority"));
        // Org 3 has no tax main, so no authority is passed at all.
        assertNull(opened.get(2).getCustomParams().get("taxauthority"));
        assertEquals("D1", opened.get(0).getCustomParams().get("billno"));

        Host.select(l, d1.getPkValue());
        // Deleting the selected declaration refreshes the list without D1.
        assertTrue(Host.operate(l, "delete").isSuccess());
        assertEquals(List.of("D2", "D3"), shown(l));
        // The draft that pointed at D1 loses its link, while the draft of D2 keeps its own.
        assertNull(Store.find(DRAFT, g1.getPkValue()).rawValues().get("sbbid"));
        assertEquals(d2.getPkValue(), Store.find(DRAFT, g2.getPkValue()).getDynamicObject("sbbid").getPkValue());
    }

    @Test
    void draftListCreatesDeclarationAndFollowsLinks() {
        DynamicObject d1 = row(DECL, "D1", 1, "gljysb", "2023", "taxauthority", 504L, "datatype", "1");
        DynamicObject g1 = row(DRAFT, "G1", 1, "gljydg", "2023", "sbbid", d1.getPkValue());
        DynamicObject g4 = row(DRAFT, "G4", 4, "gljydg", "2023");
        DynamicObject g3 = row(DRAFT, "G3", 3, "gljydg", "2023");
        ListView l = list(DRAFT);
        // Insertion order again, with G4 shown before G3.
        assertEquals(List.of("G1", "G4", "G3"), shown(l));

        Host.select(l, g4.getPkValue());
        // A single selected draft leads to one declaration form, opened in a new main tab.
        Host.operate(l, "createdeclare");
        FormShowParameter p = l.getShownForms().get(0);
        assertEquals(DECL, p.getFormId());
        assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
        Map<String, Object> c = p.getCustomParams();
        assertEquals(4L, ((Number) c.get("orgid")).longValue());
        // The draft's gljydg becomes the declaration type gljysb; the org and period come from the
        // draft, with the dates passed as strings.
        assertEquals("gljysb", c.get("templatetype"));
        assertEquals(DateUtils.stringToDate("2023-01-01"), DateUtils.stringToDate((String) c.get("skssqq")));
        assertEquals(DateUtils.stringToDate("2023-12-31"), DateUtils.stringToDate((String) c.get("skssqz")));
        // Opening with the list as parent runs the form's defaulting on the passed params.
        BaseView declaration = Host.open(DECL, p, l, new IctmDeclareReportMultiPlugin());
        // The bill number is built from the org number O4 and the period year 2023.
        assertEquals("RPTF-WP-O4-2023", declaration.getModel().getValue("billno"));
        // Nothing was passed, so org 4's tax main supplies 504.
        assertEquals(504L, tax(declaration));

        // The sbbid_billno link opens the linked declaration rather than the draft.
        Host.hyperLink(l, "sbbid_billno", g1.getPkValue());
        p = l.getShownForms().get(1);
        assertEquals(DECL, p.getFormId());
        // The declaration opens in view status as a read-only history view. entryid is the
        // declaration's key as a string, and datatype and the authority come from D1.
        assertEquals(OperationStatus.VIEW, p.getStatus());
        c = p.getCustomParams();
        assertEquals(Boolean.TRUE, c.get("readonly"));
        assertEquals("history", c.get("from"));
        assertEquals("D1", c.get("billno"));
        assertEquals(String.valueOf(d1.getPkValue()), c.get("entryid"));
        assertEquals("2023-01-01", c.get("skssqq"));
        assertEquals("1", c.get("datatype"));
        assertEquals(504L, c.get("taxauthority"));

        // other links: the base list opens the draft; an org without a tax main passes no authority
        Host.hyperLink(l, "billno", g3.getPkValue());
        p = l.getShownForms().get(2);
        // The plain billno link opens the draft form ictm_draft.
        assertEquals("ictm_draft", p.getFormId());
        assertEquals("G3", p.getCustomParams().get("billno"));
        // Org 3 has no tax main, so no authority is passed.
        assertNull(p.getCustomParams().get("taxauthority"));
    }

    @Test
    void createDeclareRefusesSeveralDraftsAndDuplicates() {
        row(DECL, "D1", 1, "gljysb", "2023");
        row(DRAFT, "G0", 1, "gljydg", "2023");
        DynamicObject g1 = row(DRAFT, "G1", 1, "gljydg", "2023");
        DynamicObject g2 = row(DRAFT, "G2", 1, "gljydg", "2022");
        DynamicObject g4 = row(DRAFT, "G4", 4, "gljydg", "2023");
        ListView l = list(DRAFT);
        Host.select(l, g1.getPkValue(), g4.getPkValue());
        // Two selected drafts are refused with the batch message, and the operation returns null.
        assertNull(Host.operate(l, "createdeclare"));
        Host.select(l, g1.getPkValue());
        // Org 1 already has D1 for 2023, so the duplicate message names D1.
        assertNull(Host.operate(l, "createdeclare"));
        assertEquals(List.of("不支持批量生成申报表，请重新选择。", "当前组织所属税期已编制申报表：D1，禁止重复生成。"), l.getNotifications("error"));
        // Neither refusal opened a form.
        assertTrue(l.getShownForms().isEmpty());
        // another period of the same org, or the same period of another org, is no duplicate
        Host.select(l, g2.getPkValue());
        // Org 1 has no declaration for 2022, so a form opens.
        assertNotNull(Host.operate(l, "createdeclare"));
        Host.select(l, g4.getPkValue());
        assertNotNull(Host.operate(l, "createdeclare"));
        assertEquals(2, l.getShownForms().size());
        // The two successful operations add no error.
        assertEquals(2, l.getNotifications("error").size());
    }

    @Test
    void newDeclarationPageAndViewDraft() {
        BaseView v = page(Map.of());
        int y = lastYear();
        // Without params, the period is the whole previous calendar year.
        assertEquals(DateUtils.stringToDate(y + "-01-01"), v.getModel().getValue("skssqq"));
        assertEquals(DateUtils.stringToDate(y + "-12-31"), v.getModel().getValue("skssqz"));
        assertEquals("RPTF-WP-O1-" + y, v.getModel().getValue("billno"));
        // Org 1's tax main supplies 501.
        assertEquals(501L, tax(v));

        Host.click(v, "viewdraft");
        // Org 1 has no draft yet for year y, so a confirm is asked instead of opening a form.
        assertTrue(v.getShownForms().isEmpty());
        assertEquals("Org1" + y + "年度尚未编制关联申报底稿，是否前往编制？", v.getConfirms().get(0).message());
        // Answering Yes opens a new draft form of type gljydg.
        Host.confirm(v, "viewdraft", MessageBoxResult.Yes);
        assertEquals("ictm_draft", v.getShownForms().get(0).getFormId());
        assertEquals("gljydg", lastOpened(v).get("templatetype"));

        row(DRAFT, "G1", 1, "gljydg", String.valueOf(y));
        Host.click(v, "viewdraft");
        // With a draft in place, the click opens it directly: no new confirm appears and a second
        // form is opened.
        assertEquals(1, v.getConfirms().size());
        assertEquals(2, v.getShownForms().size());
        Map<String, Object> c = lastOpened(v);
        // The org id is passed as a string here.
        assertEquals("1", c.get("orgid"));
        assertEquals(DateUtils.stringToDate(y + "-12-31"), DateUtils.stringToDate((String) c.get("skssqz")));
    }

    @Test
    void periodMustBeOneCalendarYear() {
        BaseView v = page(Map.of());
        int y = lastYear();
        v.getModel().setValue("skssqq", DateUtils.stringToDate("2020-01-01"));
        // A start on 1 January moves the end to 31 December of that year and rebuilds the bill
        // number.
        assertEquals(DateUtils.stringToDate("2020-12-31"), v.getModel().getValue("skssqz"));
        assertEquals("RPTF-WP-O1-2020", v.getModel().getValue("billno"));
        // 2021-03-01 is not a year start, so the error is shown and the start reverts to its
        // previous value, 2020-01-01.
        v.getModel().setValue("skssqq", DateUtils.stringToDate("2021-03-01"));
        assertEquals(List.of(WHOLE), v.getNotifications("error"));
        assertEquals(DateUtils.stringToDate("2020-01-01"), v.getModel().getValue("skssqq"));

        v.getModel().setValue("skssqz", DateUtils.stringToDate(y + "-12-31"));
        // Setting the end to 31 December moves the start to 1 January of that year.
        assertEquals(DateUtils.stringToDate(y + "-01-01"), v.getModel().getValue("skssqq"));
        assertEquals("RPTF-WP-O1-" + y, v.getModel().getValue("billno"));
        // A mid-year end is refused the same way and reverted.
        v.getModel().setValue("skssqz", DateUtils.stringToDate(y + "-06-30"));
        assertEquals(List.of(WHOLE, WHOLE), v.getNotifications("error"));
        assertEquals(DateUtils.stringToDate(y + "-12-31"), v.getModel().getValue("skssqz"));
    }

    @Test
    void billNoAndTaxAuthorityFollowOrgMultiBureauAndPassedParams() {
        int y = lastYear();
        // An existing declaration M1 for org 1 and year y with authority 503.
        row(DECL, "M1", 1, "gljysb", String.valueOf(y), "taxauthority", 503L);
        BaseView v = page(Map.of());
        // The new page takes 503 from M1 rather than 501 from org 1's tax main.
        assertEquals(503L, tax(v));
        v.getModel().setValue("org", 4L);
        // Changing the org rebuilds the bill number and takes org 4's authority, 504.
        assertEquals("RPTF-WP-O4-" + y, v.getModel().getValue("billno"));
        assertEquals(504L, tax(v));

        // Passed billno and taxauthority values override the defaults.
        v = page(Map.of("billno", "X9", "taxauthority", 502L));
        assertEquals("X9", v.getModel().getValue("billno"));
        assertEquals(502L, tax(v));
        v.getModel().setValue("billno", null);
        // The page cache mirrors the bill number: it is cleared for null and set for a new value.
        assertNull(v.getPageCache().get("billno"));
        v.getModel().setValue("billno", "X10");
        assertEquals("X10", v.getPageCache().get("billno"));
    }

    @Test
    void orgPickerListsPermittedTaxpayerOrgsWithTaxMain() {
        BaseView v = page(Map.of());
        // 2: no taxpayer, 3: no tax main, 4: not permitted
        assertEquals(List.of(1L), Host.f7Rows(Host.f7(v, "org")).stream().map(DynamicObject::getPkValue).toList());
    }
}
