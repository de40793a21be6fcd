// Stand-in for the host platform (not the real one): one field of an entity's metadata.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;

public interface IDataEntityProperty {
    String getName();

    /** The caption, or null when the metadata gives none. */
    LocaleString getDisplayName();

    /** One of text, decimal, integer, date, boolean, basedata, entry, combo. */
    String getKind();

    /** The referenced entity of a basedata field, else null. */
    String getBaseEntityId();

    /** The row type of an entry field, else null. */
    EntityType getItemType();
}
