// Stand-in for the tax base layer of the host platform (not the real one): the base of a
// declaration page (fields org, skssqq, skssqz, billno, taxauthority) and its hooks.
package kd.taxc.bdtaxr.formplugin.taxdeclare;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;

/**
 * The page keeps "orgid", "skssqq" and "skssqz" (yyyy-MM-dd) in its page cache. Lifecycle:
 * a new page takes the passed org and period (afterCreateNewData), the "viewdraft" button opens
 * the period's draft (viewDraft, confirmed through the "viewdraft" callback), and "save" stores
 * the page's record as the declaration of its key. The page's entity is stored in the declare
 * main table of getModelNumber (e.g. ictm_declare on tctb_declare_main).
 */
public abstract class AbstractDeclareReportMultiPlugin extends AbstractFormPlugin {

    protected static final String VIEWDRAFT = "viewdraft";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(VIEWDRAFT);
    }

    /**
     * Caches the passed orgid (else the current org), skssqq and skssqz, calls initPeriod, then
     * applies a valid passed period: a page opened from a list hyperlink (param "entryid") runs
     * beforeLoadFromHyperLinkClick, one opened from another page loadFromOtherPage. paraCustomParams
     * takes the params last.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        IPageCache cache = this.getPageCache();
        Object org = params.get("orgid");
        String orgId = String.valueOf(org != null ? org : RequestContext.get().getOrgId());
        cache.put("orgid", orgId);
        Date start = toDate(params.get("skssqq"));
        Date end = toDate(params.get("skssqz"));
        putDate(cache, "skssqq", start);
        putDate(cache, "skssqz", end);
        this.initPeriod(this.getModel(), cache, orgId, params);
        if (start != null && end != null && this.isValidDates(start, end, Boolean.TRUE)) {
            this.getModel().setValue("skssqq", start);
            this.getModel().setValue("skssqz", end);
            putDate(cache, "skssqq", start);
            putDate(cache, "skssqz", end);
            String number = this.createNumber();
            this.getModel().setValue("billno", number);
            cache.put("billno", number);
            if (params.get("entryid") != null) {
                this.beforeLoadFromHyperLinkClick(params);
                cache.put(this.getUniKey(), params.get("entryid").toString());
            } else {
                this.loadFromOtherPage(params);
            }
        }
        this.paraCustomParams(params);
    }

    /** Keeps the cache in step with the org and the period the user picks. */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        Object value = this.getModel().getValue(name);
        if ("org".equals(name) && value instanceof DynamicObject) {
            this.getPageCache().put("orgid", ((DynamicObject) value).getString("id"));
        } else if (("skssqq".equals(name) || "skssqz".equals(name)) && value instanceof Date) {
            putDate(this.getPageCache(), name, (Date) value);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Control && VIEWDRAFT.equals(((Control) evt.getSource()).getKey())) {
            this.viewDraft();
        }
    }

    /** Yes on the "viewdraft" confirm opens a new draft of the page's org and period. */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        if (VIEWDRAFT.equals(evt.getCallBackId()) && evt.getResult() == MessageBoxResult.Yes) {
            this.openDraftPage();
        }
    }

    /** Before "save": the page's record becomes the declaration of its key (see beforeSave). */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof FormOperate && "save".equals(((FormOperate) args.getSource()).getOperateKey())) {
            this.beforeSave(args);
        }
    }

    /** After a save the page knows its declaration's id under getUniKey. */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if ("save".equals(e.getOperateKey()) && e.getOperationResult().isSuccess()) {
            this.getPageCache().put(this.getUniKey(), this.getModel().getDataEntity().getString("id"));
        }
    }

    /** Sets the org, the default period and the bill number. */
    public abstract void initPeriod(IDataModel model, IPageCache pageCache, String orgId, Map<String, Object> customParams);

    protected void beforeLoadFromHyperLinkClick(Map<String, Object> customParams) {
    }

    protected void loadFromOtherPage(Map<String, Object> customParams) {
    }

    /** Takes the custom params in; returns them. */
    protected Map<String, Object> paraCustomParams(Map<String, Object> customParams) {
        return customParams;
    }

    protected abstract String createNumber();

    /** The param "templatetype", else the declaration type whose page this form is. */
    protected String getTemplateType() {
        Object type = this.getView().getFormShowParameter().getCustomParam("templatetype");
        if (type != null) {
            return type.toString();
        }
        String formId = this.getView().getFormShowParameter().getFormId();
        return Arrays.stream(TemplateEnum.values()).filter(p -> p.getDeclarePage().equals(formId))
                .map(TemplateEnum::getDeclareType).findFirst().orElse(null);
    }

    protected abstract String getModelNumber();

    protected String getMainTable() {
        return MultiTableEnum.getMultiTableByModelNumber(this.getModelNumber()).getDeclareMainTable();
    }

    /** The key of one declaration: org, period and template type. */
    protected abstract String getUniKey();

    /** Business params passed to the draft page and stored on the declaration. */
    protected Map<String, String> getBizParams() {
        return new HashMap<>();
    }

    public String getTaxType() {
        return null;
    }

    /** The period kinds a declaration may cover (month, quarter, year). */
    protected abstract String[] getTaxLimits();

    /** Extra condition on the stored declaration a save replaces. */
    protected QFilter getDeclareMainQueryParams() {
        return null;
    }

    /** Whether the period may be declared; with needMsg the user is told when not. */
    protected abstract Boolean isValidDates(Date startDate, Date endDate, Boolean needMsg);

    protected void viewDraft() {
        this.openDraftPage();
    }

    private void openDraftPage() {
        TemplateEnum template = TemplateEnum.getEnumByDeclareType(this.getTemplateType());
        Map<String, Object> params = new HashMap<>(this.getBizParams());
        params.put("orgid", this.getPageCache().get("orgid"));
        params.put("skssqq", this.getPageCache().get("skssqq"));
        params.put("skssqz", this.getPageCache().get("skssqz"));
        params.put("templatetype", template.getDraftType());
        PageShowCommon.showForm(ShowType.MainNewTabPage, template.getDraftPage(), this.getView(), params, this);
    }

    /**
     * A valid period is saved as the declaration of the page's key: the one the page opened or
     * saved (page cache under getUniKey), else the stored one of the same org, period and type
     * (getDeclareMainQueryParams narrows it), else a new one; the stored fields the page lacks are
     * kept. The record is stamped with template type, tax type, biz params and modify time.
     */
    private void beforeSave(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getModel();
        DynamicObject org = (DynamicObject) model.getValue("org");
        Date start = (Date) model.getValue("skssqq");
        Date end = (Date) model.getValue("skssqz");
        if (org == null || start == null || end == null || !this.isValidDates(start, end, Boolean.TRUE)) {
            args.setCancel(true);
            return;
        }
        String id = this.getPageCache().get(this.getUniKey());
        DynamicObject stored = id != null ? BusinessDataServiceHelper.loadSingle(Long.valueOf(id), this.getMainTable())
                : YbnsrService.queryMultiDeclareMain(this.getMainTable(), org.getLong("id"), this.getTemplateType(),
                DateUtils.format(start, "yyyy-MM-dd"), DateUtils.format(end, "yyyy-MM-dd"), this.getDeclareMainQueryParams());
        DynamicObject data = model.getDataEntity();
        if (stored != null) {
            data.set("id", stored.getPkValue());
            for (IDataEntityProperty p : stored.getDataEntityType().getProperties()) {
                if (data.get(p.getName()) == null) {
                    data.set(p.getName(), stored.get(p.getName()));
                }
            }
        }
        data.set("templatetype", this.getTemplateType());
        data.set("taxtype", this.getTaxType());
        data.set("modifytime", new Date());
        this.getBizParams().forEach(data::set);
    }

    private static Date toDate(Object value) {
        return value instanceof Date ? (Date) value
                : value == null ? null : kd.taxc.bdtaxr.common.utils.date.DateUtils.stringToDate(value.toString());
    }

    private static void putDate(IPageCache cache, String key, Date date) {
        if (date != null) {
            cache.put(key, DateUtils.format(date, "yyyy-MM-dd"));
        }
    }
}
