// Stand-in for the host platform (not the real one): a list control over an entity's stored records: its filters,
// set-filter listeners, selected rows and the row last clicked.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class BillList extends Control {
    private final String entity;
    private final List<SetFilterListener> listeners = new ArrayList<>();
    private final ListFilterParameter filterParameter = new ListFilterParameter();
    private ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private ListSelectedRow current;

    public BillList(String key, String entity) {
        super(key);
        this.entity = entity;
    }

    public void addSetFilterListener(SetFilterListener listener) {
        listeners.add(listener);
    }

    public ListFilterParameter getFilterParameter() {
        return filterParameter;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    public void setSelectedRows(ListSelectedRowCollection rows) {
        selected = rows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return current;
    }

    public void setCurrentSelectedRowInfo(ListSelectedRow row) {
        current = row;
    }

    /** Stand-in: the rows the list shows, after its set-filter listeners added their filters. */
    public List<DynamicObject> getShownRows() {
        SetFilterEvent e = new SetFilterEvent(this);
        List.copyOf(listeners).forEach(l -> l.setFilter(e));
        List<QFilter> filters = filterParameter.all();
        filters.addAll(e.getCustomQFilters());
        return Store.select(entity, filters.toArray(new QFilter[0]));
    }
}
