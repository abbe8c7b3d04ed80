/*
 * Holds one table's description and its pending row changes as exchanged in JSON. LoadFromJson
 * reads version, names, type, SRID, field definitions and the insert, delete and update record
 * arrays, and SaveToJson writes them back out. Field definitions pass through GetFields, which
 * builds an ExField per entry via AssignFieldDefineValue and GetDataTypeByName, and puts a
 * StrPK_UID column first when the source has none. FieldsInfoToJArray reverses that mapping for
 * output, dropping that column and renaming the geometry field. Setters let callers build or
 * adjust a table without JSON.
 */
package com.tornelor;

import android.text.TextUtils;

import com.draderio.mapzone.data.bean.DBConstant;
import com.tornelor.utils.ExDataServiceDataType;
import com.tornelor.utils.ExDataServiceDefine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExTable {
	private String fileName;
	private String version;
	private String dataName;
	private String tableName;
	private String tableType;

	/**
	 * Spatial reference id; stays 0 unless a non-empty numeric SRID is loaded or a value is set.
	 */
	private int srid;
	/**
	 * Name the output treats as the geometry column; its default "Geometry" is also the name
	 * AssignFieldDefineValue gives to the SDE.ST_ASBINARY(SHAPE) column.
	 */
	private String geomertyFieldName;
	private String code;

	private List<ExField> fields;

	/**
	 * Record arrays are held as received; each is null when absent from the loaded JSON and is
	 * written as an empty array by SaveToJson.
	 */
	private JSONArray insertRow;
	private JSONArray deleteRow;
	private JSONArray updateRow;
	/**
	 * True only when the loaded field definitions themselves named StrPK_UID; the column added by
	 * GetFields leaves it false.
	 */
	private boolean hasPkuid;

	public ExTable() {
		srid = 0;
		geomertyFieldName = "Geometry";
		hasPkuid = false;
	}

	public boolean isHasPkuid() {
		return hasPkuid;
	}

	public void setHasPkuid(boolean hasPkuid) {
		this.hasPkuid = hasPkuid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableType() {
		return tableType;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public List<ExField> getFields() {
		return fields;
	}

	public void setFields(List<ExField> fields) {
		this.fields = fields;
	}

	public JSONArray getInsertRow() {
		return insertRow;
	}

	public void setInsertRow(JSONArray insertRow) {
		this.insertRow = insertRow;
	}

	public JSONArray getDeleteRow() {
		return deleteRow;
	}

	public void setDeleteRow(JSONArray deleteRow) {
		this.deleteRow = deleteRow;
	}

	public JSONArray getUpdateRow() {
		return updateRow;
	}

	public void setUpdateRow(JSONArray updateRow) {
		this.updateRow = updateRow;
	}

	public String getGeomertyFieldName() {
		return geomertyFieldName;
	}

	public void setGeomertyFieldName(String geomertyFieldName) {
		this.geomertyFieldName = geomertyFieldName;
	}

	public int getSrid() {
		return srid;
	}

	public void setSrid(int srid) {
		this.srid = srid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Reads the four string keys first; if any is missing, the JSONException is caught and
	 * printed, and later members keep their previous values. SRID and the record arrays are
	 * optional.
	 */
	public void LoadFromJson(JSONObject jObject) {
		if (jObject == null)
			return;

		try {
			version = jObject.getString(ExDataServiceDefine.OnlineDataField_Version);
			dataName = jObject.getString(ExDataServiceDefine.OnlineDataField_DataName);

			// Server-side names of the system tables are mapped case-insensitively to their local
			// names; any other name is kept as read.
			if (dataName.equalsIgnoreCase(ExDataServiceDefine.BS_SysDataReg))
				dataName = ExDataServiceDefine.CS_SysDataReg;
			else if (dataName.equalsIgnoreCase(ExDataServiceDefine.BS_SysDataTable))
				dataName = ExDataServiceDefine.CS_SysDataTable;
			else if (dataName.equalsIgnoreCase(ExDataServiceDefine.BS_SysTableMetadata))
				dataName = DBConstant.TN_TABLEMETADATA;

			tableName = jObject.getString(ExDataServiceDefine.OnlineDataField_TableName);
			tableType = jObject.getString(ExDataServiceDefine.OnlineDataField_TableType);

			// The local srid shadows the field, hence this.srid; an empty or non-numeric value
			// keeps the current srid, which is 0 by default.
			try {
				String srid = jObject.getString(ExDataServiceDefine.OnlineDataField_SRID);
				if (!srid.isEmpty())
					this.srid = Integer.parseInt(srid);
			} catch (Exception e) {
			}

			try {
				insertRow = jObject.getJSONArray(ExDataServiceDefine.OnlineDataField_InsertRecs);
			} catch (Exception e) {
				insertRow = null;
			}
			try {
				deleteRow = jObject.getJSONArray(ExDataServiceDefine.OnlineDataField_DeleteRecs);
			} catch (Exception e) {
				deleteRow = null;
			}
			try {
				updateRow = jObject.getJSONArray(ExDataServiceDefine.OnlineDataField_UpdateRecs);
			} catch (Exception e) {
				updateRow = null;
			}

			// Runs last, so a missing table definition throws only after everything else has been
			// read.
			GetFields(jObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each definition is an array of name, type, length and digits. The list and hasPkuid are
	 * reset only after the definition array has been found.
	 */
	private boolean GetFields(JSONObject jObject) throws JSONException {
		JSONArray fieldDefs = jObject.getJSONArray(ExDataServiceDefine.OnlineDataField_TableDefine);
		if (fieldDefs == null)
			return false;

		fields = new ArrayList<ExField>();
		hasPkuid = false;

		for (int i = 0; i < fieldDefs.length(); ++i) {
			JSONArray fieldDef = fieldDefs.getJSONArray(i);
			ExField field = AssignFieldDefineValue(new ExField(), fieldDef);
			if (field.fieldName.equalsIgnoreCase(ExDataServiceDefine.StrPK_UID))
				hasPkuid = true;
			fields.add(field);
		}

		// Without a StrPK_UID column from the source, an INTEGER one is inserted at index 0, so
		// for example [NAME, Geometry] becomes [StrPK_UID, NAME, Geometry].
		if (!hasPkuid) {
			ExField field = new ExField();
			field.fieldName = ExDataServiceDefine.StrPK_UID;
			field.fieldType = ExDataServiceDataType.INTEGER;
			fields.add(0, field);
		}
		return true;
	}

	/**
	 * Fills the field from one definition array; a non-numeric length or digit count throws
	 * NumberFormatException, which LoadFromJson does not catch.
	 */
	private ExField AssignFieldDefineValue(ExField field, JSONArray fieldDef) throws JSONException {
		if (fieldDef.getString(0).equalsIgnoreCase("SDE.ST_ASBINARY(SHAPE)")) {
			field.fieldName = "Geometry";
		} else
			field.fieldName = fieldDef.getString(0).trim();

		String typestr = fieldDef.getString(1);
		field.fieldType = GetDataTypeByName(typestr);
		// Unrecognised type names fall back to TEXT, so for example "FLOAT" is stored as TEXT.
		if (field.fieldType == ExDataServiceDataType.NoDefault)
			field.fieldType = ExDataServiceDataType.TEXT;

		// An empty length or digit string means 0.
		if (TextUtils.isEmpty(fieldDef.getString(2)))
			field.fieldLen = 0;
		else
			field.fieldLen = Integer.parseInt(fieldDef.getString(2));

		if (TextUtils.isEmpty(fieldDef.getString(3)))
			field.fieldNumDigit = 0;
		else
			field.fieldNumDigit = Integer.parseInt(fieldDef.getString(3));

		return field;
	}

	/**
	 * Compares case-insensitively, so "int32" and "INT64" both give INTEGER; anything unmatched
	 * returns NoDefault for the caller to replace.
	 */
	private ExDataServiceDataType GetDataTypeByName(String typeString) {
		if (typeString.equalsIgnoreCase("INT64") || typeString.equalsIgnoreCase("INT32"))
			return ExDataServiceDataType.INTEGER;
		if (typeString.equalsIgnoreCase("DATE"))
			return ExDataServiceDataType.DATE;
		if (typeString.equalsIgnoreCase("DATETIME"))
			return ExDataServiceDataType.DATETIME;

		if (typeString.equalsIgnoreCase("VARCHAR") || typeString.equalsIgnoreCase("TEXT"))
			return ExDataServiceDataType.TEXT;

		if (typeString.equalsIgnoreCase("DOUBLE"))
			return ExDataServiceDataType.REAL;

		if (typeString.equalsIgnoreCase("BYTEARRAY") || typeString.equalsIgnoreCase("BLOB")
				|| typeString.equalsIgnoreCase("LONGBLOB"))
			return ExDataServiceDataType.BLOB;

		return ExDataServiceDataType.NoDefault;
	}

	/**
	 * Always returns an object; on a JSONException it comes back holding only the keys put before
	 * the failure.
	 */
	public JSONObject SaveToJson() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put(ExDataServiceDefine.OnlineDataField_Version, version);
			jObject.put(ExDataServiceDefine.OnlineDataField_DataName, dataName);
			jObject.put(ExDataServiceDefine.OnlineDataField_TableName, tableName);
			jObject.put(ExDataServiceDefine.OnlineDataField_TableType, tableType);
			// SRID is written as a string, for example 4326 becomes "4326".
			jObject.put(ExDataServiceDefine.OnlineDataField_SRID, "" + srid);
			if (!TextUtils.isEmpty(code))
				jObject.put(ExDataServiceDefine.OnlineDataField_CODE, code);

			// Passing true leaves the StrPK_UID column out of the table definition; the key is
			// omitted entirely when fields is null.
			JSONArray arrayTableDefine = FieldsInfoToJArray(true);
			if (arrayTableDefine != null)
				jObject.put(ExDataServiceDefine.OnlineDataField_TableDefine, arrayTableDefine);

			// Null record arrays are written as empty arrays, so all three keys are present.
			if (insertRow == null)
				jObject.put(ExDataServiceDefine.OnlineDataField_InsertRecs, new JSONArray());
			else
				jObject.put(ExDataServiceDefine.OnlineDataField_InsertRecs, insertRow);

			if (deleteRow == null)
				jObject.put(ExDataServiceDefine.OnlineDataField_DeleteRecs, new JSONArray());
			else
				jObject.put(ExDataServiceDefine.OnlineDataField_DeleteRecs, deleteRow);

			if (updateRow == null)
				jObject.put(ExDataServiceDefine.OnlineDataField_UpdateRecs, new JSONArray());
			else
				jObject.put(ExDataServiceDefine.OnlineDataField_UpdateRecs, updateRow);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	/**
	 * 将表定义转成JSON值
	 */
	private JSONArray FieldsInfoToJArray(boolean WithoutPKUID) {
		// Null here tells SaveToJson to skip the table definition key.
		if (fields == null)
			return null;
		JSONArray tableDefine = new JSONArray();

		for (ExField field : fields) {
			// The name is uppercased before an exact comparison with StrPK_UID.
			if (field.fieldName.toUpperCase().equals(ExDataServiceDefine.StrPK_UID) && WithoutPKUID)
				continue;

			JSONArray jSingleField = new JSONArray();
			// The column matching geomertyFieldName, ignoring case, is written under
			// StdGeomFieldName instead of its own name.
			if (this.geomertyFieldName.equalsIgnoreCase(field.fieldName))
				jSingleField.put(ExDataServiceDefine.StdGeomFieldName);
			else
				jSingleField.put(field.fieldName);

			jSingleField.put(field.fieldType);
			// Length and digits go out as strings, for example 50 and 0 become "50" and "0", the
			// same string form AssignFieldDefineValue parses.
			jSingleField.put("" + field.fieldLen);
			jSingleField.put("" + field.fieldNumDigit);

			tableDefine.put(jSingleField);
		}

		return tableDefine;
	}
}
