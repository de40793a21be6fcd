// Stand-in for the tax base layer of the host platform (not the real one): the request a declaration report
// is built for: the org and the tax period (as "yyyy-MM-dd" strings).
package kd.taxc.bdtaxr.common.declare.model.request;

public class DeclareRequestModel {
    private final Long orgId;
    private final String skssqq;
    private final String skssqz;

    public DeclareRequestModel(Long orgId, String skssqq, String skssqz) {
        this.orgId = orgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }
}
