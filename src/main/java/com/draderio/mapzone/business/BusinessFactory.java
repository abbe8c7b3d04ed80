/*
 * Maps table names to registered business objects and hands out one shared fallback object for
 * tables that have none. Lookups by table or by row reduce to a lookup by table name.
 * refreshBusinessObjects asks each registered object to rebuild its fields, but the fallback
 * object is not included.
 */
package com.draderio.mapzone.business;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.HashMap;
import java.util.Map;

public class BusinessFactory {
    /**
     * 业务类别， key为数据库的表名
     */
    Map<String, BusinessObject> businessObjects = new HashMap<String, BusinessObject>();
    private CommonBusinessObject common = new CommonBusinessObject();

    /*
     * 注册业务
     */
    public boolean registBusinessObject(BusinessObject businessObject) {
        // A second object with the same name replaces the first, and the result is always true.
        businessObjects.put(businessObject.getName(), businessObject);
        return true;
    }

    public BusinessObject getBusinessObject(Table table) {
        return getBusinessObject(table.getTableName());
    }

    public BusinessObject getBusinessObject(DataRow dataRow) {
        return getBusinessObject(dataRow.getTableName());
    }

    /*
     * 获取业务，未注册的表使用通用业务对象
     */
    public BusinessObject getBusinessObject(String name) {
        BusinessObject businessObject = businessObjects.get(name);
        if (businessObject == null) {
            // The same fallback instance is retargeted on every miss, so a reference kept from an
            // earlier call now points at the latest table.
            businessObject = common;
            common.setTable(name);
        }
        return businessObject;
    }


    /**
     * 刷新业务对象的数据库表和字段
     */
    public void refreshBusinessObjects() {
        for (BusinessObject businessObject : businessObjects.values()) {
            businessObject.customStructFields();
        }
    }

    /**
     * 清空业务类型
     */
    public void clearBusinessObjects() {
        if (businessObjects != null) {
            businessObjects.clear();
        }
    }
}
