// Stand-in for the host platform (not the real one): a form's view without a screen. It holds the show parameter,
// a page cache, controls by key (made on first use by the field's kind: base data or multi base
// data -> BasedataEdit, combo -> ComboEdit, "billlistap" -> BillList, else Control), the data model, the plug-ins and the
// parent view, and records what it shows so a caller can read it back.
package kd.bos.mvc.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.DataModel;

public class BaseView implements IFormView {
    /** A confirm dialog the view showed. */
    public record Confirm(String message, ConfirmCallBackListener listener) {
    }

    private final String entityId;
    private final FormShowParameter parameter;
    private final IFormView parent;
    private final List<AbstractFormPlugin> plugins;
    private final DataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, List<String>> notifications = new HashMap<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private Object returnData;
    private boolean closed;

    public BaseView(String entityId, FormShowParameter parameter, IFormView parent, List<? extends AbstractFormPlugin> plugins) {
        this.entityId = entityId;
        this.parameter = parameter;
        this.parent = parent;
        this.plugins = new ArrayList<>(plugins);
        this.model = new DataModel(entityId, this.plugins);
    }

    public List<AbstractFormPlugin> getPlugIns() {
        return plugins;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return cache.get(key);
            }

            public void put(String key, String value) {
                cache.put(key, value);
            }

            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::newControl);
    }

    @Override
    public Control getFlexControl(String key, int rowIndex) {
        return controls.computeIfAbsent(key + "#" + rowIndex, k -> newControl(key));
    }

    private Control newControl(String key) {
        if ("billlistap".equals(key)) {
            String listed = parameter instanceof ListShowParameter l && l.getBillFormId() != null ? l.getBillFormId() : entityId;
            return new BillList(key, listed);
        }
        return model.baseEntityOf(key) != null ? new BasedataEdit(key)
                : "combo".equals(model.property(key).getKind()) ? new ComboEdit(key) : new Control(key);
    }

    @Override
    public void showForm(FormShowParameter p) {
        shownForms.add(p);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        confirms.add(new Confirm(msg, listener));
    }

    private void notify(String kind, String msg) {
        notifications.computeIfAbsent(kind, k -> new ArrayList<>()).add(msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        notify("error", msg);
    }

    @Override
    public void showTipNotification(String msg) {
        notify("tip", msg);
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) visible.put(key, value);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes; an opener that set a close callback hears it with the returned data. */
    @Override
    public void close() {
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    /** Notifications shown, of kind error or tip, in order. */
    public List<String> getNotifications(String kind) {
        return notifications.getOrDefault(kind, List.of());
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    /** The show parameters of the forms this view opened, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The visibility last set for the key; null when never set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /** The metadata last given to updateControlMetadata for the key. */
    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }
}
