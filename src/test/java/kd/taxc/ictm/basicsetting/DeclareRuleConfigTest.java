/*
 * Tests the declaration rule configuration page and its save operation against data re-seeded
 * before each test: three orgs, of which 1 and 2 are taxpayers and 2 and 3 are permitted, an item
 * tree with four purposes at the top and transaction types under RPT, and three fetch tables each
 * tied to one peek rule. Page tests drive the model and pickers through a view, while errors()
 * runs an operation on a bare data object with no page.
 */
package kd.taxc.ictm.basicsetting;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.DataModel;
import kd.bos.standin.Host;
import kd.bos.standin.Permission;
import kd.bos.standin.Store;
import kd.taxc.ictm.formplugin.basicsetting.DeclareRuleConfigPlugin;
import kd.taxc.ictm.opplugin.DeclareRuleSaveOp;

class DeclareRuleConfigTest {
    static final String RULE = "ictm_declare_rule", ITEM = "ictm_rule_item";
    static final long RPT = 10, NRPT = 11, EP = 12, EI = 13, ZJRT = 1595684761731487894L, WXZC = 21, YXZC = 22, EP01 = 30;

    @BeforeEach
    void seed() {
        Host.reset();
        // Org 1, the current org, is not permitted, so defaulting has to fall back to another org.
        Permission.setPermittedOrgs(List.of(2L, 3L));
        RequestContext.get().setOrgId(1L);
        for (long org = 1; org <= 3; org++) {
            Store.insert("bos_org", Map.of("id", org, "number", "O" + org, "name", "Org" + org));
            // Org 3 is a tax org but not a taxpayer, which leaves org 2 as the only org that is
            // both permitted and a taxpayer.
            Store.insert("bastax_taxorg", Map.of("id", org, "org", org, "taxpayer", org != 3));
        }
        item(RPT, "RPT", 0);
        item(NRPT, "NRPT", 0);
        item(EP, "EP", 0);
        item(EI, "EI", 0);
        // ZJRT, WXZC and YXZC sit under RPT; ZJ01 and WX01 sit one level lower, under ZJRT and
        // WXZC.
        item(ZJRT, "ZJRT", RPT);
        item(WXZC, "WXZC", RPT);
        item(YXZC, "YXZC", RPT);
        item(EP01, "EP01", EP);
        item(40, "ZJ01", ZJRT);
        item(41, "WX01", WXZC);
        long r1 = Store.insert("tctb_datasource_peek_rule", Map.of("billno", "ICTM-RPT-01")).getLong("id");
        long r2 = Store.insert("tctb_datasource_peek_rule", Map.of("billno", "ICTM-RPT-02")).getLong("id");
        long e1 = Store.insert("tctb_datasource_peek_rule", Map.of("billno", "ICTM-EP-01")).getLong("id");
        // The tests expect ZJRT to offer table 52 and WXZC table 51, so a change between those
        // types is a change of fetch rule.
        table(51, "ictm_member_settle", r1);
        table(52, "ictm_related_financing", r2);
        table(53, "ictm_other_transdetail", e1);
        Host.addOperationPlugIn(RULE, new DeclareRuleSaveOp());
    }

    static void item(long id, String number, long parent) {
        Store.insert(ITEM, Map.of("id", id, "number", number, "parent", parent, "projectname", number + " name"));
    }

    static void table(long id, String name, long peekRule) {
        // peekrule is multi-valued, hence a list of rows each holding fbasedataid.
        Store.insert("ictm_fetch_table", Map.of("id", id, "name", name, "peekrule", List.of(Map.of("fbasedataid", peekRule))));
    }

    static BaseView open() {
        return Host.open(RULE, new FormShowParameter(), new DeclareRuleConfigPlugin());
    }

    static List<String> combo(BaseView v, String key) {
        return v.<ComboEdit>getControl(key).getComboItems().stream().map(ComboItem::getValue).toList();
    }

