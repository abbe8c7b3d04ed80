/*
 * Read access to one row's values by key, with its table id.
 */
package com.calvira.dradavo.base.data;

/**
 * 一条数据（表中一行）的取值
 */
public interface IDataBean {

    String getTableId();

    String getValue(String key);

    /**
     * 字段值对应的显示名（如字典值的名称）
     */
    String getValueName(String key);
}
