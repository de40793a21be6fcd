// Stand-in for the host platform (not the real one): a record holding values by field name.
// Getters read dotted paths through referenced records; a base-data field declared in the entity
// metadata that holds an id is turned, when read, into the stored record of its base entity.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

public class DynamicObject {
    private final EntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(EntityType type) {
        this.type = type;
    }

    public EntityType getDataEntityType() {
        return type;
    }

    /** The live value map as stored (ids not resolved); used by the stand-in's store. */
    public Map<String, Object> rawValues() {
        return values;
    }

    public Object get(String key) {
        if (values.containsKey(key)) {
            return resolve(key, values.get(key));
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            String rest = key.substring(dot + 1);
            if (head instanceof List<?> rows) {
                head = rows.isEmpty() ? null : rows.get(0);
            }
            if (head instanceof DynamicObject d) return d.get(rest);
            // an id that nothing resolved still answers ".id"
            return head instanceof Number && "id".equals(rest) ? head : null;
        }
        IDataEntityProperty p = type.getProperty(key);
        return p != null && "entry".equals(p.getKind()) ? getDynamicObjectCollection(key) : null;
    }

    private Object resolve(String key, Object v) {
        IDataEntityProperty p = type.getProperty(key);
        if (p != null && "basedata".equals(p.getKind()) && !(v instanceof DynamicObject) && Values.isNumeric(v)) {
            DynamicObject ref = Values.toLong(v) == 0 ? null : Store.find(p.getBaseEntityId(), v);
            if (ref != null) values.put(key, ref);
            return ref;
        }
        return v;
    }

    public void set(String key, Object v) {
        IDataEntityProperty p = type.getProperty(key);
        String kind = p == null ? "" : p.getKind();
        if ("decimal".equals(kind) && v != null && !(v instanceof BigDecimal) && Values.isNumeric(v)) {
            v = Values.toDecimal(v);
        } else if ("date".equals(kind) && v instanceof String s) {
            v = Values.toDate(s);
        } else if ("basedata".equals(kind) && (v instanceof Integer || v instanceof Short)) {
            v = ((Number) v).longValue();
        }
        values.put(key, v);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String key) {
        Object v = get(key);
        if (v == null) return null;
        if (v instanceof Date d) return Values.format(d);
        return String.valueOf(Values.plain(v));
    }

    public long getLong(String key) {
        return Values.toLong(get(key));
    }

    public int getInt(String key) {
        return (int) Values.toLong(get(key));
    }

    /** The decimal value, or null when the field is empty. */
    public BigDecimal getBigDecimal(String key) {
        return Values.toDecimal(get(key));
    }

    public boolean getBoolean(String key) {
        return Values.toBool(get(key));
    }

    public Date getDate(String key) {
        return Values.toDate(get(key));
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public LocaleString getLocaleString(String key) {
        Object v = get(key);
        return v == null || v instanceof LocaleString ? (LocaleString) v : new LocaleString(v.toString());
    }

    /** The rows of an entry; an entry not set yet starts empty (and is kept). */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = values.get(key);
        if (v == null && key.indexOf('.') < 0) {
            IDataEntityProperty p = type.getProperty(key);
            EntityType item = p != null && p.getItemType() != null ? p.getItemType() : new EntityType(key);
            v = new DynamicObjectCollection(item);
            values.put(key, v);
        }
        return v == null ? (DynamicObjectCollection) get(key) : (DynamicObjectCollection) v;
    }
}
