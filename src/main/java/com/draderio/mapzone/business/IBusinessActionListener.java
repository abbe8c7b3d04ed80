/*
 * Receives the BusinessAction that was applied and the DataRow it was applied to.
 */
package com.draderio.mapzone.business;

import com.draderio.mapzone.data.core.DataRow;

/**
 * 列表中数据行执行业务操作后的回调
 */
public interface IBusinessActionListener {
    void onActionDo(BusinessAction action, DataRow dataRow);
}
