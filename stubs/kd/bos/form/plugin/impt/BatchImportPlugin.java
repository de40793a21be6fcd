// Stand-in for the host platform (not the real one): base of an import plug-in. save stores the rows through the
// entity's save operation (its operation plug-ins see the variable "importtype"): "new" adds every
// row, "override" updates the record matching a row's KeyFields (a row matching none fails), and
// "overridenew" updates or adds. Failures go to the import logger by line.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

public class BatchImportPlugin {
    protected ImportContext ctx;

    public void setContext(ImportContext ctx) {
        this.ctx = ctx;
    }

    public String getDefaultImportType() {
        return "new";
    }

    /** The import options the user may not change. */
    public List<String> getDefaultLockUIs() {
        return new ArrayList<>();
    }

    protected boolean isForceBatch() {
        return false;
    }

    /** The fields rows may match by: the id, then every header field of the entity. */
    public List<ComboItem> getOverrideFieldsConfig() {
        List<ComboItem> items = new ArrayList<>();
        items.add(new ComboItem(new LocaleString("内码"), "id"));
        for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(ctx.getBillFormId()).getProperties()) {
            if (!"entry".equals(p.getKind()) && !"id".equals(p.getName())) {
                items.add(new ComboItem(p.getDisplayName() != null ? p.getDisplayName() : new LocaleString(p.getName()), p.getName()));
            }
        }
        return items;
    }

    /** Stand-in: the host hands over the rows read from the file. */
    public ApiResult importData(List<ImportBillData> datas, ImportLogger logger) {
        return save(datas, logger);
    }

    protected ApiResult save(List<ImportBillData> datas, ImportLogger logger) {
        String entity = ctx.getBillFormId();
        String type = String.valueOf(ctx.getOption().get("importtype"));
        Object keyFields = ctx.getOption().get("KeyFields");
        List<String> keys = keyFields == null ? List.of() : Arrays.stream(keyFields.toString().split(","))
                .map(String::trim).filter(k -> !k.isEmpty()).toList();
        List<DynamicObject> rows = new ArrayList<>();
        List<Integer> lines = new ArrayList<>();
        for (ImportBillData d : datas) {
            DynamicObject o = "new".equals(type) ? null : match(entity, keys, d.getData());
            if (o == null && "override".equals(type)) {
                logger.log(d.getStartIndex(), "No record matches the key fields " + keys);
                continue;
            }
            boolean isNew = o == null;
            o = isNew ? BusinessDataServiceHelper.newDynamicObject(entity) : o;
            for (Map.Entry<String, Object> v : d.getData().entrySet()) {
                if (!(isNew && "id".equals(v.getKey()))) o.set(v.getKey(), v.getValue());
            }
            rows.add(o);
            lines.add(d.getStartIndex());
        }
        Map<String, String> variables = new HashMap<>();
        variables.put("importtype", type);
        OperationResult r = Host.runOperation(entity, "save", variables, rows);
        r.getErrors().forEach((i, messages) -> messages.forEach(m -> logger.log(lines.get(i), m)));
        ApiResult result = new ApiResult();
        result.setSuccess(logger.getLogs().isEmpty());
        result.setMessage(r.getSuccessPkIds().size() + " of " + datas.size() + " rows saved");
        return result;
    }

    private static DynamicObject match(String entity, List<String> keys, Map<String, Object> data) {
        return keys.isEmpty() ? null : Store.rows(entity).stream()
                .filter(r -> keys.stream().allMatch(k -> data.get(k) != null && Values.compare(r.get(k), data.get(k)) == 0))
                .findFirst().orElse(null);
    }
}
