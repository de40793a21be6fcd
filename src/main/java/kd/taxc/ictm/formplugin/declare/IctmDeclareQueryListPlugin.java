/*
 * Handles the declaration-report list for template type "gljysb", supplying the model number and
 * template types that the multi-table base list queries. It also passes a tax authority id into
 * the custom params for a record. After a delete, it clears the "sbbid" reference on every
 * "ictm_draft_list" record that pointed at a deleted report, then saves those drafts.
 */
package kd.taxc.ictm.formplugin.declare;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.formplugin.taxdeclare.AbstractDeclareReportMultiQueryListPlugin;
import kd.taxc.ictm.common.util.DeclareOrDraftUtils;

import org.apache.commons.lang3.ObjectUtils;

public class IctmDeclareQueryListPlugin extends AbstractDeclareReportMultiQueryListPlugin {

    protected static final String TAXAUTHORITY = "taxauthority";


    /**
     * 删除申报表后，清除底稿中对已删除申报表的引用
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        // The query type is set before the base handler runs, so the base afterDoOperation sees
        // "gljysb".
        this.getView().getFormShowParameter().setCustomParam("querytype", "gljysb");
        super.afterDoOperation(evt);
        if (evt.getOperateKey().equals("delete")) {
            Set<Object> ids = evt.getOperationResult().getBillNos().keySet();
            // The keys of the bill number map are the deleted report ids, and each is parsed as a
            // long. For example, a key "123" matches drafts whose sbbid is 123.
            DynamicObject[] objects = BusinessDataServiceHelper.load("ictm_draft_list", "sbbid", new QFilter[]{new QFilter("sbbid", "in", ids.stream().map(p -> Long.parseLong(p.toString())).collect(Collectors.toList()))});
            for (DynamicObject object : objects) {
                object.set("sbbid",null);
            }
            // All cleared drafts are saved in one call. When no draft matched, the array is empty.
            SaveServiceHelper.save(objects);
        }
    }

    @Override
    protected void setExtendCustomParams(Map<String, Object> customParams, DynamicObject object) {
        if (!ObjectUtils.isEmpty(object)) {
            String orgId = object.getDynamicObject("org").getString("id");
            DynamicObject taxauthority = object.getDynamicObject("taxauthority");
            // When the record has no tax authority, one is derived from its organization id.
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
        return Stream.of("gljysb").collect(Collectors.toList());
    }
}
