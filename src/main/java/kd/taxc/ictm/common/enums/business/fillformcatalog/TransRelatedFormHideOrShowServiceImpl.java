package kd.taxc.ictm.common.enums.business.fillformcatalog;

/**
 * 填报表单的隐藏或显示处理 --关联交易表
 */
public class TransRelatedFormHideOrShowServiceImpl implements FillFormHideOrShowService {
}
