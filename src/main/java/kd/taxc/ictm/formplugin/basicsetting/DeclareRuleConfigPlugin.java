/*
 * Keeps a fetch-rule configuration bill consistent as the user edits it, and narrows what each
 * lookup (F7) field may offer. All steps share the form model. Rule purpose decides which business
 * items and transaction types are offered. Transaction type decides the transaction content
 * choices and the transaction direction combo. Rule purpose plus transaction type (or, failing
 * that, business item) resolves a fetch rule whose id filters the selectable tables. Changing an
 * upstream field clears its dependents and, when the enum reports a different fetch rule, deletes
 * every formula row. registerListener wires the F7 hooks, afterCreateNewData seeds a new bill, and
 * afterBindData applies rule type flags left in the parent page cache.
 */
package kd.taxc.ictm.formplugin.basicsetting;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.enums.AccessConfigFetchRuleEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * The plugin registers itself as the F7 listener, so all lookup filtering runs through its own
 * beforeF7Select.
 */
public class DeclareRuleConfigPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
	private static final String BASTAX_TAXORG = "bastax_taxorg";
	private static final String TABLE = "table";
	private static final String ORG = "org";
	private static final String ITEMNAME = "itemname";
	private static final String RULEPURPOSE = "rulepurpose";
    private static final String TRANSACTIONTYPE = "transactiontype";
    private static final String TRANSACTIONCONTENT = "transactioncontent";
    private static final String TRANSACTIONDIRECTION = "transactiondirection";
    private static final String BIZ_NAME = "bizname";
	private static final String DATATYPE = "datatype";
	private static final String TBL_SHARE = "tblshare";
	private static final String TBL_PRIUSE = "tblpriuse";
	public static final String RULE_TYPE = "ruletype";
    /**
     * ONE is both the flag value read from the parent page cache and the "受让" direction value; TWO
     * and THREE are the "收入"/"支出" direction values.
     */
    private static final String ONE = "1";
    private static final String TWO ="2";
    private static final String THREE= "3";
	@Override
    public void registerListener(EventObject e) {
		BasedataEdit org = this.getControl(ORG);
		org.addBeforeF7SelectListener(this);
		BasedataEdit itemname = this.getControl(ITEMNAME);
		itemname.addBeforeF7SelectListener(this);
		BasedataEdit transactiontype = this.getControl(TRANSACTIONTYPE);
        transactiontype.addBeforeF7SelectListener(this);
        BasedataEdit transactioncontent = this.getControl(TRANSACTIONCONTENT);
        transactioncontent.addBeforeF7SelectListener(this);
        BasedataEdit table = this.getControl(TABLE);
        table.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
   	    e.getFormShowParameter().setCaption(ResManager.loadKDString("取数配置", "DeclareRuleConfigPlugin_0", "taxc-ictm"));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Everything chosen under the old rule purpose is invalid, so business item, transaction
        // type, their dependent inputs and all formula rows are cleared together.
        if (RULEPURPOSE.equals(name)) {
        	getModel().setValue(ITEMNAME, null);
            getModel().setValue(TRANSACTIONTYPE, null);
            clearItem();
            clearEntryentity();
        } else if (TRANSACTIONTYPE.equals(name)) {
            // Only the first entry of the change set is read, as a single-field change is
            // expected.
            Object newValue = e.getChangeSet()[0].getNewValue();
            // 清理不必要的输入的数据
            clearItem();
            Object oldValue = e.getChangeSet()[0].getOldValue();
            // 规则用途或交易类型改变时，需要清理申报表取数公式逻辑
            if (this.isClearEntryEntity((DynamicObject) newValue, (DynamicObject) oldValue)) {
                clearEntryentity();
            }
            // 交易方向
            if (newValue != null) {
                this.setTransactionDirectionDataSource((DynamicObject) newValue);
            }
        } else if (ITEMNAME.equals(name)) {
        	Object newValue = e.getChangeSet()[0].getNewValue();
			Object oldValue = e.getChangeSet()[0].getOldValue();
            // 业务项目改变时，需要清理申报表取数公式逻辑
            if (this.isClearEntryEntity((DynamicObject) newValue, (DynamicObject) oldValue)) {
                clearEntryentity();
            }
            // A cleared business item leaves bizname unchanged; a chosen one copies its
            // projectname into bizname.
            if (ObjectUtils.isEmpty(getModel().getValue(ITEMNAME))) {
                return;
            }
			getModel().setValue(BIZ_NAME,((DynamicObject) getModel().getValue(ITEMNAME)).getString("projectname"));
        }else if(TABLE.equals(name)){
        	// Data type is a per-row combo, so the options are set on the current entryentity row
        	// only.
        	int rowIndex = getModel().getEntryCurrentRowIndex("entryentity");
			DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
        	List<ComboItem> items ;
        	// 根据取数规则用途以及所选申报表决定数据类型的可选项
			if (!((DynamicObject)getModel().getValue(RULEPURPOSE)).getString("number").equals("EI")&&
					(newValue == null || !Stream.of("ictm_other_transdetail",
							"ictm_related_financing").anyMatch(p->p.equals(newValue.getString("name")))))
			{
    			items = new ArrayList<>(2);
    			items.add(new ComboItem(new LocaleString(ResManager.loadKDString("直接取数", "DeclareRuleConfigPlugin_1", "taxc-ictm")), "zjqs")); 
    			items.add(new ComboItem(new LocaleString(ResManager.loadKDString("税额换算不含税价", "DeclareRuleConfigPlugin_2", "taxc-ictm")), "cysldsqs")); 
			} else {
				items = new ArrayList<>(1);
				// 其他交易明细表或关联融资表只允许直接取数
    			items.add(new ComboItem(new LocaleString(ResManager.loadKDString("直接取数", "DeclareRuleConfigPlugin_1", "taxc-ictm")), "zjqs")); 
    			// The row is forced to "zjqs" so it cannot keep "cysldsqs", which this branch no
    			// longer offers.
    			getModel().setValue(DATATYPE, "zjqs", rowIndex);
    		}
			// getFlexControl addresses the combo on that row alone, so other rows keep their own
			// option lists.
			ComboEdit comboEdit = (ComboEdit) this.getView().getFlexControl(DATATYPE, rowIndex);
			comboEdit.setComboItems(items);
        }
    }
    /**
	 * 设置交易方向
	 * @param transactionType 交易类型
	 */
	private void setTransactionDirectionDataSource(DynamicObject transactionType) {
		if (transactionType == null) {
			return;
		}
		// The direction options depend only on the transaction type's id, not on its number.
		long jylxTypeId = transactionType.getLong("id");
		ComboEdit comboEdit = this.getControl(TRANSACTIONDIRECTION);
		// 指定交易类型的交易方向：收入-支出
		if (1595684761731487894L == jylxTypeId || 1595648476010789897L == jylxTypeId
				|| 1595685693781457925L == jylxTypeId) {
			List<ComboItem> items = new ArrayList<ComboItem>();
			ComboItem item = new ComboItem();
			item.setCaption(new LocaleString(ResManager.loadKDString("收入", "DeclareRuleConfigPlugin_3", "taxc-ictm")));
			item.setValue(TWO);
			items.add(item);
			item = new ComboItem();
			item.setCaption(new LocaleString(ResManager.loadKDString("支出", "DeclareRuleConfigPlugin_4", "taxc-ictm")));
			item.setValue(THREE);
			items.add(item);
			comboEdit.setComboItems(items);
		} else { // 其余交易类型的交易方向：出让-受让
			List<ComboItem> items = new ArrayList<ComboItem>();
			ComboItem item = new ComboItem();
			item.setCaption(new LocaleString(ResManager.loadKDString("出让", "DeclareRuleConfigPlugin_5", "taxc-ictm")));
			item.setValue("0");
			items.add(item);
			item = new ComboItem();
			item.setCaption(new LocaleString(ResManager.loadKDString("受让", "DeclareRuleConfigPlugin_6", "taxc-ictm")));
			item.setValue(ONE);
			items.add(item);
			comboEdit.setComboItems(items);
		}

	}

	/**
	 * 判断是否需要清理申报表取数公式
	 * @param newValue 新的值
	 * @param oldValue 旧的值
	 * @return 设置标识
	 */
    private boolean isClearEntryEntity(DynamicObject newValue, DynamicObject oldValue) {
        // 新值或旧值为空时总是清理
        if(newValue == null || oldValue == null){
            return true;
        }
		DynamicObject rulePurposeObject = (DynamicObject) getModel().getValue(RULEPURPOSE);
		String rulePurposeNumber = rulePurposeObject == null ? null : rulePurposeObject.getString("number");
		boolean isFetchRuleChanged = AccessConfigFetchRuleEnum.isFetchRuleChanged(rulePurposeNumber, newValue.getString("number"), oldValue.getString("number"));
		return isFetchRuleChanged;
    }

    /**
     * 清理公式
     */
    private void clearEntryentity() {
        // This removes every row of entryentity, not only the current one.
        getModel().deleteEntryData("entryentity");
    }

    /**
     * 清理必要的输入数据
     */
    private void clearItem() {
    	// The item and transaction type themselves are left alone; callers clear those when
    	// needed.
    	getModel().setValue(TRANSACTIONCONTENT, null);
        getModel().setValue(TRANSACTIONDIRECTION, null);
        getModel().setValue(BIZ_NAME, null);
    }
    @Override
    public void afterBindData(EventObject e) {
		// 共享规则：根据父页面缓存的参数设置规则类型
		if(StringUtils.equalsIgnoreCase(this.getView().getParentView().getPageCache().get(TBL_SHARE),ONE)) {
			getModel().setValue(RULE_TYPE, "GX");
			this.getView().getParentView().getPageCache().remove(TBL_SHARE);
		}
		// 自用规则：根据父页面缓存的参数设置规则类型
		if(StringUtils.equalsIgnoreCase(this.getView().getParentView().getPageCache().get(TBL_PRIUSE),ONE)) {
			getModel().setValue(RULE_TYPE, "ZY");
			this.getView().getParentView().getPageCache().remove(TBL_PRIUSE);
		}
		// The values set above are marked as not user changes, so the bill does not open as
		// modified.
		getModel().setDataChanged(false);
		//设置交易方向的数据源
		setTransactionDirectionDataSource((DynamicObject) getModel().getValue(TRANSACTIONTYPE));
	}

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        //组织需要增加权限及是否纳税人的控制
        if (StringUtils.equalsIgnoreCase(name, ORG)) {
            // Org lookups are limited to the ids returned by the helper; an empty list adds an
            // "in" filter with no ids.
            List<Long> orgIds = IctmTaxOrgCommonBusiness.getTaxcOrgIdsByIsTaxpayerWithPerm();
            QFilter idFilter = new QFilter("id", "in",orgIds);
            evt.getCustomQFilters().add(idFilter);
        } else if (StringUtils.equalsIgnoreCase(name, TABLE)) {
            // 申报表按规则用途和交易类型（或业务项目）对应的取数规则过滤
            DynamicObject rulePurposeObject = (DynamicObject) getModel().getValue(RULEPURPOSE);
			// Without a rule purpose no fetch rule can be resolved, so the table lookup does not
			// open.
			if (rulePurposeObject == null) {
                evt.setCancel(true);
    			return;
    		}
            DynamicObject transTypeObject = (DynamicObject) getModel().getValue(TRANSACTIONTYPE);
            String projectNumber;
            // A transaction type, when set, takes precedence over the business item in building
            // the rule number.
            if(transTypeObject == null){
                DynamicObject projectObject = (DynamicObject) getModel().getValue(ITEMNAME);
                if(projectObject == null){
                    evt.setCancel(true);
                    return;
                }
                projectNumber = projectObject.getString("number");
            }else {
                projectNumber = transTypeObject.getString("number");
            }
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("tctb_datasource_peek_rule", "id",
                    new QFilter[]{new QFilter("billno"
                            , "="
                            , AccessConfigFetchRuleEnum.getFetchRuleNumber(rulePurposeObject.getString("number"), projectNumber))});
            // 根据取数规则编号定位取数规则ID，若不存在则传入0
            Long id = dynamicObject==null?0L:dynamicObject.getLong("id");
            // The filter is always added, so with no matching rule the list is restricted to
            // peekrule id 0 rather than left unfiltered.
            QFilter peekrule = new QFilter("peekrule.fbasedataid", "=", id);
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            formShowParameter.getListFilterParameter().getQFilters().add(peekrule);
		} else if (StringUtils.equalsIgnoreCase(name, ITEMNAME)||
                StringUtils.equalsIgnoreCase(name, TRANSACTIONTYPE)) {
            // 业务项目和交易类型按规则用途过滤
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            // With no rule purpose chosen, no parent filter is added and the list opens
            // unfiltered.
            DynamicObject dynamicObject = (DynamicObject)getModel().getValue(RULEPURPOSE);
            if(null != dynamicObject) {
                QFilter parentFilter = new QFilter("parent", "=", dynamicObject.getLong("id"));
                formShowParameter.getListFilterParameter().getQFilters().add(parentFilter);
            }
        } else if (StringUtils.equalsIgnoreCase(name, TRANSACTIONCONTENT)) {
            // 交易内容按交易类型过滤
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            // Content choices are children of the transaction type, so the lookup shows an error
            // and cancels until a type exists.
            DynamicObject dynamicObject = (DynamicObject)getModel().getValue(TRANSACTIONTYPE);
            if(null == dynamicObject){
                this.getView().showErrorNotification(ResManager.loadKDString("请先录入交易类型。","DeclareRuleConfigPlugin_7", "taxc-ictm"));
                evt.setCancel(true);
                return;
            }
            long parentId = dynamicObject.getLong("id");
            QFilter parentFilter = new QFilter("parent", "=", parentId);
            // The parent filter applies in both cases; only the multi-select setting depends on
            // this fixed id.
            long zjrtId = 1595684761731487894L;
            // 该交易类型下的子项目为单选
            if(zjrtId == parentId){
                formShowParameter.setMultiSelect(false);
            }
            formShowParameter.getListFilterParameter().getQFilters().add(parentFilter);
        }else if (StringUtils.equalsIgnoreCase(name, DATATYPE)) {
            // entryEntity表格中数据类型的动态参数过滤
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            // The data type branch applies the same transaction-type parent filter and
            // single-select rule as the content branch.
            DynamicObject dynamicObject = (DynamicObject)getModel().getValue(TRANSACTIONTYPE);
            if(null == dynamicObject){
                this.getView().showErrorNotification(ResManager.loadKDString("请先录入交易类型。","DeclareRuleConfigPlugin_7", "taxc-ictm"));
                evt.setCancel(true);
                return;
            }
            long parentId = dynamicObject.getLong("id");
            QFilter parentFilter = new QFilter("parent", "=", parentId);
            long zjrtId = 1595684761731487894L;
            // 该交易类型下的子项目为单选
            if(zjrtId == parentId){
                formShowParameter.setMultiSelect(false);
            }
            formShowParameter.getListFilterParameter().getQFilters().add(parentFilter);
        }
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        // A new bill starts with no direction options until a transaction type is chosen.
        ComboEdit comboEdit = this.getControl(TRANSACTIONDIRECTION);
        List<ComboItem> items = new ArrayList<>();
        comboEdit.setComboItems(items);
		// A new bill gets the org from getDefaultOrg, which may be 0.
		getModel().setValue(ORG, getDefaultOrg());
    }


    /**
    * @description:获取默认组织，当前组织无权限时取第一个有权限的组织
    */
    private long getDefaultOrg(){
        // For example, with permitted ids [200, 100]: current org 100 is kept, current org 300
        // becomes 200.
        List<Long> orgIds = IctmTaxOrgCommonBusiness.getTaxcOrgIdsByIsTaxpayerWithPerm();
        long defaultOrgId = RequestContext.get().getOrgId();
        // With no permitted taxpayer org the bill opens with no org (0).
        if(!orgIds.contains(defaultOrgId)){
            defaultOrgId = orgIds.isEmpty() ? 0L : orgIds.get(0);
        }
        return defaultOrgId;
    }
}
