// Stand-in for the host platform (not the real one): what an operation did: errors per row (by row index), and the
// ids and bill numbers of the rows it carried out.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OperationResult {
    private final Map<Integer, List<String>> errors = new LinkedHashMap<>();
    private final Map<Object, String> billNos = new LinkedHashMap<>();
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public Map<Integer, List<String>> getErrors() {
        return errors;
    }

    public void addError(int rowIndex, String message) {
        errors.computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(message);
    }

    /** Id -> bill number of the rows carried out. */
    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void addSuccess(Object pk, String billNo) {
        successPkIds.add(pk);
        billNos.put(pk, billNo);
    }
}
