/*
 * Caches one SQLite provider per connection id, so repeated creation requests for the same id
 * return the first provider made.
 */
package com.draderio.mapzone.data.provider;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库连接集合
 */
public class DataProviderPool {
    private static Map<String, IDataProvider> providerMap = new HashMap<>();

    public static IDataProvider getDataProvider(String key) {
        return providerMap.get(key);
    }

    public static IDataProvider createSQLiteDataProvider(Context context, ConnectionBean bean) {
        // Matching is by id alone, so a later bean with the same id but another connection string
        // still gets the cached provider.
        if (providerMap.containsKey(bean.connectionId)) {
            return providerMap.get(bean.connectionId);
        }
        IDataProvider provider = new SQLiteDataProvider(context, bean.connectionStr);
        providerMap.put(bean.connectionId, provider);
        return provider;
    }

    public static void clear() {
        providerMap = new HashMap<>();
    }
}
