// The example that plays the host on the stand-in (stubs/, not the real platform) for a few
// plug-ins, printing what a user would see.
package kd.taxc.ictm.example;

import static java.util.Map.entry;
import static java.util.Map.of;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.bos.standin.Permission;
import kd.bos.standin.Store;
import kd.taxc.ictm.business.declarereport.IctmDeclareReportFixCellDataBusiness;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.formplugin.party.RelatedPartyEdit;
import kd.taxc.ictm.opplugin.OtherTransDetailSaveOp;
import kd.taxc.ictm.opplugin.party.RelatedPartyOp;

/**
 * Runs each scenario through the host calls in turn and prints what each step shows; every step
 * relies on rows that seed inserts, so seed must run first.
 */
public class HostExample {

    public static void main(String[] args) {
        seed();
        // Only org 1 is permitted, which is the org that seed inserts and the one the transactions
        // and the declaration query use.
        Permission.setPermittedOrgs(List.of(1L));
        Host.addOperationPlugIn("ictm_related_party", new RelatedPartyOp());

        System.out.println("== Related party page: an enterprise");
        BaseView page = Host.open("ictm_related_party", new FormShowParameter(), new RelatedPartyEdit());
        set(page, "number", "RP002", "name", "华东物流有限公司", "type", 1L, "area", 840L);
        save(page);
        set(page, "area", 156L, "idnumber", "91310115MA1H000002");
        save(page);

        System.out.println("== Related party page: a person");
        page = Host.open("ictm_related_party", new FormShowParameter(), new RelatedPartyEdit());
        set(page, "name", "李明", "type", 2L, "area", 156L, "idtype", 201L, "idnumber", "11010519900101");
        save(page);
        // Lists every stored party, including the seeded RP001; area.name is read through the area
        // reference to the bd_country rows that seed inserts.
        Store.rows("ictm_related_party").forEach(p -> System.out.println("stored: " + p.getString("number") + " "
                + p.getString("name") + " (" + p.getString("area.name") + ")"));

        System.out.println("== Import of other transactions (importtype new)");
        List<DynamicObject> rows = List.of(trans("技术服务费", 120000), trans("设备租赁", 0));
        // The operation runs on the two rows directly, with importtype new as its option, and not
        // through a page.
        OperationResult r = Host.runOperation("ictm_other_transdetail", "save", of("importtype", "new"), rows,
                new OtherTransDetailSaveOp());
        // Errors are keyed by row index from 0, so printed row i+1 shows the list stored under i,
        // or [ok] when the map has no entry for it.
        for (int i = 0; i < rows.size(); i++) {
            System.out.println("row " + (i + 1) + ": " + r.getErrors().getOrDefault(i, List.of("ok")));
        }
        Store.rows("ictm_other_transdetail").forEach(t -> System.out.println("stored: " + t.getString("org.number") + " "
                + DateUtils.getYear(t.getDate("year")) + " " + t.getString("relatedparty.name") + " "
                + t.getString("transactiondesc") + " " + t.getBigDecimal("transamount")));

        System.out.println("== Declaration of A01 for 2023: some fixed cells");
        // The period matches skssqq and skssqz of the tctb_declare_main row seeded for org 1.
        Map<String, String> cells = IctmDeclareReportFixCellDataBusiness.getFixCellValueMap(1L,
                DateUtils.stringToDate("2023-01-01"), DateUtils.stringToDate("2023-12-31"));
        // Cell keys have the form row dimension#column dimension. By
        // DeclareFixCellWithDraftFixCellEnum, glywwlhzb_h1#glywwlhzb_jyzjel corresponds to the
        // draft cell gljfgljy_yxzcsyqcr#gljfgljy_jyzje, which is the detail row seeded with
        // 120000.
        for (String k : List.of("bgqyxxb_zcdzgjdq#bgqyxxb_zcdzgjdql", "bgqyxxb_zcdzsf#bgqyxxb_zcdzsfl",
                "bgqyxxb_jyfw#bgqyxxb_jyfwl", "bgqyxxb_qygdxx1#bgqyxxb_qygdxxgdmc",
                "bgqyxxb_qygdxx1#bgqyxxb_qygdxxcgbl", "tbbdml_yxzcsyqjyb#tbbdml_tbqk", "tbbdml_jrzcjyb#tbbdml_tbqk",
                "glywwlhzb_h1#glywwlhzb_jyzjel")) {
            System.out.println(k + " = " + cells.get(k));
        }
    }

