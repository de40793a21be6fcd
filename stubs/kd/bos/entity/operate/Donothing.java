// Stand-in for the host platform (not the real one): an operation the host itself does nothing for (custom keys).
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {
    public Donothing(String operateKey) {
        super(operateKey);
    }
}
