/*
 * Base plugin for a yearly multi-table tax declaration report. It limits the org picker to
 * taxpayer orgs the user has permission for and forces the tax period (skssqq to skssqz) to one
 * whole calendar year. It builds the bill number from prefixes, the org number and the start year,
 * and re-derives the tax authority whenever the org or period changes. Model fields org, skssqq,
 * skssqz, billno and taxauthority are mirrored into page cache keys of the same names plus orgid.
 * initPeriod or paraCustomParams must fill these before getUniKey or viewDraft read them back from
 * the cache.
 */
package kd.taxc.ictm.formplugin.declarationmodel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;
import kd.taxc.bdtaxr.formplugin.taxdeclare.AbstractDeclareReportMultiPlugin;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.common.util.DeclareOrDraftUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractIctmDeclareReportMultiPlugin extends AbstractDeclareReportMultiPlugin implements BeforeF7SelectListener {
    private static Log logger = LogFactory.getLog(AbstractIctmDeclareReportMultiPlugin.class);


    protected static final String FIELD_ORG_SIGN = "org";

    protected static final String TAXAUTHORITY = "taxauthority";
    protected static final String FIELD_BILL_NO_SIGN = "billno";

    /**
     * An explicit taxauthority parameter wins; otherwise one is derived from orgid; with neither,
     * the model field is left untouched.
     */
    protected void beforeLoadFromHyperLinkClick(Map<String, Object> customParams) {
        if (customParams.get(TAXAUTHORITY) != null) {
            this.getModel().setValue(TAXAUTHORITY, customParams.get(TAXAUTHORITY));
        } else if (customParams.get("orgid") != null) {
            this.getModel().setValue(TAXAUTHORITY, DeclareOrDraftUtils.setTaxauthority(customParams.get("orgid").toString()));
        }
    }

    /**
     * Same precedence as the hyperlink path: a passed taxauthority first, then one derived from
     * orgid.
     */
    protected void loadFromOtherPage(Map<String, Object> customParams) {
        if (customParams.get(TAXAUTHORITY) != null) {
            this.getModel().setValue(TAXAUTHORITY, customParams.get(TAXAUTHORITY));
        } else if (customParams.get("orgid") != null) {
            this.getModel().setValue(TAXAUTHORITY, DeclareOrDraftUtils.setTaxauthority(customParams.get("orgid").toString()));
        }
    }

    /**
     * 单据编号前缀定义
     */
    protected String firstNumberPrefix = "RPTF";
    /**
     * A null or empty second prefix is skipped by createNumber, so the number then has one segment
     * fewer.
     */
    protected String secondNumberPrefix = "WP";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Hooking the org field here is what makes beforeF7Select run when that picker opens.
        BasedataEdit org = this.getControl(FIELD_ORG_SIGN);
        org.addBeforeF7SelectListener(this);
    }


    /**
     * For the org field, both the tree and the list are restricted to the ids returned by
     * getTaxcMainOrgIdByIsTaxpayerWithPerm. For any other field the filter stays null.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
        QFilter filter = null;
        if (FIELD_ORG_SIGN.equals(name)) {
            List<Long> orgIds = IctmTaxOrgCommonBusiness.getTaxcMainOrgIdByIsTaxpayerWithPerm();
            filter = new QFilter("id", "in", orgIds);
            formShowParameter.getTreeFilterParameter().getQFilters().add(filter);

        }

        // Runs for every field, so non-org pickers get a null list filter set.
        formShowParameter.getListFilterParameter().setFilter(filter);
    }

    /**
     * 返回 税种
     *
     * @return TaxType
     */
    public String getTaxType() {
        // Default has no tax type and returns null.
        return null;
    }

    /**
     * 默认选择上一年度整年
     *
     * @param model      IDataModel
     * @param pageCache  页面缓存
     * @param orgId      组织Id
     * @param customParams
     */
    public void initPeriod(IDataModel model, IPageCache pageCache, String orgId, Map<String, Object> customParams) {
        // Reads orgid from the page cache without a null check, so the cache must hold a numeric
        // orgid before this is called or Long.parseLong throws.
        model.setValue("org", Long.parseLong(pageCache.get("orgid")));
        // With the current date in year Y, the period becomes the first and last day of year Y-1.
        Date lastYearDate = DateUtils.addYear(new Date(), -1);
        model.setValue("skssqq", DateUtils.getFirstDateOfYear(lastYearDate));
        model.setValue("skssqz", DateUtils.getLastDateOfYear(lastYearDate));
        // createNumber reads org and skssqq from the model, so it has to run after both have been
        // set above.
        String number = this.createNumber();
        model.setValue(FIELD_BILL_NO_SIGN, number);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.getPageCache().put(FIELD_BILL_NO_SIGN, model.getValue("billno").toString());
        pageCache.put("skssqq", format.format(model.getValue("skssqq")));
        pageCache.put("skssqz", format.format(model.getValue("skssqz")));
        if (pageCache.get("orgid") != null) {

            //查看下是否有多税局申报数据，有，默认显示上一次选择的课税局；没有，按组织设置课税局。
            // Looks for an existing multi-bureau declaration with the same org, template type and
            // period, with no extra filter. If one exists, its tax authority is reused.
            DynamicObject dyo = YbnsrService.queryMultiDeclareMain(MultiTableEnum.getMultiTableByModelNumber(this.getModelNumber()).getDeclareMainTable(),
                    Long.parseLong(orgId), this.getTemplateType(), format.format(model.getValue("skssqq")),
                    format.format(model.getValue("skssqz")),null);
            // Falls back to the org-derived authority both when no earlier declaration exists and
            // when one exists without a tax authority.
            if (ObjectUtils.isEmpty(dyo) || ObjectUtils.isEmpty(dyo.getDynamicObject(TAXAUTHORITY))) {
                //没有多税申报表数据，按组织设置课税局
                this.getModel().setValue(TAXAUTHORITY, DeclareOrDraftUtils.setTaxauthority(orgId));
            }else{
                Long taxauthority = dyo.getDynamicObject(TAXAUTHORITY).getLong("id");
                this.getModel().setValue(TAXAUTHORITY,taxauthority);
            }
        }


    }

    /**
     * 单据编号格式
     *
     * @return number
     */
    protected String createNumber() {
        // Segments are joined with hyphens: prefixes RPTF and WP, org number 100 and start year
        // 2023 give RPTF-WP-100-2023. A missing org or start date just drops that segment, e.g.
        // RPTF-WP-2023.
        StringJoiner joiner = new StringJoiner("-");
        joiner.add(firstNumberPrefix);
        if (StringUtils.isNotEmpty(secondNumberPrefix)) {
            joiner.add(secondNumberPrefix);
        }
        if (this.getModel().getValue(FIELD_ORG_SIGN) != null) {
            joiner.add(((DynamicObject) this.getModel().getValue(FIELD_ORG_SIGN)).getString("number"));
        }
        if (this.getModel().getValue("skssqq") != null) {
            joiner.add(String.valueOf(DateUtils.getYear((Date) this.getModel().getValue("skssqq"))));
        }
        return joiner.toString();
    }


    /**
     * 数据变更
     *
     * @param e PropertyChangedArgs
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Nothing happens unless the form has an app id and the change set is non-empty. Only the
        // org and skssqz-valid paths reach super.propertyChanged.
        String appId = this.getView().getFormShowParameter().getFormConfig().getAppId();
        ChangeData[] changeData = e.getChangeSet();
        if (appId != null && (changeData != null && changeData.length != 0)) {
            String name = e.getProperty().getName();
            // An org change regenerates the bill number and tax authority, then falls through to
            // the later checks and the super call.
            if ("org".equals(name)) {
                this.setPropertyChangedBillNo();
                DynamicObject org = (DynamicObject) this.getModel().getValue("org");
                if (!ObjectUtils.isEmpty(org)) {
                    String orgid = org.getString("id");
                    this.getModel().setValue(TAXAUTHORITY, DeclareOrDraftUtils.setTaxauthority(orgid));
                }
            }

            // A manual bill number edit is only mirrored into the cache and returns before
            // super.propertyChanged.
            if (FIELD_BILL_NO_SIGN.equals(name)) {
                this.getPageCache().put(FIELD_BILL_NO_SIGN, Objects.toString(changeData[0].getNewValue(), null));
                return;
            }

            if ("skssqq".equals(name)) {
                Date startDate = (Date) changeData[0].getNewValue();

                // Accepts only the first day of a year, then snaps the end date to the last day of
                // that same year. Any other date shows an error and restores the old value,
                // keeping the period a full calendar year.
                if (startDate != null && startDate.compareTo(DateUtils.getFirstDateOfYear(startDate)) == 0) {
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    this.getPageCache().put("skssqq", format.format(startDate));
                    DynamicObject org = (DynamicObject) this.getModel().getValue("org");

                    if (!ObjectUtils.isEmpty(org)) {
                        String orgid = org.getString("id");
                        this.getModel().setValue(TAXAUTHORITY, DeclareOrDraftUtils.setTaxauthority(orgid));
                    }

                    this.getModel().setValue("skssqz", DateUtils.getLastDateOfYear(startDate));
                    this.setPropertyChangedBillNo();
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("所属税期必须为公历整年。","AbstractIctmDeclareReportMultiPlugin_0", "taxc-ictm"));
                    this.getModel().setValue("skssqq", changeData[0].getOldValue());
                }
                // The start-date path always returns here, valid or not, so super.propertyChanged
                // is skipped for skssqq.
                return;
            }

            if ("skssqz".equals(name)) {
                Date endDate = (Date) changeData[0].getNewValue();
                // Mirror of the start-date rule: the end must be the last day of its year, and the
                // start is then set to that year's first day.
                if (endDate != null && endDate.compareTo(DateUtils.getLastDateOfYear(endDate)) == 0) {
                    DynamicObject org = (DynamicObject) this.getModel().getValue("org");
                    if (!ObjectUtils.isEmpty(org)) {
                        String orgid = org.getString("id");
                        this.getModel().setValue(TAXAUTHORITY, DeclareOrDraftUtils.setTaxauthority(orgid));
                    }
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    this.getPageCache().put("skssqz", format.format(endDate));
                    this.getModel().setValue("skssqq", DateUtils.getFirstDateOfYear(endDate));
                    this.setPropertyChangedBillNo();
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("所属税期必须为公历整年。","AbstractIctmDeclareReportMultiPlugin_0", "taxc-ictm"));
                    this.getModel().setValue("skssqz", changeData[0].getOldValue());
                    // Only an invalid end date returns early; a valid one continues to
                    // super.propertyChanged.
                    return;
                }
            }

            super.propertyChanged(e);

        }
    }

    protected String[] getTaxLimits() {
        // Only a yearly period is allowed, matching the whole-year checks in propertyChanged.
        return new String[]{"year"};
    }

    /**
     * 组织或者申报起始日期修改时，更新单据编号
     */
    private void setPropertyChangedBillNo() {
        // Writes the same number to the model and the cache so both stay in step after an org or
        // period change.
        String number = this.createNumber();
        this.getModel().setValue(FIELD_BILL_NO_SIGN, number);
        this.getPageCache().put(FIELD_BILL_NO_SIGN, number);
    }

    /**
     * 判断申报起始日期是否有效
     *
     * @param startDate 申报起始日期
     * @param endDate   申报结束日期
     * @return true 有效
     */
    protected Boolean isValidDates(Date startDate, Date endDate, Boolean needMsg) {
        // The base check accepts any dates and ignores needMsg.
        return Boolean.TRUE;
    }

    /**
     * 取业务模型编码  子类扩展
     *
     */
    protected String getModelNumber() {
        // Default business model; its declare-main table is what initPeriod searches for an
        // earlier declaration.
        return MultiTableEnum.TSCOO1.getModel();
    }

    /**
     * 组装一个唯一标识申报表的key  ： 组织 - 申报期起 - 申报期止 - 模板类型
     *
     */
    protected String getUniKey() {
        // Joins the cached org id, both formatted period dates and the template type with
        // underscores. A missing orgid in the cache appears as the text null, because
        // String.format prints null that way.
        logger.info("getUniKey");
        String orgId = this.getPageCache().get("orgid");
        String skssq = DateUtils.format((Date)this.getModel().getValue("skssqq"));
        String skssz = DateUtils.format((Date)this.getModel().getValue("skssqz"));
        return String.format("%s_%s_%s_%s", orgId, skssq, skssz, this.getTemplateType());
    }

    protected Map<String, Object> paraCustomParams(Map<String, Object> customParams) {

        // A passed bill number goes to both the model and the cache, so later cache reads see it.
        if (customParams.get(FIELD_BILL_NO_SIGN) != null) {
            this.getModel().setValue(FIELD_BILL_NO_SIGN, customParams.get(FIELD_BILL_NO_SIGN));
            this.getPageCache().put(FIELD_BILL_NO_SIGN, customParams.get(FIELD_BILL_NO_SIGN).toString());
        }


        if (customParams.get(TAXAUTHORITY) != null) {
            this.getModel().setValue(TAXAUTHORITY, customParams.get(TAXAUTHORITY));
        } else if (customParams.get("orgid") != null) {
            this.getModel().setValue(TAXAUTHORITY, DeclareOrDraftUtils.setTaxauthority(customParams.get("orgid").toString()));
        }


        // Returns the same map it received, without modification.
        return customParams;
    }


    protected Map<String, String> getBizParams() {
        // Capacity 1 because exactly one entry, draft purpose nssb, is stored.
        Map<String, String> bizParam = new HashMap<>(1);
        bizParam.put("draftpurpose", "nssb");
        return bizParam;
    }


    /**
     * Default adds no extra query filter and returns null.
     */
    protected QFilter getDeclareMainQueryParams() {
        return null;
    }
    /**
     * 查看底稿
     *
     */
    protected void viewDraft() {
        // The org and period come from the page cache, not the model, so they reflect the last
        // cached values; a missing orgid makes Long.valueOf throw.
        String orgId = this.getPageCache().get("orgid");
        QFilter orgFilter = new QFilter("org", "=", Long.valueOf(orgId));

        String startDate = this.getPageCache().get("skssqq");
        QFilter startDateFilter = new QFilter("skssqq", "=", DateUtils.stringToDate(startDate));
        String endDate = this.getPageCache().get("skssqz");
        QFilter endDateFilter = new QFilter("skssqz", "=", DateUtils.stringToDate(endDate));
        String templateType = this.getTemplateType();
        // The declaration template type is mapped to its working-draft type, and the draft lookup
        // filters on that draft type rather than the declaration type.
        TemplateEnum templateEnum = TemplateEnum.getEnumByDeclareType(templateType);
        QFilter templateFilter = new QFilter("templatetype", "=", templateEnum.getDraftType());

        // Finds a draft in the main table whose org, draft template type and exact start and end
        // dates all match the cached values.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne(this.getMainTable(), "templatetype",
                new QFilter[]{orgFilter, templateFilter, startDateFilter, endDateFilter});
        if (dynamicObject == null) {
            // The callback id viewdraft is what the confirmation result carries back to this
            // plugin when the user answers.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("viewdraft", this);
            Map<Integer, String> btnNameMaps = new HashMap<>(2);
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "AbstractIctmDeclareReportMultiPlugin_1", "taxc-ictm"));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确认", "AbstractIctmDeclareReportMultiPlugin_2", "taxc-ictm"));
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            DynamicObject org = (DynamicObject) this.getModel().getValue("org");
            String orgName = org != null ? org.getString("name") : "";
            // The placeholder receives the org name followed directly by the start year; with no
            // org selected only the year is shown.
            String msg = String.format(ResManager.loadKDString("%s年度尚未编制关联申报底稿，是否前往编制？", "AbstractIctmDeclareReportMultiPlugin_3", "taxc-ictm"), orgName + DateUtils.getYear(DateUtils.stringToDate(startDate)));
            this.getView().showConfirm(msg, "", options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        } else {
            // A draft exists, so its page opens in a new main tab with the org, the cached period
            // strings and the draft template type.
            Map<String, Object> customParams = new HashMap<>(5);
            customParams.put("orgid", orgId);
            customParams.put("skssqq", startDate);
            customParams.put("skssqz", endDate);
            customParams.put("templatetype", templateEnum.getDraftType());
            PageShowCommon.showForm(ShowType.MainNewTabPage, templateEnum.getDraftPage(), this.getView(), customParams, this);
        }
    }
}
