// Stand-in for the host platform (not the real one): a list's view: lists the stored records of its bill form in
// the "billlistap" list, whose set-filter event every list plug-in hears.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.base.BaseView;

public class ListView extends BaseView {
    public ListView(ListShowParameter parameter, IFormView parent, List<? extends AbstractFormPlugin> plugins) {
        super(parameter.getBillFormId(), parameter, parent, plugins);
        BillList list = getControl("billlistap");
        for (AbstractFormPlugin p : getPlugIns()) {
            if (p instanceof AbstractListPlugin l) list.addSetFilterListener(l::setFilter);
        }
    }

    public String getBillFormId() {
        return getEntityId();
    }
}
