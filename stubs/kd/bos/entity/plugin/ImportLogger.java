// Stand-in for the host platform (not the real one): the failures of an import, per import row.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImportLogger {
    private final Map<Integer, List<String>> logs = new TreeMap<>();

    public void log(Integer row, String message) {
        logs.computeIfAbsent(row, k -> new ArrayList<>()).add(message);
    }

    public Map<Integer, List<String>> getLogs() {
        return logs;
    }
}
