/*
 * Serves one SQLite database to the data layer. Queries go to an ICustomDBHelper chosen by
 * DataManager's engine type, and the JSON rows it returns are wrapped as DataRow objects inside a
 * RecordSet. Table structure comes either from the database schema or from the metadata and
 * registration tables, and each result is cached per provider. Saves run under
 * DataManager.dbLockObject: geometry tables go through their IBaseFeatureClass, and other tables
 * go through generated SQL, after which an insert's auto-increment key is read back into the row.
 * Deletes first copy the row as JSON into FS_DELETE_RECORD.
 */
package com.draderio.mapzone.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.draderio.mapzone.data.bean.DBConstant;
import com.draderio.mapzone.data.core.CJSONArray;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.IBaseFeatureClass;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每一个 provider 就是一个database(即数据源)
 */
public class SQLiteDataProvider implements IDataProvider, DataTypes {

	
	/**
	 * True when the lower-cased connection string contains "zdb", e.g. "/data/Survey.ZDB".
	 * getMetaStructInfo then reads TN_TABLEMETADATA and FL_SYS_DATAREG instead of the FS_DATA_
	 * tables.
	 */
	protected boolean isZDBorZMD  = false;
	private String connectionString;
	private ICustomDBHelper sqliteHelper;// 类似于sqlitehelper
	/**
	 * Schema structures keyed by table name. A null result is cached as well, because
	 * getStructInfo tests containsKey rather than the stored value.
	 */
	private Map<String, Struct> tableInfoMap = new HashMap<>();
	/**
	 * Structures built from metadata rows, keyed by the table id passed to getMetaStructInfo.
	 * Lookups that find no registration row are not stored.
	 */
	private Map<String, Struct> tableInfoInMetaMap = new HashMap<>();
	public SQLiteDataProvider(Context context, String connectionString) {
		this(context, connectionString, false);
	}

	public SQLiteDataProvider(Context context, String connectionString, boolean isMetaAsStandard) {
		
		// The helper is fixed for the provider's lifetime: the native engine gets
		// UniNativeDBHelper, and any other engine type gets UniSQLiteHelper.
		if(DataManager.getInstance().getDBEngineType()== DataManager.DBEngineType.DBEngineNative) {
			this.sqliteHelper = new UniNativeDBHelper(context, connectionString);
		}else {
			this.sqliteHelper = new UniSQLiteHelper(context, connectionString);
		}	
		this.connectionString = connectionString;
		isZDBorZMD = connectionString.toLowerCase().indexOf("zdb") >= 0;
	}

	
	/**
	 * 传SQLite结构指针创建DB,仅支持Native引擎
	 * @param nativeHandler
	 * @param connectionString
	 * @param isMetaAsStandard
	 */
	public SQLiteDataProvider(long nativeHandler, String connectionString, boolean isMetaAsStandard) {
		
		// Adopting an open native handle works only with the native engine; under any other engine
		// type, construction fails with a RuntimeException.
		if(DataManager.getInstance().getDBEngineType()== DataManager.DBEngineType.DBEngineNative) {
			this.sqliteHelper = new UniNativeDBHelper(nativeHandler);
		}else {
			// 先不支持
			throw new RuntimeException("new SQLiteDataProvider error, native mode cannot create provider base on android");
		}	
		this.connectionString = connectionString;
		isZDBorZMD = connectionString.toLowerCase().indexOf("zdb") >= 0;
	}
	
	@Override
	public Struct getStructInfo(String tableName) {
		if (tableInfoMap.containsKey(tableName)) {
			return tableInfoMap.get(tableName);
		} else {
			Struct sturct = sqliteHelper.queryTableInfo(tableName);
			tableInfoMap.put(tableName, sturct);
			return sturct;
		}
	}
	
