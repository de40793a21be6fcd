// Stand-in for the tax base layer of the host platform (not the real one): the style of a template cell
// (a plain bean, so it survives a JSON round trip).
package kd.taxc.bdtaxr.common.refactor.template.domain;

public class Style {
    private Boolean locked;

    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }
}
