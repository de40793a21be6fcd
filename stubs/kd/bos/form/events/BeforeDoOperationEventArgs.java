// Stand-in for the host platform (not the real one): raised before an operation runs; the source is the operation
// (Save, Donothing...), a list passes its selected rows.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs extends CancelEventArgs {
    private final ListSelectedRowCollection selected;

    public BeforeDoOperationEventArgs(Object operation, ListSelectedRowCollection selected) {
        super(operation);
        this.selected = selected;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return selected;
    }
}
