/*
 * Creates a data provider for a ConnectionBean according to its provider format, delegating to
 * DataProviderPool so SQLite connections reuse the cached provider per connection id.
 */
package com.draderio.mapzone.data.provider;

import android.content.Context;

import com.draderio.mapzone.data.core.DataTypes;

/**
 * 工程化处理，将类对象实例交给工程化处理，
 */
public class ObjectFactory implements DataTypes {
    /**
     * 依照数据库类型获取 DataProvider
     *
     * @param context aContext
     * @param bean {@link ConnectionBean}
     * @return {@link IDataProvider}
     */
    public static IDataProvider createDataProviderClass(Context context, ConnectionBean bean) {
        IDataProvider provider = null;
        // Only SQLite is handled; any other format yields null.
        switch (bean.providerFormat) {
            case SQLite:
                provider = DataProviderPool.createSQLiteDataProvider(context, bean);
                break;
        }
        return provider;
    }

    /**
     * 清空数据库连接集合
     */
    public static void clearProvidersPool() {
        DataProviderPool.clear();
    }
}
