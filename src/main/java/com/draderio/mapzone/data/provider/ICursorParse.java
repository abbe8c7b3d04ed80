package com.draderio.mapzone.data.provider;

import android.database.Cursor;

/**
 * 定制查询结果的处理：SQLite 的 Cursor 或原生库的 UniNativeDBCursor
 */
public interface ICursorParse {
    void parseCursor(Cursor cursor);

    void parseNativeCursor(UniNativeDBCursor cursor);
}
