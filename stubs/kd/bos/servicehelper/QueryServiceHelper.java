// Stand-in for the host platform (not the real one): queries the stand-in store and returns flat
// rows keyed by the selected field text ("org.number", or the alias of "org.number as orgnumber");
// references come back as their ids, texts as plain strings, and "id" is always there. A selected
// path into an entry gives one row per entry row.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/**
 * Reads the matching records from the in-memory store and sorts them in place by each orderBys
 * clause in turn, using record paths rather than aliases. It then copies every selected path into
 * a new flat row. Only the first selected entry is expanded row by row, and exists checks the same
 * store without building any rows.
 */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    /** orderBys: "field [asc|desc], ..." */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<DynamicObject> found = Store.select(entityName, filters);
        if (orderBys != null && !orderBys.isBlank()) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String part : orderBys.trim().split("\\s*,\\s*")) {
                String[] w = part.split("\\s+");
                Comparator<DynamicObject> c = (a, b) -> Values.compare(a.get(w[0]), b.get(w[0]));
                order = order.thenComparing(w.length > 1 && "desc".equalsIgnoreCase(w[1]) ? c.reversed() : c);
            }
            found.sort(order);
        }
        List<String[]> fields = new ArrayList<>();
        for (String f : (selectFields == null ? "" : selectFields).split(",")) {
            if (f.isBlank()) continue;
            String[] pa = f.trim().split("(?i)\\s+as\\s+");
            fields.add(new String[]{pa[0].trim(), pa.length > 1 ? pa[1].trim() : pa[0].trim()});
        }
        EntityType rowType = new EntityType(entityName);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (DynamicObject rec : found) {
            String entry = fields.stream().map(f -> f[0]).filter(p -> p.indexOf('.') > 0)
                    .map(p -> p.substring(0, p.indexOf('.')))
                    .filter(h -> rec.get(h) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<DynamicObject> entryRows = entry == null ? null : rec.getDynamicObjectCollection(entry);
            int n = entryRows == null || entryRows.isEmpty() ? 1 : entryRows.size();
            for (int i = 0; i < n; i++) {
                DynamicObject row = new DynamicObject(rowType);
                row.rawValues().put("id", rec.getPkValue());
                for (String[] f : fields) {
                    Object v;
                    if (entry != null && f[0].startsWith(entry + ".")) {
                        v = entryRows.isEmpty() ? null : entryRows.get(i).get(f[0].substring(entry.length() + 1));
                    } else {
                        v = rec.get(f[0]);
                    }
                    row.rawValues().put(f[1], v instanceof DynamicObjectCollection ? null : Values.plain(v));
                }
                result.add(row);
            }
        }
        return result;
    }

    /** The first row, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.select(entityName, filters).isEmpty();
    }
}
