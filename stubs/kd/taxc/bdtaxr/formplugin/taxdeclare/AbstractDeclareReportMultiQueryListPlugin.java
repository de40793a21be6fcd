// Stand-in for the tax base layer of the host platform (not the real one): the base of a list of
// declarations or drafts (rows of the model's declare main table) and its hooks.
package kd.taxc.bdtaxr.formplugin.taxdeclare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;
import org.apache.commons.lang3.StringUtils;

/**
 * Shows the rows whose templatetype is one of getTemplateTypeList; a hyperlink opens the row's
 * page (showDeclarePage), the "new" operation opens a new page of the list's "querytype".
 */
public abstract class AbstractDeclareReportMultiQueryListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.addCustomQFilter(new QFilter("templatetype", "in", this.getTemplateTypeList()));
    }

    /** "new" opens a new page, for the current org, of the param "querytype" (else the list's first type). */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if ("new".equals(e.getOperateKey())) {
            Object queryType = this.getView().getFormShowParameter().getCustomParam("querytype");
            Map<String, Object> params = new HashMap<>();
            params.put("orgid", String.valueOf(RequestContext.get().getOrgId()));
            this.showDeclarePage(queryType != null ? queryType.toString() : this.getTemplateTypeList().get(0), params, null, null);
        }
    }

    /** Opens the clicked row's declaration (or draft) in place of the host's default. */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        args.setCancel(true);
        Object pk = ((BillList) args.getHyperLinkClickEvent().getSource()).getCurrentSelectedRowInfo().getPrimaryKeyValue();
        DynamicObject data = BusinessDataServiceHelper.loadSingle(pk, MultiTableEnum.getMultiTableByModelNumber(this.getModelNumber()).getDeclareMainTable());
        Map<String, Object> params = new HashMap<>();
        params.put("entryid", data.getString("id"));
        params.put("billno", data.getString("billno"));
        params.put("orgid", data.getString("org.id"));
        params.put("orgname", data.getString("org.name"));
        params.put("skssqq", DateUtils.format(data.getDate("skssqq"), "yyyy-MM-dd"));
        params.put("skssqz", DateUtils.format(data.getDate("skssqz"), "yyyy-MM-dd"));
        this.showDeclarePage(data.getString("templatetype"), params, data.getString("declarestatus"), data);
    }

    /**
     * Opens the page of template type (a declaration or a draft type; blank: the row's own type)
     * after setExtendCustomParams added to the params.
     */
    protected void showDeclarePage(String type, Map<String, Object> customParams, String declareStatus, DynamicObject data) {
        String templateType = StringUtils.isBlank(type) && data != null ? data.getString("templatetype") : type;
        TemplateEnum declare = TemplateEnum.getEnumByDeclareType(templateType);
        TemplateEnum draft = TemplateEnum.getEnumByDraftType(templateType);
        if (declare == null && draft == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("找不到对应的申报模板。", "AbstractDeclareReportMultiQueryListPlugin_0", "taxc-bdtaxr"));
            return;
        }
        customParams.put("templatetype", templateType);
        if (declareStatus != null) {
            customParams.put("declarestatus", declareStatus);
        }
        this.setExtendCustomParams(customParams, data);
        PageShowCommon.showForm(ShowType.MainNewTabPage, declare != null ? declare.getDeclarePage() : draft.getDraftPage(), this.getView(), customParams, this);
    }

    /** Lets a list add to the params of the page it opens for a row (data: null for a new page). */
    protected void setExtendCustomParams(Map<String, Object> customParams, DynamicObject object) {
    }

    protected abstract String getModelNumber();

    /** The template types the list shows. */
    protected abstract List<String> getTemplateTypeList();
}
