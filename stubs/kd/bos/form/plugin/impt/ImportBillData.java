// Stand-in for the host platform (not the real one): one imported row: its line in the file and its field values
// (base-data fields as ids or records).
package kd.bos.form.plugin.impt;

import java.util.Map;

public class ImportBillData {
    private final int startIndex;
    private final Map<String, Object> data;

    public ImportBillData(int startIndex, Map<String, Object> data) {
        this.startIndex = startIndex;
        this.data = data;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
