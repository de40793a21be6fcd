/*
 * Drives the RelatedPartyEdit form plug-in through a view that Host opens, with RelatedPartyOp
 * handling the form's save. It checks field visibility, captions, default id types, filtering in
 * the F7 pickers, clearing after a type change, date handling around 29 February, and save-time
 * refusals. open picks new or edit status from the key. The view's notifications carry the tips
 * and errors that the tests read back.
 */
package kd.taxc.ictm.party;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.formplugin.party.RelatedPartyEdit;
import kd.taxc.ictm.opplugin.party.RelatedPartyOp;

class RelatedPartyEditTest {
    static final String E = "ictm_related_party";

    @BeforeEach
    void seed() {
        Host.reset();
        Host.addOperationPlugIn(E, new RelatedPartyOp());
        // Party types 1 to 3, each with number equal to its id.
        for (long t = 1; t <= 3; t++) Store.insert("ictm_relatedpartytype", Map.of("id", t, "number", "" + t));
        // Each pair is an id type and its parent party type: 101 and 102 under type 1, 201 under
        // type 2, 301 under type 3.
        for (long[] i : new long[][]{{101, 1}, {102, 1}, {201, 2}, {301, 3}})
            Store.insert("ictm_idtype", Map.of("id", i[0], "number", "" + i[0], "parent", i[1]));
        Store.insert("bd_country", Map.of("id", 156L, "number", "156"));
        Store.insert("bd_country", Map.of("id", 840L, "number", "840"));
        Store.insert("bos_org", Map.of("id", 11L, "number", "O1"));
        Store.insert("bos_org", Map.of("id", 12L, "number", "O2"));
        // Customer 501 and supplier 601 map to org 11; customer 502 and supplier 602 map to org
        // 12. Only 502 and 602 have a status.
        Store.insert("bd_customer", Map.of("id", 501L, "internal_company", 11L));
        Store.insert("bd_customer", Map.of("id", 502L, "internal_company", 12L, "status", "A"));
        Store.insert("bd_supplier", Map.of("id", 601L, "internal_company", 11L));
        Store.insert("bd_supplier", Map.of("id", 602L, "internal_company", 12L, "status", "A"));
    }

    /**
     * A null key opens an empty ADDNEW form; any other key opens that stored record in EDIT.
     */
    static BaseView open(Object pk) {
        FormShowParameter p = new FormShowParameter();
        p.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        p.setPkId(pk);
        return Host.open(E, p, new RelatedPartyEdit());
    }

    /**
     * Returns the zh_CN caption that the plug-in set, or null when the view holds no metadata for
     * the key.
     */
    static String caption(BaseView v, String key) {
        Map<?, ?> m = v.getControlMetadata(key);
        return m == null ? null : (String) ((Map<?, ?>) m.get("caption")).get("zh_CN");
    }

    @Test
    void newPartyOpensAndSaves() {
        BaseView v = open(null);
        assertEquals(Boolean.FALSE, v.getVisible("customer"));
        v.getModel().setValue("number", "RP1");
        v.getModel().setValue("type", 1L);
        v.getModel().setValue("area", 156L);
        assertEquals(101L, ((DynamicObject) v.getModel().getValue("idtype")).getLong("id"));
        v.getModel().setValue("customer", 501L);
        assertTrue(Host.operate(v, "save").isSuccess());
        assertEquals(1, Store.rows(E).size());
        assertEquals(List.of(), v.getNotifications("error"));
    }

    @Test
    void captionsFollowTypeAreaAndIdType() {
        BaseView v = open(null);
        v.getModel().setValue("type", 2L);
        assertEquals("国籍", caption(v, "area"));
        v.getModel().setValue("area", 156L);
        assertEquals("证件号码", caption(v, "idnumber"));
        v.getModel().setValue("idtype", 201L);
        assertEquals("身份证件号码", caption(v, "idnumber"));
        v.getModel().setValue("type", 1L);
        assertEquals("注册地", caption(v, "area"));
        v.getModel().setValue("area", 156L);
        assertEquals("统一社会信用代码", caption(v, "idnumber"));
        v.getModel().setValue("area", 840L);
        assertEquals("纳税人识别号", caption(v, "idnumber"));

        // These records are inserted straight into Store, so the captions must be set when the
        // form loads and not only by change events. Type 3 gets the same captions as type 1.
        Object pk = Store.insert(E, Map.of("number", "RP9", "type", 3L, "area", 840L)).getPkValue();
        BaseView edit = open(pk);
        assertEquals("注册地", caption(edit, "area"));
        assertEquals("纳税人识别号", caption(edit, "idnumber"));
        pk = Store.insert(E, Map.of("number", "RP8", "type", 2L, "area", 156L, "idtype", 201L)).getPkValue();
        edit = open(pk);
        assertEquals("国籍", caption(edit, "area"));
        assertEquals("身份证件号码", caption(edit, "idnumber"));
    }

