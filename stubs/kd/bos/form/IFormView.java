// Stand-in for the host platform (not the real one): a form's view as plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentView();

    /** The control with that key (made on first use). */
    <T extends Control> T getControl(String key);

    /** The control of a field in one entry row. */
    Control getFlexControl(String key, int rowIndex);

    void showForm(FormShowParameter parameter);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types,
                     ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void showErrorNotification(String msg);

    void showTipNotification(String msg);

    void setVisible(Boolean visible, String... keys);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void returnDataToParent(Object data);

    void close();
}
