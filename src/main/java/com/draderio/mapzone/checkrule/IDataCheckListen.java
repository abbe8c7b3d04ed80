package com.draderio.mapzone.checkrule;

import com.draderio.mapzone.data.core.DataRow;

import java.util.List;

/**
 * 检查一张表前后的监听
 */
public interface IDataCheckListen {
    /**
     * 执行规则前调用，可调整规则列表
     */
    void beforeCheckData(String tableName, List<UniCheckRule> checkRules);

    /**
     * 执行规则后调用，传入未通过的规则及其错误数据
     */
    void afterCheckData(String tableName, String pkName, List<UniCheckRule> unpassCheckRules, List<DataRow> errorDatas);
}
