// Stand-in for the host platform (not the real one): the driver tests and the example use to play the host. It
// opens forms and lists with plug-ins and raises their events in the host's order, plays the
// user's clicks, pickers, hyperlinks, confirm answers and operations, runs operation plug-ins over
// records and runs imports. What a view showed is read back from the view (BaseView getters).
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public final class Host {
    private static final Map<String, List<AbstractOperationServicePlugIn>> OPS = new HashMap<>();
    private static final String LIST = "billlistap";

    private Host() {
    }

    /** Registers an operation plug-in that the entity's operations (save, delete...) run. */
    public static void addOperationPlugIn(String entity, AbstractOperationServicePlugIn op) {
        OPS.computeIfAbsent(entity, k -> new ArrayList<>()).add(op);
    }

    /** Starts afresh: an empty store, no permission, no registered operation plug-ins, user 1 in org 0. */
    public static void reset() {
        OPS.clear();
        Store.clear();
        Permission.clear();
        RequestContext.get().setOrgId(0);
    }

    public static BaseView open(String entity, FormShowParameter p, AbstractFormPlugin... plugins) {
        return open(entity, p, null, plugins);
    }

    /**
     * Opens a form of the entity, from parent (null: an empty home page): preOpenForm,
     * registerListener, then a new record and afterCreateNewData, or, when p carries a pk, the
     * stored record and afterLoadData; then afterBindData (the event's source is the view).
     */
    public static BaseView open(String entity, FormShowParameter p, IFormView parent, AbstractFormPlugin... plugins) {
        if (p.getFormId() == null) p.setFormId(entity);
        return start(new BaseView(entity, p, parent != null ? parent : home(), List.of(plugins)));
    }

    /** Opens the list of the entity's stored records: preOpenForm, registerListener, afterBindData. */
    public static ListView openList(String billFormId, ListShowParameter p, AbstractFormPlugin... plugins) {
        p.setBillFormId(billFormId);
        if (p.getFormId() == null) p.setFormId(billFormId);
        return start(new ListView(p, home(), List.of(plugins)));
    }

    private static BaseView home() {
        return new BaseView("home", new FormShowParameter(), null, List.of());
    }

    private static <V extends BaseView> V start(V v) {
        List<AbstractFormPlugin> ps = v.getPlugIns();
        ps.forEach(p -> p.setView(v));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(v, v.getFormShowParameter());
        ps.forEach(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            v.close();
            return v;
        }
        EventObject e = new EventObject(v);
        ps.forEach(p -> p.registerListener(e));
        Object pk = v.getFormShowParameter().getPkId();
        if (v instanceof ListView) {
            // a list has no record of its own
        } else if (pk == null) {
            v.getModel().createNewData();
            ps.forEach(p -> p.afterCreateNewData(e));
        } else {
            v.getModel().load(pk);
            ps.forEach(p -> p.afterLoadData(e));
        }
        ps.forEach(p -> p.afterBindData(e));
        return v;
    }

    /** The user opens a base-data field's picker; the returned event holds cancel, filters and the list's parameter. */
    public static BeforeF7SelectEvent f7(IFormView view, String fieldKey) {
        BaseView v = (BaseView) view;
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(v.getModel().baseEntityOf(fieldKey));
        BasedataEdit edit = v.getControl(fieldKey);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, v.getModel().property(fieldKey), list);
        edit.fireBeforeF7Select(e);
        return e;
    }

    /**
     * The records the picker shows: none when cancelled, else those meeting all its filters and,
     * unless the list shows more than approved records, not left in a status other than approved (C).
     */
    public static List<DynamicObject> f7Rows(BeforeF7SelectEvent e) {
        if (e.isCancel()) return List.of();
        ListShowParameter p = (ListShowParameter) e.getFormShowParameter();
        List<QFilter> filters = p.getListFilterParameter().all();
        filters.addAll(p.getTreeFilterParameter().all());
        filters.addAll(e.getCustomQFilters());
        if (p.isShowApproved()) filters.add(new QFilter("status", "is null", null).or("status", "=", "C"));
        return Store.select(p.getBillFormId(), filters.toArray(new QFilter[0]));
    }

    /** The user clicks the control; its click listeners hear it. */
    public static void click(IFormView view, String key) {
        view.getControl(key).click();
    }

    /** The user selects rows (by id) in the view's list "billlistap". */
    public static void select(IFormView view, Object... pks) {
        BillList list = view.getControl(LIST);
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) rows.add(new ListSelectedRow(pk));
        list.setSelectedRows(rows);
        list.setCurrentSelectedRowInfo(rows.isEmpty() ? null : rows.get(0));
    }

    /** The user clicks a hyperlink cell (field) of the row with that id; list plug-ins hear it. */
    public static HyperLinkClickArgs hyperLink(IFormView view, String fieldName, Object pk) {
        BillList list = view.getControl(LIST);
        list.setCurrentSelectedRowInfo(new ListSelectedRow(pk));
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(list, fieldName));
        for (AbstractFormPlugin p : ((BaseView) view).getPlugIns()) {
            if (p instanceof AbstractListPlugin l) l.billListHyperLinkClick(args);
        }
        return args;
    }

    /** The user answers the confirm dialog of that callback id; its listener's plug-in (else every plug-in) hears it. */
    public static void confirm(IFormView view, String callBackId, MessageBoxResult result) {
        BaseView v = (BaseView) view;
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(v, callBackId, result);
        ConfirmCallBackListener l = v.getConfirms().stream().map(BaseView.Confirm::listener)
                .filter(c -> c != null && callBackId.equals(c.getCallBackId())).reduce((a, b) -> b).orElse(null);
        (l != null && l.getPlugin() != null ? List.of(l.getPlugin()) : v.getPlugIns()).forEach(p -> p.confirmCallBack(e));
    }

    /**
     * The user runs an operation: beforeDoOperation (source Save for "save", else Donothing; a
     * list passes its selected rows); unless cancelled (then null), the operation runs over the
     * form's record or the list's selected records (see runOperation), a saved form counts as
     * unchanged, and afterDoOperation hears the result.
     */
    public static OperationResult operate(IFormView view, String opKey) {
        BaseView v = (BaseView) view;
        boolean isList = v instanceof ListView;
        ListSelectedRowCollection selected = isList ? v.<BillList>getControl(LIST).getSelectedRows() : new ListSelectedRowCollection();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs("save".equals(opKey) ? new Save(opKey) : new Donothing(opKey), selected);
        v.getPlugIns().forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) return null;
        List<DynamicObject> rows = new ArrayList<>();
        if (isList) {
            for (Object pk : selected.getPrimaryKeyValues()) {
                DynamicObject o = Store.find(v.getEntityId(), pk);
                if (o != null) rows.add(o);
            }
        } else {
            rows.add(v.getModel().getDataEntity());
        }
        OperationResult r = runOperation(v.getEntityId(), opKey, Map.of(), rows);
        if (!isList && r.isSuccess() && "save".equals(opKey)) v.getModel().setDataChanged(false);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(opKey, r);
        v.getPlugIns().forEach(p -> p.afterDoOperation(after));
        return r;
    }

    /**
     * Runs an operation over the records: each operation plug-in (those given, else those
     * registered for the entity) gets the variables and adds validators; each validator checks
     * every row; then rows without an error are carried out ("save" stores them, "delete" removes
     * them) and listed in the result with their bill numbers.
     */
    public static OperationResult runOperation(String entity, String opKey, Map<String, String> variables,
                                               List<DynamicObject> rows, AbstractOperationServicePlugIn... ops) {
        List<AbstractOperationServicePlugIn> plugIns = ops.length > 0 ? List.of(ops) : OPS.getOrDefault(entity, List.of());
        ExtendedDataEntity[] data = new ExtendedDataEntity[rows.size()];
        for (int i = 0; i < data.length; i++) data[i] = new ExtendedDataEntity(rows.get(i), i);
        OperationResult result = new OperationResult();
        for (AbstractOperationServicePlugIn op : plugIns) {
            op.setOption(new OperateOption(variables));
            AddValidatorsEventArgs e = new AddValidatorsEventArgs();
            op.onAddValidators(e);
            for (AbstractValidator validator : e.getValidators()) {
                validator.init(opKey, data, result);
                validator.validate();
            }
        }
        for (ExtendedDataEntity d : data) {
            if (result.getErrors().containsKey(d.getDataEntityIndex())) continue;
            DynamicObject o = d.getDataEntity();
            if ("save".equals(opKey)) {
                Store.save(o);
            } else if ("delete".equals(opKey)) {
                Store.delete(entity, o.getPkValue());
            }
            result.addSuccess(o.getPkValue(), o.getString("billno"));
        }
        return result;
    }

    /**
     * Imports rows (field -> value) into the entity with the plug-in; option holds importtype
     * (default: the plug-in's) and KeyFields. Failures are logged by line (first row: 1).
     */
    public static ApiResult runImport(BatchImportPlugin plugin, String entity, Map<String, Object> option,
                                      List<Map<String, Object>> rows, ImportLogger logger) {
        Map<String, Object> opt = new HashMap<>(option);
        opt.putIfAbsent("importtype", plugin.getDefaultImportType());
        plugin.setContext(new ImportContext(entity, opt));
        List<ImportBillData> data = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) data.add(new ImportBillData(i + 1, rows.get(i)));
        return plugin.importData(data, logger);
    }
}
