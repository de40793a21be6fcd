// Stand-in for the host platform (not the real one): a condition on a record's field (dotted paths
// through referenced records and entry rows, where any row may match), combined with and/or from
// left to right, evaluated against the stand-in's records. Numbers compare numerically whatever
// their type, dates by time, references by their id.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Values;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nest = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** Adds a condition that must also hold; changes and returns this filter. */
    public QFilter and(QFilter other) {
        nest.add(new Object[]{"and", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Adds a condition that may hold instead; changes and returns this filter. */
    public QFilter or(QFilter other) {
        nest.add(new Object[]{"or", other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether every non-null filter holds for the record. */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) return false;
            }
        }
        return true;
    }

    public boolean test(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        collect(row, property, found);
        if (found.isEmpty()) found.add(null);
        boolean result = found.stream().anyMatch(this::holds);
        for (Object[] n : nest) {
            boolean other = ((QFilter) n[1]).test(row);
            result = "and".equals(n[0]) ? result && other : result || other;
        }
        return result;
    }

    private static void collect(Object o, String path, List<Object> out) {
        if (o instanceof Collection<?> rows) {
            rows.forEach(r -> collect(r, path, out));
        } else if (o instanceof DynamicObject d) {
            int dot = path.indexOf('.');
            if (dot < 0 || d.rawValues().containsKey(path)) {
                Object v = d.get(path);
                // a column holding the id of a record since deleted still holds that id
                out.add(v != null ? v : d.rawValues().get(path));
            } else {
                collect(d.get(path.substring(0, dot)), path.substring(dot + 1), out);
            }
        } else if (o instanceof Number && "id".equals(path)) {
            out.add(o);
        }
    }

    private boolean holds(Object v) {
        switch (cp) {
            case "=": return isEqual(v);
            case "!=": case "<>": return !isEqual(v);
            case "in": return values().stream().anyMatch(x -> v != null && Values.compare(v, x) == 0);
            case "not in": return values().stream().noneMatch(x -> v != null && Values.compare(v, x) == 0);
            case ">": return v != null && Values.compare(v, value) > 0;
            case ">=": return v != null && Values.compare(v, value) >= 0;
            case "<": return v != null && Values.compare(v, value) < 0;
            case "<=": return v != null && Values.compare(v, value) <= 0;
            case "like": return v != null && likePattern().matcher(String.valueOf(Values.plain(v))).matches();
            case "is null": return v == null || "".equals(Values.plain(v));
            case "is not null": return v != null && !"".equals(Values.plain(v));
            default: throw new IllegalArgumentException("compare operator not supported: " + cp);
        }
    }

    private boolean isEqual(Object v) {
        return v != null && value != null ? Values.compare(v, value) == 0 : v == value;
    }

    private List<Object> values() {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection<?> c) {
            list.addAll(c);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) list.add(Array.get(value, i));
        } else {
            list.add(value);
        }
        return list;
    }

    private Pattern likePattern() {
        StringBuilder re = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(property + " " + cp + " " + value);
        nest.forEach(n -> s.append(' ').append(n[0]).append(" (").append(n[1]).append(')'));
        return s.toString();
    }
}
