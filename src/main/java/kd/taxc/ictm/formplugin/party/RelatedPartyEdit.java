/*
 * Form plugin for editing a related-party record. It keeps the area, idtype and idnumber fields
 * consistent with the chosen type. When an upstream field changes, it clears or defaults the
 * fields that depend on it and relabels them through getTextName and updateMetadataName. Picker
 * events for area, idtype, customer and supplier all pass through beforeF7Select, which blocks a
 * picker until the fields it depends on are filled. On Save, beforeDoOperation runs checks in a
 * fixed order and cancels at the first one that fails, so the user sees only one error per
 * attempt.
 */
package kd.taxc.ictm.formplugin.party;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.taxc.ictm.business.relatedparty.RelatedPartyBusiness;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.common.util.EmptyCheckUtils;
import kd.taxc.ictm.formplugin.constant.RelatedPartyConstant;
import kd.taxc.ictm.formplugin.ictmenum.RelatedPartyEnum;

public class RelatedPartyEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {
	private static final String NUMBER = "number";
	/**
	 * 保存
	 */
	private static final String BAR_SAVE = "bar_save";

	/**
	 * Comma-separated field keys that must be filled on save when the type number is not "2" and
	 * the area number is not "156". A BigDecimal value of zero counts as empty.
	 */
	private static final String CHECK_FIELD_KEY = "legalperson,alonecal,individualrpt,recordingcurrency,registercurrency,registervalue,totalcurrency,totalvalue,paystartdate,payenddate,taxtype,businessplace,industrycode,businessscope";

	/**
	 * Extra required keys, checked only when islistedcompany is true.
	 */
	private static final String COMPANY_FIELD_KEY = "exchange,stockcode";

	private static final String BD_CUSTOMER_KEY = "customer";

