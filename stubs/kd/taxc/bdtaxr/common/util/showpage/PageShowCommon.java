// Stand-in for the tax base layer of the host platform (not the real one): opening a page from a plug-in.
package kd.taxc.bdtaxr.common.util.showpage;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PageShowCommon {

    /**
     * Opens form formId on view, shown as showType, with the custom params; it opens for viewing
     * when the param "readonly" is true, else as new. plugin, the opener, hears when it closes
     * (close callback action id = formId).
     */
    public static void showForm(ShowType showType, String formId, IFormView view, Map<String, Object> customParams, AbstractFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        customParams.forEach(parameter::setCustomParam);
        parameter.setStatus(Boolean.TRUE.equals(customParams.get("readonly")) ? OperationStatus.VIEW : OperationStatus.ADDNEW);
        parameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        view.showForm(parameter);
    }
}
