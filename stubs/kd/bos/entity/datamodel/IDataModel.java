// Stand-in for the host platform (not the real one): a form's data: one record of its entity with entry rows.
// A field of an entry reads and writes the entry's current row unless a row is given.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    DynamicObject getDataEntity();

    DynamicObjectCollection getEntryEntity(String entryKey);

    int createNewEntryRow(String entryKey);

    void deleteEntryData(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    boolean getDataChanged();

    void setDataChanged(boolean changed);
}
