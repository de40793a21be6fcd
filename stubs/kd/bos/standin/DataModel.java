// Stand-in for the host platform (not the real one): a form's data model: one record of the form's entity, new
// (with the metadata's defaults: boolean false, decimal 0) or loaded from the store. setValue turns
// an id given for a base-data field into the stored record (0 or blank clears it) and, when the
// value really changes, marks the data changed and tells every plug-in of the form.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Holds one record, which createNewData or load replaces, and resolves each key to the header or
 * to a row of the declared entry that holds it. Getters and setters called without a row index use
 * the entry's current row. That row starts at 0 and moves with createNewEntryRow and with each
 * setValue that changes something. setValue compares the stored value before and after the set,
 * with an empty list counting as null. When the two are the same, it returns without marking the
 * data changed, moving the current row or telling any plug-in.
 */
public class DataModel implements IDataModel {
    private final MainEntityType type;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private boolean changed;

    public DataModel(String entity, List<AbstractFormPlugin> plugins) {
        this.type = EntityMetadataCache.getDataEntityType(entity);
        this.plugins = plugins;
        this.data = new DynamicObject(type);
    }

    public void createNewData() {
        data = withDefaults(new DynamicObject(type));
        changed = false;
    }

    public void load(Object pk) {
        DynamicObject o = Store.find(type.getName(), pk);
        if (o == null) {
            throw new IllegalArgumentException("no " + type.getName() + " record with id " + pk);
        }
        data = withDefaults(o);
        changed = false;
    }

    private static DynamicObject withDefaults(DynamicObject o) {
        for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
            Object d = "boolean".equals(p.getKind()) ? Boolean.FALSE : "decimal".equals(p.getKind()) ? BigDecimal.ZERO : null;
            if (d != null && o.rawValues().get(p.getName()) == null) {
                o.set(p.getName(), d);
            } else if ("entry".equals(p.getKind())) {
                o.getDynamicObjectCollection(p.getName()).forEach(DataModel::withDefaults);
            }
        }
        return o;
    }

    /** The declared entry holding the field; null for a header or undeclared field. */
    private String entryOf(String key) {
        return type.getProperty(key) != null ? null : type.getProperties().stream()
                .filter(p -> p.getItemType() != null && p.getItemType().getProperty(key) != null)
                .map(IDataEntityProperty::getName).findFirst().orElse(null);
    }

    /** The entry a row index refers to: the field's, else the first declared, else "entryentity". */
    private String entryFor(String key, int row) {
        String e = entryOf(key);
        return e != null || row < 0 ? e : type.getProperties().stream().filter(p -> p.getItemType() != null)
                .map(IDataEntityProperty::getName).findFirst().orElse("entryentity");
    }

    /** The field's metadata; an undeclared field counts as text. */
    public IDataEntityProperty property(String key) {
        String e = entryOf(key);
        IDataEntityProperty p = (e == null ? type : type.getProperty(e).getItemType()).getProperty(key);
        return p != null ? p : new EntityType.Field(key, null, "text", null, null);
    }

    /** The entity a base-data field (or a multi base-data field: an entry of "fbasedataid") refers to; else null. */
    public String baseEntityOf(String key) {
        IDataEntityProperty p = property(key);
        IDataEntityProperty item = p.getItemType() == null ? null : p.getItemType().getProperty("fbasedataid");
        return item != null ? item.getBaseEntityId() : p.getBaseEntityId();
    }

    private DynamicObject row(String entry, int row) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        String e = entryFor(key, rowIndex);
        DynamicObject t = e == null ? data : row(e, rowIndex < 0 ? getEntryCurrentRowIndex(e) : rowIndex);
        return t == null ? null : t.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String e = entryFor(key, rowIndex);
        int r = e != null && rowIndex < 0 ? getEntryCurrentRowIndex(e) : rowIndex;
        DynamicObject t = e == null ? data : row(e, r);
        if (t == null) {
            throw new IndexOutOfBoundsException("no row " + r + " in " + e);
        }
        IDataEntityProperty p = property(key);
        Object old = t.get(key);
        t.set(key, "basedata".equals(p.getKind()) ? reference(p, value) : value);
        Object now = t.get(key);
        if (same(old, now)) {
            return;
        }
        changed = true;
        if (e != null) {
            currentRows.put(e, r);
        }
        PropertyChangedArgs args = new PropertyChangedArgs(p, new ChangeData[]{new ChangeData(t, old, now)});
        List.copyOf(plugins).forEach(plugin -> plugin.propertyChanged(args));
    }

    private static Object reference(IDataEntityProperty p, Object v) {
        if (v == null || v instanceof String s && s.isBlank()) return null;
        if (v instanceof DynamicObject || !Values.isNumeric(v)) return v;
        return Values.toLong(v) == 0 ? null : Store.find(p.getBaseEntityId(), v);
    }

    private static boolean same(Object a, Object b) {
        a = a instanceof List<?> l && l.isEmpty() ? null : a;
        b = b instanceof List<?> l && l.isEmpty() ? null : b;
        if (a == null || b == null) return a == b;
        if (a instanceof DynamicObject x && b instanceof DynamicObject y) {
            return x == y || x.getPkValue() != null && Values.compare(x, y) == 0;
        }
        return a instanceof Number && b instanceof Number ? Values.compare(a, b) == 0 : a.equals(b);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        withDefaults(rows.addNew());
        currentRows.put(entryKey, rows.size() - 1);
        changed = true;
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        changed |= !rows.isEmpty();
        rows.clear();
        currentRows.remove(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }
}
