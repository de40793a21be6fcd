// Stand-in for the host platform (not the real one): a text in the current language.
package kd.bos.dataentity.entity;

import java.util.Objects;

public class LocaleString {
    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    public String getLocaleValue() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocaleString l && Objects.equals(text, l.text);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(text);
    }
}
