// Stand-in for the host platform (not the real one): value conversions and comparisons shared by the data stand-in.
package kd.bos.standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public final class Values {
    private Values() {
    }

    /** A referenced record stands for its id, a LocaleString for its text. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject d) return d.getPkValue();
        if (v instanceof LocaleString l) return l.getLocaleValue();
        return v;
    }

    public static boolean isNumeric(Object v) {
        v = plain(v);
        return v instanceof Number || v instanceof String s && s.trim().matches("-?\\d+(\\.\\d+)?");
    }

    public static long toLong(Object v) {
        BigDecimal d = toDecimal(v);
        return d == null ? 0L : d.longValue();
    }

    public static BigDecimal toDecimal(Object v) {
        v = plain(v);
        if (v == null) return null;
        if (v instanceof BigDecimal b) return b;
        if (v instanceof Boolean b) return b ? BigDecimal.ONE : BigDecimal.ZERO;
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public static boolean toBool(Object v) {
        v = plain(v);
        if (v instanceof Boolean b) return b;
        if (v instanceof Number n) return n.doubleValue() != 0;
        return v != null && ("true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim()));
    }

    /** Reads a Date as is, and a text in "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when neither. */
    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) return (Date) v;
        String s = v.toString().trim();
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setLenient(false);
            try {
                if (s.length() == p.length()) return f.parse(s);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    public static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /** Orders two values: nulls first, numbers numerically, dates by time, the rest as text. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if ((a instanceof Number || b instanceof Number) && isNumeric(a) && isNumeric(b)) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a), y = toDate(b);
            if (x != null && y != null) return x.compareTo(y);
        }
        if (a instanceof Boolean || b instanceof Boolean) return Boolean.compare(toBool(a), toBool(b));
        return a.toString().compareTo(b.toString());
    }
}
