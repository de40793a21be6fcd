// Stand-in for the host platform (not the real one): the option variables an operation runs with.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables;

    public OperateOption(Map<String, String> variables) {
        this.variables = new HashMap<>(variables);
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