	@Override
	public Struct getMetaStructInfo(String tableName) {
		// s_tableid,s_fieldname,s_fieldaliasname,s_datatype,s_codetablepk,s_codetablewhere,i_maxlen,i_decimaldigits,s_relationgroup,i_relationindex,s_canshow,s_iskey,s_controltype
		if(tableInfoInMetaMap.containsKey(tableName)) {
			return tableInfoInMetaMap.get(tableName);
		}else {
			// The argument is matched against S_TABLEID, so callers pass a table id. Field rows
			// come back in I_FIELDID order, and the StructFields are added in that order. The real
			// table name comes from the registration query below.
			RecordSet fieldRecords=query(isZDBorZMD ? DBConstant.TN_TABLEMETADATA:"FS_DATA_TABLEMETADATA", "s_tableid,s_fieldname,s_fieldaliasname,s_datatype,s_codetablepk,s_codetablewhere,i_maxlen,i_decimaldigits,s_relationgroup,i_relationindex,s_canshow,s_iskey,s_controltype","S_TABLEID='"+tableName+"'","I_FIELDID",null);
			RecordSet tableRstRecords=query((isZDBorZMD ? "FL_SYS_":"FS_DATA_")+"DATAREG", "S_TABLENAME", "S_TABLEID='"+tableName+"'", null,null);
			// Without a registration row the method returns null and caches nothing, so the next
			// call queries again.
			if(tableRstRecords.size()>0){
				String _tableName = tableRstRecords.get(0).getValue("S_TABLENAME");
				Struct sturct =new Struct(_tableName);
				for(int i=0;i<fieldRecords.size();i++) {
					DataRow fieldRow = fieldRecords.get(i);
					sturct.addStructField(StructField.createFromDataRow(fieldRow));
				}
				tableInfoInMetaMap.put(tableName, sturct);
				return sturct;
			}else {
				return null;
			}
		}
	}

	@Override
	public RecordSet query(String src, String projection, String where, String oderBy, String groupBy) {
		// todo 是否锁定数据库对象?

		JSONArray jsonArray = sqliteHelper.query(src, projection, where, oderBy, groupBy);
		

		// The RecordSet is labelled with src as its table name and uses the column names from
		// getJsonKey.
		return jsonArrayToRecordSet(jsonArray, src, getJsonKey(jsonArray), false);
	}

	/**
	 * A CJSONArray supplies its own field-name list. A plain JSONArray falls back to the keys of
	 * its first object, which gives an empty array when there are no rows.
	 */
	public static String[] getJsonKey(JSONArray jsonArray) {
		if(jsonArray instanceof CJSONArray) {
			return ((CJSONArray)jsonArray).getFieldNames();
		}else {
			return getFields(jsonArray);
		}
	}

	@Override
	public void saveRow(String tableName, DataRow dataRow, String lastField) {

		// The whole save, including the later max() key lookup, holds the shared
		// DataManager.dbLockObject. Other code locking on it cannot run between the insert and
		// that lookup.
		synchronized (DataManager.dbLockObject) {

			// A table with a base feature class is saved through that class according to the row
			// state; otherwise SQL is generated from the row.
			IBaseFeatureClass baseFeatureClass = DataManager.getInstance().getTable(tableName).getBaseFeatureClass();
			// 几何图层的特殊处理
			if (baseFeatureClass != null) {
				saveDataRow(baseFeatureClass, dataRow, lastField);
			} else {
				String sql = JSONUtility.Json2SqlUtility.generateSql(tableName, dataRow, lastField);
				// An empty SQL string is logged, and the method returns without touching any
				// database.
				if (sql.length() == 0) {
					MZLog.MZStabilityLog("data保存，非几何表开始执行保存失败，保存field["+lastField+"],失败原因sql.length() = 0");
					return;
				} else {
					
					MZLog.MZStabilityLog("data保存，非几何表开始执行sql,表名["+tableName+"]"+(TextUtils.isEmpty(lastField)?"":",字段名["+lastField+"="+dataRow.getValue(lastField)+"]"));
					// The generated SQL runs on the ZDB provider when DataManager has one. It
					// falls back to this provider's own connection only when that provider is
					// null.
					IDataProvider gisProvider = DataManager.getInstance().getZDBDataProvider();
					Boolean result = false;
					if(gisProvider != null) {
						result = gisProvider.execSql(sql);
						MZLog.MZStabilityLog("data保存，非几何表执行sql结束，执行结果: "+result);
					}else {						
						result = this.execSql(sql);
						MZLog.MZStabilityLog("data保存，非几何表执行sql结束，执行结果:"+result);
					}

					// The key read-back needs a successful statement whose trimmed text starts
					// with "insert" in any case, and an auto-increment field that is still empty.
					// A row that already carries a key keeps it.
					if (result && sql.trim().toLowerCase().startsWith("insert")) {
						// 需要获取新增记录的自增长主键
						String autoIncrementField = DataManager.getInstance().getTable(tableName).getAutoIncrementField();
						if (TextUtils.isEmpty(dataRow.getValue(autoIncrementField))) {
							fetchRowPKUIDAfterSaved(tableName, autoIncrementField, dataRow);
						}
					}
				}
			}
		}

	}

