/*
 * Configures batch import of member entity settle data so that it can only update existing rows
 * matched by internal ID. The defaults preselect override mode, lock two radio controls and force
 * batch processing. getOverrideFieldsConfig narrows the key-field choices to the "id" item. save
 * rejects any run that would add new rows, or whose key fields lack "id", before handing the data
 * to the parent save.
 */
package kd.taxc.ictm.opplugin.settle;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;

/**
 * 成员实体导入插件
 */
public class MemberEntitySettleImportPlugin extends BatchImportPlugin {

    private static final ArrayList<String> FIELDS = Lists.newArrayList("id");

    @Override
    public String getDefaultImportType() {
        return "override";
    }

    @Override
    public List<String> getDefaultLockUIs() {
        return Arrays.asList("radiofield","radiofield2");
    }

    @Override
    protected boolean isForceBatch() {
        return true;
    }

    @Override
    public List<ComboItem> getOverrideFieldsConfig(){
        List<ComboItem> comboItems = super.getOverrideFieldsConfig();
        // Keeps only the parent's combo items whose value equals an entry of FIELDS, ignoring
        // case, in FIELDS order; if the parent offers no such item, the list comes back empty.
        return FIELDS.stream().map(m -> comboItems.stream()
                .filter(comboItem -> m.equalsIgnoreCase(comboItem.getValue())).findFirst().orElse(null)).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    protected ApiResult save(List<ImportBillData> datas, ImportLogger importlogs) {
        Map<String,Object> option = this.ctx.getOption();
        if("new".equals(option.get("importtype").toString())){
            return mockResult(ResManager.loadKDString("无法通过导入新增数据","MemberEntitySettleImportPlugin_1","taxc-ictm"));
        }
        String keyFields = option.get("KeyFields").toString();
        // The test is a substring search on the option's text form, so it passes whenever "id"
        // appears anywhere in the key-field setting.
        boolean selectFields = keyFields.contains("id");
        if(!selectFields){
            return mockResult(ResManager.loadKDString("“更新已有数据”、“更新已有数据并添加新数据”时，“数据替换规则”的唯一值下拉选项中“内码”为必选项。","MemberEntitySettleImportPlugin_0","taxc-ictm"));
        }
        return super.save(datas, importlogs);
    }

    /**
     * Builds a failed ApiResult that carries the message; it is returned instead of calling
     * super.save, so this path writes no rows.
     */
    private ApiResult mockResult(String resultData){
        ApiResult result = new ApiResult();
        result.setMessage(resultData);
        result.setSuccess(false);
        return result;
    }

}
