/*
 * Restores a SQLite workspace database from a table-by-table description, all through the one
 * helper held in m_dbHelper. Open builds that helper for the given path and asks it to create the
 * system geometry table. CreateTable then creates each data table and, except for three system
 * tables, registers it in that geometry table. ImportData applies insert, update and delete rows
 * carried as JSON arrays. Afterwards, CreateSpatialIndex adds a PK_UID metadata entry where one is
 * missing and initialises every vector dataset, and CreateIncrecementMechanism converts the file
 * through a replica connection inside a transaction. Every method that touches m_dbHelper needs
 * Open to have succeeded first, and close releases the helper.
 */
package com.tornelor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lorvetec.api.foundation.mzRunLog;
import com.lorvetec.api.replica.mzMCDBDataManager;
import com.lorvetec.api.replica.mzReplicaConnection;
import com.lorvetec.api.replica.mzReplicaFactory;
import com.lorvetec.api.spatialdatabase.mzDataSource;
import com.lorvetec.api.spatialdatabase.mzDatasetVector;
import com.lorvetec.api.spatialdatabase.mzProviderManager;
import com.draderio.mapzone.data.bean.DBConstant;
import com.tornelor.utils.DataServiceUtils;
import com.tornelor.utils.ExDataServiceDataType;
import com.tornelor.utils.ExDataServiceDefine;
import com.tornelor.utils.ExSqliteDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExWorkspaceRestore {

    /***
     * 数据库文件路径
     */
    private String m_dbPath = "";

    /**
     * 数据库帮助类
     */
    private ExSqliteDatabaseHelper m_dbHelper = null;

    /**
     * Only stores the path; no database is touched until Open is called.
     */
    public ExWorkspaceRestore(String dbPath) {
        this.m_dbPath = dbPath;
    }

    /**
     * 打开数据库
     *
     * @return true 成功
     */
    public boolean Open() {
        // An empty or null path fails here before any helper exists, so the helper keeps whatever
        // value it had.
        if (TextUtils.isEmpty(m_dbPath)) {
            return false;
        }

        // Each successful Open assigns a fresh helper for the same path.
        m_dbHelper = new ExSqliteDatabaseHelper(m_dbPath);

        CreateSysGeomTable();

        // Reports success once the helper is built and the geometry table creation has been
        // requested; the result of that creation is not checked.
        return true;
    }

    /***
     * 创建系统几何表
     */
    private void CreateSysGeomTable() {
        if (m_dbHelper == null) {
            return;
        }

        m_dbHelper.CreateTable(GetSysGeoTableFields(), ExDataServiceDefine.SysGeomTbName);
    }

    /**
     * Builds the thirteen-column schema of the system geometry table in a fixed order: object id,
     * version, table name, geometry column, geometry type, coordinate dimension, SRID, index type,
     * the four extent bounds and an extension blob. RegistLayerInSysGeoTable later fills each of
     * these columns by name.
     */
    private List<ExField> GetSysGeoTableFields() {
        List<ExField> fields = new ArrayList<ExField>();

        /**
         * 数据标识<br>
         * <b>Type</b>:INTEGER<br>
         */
        ExField field_Objectid = new ExField();
        field_Objectid.fieldName = ExDataServiceDefine.SysGeomTb_ObjID;
        field_Objectid.fieldType = ExDataServiceDataType.INTEGER;
        fields.add(field_Objectid);

        /**
         * 版本号<br>
         * <b>Type</b>:INTEGER<br>
         */
        ExField field_Version = new ExField();
        field_Version.fieldName = ExDataServiceDefine.SysGeomTb_Version;
        field_Version.fieldType = ExDataServiceDataType.INTEGER;
        fields.add(field_Version);

        /**
         * 数据表名<br>
         * <b>Type</b>:TEXT(254)<br>
         */
        ExField field_TableName = new ExField();
        field_TableName.fieldName = ExDataServiceDefine.SysGeomTb_TableName;
        field_TableName.fieldType = ExDataServiceDataType.TEXT;
        // Only the three TEXT columns carry a length of 254; the INTEGER, REAL and BLOB fields
        // leave fieldLen unset.
        field_TableName.fieldLen = 254;
        fields.add(field_TableName);

        /**
         * 几何数据字段<br>
         * <b>Type</b>:TEXT(254)<br>
         */
        ExField field_GeomName = new ExField();
        field_GeomName.fieldName = ExDataServiceDefine.SysGeomTb_GeomName;
        field_GeomName.fieldType = ExDataServiceDataType.TEXT;
        field_GeomName.fieldLen = 254;
        fields.add(field_GeomName);

        /**
         * 几何类型<br>
         * <b>Type</b>:TEXT(254)<br>
         */
        ExField field_GeomType = new ExField();
        field_GeomType.fieldName = ExDataServiceDefine.SysGeomTb_GeomType;
        field_GeomType.fieldType = ExDataServiceDataType.TEXT;
        field_GeomType.fieldLen = 254;
        fields.add(field_GeomType);

        /**
         * 坐标维数<br>
         * <b>Type</b>:INTEGER<br>
         */
        ExField field_CoordDimension = new ExField();
        field_CoordDimension.fieldName = ExDataServiceDefine.SysGeomTb_CoordDimension;
        field_CoordDimension.fieldType = ExDataServiceDataType.INTEGER;
        fields.add(field_CoordDimension);

        /**
         * 空间参考标识<br>
         * <b>Type</b>:INTEGER<br>
         */
        ExField field_Srid = new ExField();
        field_Srid.fieldName = ExDataServiceDefine.SysGeomTb_Srid;
        field_Srid.fieldType = ExDataServiceDataType.INTEGER;
        fields.add(field_Srid);

        /**
         * 空间索引类型<br>
         * <b>Type</b>:INTEGER<br>
         */
        ExField field_IndexType = new ExField();
        field_IndexType.fieldName = ExDataServiceDefine.SysGeomTb_IndexType;
        field_IndexType.fieldType = ExDataServiceDataType.INTEGER;
        fields.add(field_IndexType);

        /**
         * 空间范围X最小值<br>
         * <b>Type</b>:REAL<br>
         */
        ExField field_XMin = new ExField();
        field_XMin.fieldName = ExDataServiceDefine.SysGeomTb_XMin;
        field_XMin.fieldType = ExDataServiceDataType.REAL;
        fields.add(field_XMin);

        /**
         * 空间范围Y最小值<br>
         * <b>Type</b>:REAL<br>
         */
        ExField field_YMin = new ExField();
        field_YMin.fieldName = ExDataServiceDefine.SysGeomTb_YMin;
        field_YMin.fieldType = ExDataServiceDataType.REAL;
        fields.add(field_YMin);

        /**
         * 空间范围X最大值<br>
         * <b>Type</b>:REAL<br>
         */
        ExField field_XMax = new ExField();
        field_XMax.fieldName = ExDataServiceDefine.SysGeomTb_XMax;
        field_XMax.fieldType = ExDataServiceDataType.REAL;
        fields.add(field_XMax);

        /**
         * 空间范围Y最大值<br>
         * <b>Type</b>:REAL<br>
         */
        ExField field_YMax = new ExField();
        field_YMax.fieldName = ExDataServiceDefine.SysGeomTb_YMax;
        field_YMax.fieldType = ExDataServiceDataType.REAL;
        fields.add(field_YMax);

        /**
         * 扩展字段<br>
         * <b>Type</b>:BLOB<br>
         */
        ExField field_EXTBLOB = new ExField();
        field_EXTBLOB.fieldName = ExDataServiceDefine.SysGeomTb_EXTBLOB;
        field_EXTBLOB.fieldType = ExDataServiceDataType.BLOB;
        fields.add(field_EXTBLOB);

        return fields;
    }

    /**
     * 创建数据库表
     *
     * @param exTable 要创建的表数据
     * @return true 成功
     */
    public boolean CreateTable(ExTable exTable) {
        // Even when the helper cannot create the table, the PK_UID entry is still stripped from
        // the field list before returning false. Breaking right after the remove is what keeps the
        // for-each loop from throwing ConcurrentModificationException.
        if (!m_dbHelper.CreateTable(exTable.getFields(), exTable.getDataName())) {
            if (!exTable.isHasPkuid()) {
                for (ExField f : exTable.getFields()) {
                    if (f.fieldName.equals(ExDataServiceDefine.StrPK_UID)) {
                        exTable.getFields().remove(f);
                        break;
                    }
                }
            }
            return false;
        }

        // The field list from getFields() is mutated in place. For a table without its own PK_UID,
        // the first field named PK_UID is removed, so the lists that UpdateRecords and
        // InsertRecords index by row position no longer contain it.
        if (!exTable.isHasPkuid()) {
            for (ExField f : exTable.getFields()) {
                if (f.fieldName.equals(ExDataServiceDefine.StrPK_UID)) {
                    exTable.getFields().remove(f);
                    break;
                }
            }
        }

        // The two system registration tables and the table-metadata table are created but never
        // entered into the geometry table.
        if (exTable.getDataName().equals(ExDataServiceDefine.CS_SysDataReg)
                || exTable.getDataName().equals(ExDataServiceDefine.CS_SysDataTable)
                || exTable.getDataName().equals(DBConstant.TN_TABLEMETADATA)) {
            return true;
        }

        RegistLayerInSysGeoTable(exTable);

        return true;
    }

    /**
     * Adds one geometry-table row for a newly created layer, unless a row for its name already
     * exists. Only point, polyline, polygon and pure tables get a row; any other table type is
     * left unregistered.
     */
    private void RegistLayerInSysGeoTable(ExTable exTable) {
        if (TextUtils.isEmpty(exTable.getDataName())) {
            return;
        }

        String tableType = exTable.getTableType();

        // The table name is pasted into the SQL text as a quoted literal, not bound as a
        // parameter.
        String sql = String.format("select count(*) from %s where [%s]='%s'",
                ExDataServiceDefine.SysGeomTbName,
                ExDataServiceDefine.SysGeomTb_TableName,
                exTable.getDataName());

        boolean hasRecord = false;

        Cursor cursor = m_dbHelper.rawQuery(sql);
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToNext();
            int icount = cursor.getInt(0);
            // Only a count of exactly one counts as already registered; a count of zero, or of
            // more than one, falls through to the insert below.
            if (icount == 1) {
                hasRecord = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // 系统几何表中已经有该记录
        if (hasRecord) {
            return;
        }

        // Geometry layers get the standard geometry column name, a geometry type derived from the
        // table type, dimension 2, the table's SRID and index type 1.
        if (ExDataServiceDefine.TPOINT.equals(tableType)
                || ExDataServiceDefine.TPOLYLINE.equals(tableType)
                || ExDataServiceDefine.TPOLYGON.equals(tableType)) {
            String geotype = DataServiceUtils.GetGeomDesByTableType(tableType);

            // 取得最大的OBJECTID
            sql = String.format("select max(OBJECTID) from %s", ExDataServiceDefine.SysGeomTbName);
            int nMaxObjectID = 1;

            cursor = m_dbHelper.rawQuery(sql);
            int icount = 0;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                icount = cursor.getInt(0);
                // The new object id is one more than the current maximum. For example, if existing
                // ids run up to 4, this layer receives 5.
                nMaxObjectID = icount + 1;
            }
            if (cursor != null) {
                cursor.close();
            }

            ContentValues values = new ContentValues();
            values.put(ExDataServiceDefine.SysGeomTb_ObjID, nMaxObjectID);
            values.put(ExDataServiceDefine.SysGeomTb_Version, "");
            values.put(ExDataServiceDefine.SysGeomTb_TableName, exTable.getDataName());
            values.put(ExDataServiceDefine.SysGeomTb_GeomName, ExDataServiceDefine.StdGeomFieldName);
            values.put(ExDataServiceDefine.SysGeomTb_GeomType, geotype);
            values.put(ExDataServiceDefine.SysGeomTb_CoordDimension, 2);
            values.put(ExDataServiceDefine.SysGeomTb_Srid, exTable.getSrid());
            values.put(ExDataServiceDefine.SysGeomTb_IndexType, 1);
            // The extent is written as all zeros; no bounds are computed from the data here.
            values.put(ExDataServiceDefine.SysGeomTb_XMin, 0.0);
            values.put(ExDataServiceDefine.SysGeomTb_YMin, 0.0);
            values.put(ExDataServiceDefine.SysGeomTb_XMax, 0.0);
            values.put(ExDataServiceDefine.SysGeomTb_YMax, 0.0);
            values.put(ExDataServiceDefine.SysGeomTb_EXTBLOB, "");

            m_dbHelper.Insert(ExDataServiceDefine.SysGeomTbName, values);

        } else if (ExDataServiceDefine.TPURETABLE.equals(tableType)) {
            sql = String.format("select max(OBJECTID) from %s", ExDataServiceDefine.SysGeomTbName);
            int nMaxObjectID = 1;

            cursor = m_dbHelper.rawQuery(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                nMaxObjectID = cursor.getInt(0);
                nMaxObjectID++;
            }
            if (cursor != null) {
                cursor.close();
            }

            ContentValues values = new ContentValues();
            values.put(ExDataServiceDefine.SysGeomTb_ObjID, nMaxObjectID);
            values.put(ExDataServiceDefine.SysGeomTb_Version, "");
            values.put(ExDataServiceDefine.SysGeomTb_TableName, exTable.getDataName());
            values.put(ExDataServiceDefine.SysGeomTb_GeomName, "");
            values.put(ExDataServiceDefine.SysGeomTb_GeomType, "");
            values.put(ExDataServiceDefine.SysGeomTb_CoordDimension, 0);
            values.put(ExDataServiceDefine.SysGeomTb_Srid, 0);
            values.put(ExDataServiceDefine.SysGeomTb_IndexType, 0);
            values.put(ExDataServiceDefine.SysGeomTb_XMin, 0.0);
            values.put(ExDataServiceDefine.SysGeomTb_YMin, 0.0);
            values.put(ExDataServiceDefine.SysGeomTb_XMax, 0.0);
            values.put(ExDataServiceDefine.SysGeomTb_YMax, 0.0);
            values.put(ExDataServiceDefine.SysGeomTb_EXTBLOB, "");

            m_dbHelper.Insert(ExDataServiceDefine.SysGeomTbName, values);
        }
    }

    /**
     * 导入数据
     */
    public boolean ImportData(ExTable exTable) {
        // The steps run in a fixed order: insert, then update, then delete. A JSONException stops
        // the sequence where it occurs and yields false, but update and delete statements that
        // already ran are not undone, because only the insert step runs inside a transaction.
        try {
            InsertRecords(exTable);

            UpdateRecords(exTable);

            DeleteRecords(exTable);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 删除的数据
     */
    private boolean DeleteRecords(ExTable table) throws JSONException {
        // Each delete row is a JSON array whose first element is the MZ_GUID of the record to
        // remove. Deletes and updates target getTableName(), while inserts target getDataName().
        // The boolean result is false only when there are no delete rows, and ImportData ignores
        // it.
        boolean b = false;
        if (table.getDeleteRow() == null) {
            return b;
        }
        for (int i = 0; i < table.getDeleteRow().length(); i++) {
            JSONArray arry = table.getDeleteRow().getJSONArray(i);
            m_dbHelper.delete(table.getTableName(), ExDataServiceDefine.StrMZ_GUID + "=?", new String[]{arry.getString(0)});
        }
        return true;
    }

    /**
     * 修改的数据
     */
    private boolean UpdateRecords(ExTable table) throws JSONException {
        boolean b = false;
        if (table.getUpdateRow() == null) {
            return b;
        }
        List<ExField> fields = table.getFields();
        // Each update row is read positionally against getFields(): element j holds the value for
        // field j. By the time this runs, InsertRecords may already have dropped PK_UID from that
        // list. A row shorter than the field list makes getString throw JSONException.
        for (int i = 0; i < table.getUpdateRow().length(); i++) {
            JSONArray arry = table.getUpdateRow().getJSONArray(i);
            ContentValues cv = new ContentValues();
            String guid = "";
            for (int j = 0; j < table.getFields().size(); j++) {
                // The match key is taken from the row's own MZ_GUID value. If no field has that
                // name, guid stays empty and the WHERE clause matches rows whose GUID is the empty
                // string.
                if (ExDataServiceDefine.StrMZ_GUID.equals(table.getFields().get(j).fieldName)) {
                    guid = arry.getString(j);
                }
                if (fields.get(j).fieldType.equals(ExDataServiceDataType.BLOB)) {
                    // BLOB columns arrive as hex text and are decoded to bytes before being
                    // written; every other column is written as a string.
                    cv.put(fields.get(j).fieldName, HexStringToBytes(arry.getString(j)));
                } else {
                    cv.put(fields.get(j).fieldName, arry.getString(j));
                }

            }
            m_dbHelper.update(table.getTableName(), cv, ExDataServiceDefine.StrMZ_GUID + "=?", new String[]{guid});

        }

        return true;
    }

    /**
     * 新增的数据
     */
    private boolean InsertRecords(ExTable table) throws JSONException {
        boolean b = false;
        if (table.getInsertRow() == null) {
            return b;
        }

        // For every row, builds a statement such as INSERT INTO t ('PK_UID','NAME','SHAPE') VALUES
        // (?,?,?) and binds the values. For example, the row ["", "a", "0A0B"] binds null, "a" and
        // the bytes {0x0A, 0x0B}.
        final String STR_SQLITE_INSERT = "INSERT";

        String strExecuteSql = STR_SQLITE_INSERT;

        List<ExField> fields = table.getFields();

        // All rows share one transaction. An error from a single Insert is only logged, so the
        // remaining rows still commit. A JSONException escapes the loop before
        // setTransactionSuccessful, so endTransaction in the finally block rolls back every row.
        m_dbHelper.beginTransaction();
        try {

        for (int i = 0; i < table.getInsertRow().length(); i++) {
            JSONArray arry = table.getInsertRow().getJSONArray(i);
            StringBuilder strbNewSql = new StringBuilder();
            StringBuilder strbNewSqlFieldname = new StringBuilder();
            StringBuilder strbNewSqlIdxVal = new StringBuilder();

            Object[] objArrNewData = new Object[arry.length()];

            strbNewSql.append(strExecuteSql).append(" INTO ").append(table.getDataName());
            strbNewSqlFieldname.append(" (");
            strbNewSqlIdxVal.append(") VALUES (");

            // This removes the leading PK_UID from the table's shared field list, so it changes
            // what UpdateRecords sees afterwards. In practice it only takes effect on the first
            // row, because the list no longer starts with PK_UID after that.
            if (!table.isHasPkuid()) {
                if (fields.get(0).fieldName.equals(ExDataServiceDefine.StrPK_UID)) {
                    fields.remove(0);
                }
            }

            // The loop runs to the row length, not the field count. A row longer than the field
            // list makes fields.get(j) throw IndexOutOfBoundsException, which neither this method
            // nor ImportData catches.
            for (int j = 0; j < arry.length(); j++) {
                if (fields.get(j).fieldType.equals(ExDataServiceDataType.BLOB)) {
                    strbNewSqlFieldname.append("'").append(fields.get(j).fieldName).append("'")
                            .append(j == arry.length() - 1 ? "" : ",");

                    String value = arry.getString(j);
                    objArrNewData[j] = HexStringToBytes(value);
                } else {
                    strbNewSqlFieldname.append("'").append(fields.get(j).fieldName).append("'")
                            .append(j == arry.length() - 1 ? "" : ",");

                    // The PK_UID column is matched case-insensitively. An empty key binds NULL,
                    // leaving the stored value to the column's definition.
                    if (fields.get(j).fieldName.toLowerCase().equals("pk_uid")) {
                        String pkuid = arry.getString(j);
                        if (TextUtils.isEmpty(pkuid)) {
                            objArrNewData[j] = null;
                        } else {
                            objArrNewData[j] = arry.getString(j);
                        }
                    } else {
                        objArrNewData[j] = arry.getString(j);
                    }
                }

                strbNewSqlIdxVal.append("?").append(j == arry.length() - 1 ? "" : ",");
            }
            try {
                m_dbHelper.Insert(strbNewSql.append(strbNewSqlFieldname).append(strbNewSqlIdxVal)
                        .append(")").toString(), objArrNewData);
            } catch (Exception e) {
                // A failing row is logged and skipped; it does not abort the transaction.
                Log.i("123", e.toString());
            }
        }

            m_dbHelper.setTransactionSuccessful();
        } finally {
            m_dbHelper.endTransaction();
        }
        return true;
    }

    /**
     * 将十六进制字符串转换为Byte数组
     */
    public static byte[] HexStringToBytes(String str) {

        // Two hex characters make one byte, so an odd trailing character is ignored and an empty
        // string yields an empty array. For example, "0aFF" becomes {0x0A, (byte)0xFF}, which is
        // -1 as a Java byte. Non-hex text throws NumberFormatException.
        byte[] buf = new byte[str.length() / 2];

        final int charno2 = 2;

        int j = 0;

        for (int i = 0; i < buf.length; i++) {
            j = i * charno2;
            buf[i] = (byte) Integer.parseInt(str.substring(j, j + charno2), 16);
        }
        return buf;
    }

    /**
     * Opens the same file as a provider data source, reloads its datasets and makes two passes
     * over them. The first pass registers the PK_UID metadata for every dataset name. The second
     * pass initialises every non-null vector dataset.
     */
    public boolean CreateSpatialIndex() {
        mzDataSource pSds = mzProviderManager.CreateMZDataSourceBySqlLite(12, this.m_dbPath);
        try {
            pSds.ReloadDatasets();

            int iCount = pSds.GetDatasetCount();
            for (int i = 0; i < iCount; i++) {
                // This first pass has no null check, so a null dataset throws here and the catch
                // turns that into a false result.
                mzDatasetVector pDsV = pSds.GetDatasetByIndex(i);

                String strTableID = pDsV.GetName();

                RegistLayerPkuidInSysMeta(strTableID);
            }

            for (int i = 0; i < iCount; i++) {
                mzDatasetVector pDsV = pSds.GetDatasetByIndex(i);
                if (pDsV == null) {
                    continue;
                }

                pSds.InitialDatasetVector(pDsV);
            }

            return true;
        } catch (Exception e) {
            Log.i("123失败", e.toString());

            // Any exception in either pass rolls back the data source's transaction and reports
            // false.
            if (pSds != null)
                pSds.RollbackTrans(); //回滚事务
            return false;
        }

    }

    /**
     * 为没有PK_UID字段记录的表在表元数据中注册PK_UID字段
     *
     * @param strTableID 表名
     */
    private void RegistLayerPkuidInSysMeta(String strTableID) {
        // Adds a PK_UID row to table metadata only when the table already has metadata rows but
        // none of them names PK_UID. When the table has no metadata rows at all, it returns
        // without changes.
        String strSql = String.format(
                "select count(*) from %s where [%s] = '%s'",
                DBConstant.TN_TABLEMETADATA,
                ExDataServiceDefine.SysTableMata_TableID,
                strTableID);

        boolean bExistTableName = false;

        Cursor cursor = m_dbHelper.rawQuery(strSql);
        cursor.moveToNext();
        int icount = cursor.getInt(0);
        cursor.close();
        if (icount == 0) {
            bExistTableName = true;
        }

        if (bExistTableName) {
            return;
        }

        strSql = String.format(
                "select count(*) from %s where [%s] = '%s' AND [%s] = '%s'",
                DBConstant.TN_TABLEMETADATA,
                ExDataServiceDefine.SysTableMata_FieldName,
                ExDataServiceDefine.StrPK_UID,
                ExDataServiceDefine.SysTableMata_TableID,
                strTableID);

        bExistTableName = false;

        cursor = m_dbHelper.rawQuery(strSql);
        cursor.moveToNext();
        icount = cursor.getInt(0);
        cursor.close();

        if (icount == 0) {
            bExistTableName = true;
        }

        if (!bExistTableName) {
            return;
        }

        strSql = String.format("select max([%s]) from [%s] where [%s] = '%s'",
                ExDataServiceDefine.SysTableMata_FieldID,
                DBConstant.TN_TABLEMETADATA,
                ExDataServiceDefine.SysTableMata_TableID,
                strTableID);

        cursor = m_dbHelper.rawQuery(strSql);
        cursor.moveToNext();
        int iFieldID = cursor.getInt(0);
        cursor.close();
        // The new field id follows the table's highest existing field id, while the new PK_UID
        // follows the highest PK_UID across the whole metadata table. For example, field ids 1..6
        // and a global maximum PK_UID of 40 give field id 7 and PK_UID 41.
        iFieldID++;

        strSql = String.format("select max([%s]) from [%s]",
                ExDataServiceDefine.StrPK_UID,
                DBConstant.TN_TABLEMETADATA);

        cursor = m_dbHelper.rawQuery(strSql);
        cursor.moveToNext();
        int iPkUid = cursor.getInt(0);
        cursor.close();
        iPkUid++;

        String strFieldName = String.format("[%s],", ExDataServiceDefine.StrPK_UID);
        strFieldName += String.format("[%s],", ExDataServiceDefine.SysTableMata_Version);
        strFieldName += String.format("[%s],", ExDataServiceDefine.SysTableMata_TableID);
        strFieldName += String.format("[%s],", ExDataServiceDefine.SysTableMata_FieldName);
        strFieldName += String.format("[%s],", ExDataServiceDefine.SysTableMata_FieldID);
        strFieldName += String.format("[%s],", ExDataServiceDefine.SysTableMata_FieldAName);
        strFieldName += String.format("[%s],", ExDataServiceDefine.SysTableMata_DataType);
        strFieldName += String.format("[%s],", ExDataServiceDefine.SysTableMata_IsAuto);
        strFieldName += String.format("[%s],", ExDataServiceDefine.SysTableMata_IsKey);
        strFieldName += String.format("[%s],", ExDataServiceDefine.SysTableMata_MaxLen);
        strFieldName += String.format("[%s],", ExDataServiceDefine.SysTableMata_AllowNull);
        strFieldName += String.format("[%s],", ExDataServiceDefine.SysTableMata_ReadOnly);
        strFieldName += String.format("[%s]", ExDataServiceDefine.SysTableMata_CanShow);

        // The values describe PK_UID as an INT32 field of length 50 at version 0. It is marked
        // auto and key ('是'), and not nullable, read-only or shown ('否'). The field name doubles
        // as its alias.
        String strFieldVal = iPkUid + ",";
        strFieldVal += String.format("%s,", 0);
        strFieldVal += String.format("'%s',", strTableID);
        strFieldVal += String.format("'%s',", ExDataServiceDefine.StrPK_UID);
        strFieldVal += String.format("%s,", iFieldID);
        strFieldVal += String.format("'%s',", ExDataServiceDefine.StrPK_UID);
        strFieldVal += String.format("'%s',", "INT32");
        strFieldVal += "'是',";
        strFieldVal += "'是',";
        strFieldVal += String.format("%s,", 50);
        strFieldVal += "'否',";
        strFieldVal += "'否',";
        strFieldVal += "'否'";

        strSql = String.format("insert INTO [%s](%s) VALUES(%s)",
                DBConstant.TN_TABLEMETADATA, strFieldName, strFieldVal);
        m_dbHelper.exeSql(strSql);
    }

    /**
     * Connects to the file through a replica connection and runs the client-database conversion
     * with a new replica. That conversion runs inside a transaction when BeginTransaction
     * succeeds, and without one otherwise.
     */
    public boolean CreateIncrecementMechanism() {
        mzReplicaConnection pConnMC = null;
        mzMCDBDataManager updateTranslateackDBDataManager = null;

        try {
            if (TextUtils.isEmpty(m_dbPath)) {
                return false;
            }

            pConnMC = new mzReplicaConnection();

            if (pConnMC.Connect(m_dbPath)) {
                updateTranslateackDBDataManager = mzReplicaFactory.CreateMCDBDataManager();
                boolean bRet = true;

                boolean bTrans = updateTranslateackDBDataManager.BeginTransaction(pConnMC);

                // If the conversion fails, any open transaction is rolled back. If it succeeds,
                // the result becomes the commit's result, or true when no transaction was started.
                if (!updateTranslateackDBDataManager.UpDateDBToMCClientDBSimplify(pConnMC,
                        mzReplicaFactory.CreateReplica())) {
                    bRet = false;

                    if (bTrans) {
                        updateTranslateackDBDataManager.RollbackTransaction(pConnMC);
                    }
                } else {
                    if (bTrans) {
                        bRet = updateTranslateackDBDataManager.CommitTransaction(pConnMC);
                    } else {
                        bRet = true;
                    }
                }

                return bRet;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Log.i("123失败", ex.toString());
        } finally {
            if (updateTranslateackDBDataManager != null) {
                updateTranslateackDBDataManager.dispose();
                updateTranslateackDBDataManager = null;
            }

            if (pConnMC != null) {
                pConnMC.Close();
                pConnMC.dispose();
                pConnMC = null;
            }
        }

        return false;
    }

    /**
     * 关闭数据连接
     */
    public void close() {
        // Nulling the helper lets a later Open start fresh. Until then, the methods that use the
        // helper will throw NullPointerException.
        if (m_dbHelper != null) {
            m_dbHelper.close();
            m_dbHelper = null;
        }
    }

    /**
     * Returns null when the workspace has not been opened or has been closed.
     */
    public SQLiteDatabase getSqliteDataBase() {
        if (m_dbHelper != null) {
            return m_dbHelper.getSQLiteDatabase();
        }
        return null;
    }

    /**
     * 导入ZoneCode
     *
     * @param key   名称
     * @param value ZoneCode值
     * @return true 更新成功
     */
    public boolean UpdateZoneCode(String key, String value) {
        // Stores one name/code pair in SYS_ZoneCode, creating the table on first use. A null value
        // throws inside the try block and returns false. A value that is blank after trimming
        // returns true without writing anything.
        try {
            String strSql = "";
            String strTmp = "";
            strTmp = value.trim();
            if (TextUtils.isEmpty(strTmp)) {
                return true;
            }

            if (!m_dbHelper.tabbleIsExist("SYS_ZoneCode")) {
                strSql = "CREATE TABLE SYS_ZoneCode([Name] TEXT PRIMARY KEY NOT NULL,[ZoneCode] TEXT NOT NULL)";
                m_dbHelper.exeSql(strSql);
            }

            // 转义单引号，防止拼接的SQL被破坏
            String strName = String.valueOf(key).replace("'", "''");
            String strCode = strTmp.replace("'", "''");
            // INSERT OR REPLACE is keyed on the Name primary key, so importing the same name again
            // overwrites its code instead of adding a row.
            strSql = "insert or replace into SYS_ZoneCode([Name],[ZoneCode])values ('" + strName + "','" + strCode + "')";
            m_dbHelper.exeSql(strSql);

            return true;
        } catch (Exception e) {
            mzRunLog.RunlogDebug(e.toString());
            return false;
        }
    }
}
