/*
 * Opens a fixed number of writable and read-only providers for one connection string, GIS-enabled
 * or plain, keyed by the bean's connection id, and closes them all together.
 */
package com.draderio.mapzone.data.provider;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 数据库连接池
 */
public class DBConnectionPool {

    private final Context context;
    private String connectionKey;
    private List<IDataProvider> writableConnectionList = new ArrayList<>();
    private List<IDataProvider> readOnlyConnectionList = new ArrayList<>();

    /**
     * 构造实例,并创建数据库连接
     *
     * @param context 上下文
     * @param bean    连接字符串元数据信息
     * @param isGIS   是否创建GIS数据库连接
     * @param writeDB 可写连接数
     * @param readDB  只读连接数
     */
    DBConnectionPool(Context context, ConnectionBean bean, boolean isGIS, int writeDB, int readDB) {
        this.context = context;
        this.connectionKey = bean.connectionId;
        // Each slot gets its own provider built from the same connection string; a count of zero
        // or less leaves that list empty.
        for (int i = 0; i < writeDB; i++) {
            writableConnectionList.add(isGIS ? new SQLiteGISProvider(this.context, bean.connectionStr) : new SQLiteDataProvider(this.context, bean.connectionStr));
        }
        for (int i = 0; i < readDB; i++) {
            readOnlyConnectionList.add(isGIS ? new SQLiteGISProvider(this.context, bean.connectionStr) : new SQLiteDataProvider(this.context, bean.connectionStr));
        }
    }

    void close() {
        for (int i = 0; i < writableConnectionList.size(); i++) {
            writableConnectionList.get(i).close();
        }
        for (int i = 0; i < readOnlyConnectionList.size(); i++) {
            readOnlyConnectionList.get(i).close();
        }
        // Clearing after closing makes a second close() do nothing, but any later get call throws
        // IndexOutOfBoundsException.
        writableConnectionList.clear();
        readOnlyConnectionList.clear();
    }

    String getKey() {
        return this.connectionKey;
    }

    IDataProvider getReadOnlyConnection() {
        // Always returns the first entry, so every caller shares one read-only provider even when
        // readDB is greater than 1.
        return readOnlyConnectionList.get(0);
    }

    IDataProvider getWritableConnection() {
        return writableConnectionList.get(0);
    }

}
