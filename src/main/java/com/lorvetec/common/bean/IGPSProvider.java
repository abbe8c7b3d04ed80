package com.lorvetec.common.bean;

import java.util.List;

/**
 * Binds GPS listeners to a table row and its fields. unRegisterGpsLister removes them again.
 */
public interface IGPSProvider {

    /**
     * 注册GPS监听
     *
     * @param tableName   表名
     * @param dataId      数据ID
     * @param gpsListener GPS监听
     * @param fieldIds    字段ID
     * @return true: 注册成功，false: 注册失败
     */
    boolean registerGpsLister(String tableName, String dataId, GPSListener gpsListener, List<String> fieldIds);

    /**
     * 注销监听
     *
     * @param gpsListener gps监听
     */
    void unRegisterGpsLister(GPSListener gpsListener);
}
