// Stand-in for the host platform (not the real one): base of an operation plug-in: its option and its validators.
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;

public class AbstractOperationServicePlugIn {
    private OperateOption option = new OperateOption(Map.of());

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }
}
