package kd.taxc.ictm.common.enums.business.button;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.ictm.common.enums.ButtonEnum;

/**
 * 按钮点击处理
 */
public interface ButtonClickHandle {

    /**
     * 由选中的行号得出要处理的行维度
     */
    List<String> getRowDimensions(ButtonEnum buttonEnum, List<String> rowIndexes);

    /**
     * 校验按钮点击：null 表示通过；否则 key 为是否可继续执行，value 为提示信息
     */
    Map.Entry<Boolean, String> verifyButtonClick(ButtonEnum buttonEnum, List<String> handleDataRowDimensions, Map<String, String> dataMap);

    /**
     * 按钮点击后要修改的单元格及其新值
     */
    Map<String, String> buttonClickChangeData(DeclareRequestModel requestModel, ButtonEnum buttonEnum,
                                              List<String> handleDataRowDimensions, Map<String, String> dataMap);
}
