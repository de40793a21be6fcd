/*
 * Checks the helpers that decide whether the current user may work with an org: permission,
 * enabled flag, taxpayer status, default-org choice, account-org relation and licence. seed stores
 * orgs 11 and 13 as enabled and 12 as disabled, along with tax-org records for 11 (a taxpayer
 * whose account org is 21 over the first half of 2023) and 13 (not a taxpayer). It also stores a
 * tax main for org 11 only. The ictm_declare view opened in seed receives every error
 * notification, so tests read the messages back through errors(). The check methods return true
 * when they refuse an org and false when it may be used; their Boolean argument decides whether a
 * refusal is also shown.
 */
package kd.taxc.ictm.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.bos.standin.Permission;
import kd.bos.standin.Store;
import kd.taxc.ictm.common.helper.OrgCheckServiceHelper;
import kd.taxc.ictm.common.helper.OrgServiceHelper;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.common.util.TreeUtils;

class OrgCheckServiceHelperTest {
    BaseView view;

    @BeforeEach
    void seed() {
        // Clears whatever earlier tests stored and permitted before seeding.
        Host.reset();
        Store.insert("bos_org", Map.of("id", 11L, "number", "O1", "name", "Org1", "enable", true));
        Store.insert("bos_org", Map.of("id", 12L, "number", "O2", "name", "Org2", "enable", false));
        Store.insert("bos_org", Map.of("id", 13L, "number", "O3", "name", "Org3", "enable", true));
        for (long a : new long[]{21, 23}) Store.insert("bos_org", Map.of("id", a, "number", "A" + a, "name", "Acct" + a));
        Store.insert("bastax_taxorg", Map.of("id", 11L, "org", 11L, "taxpayer", true, "accountorg", 21L,
                "accountstartdate", "2023-01-01", "accountenddate", "2023-06-30"));
        Store.insert("bastax_taxorg", Map.of("id", 13L, "org", 13L, "taxpayer", false, "accountorg", 23L));
        Store.insert("tctb_tax_main", Map.of("org", 11L));
        // Opened after seeding so that every helper call below has a live view.
        view = Host.open("ictm_declare", new FormShowParameter());
    }

    List<String> errors() {
        return view.getNotifications("error");
    }

    @Test
    void checkOrgAndEnableAsCalled() {
        Permission.setPermittedOrgs(List.of(11L));
        // Org 11 is permitted and enabled, so nothing is refused and no message is shown.
        assertFalse(OrgCheckServiceHelper.checkOrgAndEnable(view, "11", true));
        assertEquals(List.of(), errors());
    }

    @Test
    void checkOrgAndEnableRefuses() {
        Permission.setPermittedOrgs(List.of(11L, 12L));
        // Org 13 is enabled but not in the permitted list, so it is refused with the permission
        // message naming Org3.
        assertTrue(OrgCheckServiceHelper.checkOrgAndEnable(view, "13", true));
        assertEquals(List.of("当前用户无组织“Org3”的操作权限，如需操作,请联系管理员进行用户授权。"), errors());
        assertTrue(OrgCheckServiceHelper.checkOrgAndEnable(view, "12", true));
        // Org 12 passes the permission check but is disabled; its message is appended as the
        // second error.
        assertEquals("组织“Org2”已禁用。", errors().get(1));
        // no message asked: none shown
        assertTrue(OrgCheckServiceHelper.checkOrgAndEnable(view, "13", false));
        // Refused silently: the count stays at the two earlier messages.
        assertEquals(2, errors().size());
        // a user with all orgs may use any enabled org
        Permission.setAllOrgs(true);
        assertFalse(OrgCheckServiceHelper.checkOrgAndEnable(view, "13", true));
        // Having all orgs lifts only the permission check, so the disabled org 12 is still
        // refused.
        assertTrue(OrgCheckServiceHelper.checkOrgAndEnable(view, "12", true));
    }

    @Test
    void orgEnableAndTaxPayerAuth() {
        Permission.setPermittedOrgs(List.of(11L, 13L));
        assertTrue(OrgCheckServiceHelper.orgEnable(view, orgs("12"), true));
        assertEquals(List.of("组织“Org2”已禁用。"), errors());
        assertFalse(OrgCheckServiceHelper.orgEnable(view, orgs("11"), true));
        // An empty collection refuses nothing and shows nothing.
        assertFalse(OrgCheckServiceHelper.orgEnable(view, new DynamicObjectCollection(), true));
        assertFalse(OrgCheckServiceHelper.isTaxPayerAuth(view, "11", true));
        // Org 13's tax-org record marks it as not a taxpayer, so it is refused with a message.
        assertTrue(OrgCheckServiceHelper.isTaxPayerAuth(view, "13", true));
        // Org 12 has no tax-org record at all and is refused; here no message is shown, as the
        // error list confirms.
        assertTrue(OrgCheckServiceHelper.isTaxPayerAuth(view, "12", false));
        assertEquals(List.of("组织“Org2”已禁用。", "该组织不是纳税人。"), errors());
    }

    static DynamicObjectCollection orgs(String id) {
        // Loads the org rows with the given id through the org query, which is the input orgEnable
        // expects.
        return OrgServiceHelper.queryOrgListByCondition(TreeUtils.convertParam("id", id));
    }

    @Test
    void defaultOrgs() {
        // The preferred org is kept when it is in the list, even the disabled org 12.
        assertEquals(12L, OrgCheckServiceHelper.setDefaultOrg(view, 12L, List.of(11L, 12L)));
        // A preferred org outside the list falls back to the list's first entry.
        assertEquals(11L, OrgCheckServiceHelper.setDefaultOrg(view, 13L, List.of(11L, 12L)));
        assertEquals(List.of(), errors());
        // An empty list yields null and one error.
        assertNull(OrgCheckServiceHelper.setDefaultOrg(view, 13L, List.of()));
        assertEquals(List.of("当前用户没有可用的组织。"), errors());

        Permission.setPermittedOrgs(List.of(11L, 13L));
        assertEquals(13L, OrgCheckServiceHelper.setDefaultTaxOrg(view, 13L, "view", false));
        // With the flag set, org 13 is passed over for org 11. Org 11 is both the only taxpayer
        // and the only org with a tax main, so this test cannot tell which of the two the flag
        // requires.
        assertEquals(11L, OrgCheckServiceHelper.setDefaultTaxOrg(view, 13L, "view", true));
        Permission.setPermittedOrgs(List.of(12L));
        assertNull(OrgCheckServiceHelper.setDefaultTaxOrg(view, 11L, "view", false));
        // No permitted org fits, so the result is null and a second error; the first came from
        // setDefaultOrg above.
        assertEquals(2, errors().size());
    }

    @Test
    void checkRelationAsCalled() {
        // Org 21 is org 11's account org from 2023-01-01 to 2023-06-30, which overlaps the
        // requested range.
        assertTrue(OrgCheckServiceHelper.checkRelation(21L, date("2023-06-01"), date("2023-12-31")));
        // Org 11 is not an account org for any record, so there is no relation.
        assertFalse(OrgCheckServiceHelper.checkRelation(11L, date("2023-01-01"), date("2023-12-31")));
    }

    static java.util.Date date(String s) {
        return DateUtils.stringToDate(s);
    }

    @Test
    void licenceAlwaysRefused() {
        Permission.setAllOrgs(true);
        // Refused even with all orgs permitted.
        assertFalse(OrgCheckServiceHelper.licenseCheckByAppid(new TreeNode("11"), "ictm"));
    }
}