    @Test
    void pickersWaitForTypeAndAreaAndShowAllCustomers() {
        BaseView v = open(null);
        BeforeF7SelectEvent e = Host.f7(v, "area");
        assertTrue(e.isCancel());
        assertEquals(List.of("请先填写“类型”。"), v.getNotifications("tip"));
        v.getModel().setValue("type", 1L);
        assertFalse(Host.f7(v, "area").isCancel());
        assertTrue(Host.f7(v, "idtype").isCancel());
        // Index 1, because the area picker added the first tip.
        assertEquals("请先填写“类型”和“注册地”。", v.getNotifications("tip").get(1));
        v.getModel().setValue("area", 840L);
        assertEquals(List.of(101L, 102L), ids(Host.f7Rows(Host.f7(v, "idtype"))));
        assertEquals(List.of(501L, 502L), ids(Host.f7Rows(Host.f7(v, "customer"))));
        assertEquals(List.of(601L, 602L), ids(Host.f7Rows(Host.f7(v, "supplier"))));
    }

    static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(r -> r.getLong("id")).toList();
    }

    @Test
    void typeChangeClearsAreaIdTypeAndCustomerSupplier() {
        BaseView v = open(null);
        v.getModel().setValue("type", 3L);
        assertEquals(Boolean.TRUE, v.getVisible("supplier"));
        v.getModel().setValue("area", 156L);
        assertEquals(301L, ((DynamicObject) v.getModel().getValue("idtype")).getLong("id"));
        v.getModel().setValue("area", 840L);
        assertNull(v.getModel().getValue("idtype"));
        v.getModel().setValue("customer", 501L);
        v.getModel().setValue("supplier", 601L);
        v.getModel().setValue("type", 2L);
        assertNull(v.getModel().getValue("area"));
        assertNull(v.getModel().getValue("customer"));
        assertNull(v.getModel().getValue("supplier"));
        assertEquals(Boolean.FALSE, v.getVisible("customer"));
        v.getModel().setValue("area", 156L);
        assertNull(v.getModel().getValue("idtype"));
    }

    @Test
    void taxYearDatesAvoid29February() {
        BaseView v = open(null);
        v.getModel().setValue("payenddate", DateUtils.stringToDate("2024-02-29"));
        assertEquals("2024-02-28", DateUtils.format((Date) v.getModel().getValue("payenddate")));
        v.getModel().setValue("paystartdate", DateUtils.stringToDate("2024-02-29"));
        assertNull(v.getModel().getValue("paystartdate"));
        assertNull(v.getModel().getValue("payenddate"));
        assertEquals(1, v.getNotifications("error").size());
        v.getModel().setValue("paystartdate", DateUtils.stringToDate("2024-03-01"));
        assertNotNull(v.getModel().getValue("paystartdate"));
    }

    @Test
    void saveNamesMissingFieldsOfForeignCompany() {
        BaseView v = open(null);
        v.getModel().setValue("type", 1L);
        v.getModel().setValue("area", 840L);
        v.getModel().setValue("legalperson", "Li");
        v.getModel().setValue("islistedcompany", true);
        v.getModel().setValue("stockcode", "AB");
        assertNull(Host.operate(v, "save"));
        assertEquals(List.of("请填写 是否独立核算、是否单独编制财务报表、记账本位币、注册资本币种、注册资本金额、投资总额币种、投资总额金额、"
                + "所在国纳税年度起始日期、所在国纳税年度截止日期、纳税人类型、经营地址、行业代码、经营范围、上市交易所。"), v.getNotifications("error"));
    }

    @Test
    void saveRefusesCustomerSupplierOverlaps() {
        Object c1 = Store.insert(E, Map.of("number", "C1", "type", 1L, "customer", 501L)).getPkValue();
        Store.insert(E, Map.of("number", "S2", "type", 1L, "supplier", 602L));
        assertEquals("同一客户已映射另一关联方：C1，请修改。", saveError(null, 501L, null));
        assertEquals("同一供应商已映射另一关联方：S2，请修改。", saveError(null, null, 602L));
        assertEquals("所选客户与供应商对应的内部业务单元不同，请修改。", saveError(null, 502L, 601L));
        assertEquals("所选客户对应的内部业务单元与另一关联方：S2映射的供应商对应的内部业务单元相同，请修改。", saveError(null, 502L, null));
        assertEquals("所选供应商对应的内部业务单元与另一关联方：C1映射的客户对应的内部业务单元相同，请修改。", saveError(null, null, 601L));
        assertNull(saveError(c1, 501L, null));
        assertEquals(2, Store.rows(E).size());
    }

    /**
     * A null from operate means the save did not run. The assert ties that to whether any error
     * notification was shown.
     */
    static String saveError(Object pk, Long customer, Long supplier) {
        BaseView v = open(pk);
        v.getModel().setValue("type", 1L);
        v.getModel().setValue("customer", customer);
        v.getModel().setValue("supplier", supplier);
        boolean saved = Host.operate(v, "save") != null;
        List<String> errors = v.getNotifications("error");
        assertEquals(saved, errors.isEmpty());
        return saved ? null : errors.get(0);
    }
}
