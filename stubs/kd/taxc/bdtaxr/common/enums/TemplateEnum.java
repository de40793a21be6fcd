// Stand-in for the tax base layer of the host platform (not the real one): report template types: a
// declaration type, the draft type that feeds it, and the form ids of their pages.
package kd.taxc.bdtaxr.common.enums;

import java.util.Arrays;
import java.util.function.Function;

public enum TemplateEnum {
    /** Related-party transaction declaration (gljysb) and its draft (gljydg). */
    GLJY("gljysb", "gljydg", "ictm_declare", "ictm_draft");

    private final String declareType;
    private final String draftType;
    private final String declarePage;
    private final String draftPage;

    TemplateEnum(String declareType, String draftType, String declarePage, String draftPage) {
        this.declareType = declareType;
        this.draftType = draftType;
        this.declarePage = declarePage;
        this.draftPage = draftPage;
    }

    public String getDeclareType() {
        return declareType;
    }

    public String getDraftType() {
        return draftType;
    }

    public String getDeclarePage() {
        return declarePage;
    }

    public String getDraftPage() {
        return draftPage;
    }

    public static TemplateEnum getEnumByDeclareType(String declareType) {
        return find(TemplateEnum::getDeclareType, declareType);
    }

    public static TemplateEnum getEnumByDraftType(String draftType) {
        return find(TemplateEnum::getDraftType, draftType);
    }

    /** The constant whose key equals value, or null. */
    static TemplateEnum find(Function<TemplateEnum, String> key, String value) {
        return Arrays.stream(values()).filter(p -> key.apply(p).equals(value)).findFirst().orElse(null);
    }
}
