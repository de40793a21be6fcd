// Stand-in for the tax base layer of the host platform (not the real one): taxation systems and the id of
// their base data record (field taxationsys of tctb_tax_main and of bastax_taxorg's entries).
package kd.taxc.bdtaxr.common.enums;

public enum TaxationsysMappingEnum {
    CHN(1L);

    private final long id;

    TaxationsysMappingEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