    /** The user fills fields in order and reads the page. */
    private static void set(BaseView page, Object... kv) {
        // kv alternates field key and value, and the pairs are applied in the order given; an odd
        // length fails on the last key.
        for (int i = 0; i < kv.length; i += 2) page.getModel().setValue((String) kv[i], kv[i + 1]);
        // Captions, the id type name (or - when there is none) and customer visibility are read
        // after all fields are set, so they show the page's state at the end of this call.
        System.out.println("captions: area=" + caption(page, "area") + ", idnumber=" + caption(page, "idnumber")
                + "; id type " + Objects.toString(page.getModel().getDataEntity().getString("idtype.name"), "-")
                + "; customer/supplier shown " + page.getVisible("customer"));
    }

    private static Object caption(BaseView page, String key) {
        Map<String, Object> m = page.getControlMetadata(key);
        // Gives - when the control has no metadata, otherwise the zh_CN text of its caption.
        return m == null ? "-" : ((Map<?, ?>) m.get("caption")).get("zh_CN");
    }

    private static void save(BaseView page) {
        // Notifications raised before this save are counted so that only the ones this save adds
        // are printed.
        int seen = page.getNotifications("error").size();
        OperationResult r = Host.operate(page, "save");
        List<String> errors = page.getNotifications("error");
        // A null result is printed as cancelled, together with this save's new errors; a failed
        // result prints the errors stored under index 0.
        System.out.println("save: " + (r == null ? "cancelled, " + errors.subList(seen, errors.size())
                : r.isSuccess() ? "saved" : "refused, " + r.getErrors().get(0)));
    }

    private static DynamicObject trans(String desc, int amount) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType("ictm_other_transdetail"));
        // Map.of has no fixed iteration order, so the fields are set in no fixed order;
        // relatedparty 11 is the RP001 row from seed.
        of("org", 1L, "year", "2023-01-01", "relatedparty", 11L, "transactiondesc", desc, "transamount", amount).forEach(o::set);
        return o;
    }

    private static void seed() {
        Store.insert("bos_org", of("id", 1L, "number", "A01", "name", "华东制造有限公司"));
        Store.insert("bastax_taxorg", of("id", 1L, "org", 1L, "taxpayer", true));
        for (Object[] c : new Object[][]{{156L, "中国"}, {344L, "中国香港"}, {840L, "美国"}}) {
            Store.insert("bd_country", of("id", c[0], "number", String.valueOf(c[0]), "name", c[1], "fullname", c[1]));
        }
        // This entry id is the second value of domesticCountryIds.
        Store.insert("bastax_bizdef", of("number", "GJDQ-01", "entryentity", List.of(of("id", 1595684761731489156L, "projectfullname", "中国"))));
        Store.insert("bd_admindivision", of("id", 310000L, "name", "上海市", "level", 1, "country", 156L));
        Store.insert("bd_admindivision", of("id", 310115L, "name", "浦东新区", "level", 2, "country", 156L, "parent", 310000L));
        // registerplace true makes this the record that getRegisterAreaTaxMainByOrgId returns for
        // org 1; the investrate values of the two shareholders add up to 100.
        Store.insert("tctb_tax_main", Map.ofEntries(entry("org", 1L), entry("taxationsys", 1L), entry("registerplace", true),
                entry("registeraddress", 310115L), entry("actualaddress", 310115L), entry("businessscop", "机械设备制造"),
                entry("entitytype", "legal"), entry("legalpeople", "王伟"),
                entry("entryentity1", List.of(of("name", "Pacific Holdings Ltd", "nationality", 344L, "investrate", 30),
                        of("name", "华东控股有限公司", "nationality", 156L, "investrate", 70)))));
        Store.insert("ictm_relatedpartytype", of("id", 1L, "number", "1", "name", "企业"));
        Store.insert("ictm_relatedpartytype", of("id", 2L, "number", "2", "name", "自然人"));
        // Each id type's parent is a party type id: 101 falls under 企业, and 201 falls under 自然人,
        // which is the one the person page picks.
        Store.insert("ictm_idtype", of("id", 101L, "number", "101", "name", "营业执照", "parent", 1L));
        Store.insert("ictm_idtype", of("id", 201L, "number", "201", "name", "居民身份证", "parent", 2L));
        Store.insert("ictm_related_party", of("id", 11L, "number", "RP001", "name", "香港贸易有限公司", "type", 1L, "area", 344L, "enable", "1"));
        DynamicObject draft = Store.insert("tctb_declare_main", of("org", 1L, "templatetype", "gljydg",
                "skssqq", "2023-01-01", "skssqz", "2023-12-31"));
        // The detail row is linked to the draft through sbbid, the id that Store gave the draft
        // when it was inserted.
        Store.insert("tctb_declare_detail", of("sbbid", draft.getPkValue(), "cellnumber", "gljfgljy_yxzcsyqcr#gljfgljy_jyzje", "value", "120000"));
    }
}