	private static final String BD_SUPPLIER_KEY = "supplier";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 加载F7列表事件
		BasedataEdit areaEdit = this.getControl("area");
		// The area and idtype pickers use lambdas, while supplier and customer register this
		// plugin itself. All four therefore reach the same beforeF7Select, which branches on the
		// property name.
		areaEdit.addBeforeF7SelectListener(beforeF7SelectEvent -> beforeF7Select(beforeF7SelectEvent));
		BasedataEdit idTypeEdit = this.getControl("idtype");
		idTypeEdit.addBeforeF7SelectListener(beforeF7SelectEvent -> beforeF7Select(beforeF7SelectEvent));
		BasedataEdit supplier = this.getControl("supplier");
		supplier.addBeforeF7SelectListener(this);
		BasedataEdit customer = this.getControl("customer");
		customer.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent){
		String key = beforeF7SelectEvent.getProperty().getName();
		if ("area".equals(key)) {
			// 注册地
			DynamicObject type = (DynamicObject) this.getModel().getValue("type");
			// Area choices depend on the type, so the picker is cancelled until a type is chosen.
			if (EmptyCheckUtils.isEmpty(type)) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请先填写“类型”。", "RelatedPartyEdit_0", "taxc-ictm"));
				beforeF7SelectEvent.setCancel(Boolean.TRUE);
			}
		}
		if ("idtype".equals(key)) {
			// 证件类型
			DynamicObject type = (DynamicObject) this.getModel().getValue("type");
			DynamicObject area = (DynamicObject) this.getModel().getValue("area");
			if (EmptyCheckUtils.isEmpty(type) || EmptyCheckUtils.isEmpty(area)) {
				this.getView().showTipNotification(ResManager.loadKDString("请先填写“类型”和“注册地”。", "RelatedPartyEdit_1", "taxc-ictm"));
				beforeF7SelectEvent.setCancel(Boolean.TRUE);
				return;
			}
			// Restricts ID-type choices to rows whose parent is the selected type. For example,
			// type id 10 lists only ID types with parent 10.
			beforeF7SelectEvent.getCustomQFilters().add(new QFilter("parent", QCP.equals, type.getLong("id")));
		}

		if("customer".equals(key) || "supplier".equals(key)){
			// For customer and supplier only, setShowApproved(false) is set on the list parameter
			// before the picker opens.
			ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
			formShowParameter.setShowApproved(false);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// 保存提示哪些字段是必填项
		if (args.getSource() instanceof Save) {
			DynamicObject type = (DynamicObject) this.getModel().getValue("type");
			DynamicObject area = (DynamicObject) this.getModel().getValue("area");
			// 非自然人，非国籍注册地时，校验字段是否必填
			if (EmptyCheckUtils.isNotEmpty(area)  && !"2".equals(type.getString("number")) && !"156".equals(area.getString("number"))) {
				List<String> keyList = Arrays.asList(CHECK_FIELD_KEY.split(","));
				// Field captions come from entity metadata, so the error message names fields as
				// the form shows them, e.g. "请填写 A、B。".
				Map<String, String> fieldNameMap = getFieldNameMap("ictm_related_party");
				List<String> fieldNameList = getEmptyFieldName(keyList, fieldNameMap);
				// 上市公司必填字段
				Boolean islistedcompany =  (Boolean) this.getModel().getValue("islistedcompany");
				// The cast value is unboxed here, so the model must return a non-null Boolean for
				// islistedcompany.
				if (islistedcompany) {
					List<String> comkeyList = Arrays.asList(COMPANY_FIELD_KEY.split(","));
					fieldNameList.addAll(getEmptyFieldName(comkeyList, fieldNameMap));
				}
				if (fieldNameList.size() > 0) {
					String msg = String.join("、", fieldNameList);
					this.getView().showErrorNotification(String.format(
							ResManager.loadKDString("请填写 %s。", "RelatedPartyEdit_2", "taxc-ictm"), msg));
					args.setCancel(Boolean.TRUE);
					return;
				}
			}

			//校验“客户”是否与其他“关联方”重叠
			DynamicObject customer = (DynamicObject) this.getModel().getValue("customer");
			// Excluding the current record's id lets an existing record be re-saved with its own
			// customer without matching itself. Only the first conflicting record's number is
			// reported.
			if(customer != null) {
				QFilter filter = new QFilter("id",QCP.not_equals,this.getModel().getValue("id"))
					.and("customer.id",QCP.equals,customer.getLong("id"));
				DynamicObject[] relatedParties = RelatedPartyBusiness.getRelatedParties(new QFilter[]{filter});
				if(relatedParties != null && relatedParties.length > 0) {
					this.getView().showErrorNotification(String.format(
							ResManager.loadKDString("同一客户已映射另一关联方：%1$s，请修改。", "RelatedPartyEdit_3", "taxc-ictm"),
							relatedParties[0].getString("number")));
					args.setCancel(true);
					return;
				}
			}

			//校验“供应商”是否与其他“关联方”重叠
			DynamicObject supplier = (DynamicObject) this.getModel().getValue("supplier");
			if(supplier != null) {
				QFilter filter = new QFilter("id",QCP.not_equals,this.getModel().getValue("id"))
						.and("supplier.id",QCP.equals,supplier.getLong("id"));
				DynamicObject[] relatedParties = RelatedPartyBusiness.getRelatedParties(new QFilter[]{filter});
				if(relatedParties != null && relatedParties.length > 0) {
					this.getView().showErrorNotification(String.format(
							ResManager.loadKDString("同一供应商已映射另一关联方：%1$s，请修改。", "RelatedPartyEdit_4", "taxc-ictm"),
							relatedParties[0].getString("number")));
					args.setCancel(true);
					return;
				}
			}

			// Customer and supplier must belong to the same internal business unit. The comparison
			// uses the long values returned by getLong("internal_company.id").
			if(customer != null && supplier != null) {
				if(customer.getLong("internal_company.id") != supplier.getLong("internal_company.id")) {
					this.getView().showErrorNotification(ResManager.loadKDString(
							"所选客户与供应商对应的内部业务单元不同，请修改。",
							"RelatedPartyEdit_5",
							"taxc-ictm"));
					args.setCancel(true);
					return;
				}
			}

			//校验“客户对应的内部业务单元”是否与“关联方”中其他“供应商对应的内部业务单元”重叠
			if(customer != null && customer.getDynamicObject("internal_company") != null) {
				QFilter filter = new QFilter("id",QCP.not_equals,this.getModel().getValue("id"))
						.and("supplier.internal_company.id",QCP.equals,customer.getLong("internal_company.id"));
				DynamicObject[] relatedParties = RelatedPartyBusiness.getRelatedParties(new QFilter[]{filter});
				if(relatedParties != null && relatedParties.length > 0) {
					this.getView().showErrorNotification(String.format(
							ResManager.loadKDString("所选客户对应的内部业务单元与另一关联方：%1$s映射的供应商对应的内部业务单元相同，请修改。",
									"RelatedPartyEdit_6",
									"taxc-ictm"),
							relatedParties[0].getString("number")));
					args.setCancel(true);
					return;
				}
			}

			//校验“供应商对应的内部业务单元”是否与“关联方”中其他“客户对应的内部业务单元”重叠
			if(supplier != null && supplier.getDynamicObject("internal_company") != null) {
				QFilter filter = new QFilter("id", QCP.not_equals,this.getModel().getValue("id"))
						.and("customer.internal_company.id", QCP.equals,supplier.getLong("internal_company.id"));
				DynamicObject[] relatedParties = RelatedPartyBusiness.getRelatedParties(new QFilter[]{filter});
					if(relatedParties != null && relatedParties.length > 0) {
					this.getView().showErrorNotification(String.format(
							ResManager.loadKDString("所选供应商对应的内部业务单元与另一关联方：%1$s映射的客户对应的内部业务单元相同，请修改。",
									"RelatedPartyEdit_7", "taxc-ictm"),
							relatedParties[0].getString("number")));
					args.setCancel(true);
					return;
				}
			}
		}
		// Reached only when every check passes or the operation is not a Save. Each failing branch
		// returns before this line.
		super.beforeDoOperation(args);
	}

	@Override
	public void afterBindData(EventObject e) {
		BaseView baseView = (BaseView) e.getSource();
		// 编辑状态，根据类型、注册地、证件类型更新字段名称
		if (OperationStatus.EDIT.equals(baseView.getFormShowParameter().getStatus())) {
			DynamicObject type = (DynamicObject) this.getModel().getValue("type");
			DynamicObject area = (DynamicObject) this.getModel().getValue("area");
			DynamicObject idtype = (DynamicObject) this.getModel().getValue("idtype");
			// 注册地
			String areaTextName = this.getTextName("area", type, area, idtype);
			// 证件号码
			String idNumberTextName = this.getTextName("idnumber", type, area, idtype);
			updateMetadataName("area", areaTextName);
			updateMetadataName("idnumber", idNumberTextName);
		}

		this.setCustomerAndSupplierVisible();
	}

	/**
	 * Only type numbers "1" and "3" show the customer and supplier fields. Any other type, or no
	 * type, clears both values before hiding them, so the overlap checks on save never test a
	 * hidden value.
	 */
	private void setCustomerAndSupplierVisible(){
		DynamicObject type = (DynamicObject) this.getModel().getValue("type");
		if(type == null || !Stream.of("1", "3").anyMatch( p -> p.equals(type.getString("number")))){
			this.getModel().setValue("customer", null);
			this.getModel().setValue("supplier", null);
			this.getView().setVisible(false, "customer", "supplier");
		}
		else{
			this.getView().setVisible(true, "customer", "supplier");
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Only the first entry of the change set is read, so each call handles the single changed
		// value.
		ChangeData changeData = e.getChangeSet()[0];
		String key = e.getProperty().getName();
		// 类型
		if ("type".equals(key)) {
			// Changing the type invalidates the dependent choices. Area and idtype are cleared,
			// and the area caption is recomputed with no area or idtype.
			DynamicObject type = (DynamicObject) changeData.getNewValue();
			String areaTextName = this.getTextName("area", type, null, null);
			updateMetadataName("area", areaTextName);
			this.getModel().setValue("area", null);
			this.getModel().setValue("idtype", null);
			this.setCustomerAndSupplierVisible();
		}
		// 注册地
		if ("area".equals(key)) {
			DynamicObject type = (DynamicObject) this.getModel().getValue("type");
			DynamicObject area = (DynamicObject) changeData.getNewValue();
			String idNumberTextName = this.getTextName("idnumber", type, area, null);
			updateMetadataName("idnumber", idNumberTextName);
			// Stays null unless the type is not "2" and the area number is "156". In that case a
			// default ID type is looked up by type id. A type missing from the map also yields
			// null, so idtype is cleared.
			Long idTypeValue = null;
			// 注册国家或地区为中国境内，身份证件号码类型默认带有默认值
			if(EmptyCheckUtils.isNotEmpty(type) && !"2".equals(type.getString("number")) && EmptyCheckUtils.isNotEmpty(area) && "156".equals(area.getString("number"))){
				// 证件类型能显示出对应类型的默认值，例如：营业执照对应“社会统一信用代码”
		    	idTypeValue = RelatedPartyConstant.TYPEID_IDTYPE_YYZZ_MAP.get(type.getLong("id"));
			}
			this.getModel().setValue("idtype", idTypeValue);
		}
		// 证件类型
		if ("idtype".equals(key)) {
			DynamicObject idtype = (DynamicObject) changeData.getNewValue();
			DynamicObject type = (DynamicObject) this.getModel().getValue("type");
			DynamicObject area = (DynamicObject) this.getModel().getValue("area");
			String idNumberTextName = this.getTextName("idnumber", type, area, idtype);
			updateMetadataName("idnumber", idNumberTextName);
		}

		if("paystartdate".equals(key)){
			Date startdate = (Date)changeData.getNewValue();
			if(startdate != null){
				String mmdd = DateUtils.format(startdate, "MMdd");
				// A fiscal year may not start on 29 February. Both dates are cleared, so the user
				// must enter the period again.
				if("0229".equalsIgnoreCase(mmdd)){
					this.getView().showErrorNotification(
						ResManager.loadKDString("所在国纳税年度起始日期不能为2月29日，请重新录入。", "RelatedPartyEdit_8", "taxc-ictm"));
					this.getModel().setValue("paystartdate", null);
					this.getModel().setValue("payenddate", null);
				}
			}
		}
		if("payenddate".equals(key)){
			Date enddate = (Date)changeData.getNewValue();
			if(enddate != null){
				String mmdd = DateUtils.format(enddate, "MMdd");
				// An end date of 29 February is moved back one day, e.g. 2024-02-29 becomes
				// 2024-02-28. The new value no longer formats as "0229", so setting it again does
				// not trigger another shift.
				if("0229".equalsIgnoreCase(mmdd)){
					enddate = DateUtils.addDay(enddate, -1);
					this.getModel().setValue("payenddate", enddate);
				}
			}
		}
	}

	/**
	 * 获取注册地、证件号码名称
	 * 
	 * @param fieldKey 字段标识
	 * @param type 类型
	 * @param area 注册地
	 * @param idtype 证件类型
	 * @return 字段名称
	 */
	private String getTextName(String fieldKey, DynamicObject type, DynamicObject area, DynamicObject idtype) {
		// Resolves a caption code from the current values. For area, type "2" gives code 156 and
		// anything else gives "area". For idnumber, idtype "201" wins first. Otherwise a type
		// other than "2" gives unifiedsocialcode when the area is "156", or taxpayernumber for any
		// other area. All remaining cases, such as no area, fall back to "00". An unknown fieldKey
		// returns "".
		switch (fieldKey) {
		case "area":
			if (EmptyCheckUtils.isNotEmpty(type) && "2".equals(type.getString("number"))) {
				return RelatedPartyEnum.getNameByCode("156");
			}
			return RelatedPartyEnum.getNameByCode("area");
		case "idnumber":
			if (idtype != null && "201".equals(idtype.getString("number"))) {
				return RelatedPartyEnum.getNameByCode("201");
			}
			if (EmptyCheckUtils.isNotEmpty(type) && !"2".equals(type.getString("number"))) {
				if (area != null && "156".equals(area.getString("number"))) {
					return RelatedPartyEnum.getNameByCode("unifiedsocialcode");
				}
				if (area != null && !"156".equals(area.getString("number"))) {
					return RelatedPartyEnum.getNameByCode("taxpayernumber");
				}
			}
			return RelatedPartyEnum.getNameByCode("00");
		}
		return "";
	}

	/**
	 * 更新字段Name
	 * 
	 * @param key
	 * @param value
	 */
	private void updateMetadataName(String key, String value) {
		// Only the zh_CN caption is replaced. Captions in other locales keep their metadata value.
		Map<String, Object> localeCaptions = new HashMap<>();
		localeCaptions.put("zh_CN", value);
		Map<String, Object> map = new HashMap<>();
		map.put("caption", localeCaptions);
		this.getView().updateControlMetadata(key, map);
	}

	/**
	 * 获取空字段名称
	 * 
	 * @param keyList
	 * @param fieldNameMap
	 * @return
	 */
	private List<String> getEmptyFieldName(List<String> keyList, Map<String, String> fieldNameMap) {
		List<String> fieldNameList = new ArrayList<>(keyList.size());
		for (String key : keyList) {
			Object obj = this.getModel().getValue(key);
			// A value counts as missing when it is empty or is a BigDecimal equal to zero by
			// compareTo, so 0.00 is reported like a blank field. Keys are checked in list order,
			// which sets the order of names in the message.
			if (EmptyCheckUtils.isEmpty(obj) || obj instanceof BigDecimal && BigDecimal.ZERO.compareTo(new BigDecimal(String.valueOf(obj))) == 0) {
				// 字段名称
				fieldNameList.add(fieldNameMap.get(key));
			}
		}
		return fieldNameList;
	}

	/**
	 * 获取字段字段名称
	 * 
	 * @param entityName
	 * @return map key 字段标识，value 字段显示名称
	 */
	private Map<String, String> getFieldNameMap(String entityName) {
		// Reads the main entity's own properties, those of the entry whose name equals entityName,
		// and maps each field key to its display name in the current locale. Properties without a
		// display name are skipped.
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
		Map<String, EntityType> entityMap = entityType.getAllEntities();
		// 主实体
		DataEntityPropertyCollection pros = entityMap.get(entityName).getProperties();
		Map<String, String> fieldMap = pros.stream().filter(p -> p.getDisplayName() != null)
				.collect(Collectors.toMap(o -> o.getName(), o -> o.getDisplayName().getLocaleValue()));
		return fieldMap;
	}
}
