// Stand-in for the host platform (not the real one): the main type of an entity, with its entries and table.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class MainEntityType extends EntityType {
    private final String tableName;

    public MainEntityType(String name, String tableName, DataEntityPropertyCollection properties) {
        super(name, properties);
        this.tableName = tableName;
    }

    /** The store table holding this entity's records. */
    public String getTableName() {
        return tableName;
    }

    /** Entity name -> type, for the main type and every entry (nested ones too). */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        addWithEntries(this, all);
        return all;
    }

    private static void addWithEntries(EntityType type, Map<String, EntityType> all) {
        all.put(type.getName(), type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p.getItemType() != null) addWithEntries(p.getItemType(), all);
        }
    }
}