    static List<Object> pick(BaseView v, String key) {
        // Primary keys of the rows a picker lists once the page has applied its filters.
        return Host.f7Rows(Host.f7(v, key)).stream().map(DynamicObject::getPkValue).toList();
    }

    static void fillRpt(DataModel m) {
        m.setValue("rulepurpose", RPT);
        m.setValue("transactiontype", ZJRT);
        // The content row refers to item 40, the child of ZJRT, so it fits the chosen type.
        m.getEntryEntity("transactioncontent").addNew().set("fbasedataid", Store.find(ITEM, 40L));
        m.setValue("transactiondirection", "2");
        m.setValue("bizname", "loans");
        m.createNewEntryRow("entryentity");
        // Row 0 uses table 52, the table ZJRT offers.
        m.setValue("table", 52L, 0);
    }

    @Test
    void newPageOpensWithCaptionDefaultOrgAndNoDirection() {
        BaseView v = open();
        assertEquals("取数配置", v.getFormShowParameter().getCaption());
        // Current org 1 is not permitted, so the default is expected to be org 2.
        assertEquals(2L, ((DynamicObject) v.getModel().getValue("org")).getLong("id"));
        // No transaction type yet, so the direction combo has no options.
        assertTrue(combo(v, "transactiondirection").isEmpty());
        // Filling in defaults must not mark the page as changed.
        assertFalse(v.getModel().getDataChanged());

        RequestContext.get().setOrgId(3L); // permitted but not a taxpayer
        assertEquals(2L, open().getModel().getDataEntity().getLong("org.id"));
        RequestContext.get().setOrgId(2L);
        Permission.setPermittedOrgs(List.of(1L, 2L));
        // With org 2 current and orgs 1 and 2 both permitted taxpayers, the current org is
        // expected over the lower id.
        assertEquals(2L, open().getModel().getDataEntity().getLong("org.id"));
    }

    @Test
    void filledRptPageSavesAndEmptyOneIsRefused() {
        BaseView v = open();
        fillRpt(v.getModel());
        OperationResult r = Host.operate(v, "save");
        // The supplier prints the save errors only when the assertion fails.
        assertTrue(r.isSuccess(), () -> r.getErrors().toString());
        assertEquals("loans", Store.find(RULE, r.getSuccessPkIds().get(0)).getString("bizname"));

        BaseView empty = open();
        empty.getModel().setValue("rulepurpose", RPT);
        // Only a purpose is set, so save must be refused and no second rule stored.
        assertFalse(Host.operate(empty, "save").isSuccess());
        assertEquals(1, Store.rows(RULE).size());
    }

