/*
 * Process-wide registry of connection pools keyed by connection id: callers add a pool for a
 * ConnectionBean, then fetch its read-only or writable provider by that id.
 */
package com.draderio.mapzone.data.provider;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 数据库连接池集合
 */
public class DBConnectionPools {
    private static Map<String, DBConnectionPool> connectionPoolMap = new HashMap<>();

    public static void addDBConnection(Context context, ConnectionBean bean, boolean isGIS) {
        // One writable and four read-only providers by default.
        addDBConnection(context, bean, isGIS, 1, 4);
    }

    public static void addDBConnection(Context context, ConnectionBean bean, boolean isGIS, int writeDB, int readDB) {
        DBConnectionPool pool = new DBConnectionPool(context, bean, isGIS, writeDB, readDB);
        // A pool whose id is already present replaces the old one, whose providers are then
        // closed.
        DBConnectionPool old = connectionPoolMap.put(pool.getKey(), pool);
        if (old != null) {
            old.close();
        }
    }

    public static void deleteDBConnection(DBConnectionPool pool) {
        pool.close();
        connectionPoolMap.remove(pool.getKey());
    }

    public static IDataProvider getReadOnlyDataProvider(String key) {
        // An unknown key gives null rather than an exception.
        if (connectionPoolMap.containsKey(key)) {
            return connectionPoolMap.get(key).getReadOnlyConnection();
        }
        return null;
    }

    public static IDataProvider getWritableDataProvider(String key) {
        if (connectionPoolMap.containsKey(key)) {
            return connectionPoolMap.get(key).getWritableConnection();
        }
        return null;
    }
}
