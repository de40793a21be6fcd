// Stand-in for the host platform (not the real one): the rows of an entry (or of a query result).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.EntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final EntityType itemType;

    public DynamicObjectCollection() {
        this(new EntityType("row"));
    }

    public DynamicObjectCollection(EntityType itemType) {
        this.itemType = itemType;
    }

    public EntityType getDynamicObjectType() {
        return itemType;
    }

    /** Adds and returns a new empty row of the entry type. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }
}