	/**
	 * Stamps user and time fields first, then dispatches on row state: new rows are inserted, rows
	 * in editing are updated, and deleted rows are deleted. Any other state does nothing. The
	 * geometry-changed flag is cleared after an insert or update, whatever the update returned.
	 */
	private void saveDataRow(IBaseFeatureClass pBaseFeatureClass, DataRow row, String lastField) {
		JSONUtility.autoUpdateUserAndTimeField(row);
		
		String str = "";
		if(TextUtils.isEmpty(lastField)) {
			str = "";
		}else {
			str = ",字段名["+lastField+"="+row.getValue(lastField)+"]";
		}
		
		DataRowState dataRowState = row.getRowState();
		if (dataRowState == DataRowState.DataRowNew) {
			String pkUid = 	pBaseFeatureClass.insertDataRow(row);
			MZLog.MZStabilityLog("data保存，几何表执行插入操作,表名["+row.getTableName()+"]，"+str+" 结果：生成PK_UID="+pkUid);
			row.setGeometryChanged(false);
		} else if (dataRowState == DataRowState.DataRowInEditing) {
			boolean isSuccess = 	pBaseFeatureClass.updateDataRow(row);
			MZLog.MZStabilityLog("data保存，几何表执行更新操作，表名["+row.getTableName()+"], 主键["+row.getAutoIncrementField()+"="+row.getId()+"]"+str+",结果："+isSuccess);
			row.setGeometryChanged(false);
		} else if (dataRowState == DataRowState.DataRowDeleted) {
			boolean isSuccess = 	pBaseFeatureClass.deleteDataRow(row);
			MZLog.MZStabilityLog("data保存，几何表执行删除操作，表名["+row.getTableName()+"]，主键["+row.getAutoIncrementField()+"="+row.getId()+"]"+str+",结果："+isSuccess);
		}
	}

	/**
	 * Reads the highest integer key from the provider registered for the table, which may be a
	 * different database from this one, and writes it into the row. For table Parcel with key
	 * PK_UID it runs select max(CAST(PK_UID AS INTEGER)) as PK_UID from [Parcel]. It returns ""
	 * and leaves the row unchanged when no row comes back.
	 */
	private String fetchRowPKUIDAfterSaved(String tableName, String autoIncrementField, DataRow dataRow) {
		MZLog.MZStabilityLog("data保存，"+tableName+"表insert后正在获取自增长主键中...");
		String dataProviderId = DataManager.getInstance().getTableByName(tableName).tableEntity.dataProviderId;
		IDataProvider dataProvider = DataManager.getInstance().getDataProvider(dataProviderId);
		// Names already containing '[' are used as given; all others are bracketed for SQLite.
		if (tableName.indexOf('[') < 0) {
			tableName = "[" + tableName + "]";
		}
		String pkSql = "select max(CAST(" + autoIncrementField + " AS INTEGER)) as " + autoIncrementField + " from " + tableName;
		RecordSet recordSet = dataProvider.rawQuery(pkSql);
		String pkUid = "";
		if (recordSet.size() > 0) {
			DataRow _dataRow = recordSet.get(0);
			pkUid = _dataRow.getValue(autoIncrementField);
			MZLog.MZStabilityLog("data保存，"+tableName+"表insert后获取自增长主键值为："+pkUid);
			// 因为拿不到pk_uid,, 这里针对rawquery的手动回写pk_uid
			dataRow.setValue(autoIncrementField, pkUid);
		}
		return pkUid;
	}

	@SuppressWarnings("unused")
	@Override
	public void saveRows(String tableName, ArrayList<DataRow> dataRows) {
		
	}

	@Override
	public boolean execSql(String sql) {
		return sqliteHelper.execsql(sql);
	}

