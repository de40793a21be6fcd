// Stand-in for the host platform (not the real one): an in-memory database. Records are kept per
// table; an entity reaches its table through its metadata (default: the entity name), so two
// entities can share one. Saving stores a copy (declared base-data references as ids, entry rows
// as row copies) and gives new records and rows a Long id; reading returns fresh copies.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new HashMap<>();
    private static long nextId = 100001L;

    /** Stored entry rows (told apart from list values a record may hold). */
    private static class Rows extends ArrayList<Map<String, Object>> {
    }

    private Store() {
    }

    public static synchronized void clear() {
        TABLES.clear();
        nextId = 100001L;
    }

    private static Map<Long, Map<String, Object>> table(String entity) {
        String table = EntityMetadataCache.getDataEntityType(entity).getTableName();
        return TABLES.computeIfAbsent(table, k -> new LinkedHashMap<>());
    }

    /**
     * Stores a new record of the entity from field values (a new id unless "id" is given). Base-data
     * values may be ids or records; an entry may be given as a list of value maps.
     */
    public static DynamicObject insert(String entity, Map<String, Object> values) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        fill(o, values);
        save(o);
        return find(entity, o.getPkValue());
    }

    @SuppressWarnings("unchecked")
    private static void fill(DynamicObject o, Map<String, Object> values) {
        values.forEach((k, v) -> {
            if (v instanceof List<?> l && !l.isEmpty() && l.get(0) instanceof Map) {
                DynamicObjectCollection rows = o.getDynamicObjectCollection(k);
                l.forEach(m -> fill(rows.addNew(), (Map<String, Object>) m));
            } else {
                o.set(k, v);
            }
        });
    }

    /** Stores (inserts or replaces by id) a copy of the record under its entity's table. */
    public static synchronized DynamicObject save(DynamicObject o) {
        Map<Long, Map<String, Object>> t = table(o.getDataEntityType().getName());
        Map<String, Object> row = toStored(o, t);
        t.put((Long) row.get("id"), row);
        return o;
    }

    private static Map<String, Object> toStored(DynamicObject o, Map<Long, Map<String, Object>> t) {
        long id = Values.toLong(o.getPkValue());
        if (id == 0L) {
            while (t.containsKey(nextId)) nextId++;
            id = nextId++;
        }
        o.set("id", id);
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : o.rawValues().entrySet()) {
            Object v = e.getValue();
            IDataEntityProperty p = o.getDataEntityType().getProperty(e.getKey());
            if (v instanceof DynamicObjectCollection c) {
                Rows rows = new Rows();
                c.forEach(r -> rows.add(toStored(r, t)));
                v = rows;
            } else if (v instanceof DynamicObject d && p != null && "basedata".equals(p.getKind()) && d.getPkValue() != null) {
                v = Values.toLong(d.getPkValue());
            }
            row.put(e.getKey(), v);
        }
        return row;
    }

    private static DynamicObject fromStored(EntityType type, Map<String, Object> row) {
        DynamicObject o = new DynamicObject(type);
        row.forEach((k, v) -> {
            if (v instanceof Rows rows) {
                DynamicObjectCollection c = o.getDynamicObjectCollection(k);
                rows.forEach(r -> c.add(fromStored(c.getDynamicObjectType(), r)));
            } else {
                o.rawValues().put(k, v);
            }
        });
        return o;
    }

    /** The stored record with that id, read as the entity; null when none. */
    public static synchronized DynamicObject find(String entity, Object id) {
        Map<String, Object> row = id == null ? null : table(entity).get(Values.toLong(id));
        return row == null ? null : fromStored(EntityMetadataCache.getDataEntityType(entity), row);
    }

    /** Every stored record of the entity's table, read as the entity, in insertion order. */
    public static synchronized List<DynamicObject> rows(String entity) {
        EntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> list = new ArrayList<>();
        table(entity).values().forEach(r -> list.add(fromStored(type, r)));
        return list;
    }

    /** The records of the entity that meet every filter (null filters are skipped). */
    public static List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> list = rows(entity);
        list.removeIf(r -> !QFilter.testAll(filters, r));
        return list;
    }

    public static synchronized boolean delete(String entity, Object id) {
        return table(entity).remove(Values.toLong(id)) != null;
    }
}
