/*
 * Drives an organization selection list. The list shows only organizations returned by
 * IctmTaxOrgCommonBusiness.queryOrgIdListByIsRegistedAddress, minus any ids the caller passes as a
 * JSON list in the existorgidList custom parameter. Pressing OK with rows selected hands their
 * primary keys back to the parent view and closes this one. The filter is built by
 * setBillListFilter, which is registered as the list's set-filter listener.
 */
package kd.taxc.ictm.formplugin.party;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;

import org.apache.commons.lang3.StringUtils;

public class TaxOrgSettleListPlugin extends AbstractFormPlugin {

	/**
	 * 确定按钮
	 */
	private static final String BTN_OK = "btnok";

	private static final String BILLLISTAP = "billlistap";


	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(BTN_OK);
		BillList billList = this.getView().getControl(BILLLISTAP);
		billList.addSetFilterListener(this::setBillListFilter);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		BillList billList = this.getView().getControl(BILLLISTAP);
		billList.addSetFilterListener(this::setBillListFilter);
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if(BTN_OK.equals(key)){//点击确定按钮，确定选中的组织
			BillList billList = this.getControl(BILLLISTAP);
			ListSelectedRowCollection collection = billList.getSelectedRows();
			// An empty selection shows an error and keeps the view open. A null collection falls
			// through both branches, so nothing is returned and the view stays open.
			if (collection != null && collection.size() == 0 ){
				this.getView().showErrorNotification(ResManager.loadKDString("请选择对应的组织。",
					"TaxOrgSettleListPlugin_0", "taxc-ictm"));
				return;
			}
			if (collection != null) {
				this.getView().returnDataToParent(collection.getPrimaryKeyValues());
				this.getView().close();
			}
		}
	}



	public void setBillListFilter(SetFilterEvent setFilterEvent){
		BillList billList = this.getView().getControl(BILLLISTAP);
		List<Long> taxjurisdictionList = IctmTaxOrgCommonBusiness.queryOrgIdListByIsRegistedAddress();
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// The parent passes organizations that are already used as a JSON list of longs. When the
		// parameter is absent or empty, the full query result is offered.
		String existorgid = (String)customParams.get("existorgidList");
		if(StringUtils.isNotEmpty(existorgid)){
			List<Long> existorgidList = SerializationUtils.fromJsonStringToList(existorgid, Long.class);
			// Removes the excluded ids from the list returned by the business query, e.g. [1, 2,
			// 3] minus [2] leaves [1, 3].
			taxjurisdictionList.removeAll(existorgidList);
		}
		// The same id filter is added both to the list's filter parameter and to the event.
		QFilter orgIdsFilter = new QFilter("id", QCP.in, taxjurisdictionList);
		billList.getFilterParameter().getQFilters().add(orgIdsFilter);
		setFilterEvent.addCustomQFilter(orgIdsFilter);
	}
}
