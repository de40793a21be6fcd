// Stand-in for the host platform (not the real one): emptiness of any value.
package kd.bos.dataentity.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
    /** Null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object o) {
        return o == null || o instanceof CharSequence s && s.length() == 0 || o instanceof Collection<?> c && c.isEmpty()
                || o instanceof Map<?, ?> m && m.isEmpty() || o.getClass().isArray() && Array.getLength(o) == 0;
    }
}
