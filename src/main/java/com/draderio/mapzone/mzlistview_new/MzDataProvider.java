/*
 * Reads and writes the string values of EditCells through the DataRow each cell maps to, and
 * leaves row lookup, row creation and list loading to subclasses. setData finds or creates the
 * row, stores and saves the one field, then runs the afterSetData hook. loadData queries a table
 * by name with a filter and hands the resulting rows to the abstract loadData.
 */
package com.draderio.mapzone.mzlistview_new;

import android.content.Context;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzlistview.CreateHelper;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;

import java.util.ArrayList;

public abstract class MzDataProvider implements IDataProvider<String> {
    protected Context context;

    public MzDataProvider(Context context) {
        this.context = context;
    }

    public interface IRefreshListen {
        void onRefreshSucceed();

        void onRefreshFailure();
    }

    /**
     * 获取Cell的数据
     */
    @Override
    public String getData(Cell cell) {
        DataRow dr = getDataRow(cell);
        if (dr == null)
            return "";
        // Any cell passed here must be an EditCell, because the field name comes from the cast. A
        // missing row reads as an empty string.
        String fieldName = ((EditCell) cell).getFieldName();
        return dr.getValue(fieldName);
    }

    /**
     * 获取显示的文字
     */
    public String getValueName(Cell cell) {
        DataRow dr = getDataRow(cell);
        StructField field = ((EditCell) cell).getStructField();
        if (dr == null)
            return "";
        // Unlike getData, this returns the display text that CreateHelper builds from the row and
        // the field's structure.
        return CreateHelper.getTextValue(dr, field);
    }

    @Override
    public boolean setData(Cell cell, String data) {
        String fieldName = ((EditCell) cell).getFieldName();
        // The row is created on demand, and the field is saved even when setValue reports false;
        // the caller gets back the setValue result.
        DataRow dr = getOrCreateDataRow(cell);
        boolean bl = dr.setValue(fieldName, data);
        dr.save(fieldName);
        afterSetData(fieldName, data, dr, cell);
        return bl;
    }

    protected void afterSetData(String fieldName, String data, DataRow dr, Cell cell) {

    }

    /**
     * 获取DataRow，如果没有返回null
     */
    public abstract DataRow getDataRow(Cell cell);

    public abstract void refresh(IRefreshListen refreshListen);

    public abstract void loadData(ArrayList<DataRow> datas);

    /**
     * 根据过滤条件加载表内的数据
     */
    public void loadData(final String tableName, final String filter, final String fields, final IRefreshListen refreshListen) {
        // The task shows a loading message. doingOperate returns the query's RecordSet, or null
        // when no table has that name.
        new MzCommonTask(context, "加载数据中……", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                Table table = DataManager.getInstance().getTableByName(tableName);
                if (table == null) {
                    return null;
                }
                RecordSet rs = table.Query(fields, filter);
                return rs;
            }

            @Override
            public boolean resultOperate(Context context, Object o) {
                // With a null result nothing is loaded and the listener is not notified.
                if (o != null) {
                    RecordSet rs = (RecordSet) o;
                    ArrayList<DataRow> datas = rs.getDataRows();
                    MzDataProvider.this.loadData(datas);
                    if (refreshListen != null) {
                        refreshListen.onRefreshSucceed();
                    }
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        }).execute();

    }

    /**
     * 创建DataRow
     */
    public abstract DataRow createDataRow(Cell cell);

    protected DataRow getOrCreateDataRow(Cell cell) {
        DataRow dr = getDataRow(cell);
        if (dr == null) {
            dr = createDataRow(cell);
        }
        return dr;
    }

    public abstract EditCell getNextEditableCell(EditCell current);
}
