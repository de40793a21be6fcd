// Stand-in for the host platform (not the real one): a base-data picker about to open: the field,
// the list's show parameter and the filters listeners add; cancel keeps it shut.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.CancelEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends CancelEventArgs {
    private final IDataEntityProperty property;
    private final ListShowParameter parameter;
    private final List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, ListShowParameter parameter) {
        super(source);
        this.property = property;
        this.parameter = parameter;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }
}
