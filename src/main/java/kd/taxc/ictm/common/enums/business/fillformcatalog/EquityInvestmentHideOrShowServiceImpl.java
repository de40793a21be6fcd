package kd.taxc.ictm.common.enums.business.fillformcatalog;

/**
 * 填报表单的隐藏或显示处理 --权益性投资表
 */
public class EquityInvestmentHideOrShowServiceImpl implements FillFormHideOrShowService {
}
