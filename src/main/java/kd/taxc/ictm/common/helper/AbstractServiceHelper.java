package kd.taxc.ictm.common.helper;

/**
 * 服务帮助类的基类
 */
public abstract class AbstractServiceHelper {
}
