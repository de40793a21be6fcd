// Stand-in for the host platform (not the real one): an entity (or entry) type: its name and fields.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class EntityType {
    private final String name;
    private final DataEntityPropertyCollection properties;

    /** A type with no declared fields. */
    public EntityType(String name) {
        this(name, new DataEntityPropertyCollection());
    }

    public EntityType(String name, DataEntityPropertyCollection properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The declared field with that name, or null. */
    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    /** A declared field. */
    public static class Field implements IDataEntityProperty {
        private final String name;
        private final LocaleString caption;
        private final String kind;
        private final String baseEntityId;
        private final EntityType itemType;

        public Field(String name, LocaleString caption, String kind, String baseEntityId, EntityType itemType) {
            this.name = name;
            this.caption = caption;
            this.kind = kind;
            this.baseEntityId = baseEntityId;
            this.itemType = itemType;
        }

        public String getName() {
            return name;
        }

        public LocaleString getDisplayName() {
            return caption;
        }

        public String getKind() {
            return kind;
        }

        public String getBaseEntityId() {
            return baseEntityId;
        }

        public EntityType getItemType() {
            return itemType;
        }
    }
}
