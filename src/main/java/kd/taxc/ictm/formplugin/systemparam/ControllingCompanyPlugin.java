/*
 * Backs a dialog for editing controlling-company rows, each a company org plus a start date, held
 * in the entry "entryentity". When the form is created, it reads a JSON list from the parent's
 * custom parameter and rebuilds the entry, loading each org by its id. When OK is clicked, getMaps
 * checks every row and returns null if a required field is missing or two rows share a start date.
 * Otherwise the rows go back to the parent as maps holding the org id, org name and start date,
 * and the dialog closes.
 */
package kd.taxc.ictm.formplugin.systemparam;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;

public class ControllingCompanyPlugin extends AbstractFormPlugin {

    /**
     * Key of the OK button: registerListener subscribes to its clicks, and click compares the
     * clicked control's key against it.
     */
    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 接收父界面传入的控制公司明细
        String controllingcompanyDetailStr = (String) getView().getFormShowParameter().getCustomParam("controllingcompanydetail");
        // A blank or missing parameter leaves the entry exactly as the form created it.
        if (!StringUtils.isBlank(controllingcompanyDetailStr)) {
            List<Map<String, Object>> list = SerializationUtils.fromJsonStringToList(controllingcompanyDetailStr, Map.class);
            // An empty JSON array also leaves the entry untouched, instead of clearing it.
            if (!list.isEmpty()) {
                updateEntryData("entryentity", list);
            }
        }
    }

    /**
     * Replaces the entry with one row per map, in list order. Each map must hold companyorg as a
     * numeric string, which Long.parseLong turns into an id (for example "1001" becomes 1001L;
     * anything non-numeric throws NumberFormatException). It must also hold startdate as a string,
     * which DateUtils.stringToDate parses.
     */
    private void updateEntryData(String entryName, List<Map<String, Object>> dataList) {
        if (!dataList.isEmpty()) {
            // Deleting first makes the entry mirror the passed list rather than being appended to.
            this.getModel().deleteEntryData(entryName);
            for (int i = 0; i < dataList.size(); i++) {
                int row = this.getModel().createNewEntryRow(entryName);
                Map<String, Object> item = dataList.get(i);
                // getMaps sends companyorg back as a string via getString("companyorg.id"), so the
                // round trip parses it to a long here before the lookup.
                TaxResult<DynamicObject> orgDynamicObject = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgId(Long.parseLong((String) item.get("companyorg")));
                DynamicObject orgDy = orgDynamicObject.getData();
                this.getModel().setValue("companyorg", orgDy, row);
                this.getModel().setValue("startdate", DateUtils.stringToDate((String) item.get("startdate")), row);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (BTN_OK.equals(key)) {
            List<Map<String, Object>> paraList = getMaps("entryentity");
            // A null result means a notification has already been shown; returning keeps the
            // dialog open for correction.
            if (paraList == null) {
                return;
            }
            // Data is handed to the parent before close, so the parent receives it on the close
            // callback.
            this.getView().returnDataToParent(paraList);
            this.getView().close();
        }
    }

    /**
     * Stops at the first row that fails checkValid. Only after every row passes does it compare
     * the number of rows with the number of distinct start dates.
     */
    private List<Map<String, Object>> getMaps(String entityName) {
        // 将分录数据转换为返回给父界面的参数集合
        DynamicObjectCollection entryEntityData = this.getModel().getEntryEntity(entityName);
        List<Map<String, Object>> paraList = new ArrayList<>(entryEntityData.size());
        List<String> eventKeys = new ArrayList<>();
        String eventKeysCache =  this.getPageCache().get("eventKeys_old");
        List<String> eventKeysOld = new ArrayList<>();
        if (StringUtils.isNotEmpty(eventKeysCache)) {
            eventKeysOld = (List<String>) SerializationUtils.fromJsonString(eventKeysCache, ArrayList.class);
        }
        // Duplicate start dates are found by set size: rows dated A, A and B give count 3 but only
        // 2 distinct dates, so the whole list is rejected.
        Set<Date> dateSet = new HashSet<>(16);
        int count = entryEntityData.size();
        for (int i = 0; i < entryEntityData.size(); i++) {
            DynamicObject dynamicObject = entryEntityData.get(i);
            // 有效性校验
            if (!checkValid(dynamicObject)) {
                return null;
            }
            dateSet.add(dynamicObject.getDate("startdate"));
            Map<String, Object> para = new HashMap<>(20);
            para.put("companyorg", dynamicObject.getString("companyorg.id"));
            para.put("companyorgname", dynamicObject.getString("companyorg.name"));
            para.put("startdate", dynamicObject.get("startdate"));
            paraList.add(para);
        }
        // 校验有效起期
        int dateSetCount = dateSet.size();
        if(count != dateSetCount) {
            this.getView().showErrorNotification(ResManager.loadKDString("存在相同的有效期起，请修改", "ControllingCompanyPlugin_0", "taxc-ictm"));
            return null;
        }

        eventKeysOld.addAll(eventKeys);
        this.getPageCache().put("eventKeys_old",SerializationUtils.toJsonString(eventKeysOld));
        return paraList;
    }

    /**
     * Returns true only when both companyorg and startdate are non-blank. Otherwise it shows the
     * required-field notification and returns false, which makes getMaps return null.
     */
    private boolean checkValid(DynamicObject dynamicObject) {
        if (StringUtils.isBlank(dynamicObject.get("companyorg")) || StringUtils.isBlank(dynamicObject.get("startdate"))) {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写必录项", "ControllingCompanyPlugin_1", "taxc-ictm"));
            return false;
        }
        return true;
    }
}
