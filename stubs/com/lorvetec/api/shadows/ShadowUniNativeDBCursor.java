// Stand-in for the native GIS engine (its libraries cannot be had): the cursor natives of
// UniNativeDBCursor, on a cursor of Android's SQLite.
package com.lorvetec.api.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.draderio.mapzone.data.provider.UniNativeDBCursor", isInAndroidSdk = false)
public class ShadowUniNativeDBCursor {

    static Zdb.RowCursor c(long h) {
        return Handles.get(h, Zdb.RowCursor.class);
    }

    @Implementation
    protected void native_cursor_close(long h) {
        Zdb.RowCursor c = c(h);
        if (c != null) c.c.close();
        Handles.remove(h);
    }

    @Implementation
    protected int native_cursor_getColumnCount(long h) {
        Zdb.RowCursor c = c(h);
        return c == null ? 0 : c.c.getColumnCount();
    }

    @Implementation
    protected String native_cursor_getColumnName(long h, int col) {
        Zdb.RowCursor c = c(h);
        return c == null || col < 0 || col >= c.c.getColumnCount() ? null : c.c.getColumnName(col);
    }

    @Implementation
    protected String native_cursor_getValue(long h, int col) {
        Zdb.RowCursor c = c(h);
        if (c == null || col < 0 || col >= c.c.getColumnCount() || c.c.isBeforeFirst() || c.c.isAfterLast()) return null;
        return Zdb.text(c.c, col);
    }

    /** SQLITE_ROW (100) while there is a row, else SQLITE_DONE (101). */
    @Implementation
    protected int native_cursor_moveToNext(long h) {
        Zdb.RowCursor c = c(h);
        return c != null && c.c.moveToNext() ? Zdb.SQLITE_ROW : Zdb.SQLITE_DONE;
    }
}
