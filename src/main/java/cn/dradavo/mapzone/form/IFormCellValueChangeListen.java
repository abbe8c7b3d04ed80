package cn.dradavo.mapzone.form;

import android.content.Context;

import com.draderio.mapzone.data.core.DataRow;

/**
 * Registered by a program for a group of tables (MapzoneApplication.registerFormCellValueChangeListen)
 * to take part when a form's cell value changes.
 */
public interface IFormCellValueChangeListen {
    /** Before the value is taken: true stops the change. */
    boolean beforeCellChanged(Context context, String fieldName, String value, DataRow dataRow, IFormViewRefresh refresh);

    /** After the value was taken: true has the form's cells shown again. */
    boolean afterCellChanged(Context context, String fieldName, String value, DataRow dataRow, IFormViewRefresh refresh);
}
