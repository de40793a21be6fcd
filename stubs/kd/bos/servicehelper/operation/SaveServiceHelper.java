// Stand-in for the host platform (not the real one): stores records in the stand-in store; new
// records (and entry rows) get their id set.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class SaveServiceHelper {
    public static DynamicObject[] save(DynamicObject... dataEntities) {
        for (DynamicObject o : dataEntities) {
            Store.save(o);
        }
        return dataEntities;
    }
}
