/*
 * Builds a single equality QFilter on one field, with no other condition.
 */
package kd.taxc.ictm.common.util;

import kd.bos.orm.query.QFilter;

/**
 * 组织树查询条件工具
 */
public class TreeUtils {

    /**
     * 字段等于值的查询条件
     */
    public static QFilter convertParam(String field, String value) {
        return new QFilter(field, "=", value);
    }
}
