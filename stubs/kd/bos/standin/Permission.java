// Stand-in for the host platform (not the real one): what the permission service answers for the
// current user: the org ids they may use, or all orgs. Set by the host (example or test).
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Permission {
    private static final Set<Long> ORGS = new LinkedHashSet<>();
    private static boolean allOrgs;

    private Permission() {
    }

    /** The user may use exactly these orgs (and not all orgs). */
    public static synchronized void setPermittedOrgs(Collection<Long> orgIds) {
        ORGS.clear();
        ORGS.addAll(orgIds);
        allOrgs = false;
    }

    public static synchronized void setAllOrgs(boolean all) {
        allOrgs = all;
    }

    public static synchronized boolean isAllOrgs() {
        return allOrgs;
    }

    public static synchronized List<Long> getPermittedOrgs() {
        return new ArrayList<>(ORGS);
    }

    public static synchronized boolean permits(long orgId) {
        return allOrgs || ORGS.contains(orgId);
    }

    /** No org permitted. */
    public static synchronized void clear() {
        ORGS.clear();
        allOrgs = false;
    }
}
