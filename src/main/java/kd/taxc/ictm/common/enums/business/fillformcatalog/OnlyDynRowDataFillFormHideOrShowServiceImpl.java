package kd.taxc.ictm.common.enums.business.fillformcatalog;

/**
 * 填报表单的隐藏或显示处理 --只有动态行数据的表单
 */
public class OnlyDynRowDataFillFormHideOrShowServiceImpl implements FillFormHideOrShowService {
}