	private String[] fieldsToArray(String fields) {
		if (TextUtils.isEmpty(fields)) {
			return new String[0];
		}
		String regxp = ",";
		String[] tempFieldArray = fields.split(regxp);
		String[] fieldArray = new String[tempFieldArray.length];

		int i = 0;
		for (String field : tempFieldArray) {
			field = field.trim();
			if (field.indexOf('[') < 0) {
				fieldArray[i++] = field;
				continue;
			}
			if (field.startsWith("[") && field.equals("]")) {
				field = field.substring(1, field.length()-1);
			}
			fieldArray[i++] = field;
		}

		return fieldArray;
	}

	private int capability;

	/**
	 * Identifiers are random version-4 UUID strings of 36 characters, produced without any
	 * database access.
	 */
	@Override
	public String createNewRowIdentifer() {
		return UUID.randomUUID().toString();
	}

	@Override
	public boolean isExpressionTrue(String sqlKL) {
		return this.sqliteHelper.isExpressionTrue(sqlKL);
	}


	/**
	 * 直接返回表达式的值即可
	 *
	 * @param sqlKL
	 * @return
	 */
	@Override
	public String expressionValue(String sqlKL) {

		return this.sqliteHelper.expressionValue(sqlKL);
	}
	

	/**
	 * 关闭数据库，指针、DB连接
	 */
	@Override
	public void close() {
		this.sqliteHelper.close();
	}

	@Override
	public String getSourcePath() {
		return this.connectionString;
	}

	@Override
	public  ICustomDBHelper getDBHelper() {
		return this.sqliteHelper;
	}

	public boolean isTablehasField(String tableName, String fieldName) {
		return this.sqliteHelper.isTablehasField(tableName, fieldName);
	}

	public boolean isHaveTable(String tableName) {
		return this.sqliteHelper.isTableExist(tableName);
	}

	/**
	 * The generated SQL runs only for tables without a base feature class. When that SQL is empty
	 * nothing is deleted, but the archive copy has already been written.
	 */
	@Override
	public void deleteRow(String tableName, DataRow dataRow) {
		/**
		 * 1. 先将需要删除的记录的所有属性按JSON格式存入专门存储删除了的要素的表里。
		 * 2. 然后再执行删除操作。
		 */
		this.saveDeleteDataRow(dataRow);

		String sql = JSONUtility.Json2SqlUtility.generateDeleteSql(tableName, dataRow, dataRow.getJSON());
		IBaseFeatureClass baseFeatureClass = DataManager.getInstance().getTable(tableName).getBaseFeatureClass();
		if (baseFeatureClass != null) {
			baseFeatureClass.deleteDataRow(dataRow);
		} else {
			if (sql.length() == 0) {
				return;
			} else {
				execSql(sql);
			}
		}
	}

