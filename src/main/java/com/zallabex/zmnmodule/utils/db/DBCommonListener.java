/*
 * Default helpers that read one column of the cursor's current row by name. A column the cursor
 * lacks gives 0, 0.0 or an empty string instead of an error. Implementers also supply createTable,
 * which reports success as a boolean.
 */
package com.zallabex.zmnmodule.utils.db;

import android.database.Cursor;

public interface DBCommonListener {

    boolean createTable();

    default int getDBInt(Cursor cursor, String columnName) {
        int idIndex = cursor.getColumnIndex(columnName);
        if (idIndex == -1) {
            return 0;
        }
        return cursor.getInt(idIndex);
    }

    default double getDBDouble(Cursor cursor, String columnName) {
        int idIndex = cursor.getColumnIndex(columnName);
        if (idIndex == -1) {
            return 0;
        }
        return cursor.getDouble(idIndex);
    }

    default String getDBString(Cursor cursor, String columnName) {
        int idIndex = cursor.getColumnIndex(columnName);
        if (idIndex == -1) {
            return "";
        }
        return cursor.getString(idIndex);
    }
}
