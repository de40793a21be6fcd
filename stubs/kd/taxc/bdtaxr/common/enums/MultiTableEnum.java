// Stand-in for the tax base layer of the host platform (not the real one): the business models whose
// declarations live in a declare main table. TSCOO1's entity is tctb_declare_main.
package kd.taxc.bdtaxr.common.enums;

import java.util.Arrays;

public enum MultiTableEnum {
    TSCOO1("TSCOO1", "tctb_declare_main");

    private final String model;
    private final String declareMainTable;

    MultiTableEnum(String model, String declareMainTable) {
        this.model = model;
        this.declareMainTable = declareMainTable;
    }

    public String getModel() {
        return model;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }

    /** The constant of that business model number, or null. */
    public static MultiTableEnum getMultiTableByModelNumber(String modelNumber) {
        return Arrays.stream(values()).filter(p -> p.model.equals(modelNumber)).findFirst().orElse(null);
    }
}
