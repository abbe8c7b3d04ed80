/*
 * Extends DBRow with a numeric handle for the row's binary shape. All three constructors pass
 * their arguments to DBRow and start the handle at 0, and setShapeBinary calls
 * releaseShapeBinaryPtr before storing the new handle.
 */
package com.draderio.mapzone.data.core;

import java.util.Map;

import org.json.JSONObject;

/*
 * 带图形的数据行
 * */
public class GISDataRow extends DBRow {
    /**
     * 0 means no shape has been set.
     */
    private long shapeBinaryPtr;

    public GISDataRow(String tableName) {
        super(tableName);
        this.shapeBinaryPtr = 0;
    }

    public GISDataRow(String tableName, Map<Integer, String> fieldsIndexs) {
        super(tableName, fieldsIndexs);
        this.shapeBinaryPtr = 0;
    }

    /** 不建议直接使用，用于数据层接口内赋值 **/
    public GISDataRow(String tableName, Map<Integer, String> fieldsIndexs, JSONObject rowData) {
        super(tableName, fieldsIndexs, rowData);
        this.shapeBinaryPtr = 0;
    }

    /**
     * Replaces the stored handle; the value is kept exactly as the caller passed it.
     */
    public void setShapeBinary(long binaryPtr) {
        this.releaseShapeBinaryPtr();
        this.shapeBinaryPtr = binaryPtr;
    }

    public long getShapeBinary() {
        return this.shapeBinaryPtr;
    }

    private void releaseShapeBinaryPtr() {
    }
}