    static List<String> errors(String key, long purpose, Map<String, Object> values) {
        DynamicObject o = new DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType(RULE));
        o.set("rulepurpose", purpose);
        values.forEach(o::set);
        OperationResult r = Host.runOperation(RULE, key, Map.of(), List.of(o));
        // Errors are keyed by data index; index 0 is the only object, and a missing key means no
        // errors.
        return r.getErrors().getOrDefault(0, List.of());
    }

    @Test
    void saveCheckNamesEachMissingFieldOfThePurpose() {
        // RPT requires type, content, direction and business name, reported in that order.
        assertEquals(List.of("请按要求填写交易类型", "请按要求填写交易内容", "请按要求填写交易方向", "请按要求填写业务名称"),
                errors("save", RPT, Map.of()));
        // NRPT requires the same fields as RPT except content.
        assertEquals(List.of("请按要求填写交易类型", "请按要求填写交易方向", "请按要求填写业务名称"),
                errors("save", NRPT, Map.of()));
        assertEquals(List.of("请按要求填写交易方向"),
                errors("save", NRPT, Map.of("transactiontype", WXZC, "bizname", "n")));
        // EP requires only the item name: a business name alone fails, and an item name alone
        // passes.
        assertEquals(List.of("请按要求填写项目名称"), errors("save", EP, Map.of("bizname", "n")));
        assertEquals(List.of(), errors("save", EP, Map.of("itemname", EP01)));
        assertEquals(List.of(), errors("save", EI, Map.of()));
        // The checks run on save only, so submit with nothing filled reports nothing.
        assertEquals(List.of(), errors("submit", RPT, Map.of()));
    }

    @Test
    void purposeChangeClearsEverythingThatDependsOnIt() {
        BaseView v = open();
        DataModel m = v.getModel();
        fillRpt(m);
        m.setValue("itemname", EP01);
        // Switching purpose from RPT to EP is expected to clear the item name, the type-dependent
        // fields and both entries.
        m.setValue("rulepurpose", EP);
        for (String f : List.of("itemname", "transactiontype", "transactiondirection", "bizname")) {
            assertNull(m.getValue(f), f);
        }
        assertTrue(m.getEntryEntity("transactioncontent").isEmpty());
        assertTrue(m.getEntryEntity("entryentity").isEmpty());
    }

    @Test
    void typeChangeClearsFieldsSetsDirectionsAndClearsFormulasOnOtherFetchRule() {
        BaseView v = open();
        DataModel m = v.getModel();
        fillRpt(m);
        assertEquals(List.of("2", "3"), combo(v, "transactiondirection"));

        // ZJRT and WXZC use different fetch rules, so the change clears direction, business name,
        // content and formulas, and the direction options go from 2,3 to 0,1.
        m.setValue("transactiontype", WXZC); // RPT-02 -> RPT-01
        assertNull(m.getValue("transactiondirection"));
        assertNull(m.getValue("bizname"));
        assertTrue(m.getEntryEntity("transactioncontent").isEmpty());
        assertTrue(m.getEntryEntity("entryentity").isEmpty());
        assertEquals(List.of("0", "1"), combo(v, "transactiondirection"));

        m.createNewEntryRow("entryentity");
        m.setValue("transactiontype", YXZC); // same fetch rule: formulas kept
        assertEquals(1, m.getEntryEntity("entryentity").size());
        // Clearing the type is expected to empty the formulas as well.
        m.setValue("transactiontype", null);
        assertTrue(m.getEntryEntity("entryentity").isEmpty());
    }

    @Test
    void itemCopiesItsProjectNameAndClearingItKeepsIt() {
        DataModel m = open().getModel();
        m.setValue("rulepurpose", EP);
        m.setValue("itemname", EP01);
        assertEquals("EP01 name", m.getValue("bizname"));
        // The business name is copied only when an item is chosen; clearing the item leaves the
        // copy.
        m.setValue("itemname", null);
        assertEquals("EP01 name", m.getValue("bizname"));
    }

    @Test
    void tableSetsDataTypeOptionsOfItsRow() {
        BaseView v = open();
        DataModel m = v.getModel();
        m.setValue("rulepurpose", RPT);
        m.createNewEntryRow("entryentity");
        m.setValue("table", 51L, 0);
        // Under RPT, table 51 offers both data types.
        assertEquals(List.of("zjqs", "cysldsqs"), values(v, 0));

        m.createNewEntryRow("entryentity");
        m.setValue("datatype", "cysldsqs", 1);
        // Table 53 offers only zjqs, so row 1's cysldsqs is replaced by zjqs, while row 0 keeps
        // its own two options.
        m.setValue("table", 53L, 1);
        assertEquals(List.of("zjqs"), values(v, 1));
        assertEquals("zjqs", m.getValue("datatype", 1));
        assertEquals(List.of("zjqs", "cysldsqs"), values(v, 0));

        // The purpose change empties the entry, so the new row is row 0 again, and under EI table
        // 51 offers only zjqs.
        m.setValue("rulepurpose", EI);
        m.createNewEntryRow("entryentity");
        m.setValue("table", 51L, 0);
        assertEquals(List.of("zjqs"), values(v, 0));
    }

    static List<String> values(BaseView v, int row) {
        return ((ComboEdit) v.getFlexControl("datatype", row)).getComboItems().stream().map(ComboItem::getValue).toList();
    }

    @Test
    void pickersAreLimitedAndRefusedWithoutWhatTheyNeed() {
        BaseView v = open();
        DataModel m = v.getModel();
        // The org picker lists only orgs that are both permitted and taxpayers.
        assertEquals(List.of(2L), pick(v, "org"));
        assertTrue(pick(v, "transactiontype").containsAll(List.of(ZJRT, WXZC))); // no purpose: unfiltered
        m.setValue("transactiontype", ZJRT);
        // Direction options follow the type even with no purpose set.
        m.setValue("transactiontype", WXZC);
        assertEquals(List.of("0", "1"), combo(v, "transactiondirection"));
        m.createNewEntryRow("entryentity");
        // The table picker is refused while no purpose is set.
        assertTrue(Host.f7(v, "table").isCancel());
        m.setValue("rulepurpose", RPT);
        // Setting RPT cleared the type, so the table picker is still refused, and the type picker
        // now lists only RPT's children.
        assertTrue(Host.f7(v, "table").isCancel());
        assertEquals(List.of(ZJRT, WXZC, YXZC), pick(v, "transactiontype"));

        BeforeF7SelectEvent content = Host.f7(v, "transactioncontent");
        assertTrue(content.isCancel());
        // A refused content picker shows one error asking for the transaction type first.
        assertEquals(List.of("请先录入交易类型。"), v.getNotifications("error"));

        m.setValue("transactiontype", ZJRT);
        // ZJRT limits tables to 52 and gives a single-select content picker listing only its child
        // item 40.
        assertEquals(List.of(52L), pick(v, "table"));
        content = Host.f7(v, "transactioncontent");
        assertFalse(((ListShowParameter) content.getFormShowParameter()).isMultiSelect());
        assertEquals(List.of(40L), Host.f7Rows(content).stream().map(DynamicObject::getPkValue).toList());
        m.setValue("transactiontype", WXZC);
        // WXZC limits tables to 51 and gives a multi-select content picker.
        assertEquals(List.of(51L), pick(v, "table"));
        assertTrue(((ListShowParameter) Host.f7(v, "transactioncontent").getFormShowParameter()).isMultiSelect());

        m.setValue("rulepurpose", EP);
        // Under EP the item picker lists EP01, and choosing it limits tables to 53.
        assertEquals(List.of(EP01), pick(v, "itemname"));
        m.setValue("itemname", EP01);
        assertEquals(List.of(53L), pick(v, "table"));
    }

    @Test
    void loadingTakesRuleTypeFromParentCacheOnceAndDirectionsFromType() {
        BaseView parent = new BaseView("home", new FormShowParameter(), null, List.of());
        // A flag in the parent page cache is expected to set the new page's rule type and be
        // removed, so a later page does not inherit it.
        parent.getPageCache().put("tblshare", "1");
        BaseView v = Host.open(RULE, new FormShowParameter(), parent, new DeclareRuleConfigPlugin());
        assertEquals("GX", v.getModel().getValue("ruletype"));
        assertNull(parent.getPageCache().get("tblshare"));
        assertFalse(v.getModel().getDataChanged());

        parent.getPageCache().put("tblpriuse", "1");
        // The tblpriuse flag gives ZY in the same way.
        assertEquals("ZY", Host.open(RULE, new FormShowParameter(), parent, new DeclareRuleConfigPlugin()).getModel().getValue("ruletype"));
        assertNull(parent.getPageCache().get("tblpriuse"));

        long id = Store.insert(RULE, Map.of("rulepurpose", RPT, "transactiontype", WXZC)).getLong("id");
        FormShowParameter p = new FormShowParameter();
        p.setPkId(id);
        // Opening a saved rule by primary key is expected to rebuild the direction options from
        // its stored type.
        BaseView loaded = Host.open(RULE, p, new DeclareRuleConfigPlugin());
        assertEquals(List.of("0", "1"), combo(loaded, "transactiondirection"));
        // Without a parent page no rule type is set on load.
        assertNull(loaded.getModel().getValue("ruletype"));
    }
}
