package com.draderio.mapzone.uniform.core;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;

/**
 * 为表单缓存的第 index 行在记录集中找到对应的数据行
 */
public interface IDataRowMatcher {
    /**
     * @return 对应的数据行，没有时为 null
     */
    DataRow match(int index, RecordSet recordSet);
}
