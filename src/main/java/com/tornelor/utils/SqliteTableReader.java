/*
 * Pages through the rows of one SQLite table, optionally filtered by a where clause, and returns
 * them as JSON arrays of strings. StartReader must be called first: it counts the matching rows,
 * then keeps an open cursor over them in a field. Each Read call takes up to nMaxRows rows from
 * that cursor, so repeated calls return consecutive pages, and the cursor is closed once it runs
 * out.
 */
package com.tornelor.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.tornelor.ExField;

import java.util.List;

import org.json.JSONArray;

public class SqliteTableReader {
	private boolean m_bStartRead = false;
    Cursor cursor;
    /**
     * Holds the row count from the count query; m_nCurIndex counts the rows added to results
     * across all Read calls.
     */
    long m_nTotalCount = 0;
    long m_nCurIndex = 0;

    /**
     * 启动Reader
     * 必须在其它行为之前被调用
     * @return true为成功，否则 false
     */
    public boolean StartReader(ExSqliteDatabaseHelper db,String strTableName,String strWhere)
    {
        m_bStartRead = false;
        m_nTotalCount = 0;
        m_nCurIndex = 0;
        // Restarting closes any cursor left from a previous run before the count query runs.
        if(cursor != null)
            cursor.close();
        cursor = null;
        if(db == null)
            return m_bStartRead;
        String strSql;
        // strWhere must not be null. An empty string selects all rows; otherwise the text is
        // appended after Where exactly as given.
        if(strWhere.length() > 0)
            strSql = "select count(*) from "+strTableName+" Where "+strWhere;
        else
            strSql = "select count(*) from "+strTableName;
        cursor = db.rawQuery(strSql);
        if(cursor.moveToNext())
        {
            m_nTotalCount = cursor.getInt(0);
        }
        cursor.close();
        cursor = null;
        if(m_nTotalCount < 0)
            return m_bStartRead;
        if(strWhere.length() > 0)
            strSql = "select * from "+strTableName+" Where "+strWhere;
        else
            strSql = "select * from "+strTableName;
        cursor = db.rawQuery(strSql);
        // True means the select cursor is open, and the next Read starts from its first row.
        return cursor != null;
    }

    /**
     * 读取行
     * @param lstFields 字段列表
     * @param nPKColumnIndex 主键字段索引
     * @param nMaxRows 最大读取行数
     * @return JSONArray的JSONArray
     */
    public JSONArray Read(List<ExField> lstFields, int nPKColumnIndex, int nMaxRows)
    {
        // A negative nMaxRows never equals the read count, so the loop runs until the cursor ends;
        // 0 returns null at once.
        if(lstFields == null || nMaxRows == 0)
            return null;
        if(nPKColumnIndex < 0)
            return null;
        JSONArray arrRows = null;
        int nReadCount = 0;
        if(lstFields.size() == 0)
            return arrRows;

        arrRows = new JSONArray();
        while(nReadCount != nMaxRows)
        {
            // Once the cursor runs out it is closed and set to null, so later calls return null
            // until StartReader runs again.
            if(cursor == null || !cursor.moveToNext())
            {
                if(cursor != null) { cursor.close(); cursor = null; }
                break;
            }
            nReadCount++;
            // 读取一行
            JSONArray arrRow = new JSONArray();
            String str;

            // Only the column at nPKColumnIndex is read, so each row array holds a single element.
            str = cursor.getString(nPKColumnIndex);
            if(TextUtils.isEmpty(str))
            {
                arrRow.put("");
            }
            else
            {
                arrRow.put(str);
                arrRows.put(arrRow);
                m_nCurIndex++;
            }

        }
        // Reading no rows means the end of the data, which is signalled by null rather than an
        // empty array.
        if(nReadCount <= 0)
            arrRows = null;
        return arrRows;

    }
    /**
     * 读取行
     * @param lstFields 字段列表
     * @param nMaxRows 最大读取行数
     * @param bFullTableRead 为true时跳过主键UID字段
     * @return JSONArray的JSONArray
     */
    public JSONArray Read(List<ExField> lstFields, int nMaxRows, boolean bFullTableRead)
    {
        if(lstFields == null || nMaxRows == 0)
            return null;
        JSONArray arrRows = null;
        int nReadCount = 0;
        if(lstFields.size() == 0)
            return arrRows;
        int nFieldCount = lstFields.size();
        arrRows = new JSONArray();
        while(nReadCount != nMaxRows)
        {
            if(cursor == null || !cursor.moveToNext())
            {
                if(cursor != null) { cursor.close(); cursor = null; }
                break;
            }
            nReadCount++;
            // 读取一行
            JSONArray arrRow = new JSONArray();
            String str;
            // Cursor column i is taken to match entry i of lstFields, so the field list must
            // follow the column order of select *.
            for(int i = 0; i < nFieldCount; i++)
            {
                if(lstFields.get(i).fieldType.equals(ExDataServiceDataType.BYTEARRAY))
                {
                    // Blob columns are converted to hex text so they fit in the string-only row.
                    byte[] bytes=cursor.getBlob(i);
                    str=DataServiceUtils.BytesToHexString(bytes);
                }
                else {
                    str = cursor.getString(i);
                }
                // 整表读取时跳过主键UID字段
                if (bFullTableRead && lstFields.get(i).fieldName.equals(ExDataServiceDefine.StrPK_UID)) {
                    continue;
                }
                // Null and empty values both become empty strings.
                if(TextUtils.isEmpty(str))
                    arrRow.put("");
                else
                {
                    arrRow.put(str);
                }
            }
            arrRows.put(arrRow);
            m_nCurIndex++;
        }
        if(nReadCount <= 0)
            arrRows = null;
        return arrRows;

    }
}
