/*
 * Handles the draft list for template type "gljydg", built on the same multi-table base list as
 * the declaration list. It adds a "createdeclare" action for one selected draft. That action
 * checks that no "gljysb" record exists for the same organization and tax period, then opens the
 * declaration page in a new tab. Clicking the "sbbid_billno" link opens the declaration the draft
 * references, read-only. Both paths resolve the main table through getMultiTable, which maps the
 * model number from getModelNumber.
 */
package kd.taxc.ictm.formplugin.draft;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;
import kd.taxc.bdtaxr.formplugin.taxdeclare.AbstractDeclareReportMultiQueryListPlugin;
import kd.taxc.ictm.common.util.DeclareOrDraftUtils;

import org.apache.commons.lang3.ObjectUtils;

public class IctmDraftListPlugin extends AbstractDeclareReportMultiQueryListPlugin {
    /**
     * Key under which the resolved tax authority id is placed in the custom params.
     */
    protected static final String TAXAUTHORITY = "taxauthority";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        // Sets the query type to "gljydg" before the base handler runs, so it works with the draft
        // query type.
        this.getView().getFormShowParameter().setCustomParam("querytype", "gljydg");
        super.afterDoOperation(evt);
    }


    @Override
    protected void setExtendCustomParams(Map<String, Object> customParams, DynamicObject object) {
        if (!ObjectUtils.isEmpty(object)) {
            String orgId = object.getDynamicObject("org").getString("id");
            DynamicObject taxauthority = object.getDynamicObject("taxauthority");
        	// Falls back to a tax authority derived from the organization id when the record
        	// carries none.
        	Long taxauthorityid = ObjectUtils.isEmpty(taxauthority)?DeclareOrDraftUtils.setTaxauthority(orgId):Long.valueOf(taxauthority.getLong("id"));
            customParams.put(TAXAUTHORITY, taxauthorityid);
        }
    }

    @Override
    public String getModelNumber() {
        return MultiTableEnum.TSCOO1.getModel();
    }

    @Override
    protected List<String> getTemplateTypeList() {
        return Stream.of("gljydg").collect(Collectors.toList());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only a Donothing operation with key "createdeclare" is handled here. Every other
        // operation reaches the base handler at the end.
        if (args.getSource() instanceof Donothing) {
            String operateKey = ((Donothing) args.getSource()).getOperateKey();
            if (operateKey.equals("createdeclare")) {
                // Generation works on a single draft, so selecting two or more cancels with an
                // error.
                if (args.getListSelectedData().size() > 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("不支持批量生成申报表，请重新选择。", "IctmDraftListPlugin_0", "taxc-ictm"));
                    args.setCancel(true);
                    return;
                }
                Object primaryKeyValue = args.getListSelectedData().get(0).getPrimaryKeyValue();
                MultiTableEnum tableEnum = getMultiTable();
                // The selected draft is loaded from the configured main table. The duplicate check
                // below searches that same table for a "gljysb" record.
                DynamicObject data = BusinessDataServiceHelper.loadSingle(primaryKeyValue, tableEnum.getDeclareMainTable());
                // A match needs the same period start (skssqq), the same period end (skssqz),
                // template type "gljysb" and the same org id.
                QFilter filter = new QFilter("skssqq", "=", data.get("skssqq")).and("skssqz", "=", data.get("skssqz"))
                        .and("templatetype", "=", "gljysb")
                        .and("org", "=", data.getLong("org.id"));
                DynamicObject object = QueryServiceHelper.queryOne(tableEnum.getDeclareMainTable(), "billno", new QFilter[]{filter});
                // An existing declaration blocks generation, and its bill number is inserted into
                // the message.
                if (object != null) {
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("当前组织所属税期已编制申报表：%s，禁止重复生成。", "IctmDraftListPlugin_1", "taxc-ictm"), object.getString("billno")));
                    args.setCancel(true);
                    return;
                }
                // The template enum for the draft type supplies both the declaration type and the
                // page to open.
                TemplateEnum templateEnum = TemplateEnum.getEnumByDraftType("gljydg");
                Map<String, Object> customParams = new HashMap<>(4);
                customParams.put("orgid", data.get("org.id"));
                customParams.put("skssqq", data.getString("skssqq"));
                customParams.put("skssqz", data.getString("skssqz"));
                customParams.put("templatetype", templateEnum.getDeclareType());
                // Returning here skips the base beforeDoOperation for this operation without
                // cancelling it.
                PageShowCommon.showForm(ShowType.MainNewTabPage, templateEnum.getDeclarePage(), this.getView(), customParams, this);
                return;
            }
        }
        super.beforeDoOperation(args);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Default link handling is cancelled for every field. Only "sbbid_billno" gets custom
        // handling; other fields go to the base handler.
        args.setCancel(true);
        BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        if (args.getFieldName().equals("sbbid_billno")) {
            // Reads the id of the declaration that the clicked draft references through its sbbid
            // field.
            Long id = BusinessDataServiceHelper.loadSingle(currentSelectedRowInfo.getPrimaryKeyValue(), "ictm_draft_list").getLong("sbbid.id");
            MultiTableEnum tableEnum = getMultiTable();
            DynamicObject data = BusinessDataServiceHelper.loadSingle(id, tableEnum.getDeclareMainTable());
            Map<String, Object> customParams = new HashMap<>(4);
            customParams.put("entryid", data.getString("id"));
            customParams.put("billno", data.getString("billno"));
            customParams.put("orgid", data.getDynamicObject("org").getString("id"));
            customParams.put("orgname", data.getDynamicObject("org").getString("name"));

            Date skssqq = data.getDate("skssqq");
            Date skssqz = data.getDate("skssqz");
            // Both period dates are passed as "yyyy-MM-dd" strings.
            String startDate = DateUtils.format(skssqq, "yyyy-MM-dd");
            customParams.put("skssqq", startDate);
            customParams.put("skssqz", DateUtils.format(skssqz, "yyyy-MM-dd"));
            // The "readonly" and "from" = "history" params open the declaration for viewing.
            customParams.put("readonly", Boolean.TRUE);
            customParams.put("from", "history");
            customParams.put("modifytime", data.getDate("modifytime"));
            String dataType = data.getString("datatype");
            customParams.put("datatype", dataType);
            String type = data.getString("templatetype.number");
            // Declaration status is passed only when the table enum is TSCOO1, otherwise null.
            String declarestatus = MultiTableEnum.TSCOO1 == tableEnum ? data.getString("declarestatus") : null;
            // The template number is trimmed, and a null number becomes an empty string.
            this.showDeclarePage(StringUtils.trimToEmpty(type), customParams, declarestatus, data);
            return;
        }
        super.billListHyperLinkClick(args);
    }

    /**
     * 获取配置的主数据表
     */
    private MultiTableEnum getMultiTable() {
        // An unknown model number throws KDBizException with a message, which stops the calling
        // handler.
        MultiTableEnum tableEnum = MultiTableEnum.getMultiTableByModelNumber(this.getModelNumber());
        if (tableEnum == null) {
            throw new KDBizException(ResManager.loadKDString("找不到对应的体系配置数据表。", "IctmDraftListPlugin_2", "taxc-ictm"));
        }
        return tableEnum;
    }
}