	/**
	 * 将被删除的记录保存到删除记录表，保存失败不中断删除动作
	 * 
	 * @param dataRow
	 */
	private void saveDeleteDataRow(DataRow dataRow) {
		// Removing any earlier archive entry with the same mzguid lets a re-deleted record replace
		// its old copy. Any exception here is swallowed, and the insert below is still tried.
		try {
			String deleteSql = "DELETE FROM [FS_DELETE_RECORD] where DELETE_RECORD_MZGUID ='"+escapeSqlValue(dataRow.getValue("mzguid"))+"'";
			execSql(deleteSql);//删除之前，先把表中对应的mzguid删掉，防止重复记录
		} catch (Exception e) {
		}
		
		try {
			// Each field is stored under its upper-cased name (e.g. mzguid becomes MZGUID). The
			// whole JSON text is escaped before it goes into the INSERT.
			JSONObject obj = new JSONObject();
			int fieldCount = dataRow.getFieldCount();
			for (int i = 0; i < fieldCount; i++) {
				String fieldName = dataRow.getFieldName(i);
				String originFieldName = fieldName;
				obj.put(originFieldName.toUpperCase(), dataRow.getValue(fieldName));//全部转成大写的
			}
			String sql = "INSERT INTO [FS_DELETE_RECORD] ('DELETE_RECORD_TABLENAME', 'DELETE_RECORD_MZGUID'," +
					"'DELETE_RECORD_VALUE') VALUES ('" + escapeSqlValue(dataRow.getTableName()) + "', '" + escapeSqlValue(dataRow.getValue("mzguid"))
					+ "','" + escapeSqlValue(obj.toString()) + "')";
			execSql(sql);
		} catch (Exception e2) {
			MZLog.MZStabilityLog("记录删除数据出错："+e2.toString());
		}
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSqlValue(String value) {
		// Doubles each single quote so the value fits inside a '...' literal, e.g. O'Neil becomes
		// O''Neil. A null value becomes the text null through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public RecordSet rawQuery(String sql) {

		JSONArray jsonArray = sqliteHelper.rawQuery(sql,false);
		

		// The table name comes from the SQL text through getFieldName, so it arrives upper-cased.
		return jsonArrayToRecordSet(jsonArray, getFieldName( sql), SQLiteDataProvider.getJsonKey(jsonArray), false);
	}

	public static RecordSet cursorToRecordSet(Cursor cursor, String tableName) {
		
		// Only a CJSONArray yields column names; any other result gives a RecordSet with an empty
		// column map.
		JSONArray  jsonArray = UniSQLiteHelper.cursorToJsonArray(cursor,true);
		

		return jsonArrayToRecordSet(jsonArray, tableName, (jsonArray instanceof CJSONArray ?((CJSONArray)jsonArray).getFieldNames():new String[0]), false);
	}

	@Override
	public RecordSet rawQuery(String sql, boolean isBlobby) {

		JSONArray jsonArray = sqliteHelper.rawQuery(sql,isBlobby);

		return jsonArrayToRecordSet(jsonArray, getFieldName( sql), SQLiteDataProvider.getJsonKey(jsonArray), isBlobby);
	}

	/**
	 * All rows and the RecordSet share one index-to-column map built from fieldNames. Each JSON
	 * object becomes one DataRow. A JSONException ends the loop, so the set keeps only the rows
	 * converted before the error, and the error is printed, not thrown.
	 */
	public static RecordSet jsonArrayToRecordSet(JSONArray jsonArray, String tableName, String[] fieldNames, boolean blobby) {
		ArrayList<DataRow> dataRows = new ArrayList<DataRow>();
		Map<Integer, String> map = new HashMap<Integer, String>();

		for (int k = 0; k < fieldNames.length; k++) {
			String columnName = fieldNames[k];
			map.put(k, columnName);
		}
		try {
			// 将JSON数组中的每个对象转换成DataRow
			for (int z = 0; z < jsonArray.length(); z++) {
				JSONObject jsonObject = jsonArray.getJSONObject(z);
				DataRow dataRow = new DataRow(tableName, map, jsonObject);
				dataRows.add(dataRow);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RecordSet recordSet = new RecordSet();
		recordSet.init(tableName, dataRows, map);
		return recordSet;
	}
	
	@Override
	public void rawQuery(ICursorParse cursorParse, String sql) {
		sqliteHelper.rawQuery(cursorParse, sql);
	}

	/**
	 * Only the first object's keys are read, so keys that appear only in later rows get no column.
	 */
	private static String[] getFields(JSONArray jsonArray) {
		String[] fieldsArray = new String[0];
		if (jsonArray == null || jsonArray.length() == 0) {
			return fieldsArray;
		}
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = jsonObject.keys();
			fieldsArray = new String[jsonObject.length()];
			String key;
			int index = 0;
			while (iterator.hasNext()) {
				key = iterator.next().toString();
				fieldsArray[index] = key;
				index++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fieldsArray;
	}

	/**
	 * Takes the first word after the first FROM in the upper-cased SQL and strips any ';'. For
	 * "select a from t1 where b=1" it returns "T1"; SQL without FROM gives "".
	 */
	private String getFieldName(String sql) {
		String tableNameU = sql.toUpperCase();
		String tableName = "";
		if (tableNameU.contains("FROM")) {
			tableName = tableNameU.toUpperCase().split("FROM")[1].trim().split(" ")[0];
			if (tableName.endsWith(";")) {
				tableName = tableName.replace(";", "");
			}
		}
		return tableName;
	}
	
	@Override
	public ArrayList<String> getTables() {
		return null;
	}
	
	private static final String PK_UID_FIELD = "PK_UID";
}
