/*
 * Calls RelatedPartyOp's save directly through Host.runOperation on built objects, without a form.
 * It covers a domestic enterprise, the required fields for a type 3 party from the ksxz source,
 * and the length rule for id numbers under type 2 with area 156. save flattens every row's
 * messages into one list.
 */
package kd.taxc.ictm.party;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.opplugin.party.RelatedPartyOp;

class RelatedPartyOpTest {
    static final String E = "ictm_related_party";

    @BeforeEach
    void seed() {
        Host.reset();
        Host.addOperationPlugIn(E, new RelatedPartyOp());
        for (long t = 1; t <= 3; t++) Store.insert("ictm_relatedpartytype", Map.of("id", t, "number", "" + t));
        Store.insert("ictm_idtype", Map.of("id", 201L, "number", "201", "parent", 2L));
        Store.insert("bd_country", Map.of("id", 156L, "number", "156"));
        Store.insert("bd_country", Map.of("id", 840L, "number", "840"));
        Store.insert("bd_currency", Map.of("id", 1L, "number", "CNY"));
    }

    static DynamicObject party(Map<String, Object> values) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(E);
        // Set before the given values, so a datasrc among them replaces ksxz.
        o.set("datasrc", "ksxz");
        values.forEach(o::set);
        return o;
    }

    static List<String> save(DynamicObject... rows) {
        OperationResult r = Host.runOperation(E, "save", Map.of(), List.of(rows));
        List<String> errors = new ArrayList<>();
        // Row indexes are dropped; each test saves rows whose messages can be told apart.
        r.getErrors().values().forEach(errors::addAll);
        return errors;
    }

    @Test
    void savesADomesticEnterprise() {
        assertEquals(List.of(), save(party(Map.of("number", "RP1", "type", 1L, "area", 156L))));
        assertEquals("RP1", Store.rows(E).get(0).getString("number"));
    }

    @Test
    void foreignCompanyFromKsxzNeedsEveryRequiredField() {
        Map<String, Object> v = new HashMap<>(Map.of("type", 3L, "area", 840L, "legalperson", "Li", "alonecal", "1",
                "individualrpt", "1", "recordingcurrency", 1L, "registercurrency", 1L, "registervalue", new BigDecimal("0.00"),
                "totalcurrency", 1L, "totalvalue", BigDecimal.TEN));
        v.put("paystartdate", DateUtils.stringToDate("2024-01-01"));
        v.put("taxtype", "1");
        assertEquals(List.of("请填写 注册资本金额、所在国纳税年度截止日期、经营地址、经营范围。"), save(party(v)));
        v.putAll(Map.of("registervalue", BigDecimal.ONE, "payenddate", DateUtils.stringToDate("2024-12-31"),
                "businessplace", "NY", "businessscope", "trade"));
        assertEquals(List.of(), save(party(v)));
        assertEquals(List.of(), save(party(Map.of("type", 2L, "area", 840L)), party(Map.of("type", 1L, "area", 156L)),
                party(Map.of("type", 3L, "area", 840L, "datasrc", "import"))));
        assertEquals(4, Store.rows(E).size());
    }

    @Test
    void domesticPersonIdCardHas18Characters() {
        Map<String, Object> v = new HashMap<>(Map.of("type", 2L, "area", 156L, "idtype", 201L));
        assertEquals(List.of("请填写身份证件号码。"), save(party(v)));
        v.put("idnumber", "11010119900101123");
        assertEquals(List.of("境内自然人关联方居民身份证号码仅允许录入18位字符数数据，请修改。"), save(party(v)));
        v.put("idnumber", "11010119900101123X");
        assertEquals(List.of(), save(party(v)));
        v.put("area", 840L);
        v.put("idnumber", "X1");
        assertEquals(List.of(), save(party(v)));
    }
}
