/*
 * Turns an edited DataRow into an INSERT, UPDATE or DELETE statement after stamping its audit
 * columns. generateSql returns an empty string for unedited rows; otherwise
 * autoUpdateUserAndTimeField sets the create_* or update_* date, user id and user name from the
 * stored login info, and the row state then picks the builder, which reads the row's JSON. Table
 * names are wrapped in square brackets unless they already contain '['. Empty strings in the row
 * JSON become SQL null.
 */
package com.draderio.mapzone.data.provider;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.DESedeUtil;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description JSON 工具类
 */
public class JSONUtility implements DataTypes {
    /**
     * 给 row 自动更新用户名，用户id，创建时间，更新时间
     *
     * @param row DataRow
     */
    public static void autoUpdateUserAndTimeField(DataRow row) {
        // Both stay empty when no login JSON is stored, a key is missing or parsing fails, and the
        // user columns below are then not written.
        String userId = "";
        String userName = "";
        String json = MapzoneConfig.getInstance().getString("USER_LOGININFO_ENCRYPT_JSON", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("userID")) {
                    String userIDStr = jsonObject.getString("userID");
                    // The stored userID and userName are encrypted; each is decrypted with
                    // DESedeUtil before use.
                    userId = DESedeUtil.getDe3DesString(userIDStr);
                }
                if (jsonObject.has("userName")) {
                    String userNameStr = jsonObject.getString("userName");
                    userName = DESedeUtil.getDe3DesString(userNameStr);
                }
            } catch (JSONException e) {
                // A malformed login JSON is only logged, so the date column is still stamped.
                e.printStackTrace();
            }

        }

        // Timestamps use the device's default time zone, to whole seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTimeNow = format.format(new Date());

        String tableName = row.getTableName();
        Table table = DataManager.getInstance().getTable(tableName);
        String dateField;
        String userIDField;
        String userNameField;
        // New rows get the create_* columns; every other state, deleted rows included, gets the
        // update_* columns.
        if (row.getRowState() == DataTypes.DataRowState.DataRowNew) {
            dateField = "create_date";
            userIDField = "create_userid";
            userNameField = "create_username";
        } else {
            dateField = "update_date";
            userIDField = "update_userid";
            userNameField = "update_username";
        }
        // A column is written only when the table structure defines it, so tables without audit
        // columns pass through unchanged.
        StructField dateFieldFromRow = table.getStructField(dateField);
        StructField userIDFieldFromRow = table.getStructField(userIDField);
        StructField userNameFieldFromRow = table.getStructField(userNameField);
        //只有当创建时间或者更新时间这些字段存在的时候，才赋值
        if (dateFieldFromRow != null) {
            row.setValue(dateField, dateTimeNow);
        }
        // An empty user id or name never overwrites what the row already holds.
        if (userIDFieldFromRow != null && !TextUtils.isEmpty(userId)) {
            row.setValue(userIDField, userId);
        }
        if (userNameFieldFromRow != null && !TextUtils.isEmpty(userName)) {
            row.setValue(userNameField, userName);
        }
    }

    /**
     * 生成sql语句
     */
    public static class Json2SqlUtility {

        /**
         * 根据编辑类型，解析成相关sql语句
         *
         * @param table     表
         * @param row       数据行
         * @param fieldName 只更新该字段时的字段名，为 null 时更新全部字段
         * @return sql语句，行对象未编辑时为空字符串
         */
        public static String generateSql(String table, DataRow row, String fieldName) {
            // 当行对象没有编辑时直接返回
            if (!row.isEdited()) {
                // Returning before the stamping call means unedited rows get no audit values
                // either.
                return "";
            }
            String result = "";
            //不管是增加数据还是更新数据绑下用户id和更新时间
            autoUpdateUserAndTimeField(row);
            //根据编辑状态拼接相应的sql语句
            switch (row.getRowState()) {
                case DataRowNew:
                    result = generateInsertSql(table, row, row.getJSON());
                    break;
                case DataRowDeleted:
                    result = generateDeleteSql(table, row, row.getJSON());
                    break;
                case DataRowInEditing:
                    // With a field name only that one column is set; otherwise every JSON key
                    // except mzguid is set.
                    result = (fieldName == null) ? generateUpdateSql(table, row, row.getJSON()) : generateUpdateSql(table, row, row.getJSON(), fieldName);
                    break;
                // Any other row state yields an empty string.
                default:
                    break;
            }
            return result;
        }

        private static String generateInsertSql(String table, DataRow row, JSONObject rowData) {
            List<String> keyValues = getKeyValuesString(rowData);
            String keys = keyValues.get(0);
            String values = keyValues.get(1);
            // A row with no JSON keys gives an empty string rather than an INSERT with no columns.
            if (keys.isEmpty()) {
                return "";
            } else {
                // Table "t" becomes "[t]", while a name already holding '[' is used as given.
                String tbName = table.indexOf('[') < 0 ? "[" + table + "]" : table;
                return "INSERT INTO " + tbName + "(" + keys + ")VALUES(" + values + ")";
            }
        }

        private static String generateUpdateSql(String table, DataRow row, JSONObject rowData) {
            String tbName = table.indexOf('[') < 0 ? "[" + table + "]" : table;
            String setClause = getKeyValuesForUpdate(tbName, row, rowData);
            if (setClause.isEmpty()) {
                return "";
            }
            return "UPDATE " + tbName + " SET " + setClause;
        }

        private static String generateUpdateSql(String table, DataRow row, JSONObject rowData, String fieldName) {
            String tbName = table.indexOf('[') < 0 ? "[" + table + "]" : table;
            String setClause = getKeyValuesForUpdate(row, rowData, fieldName);
            if (setClause.isEmpty()) {
                return "";
            }
            return "UPDATE " + tbName + " SET " + setClause;
        }

        public static String generateDeleteSql(String table, DataRow row, JSONObject rowData) {
            String tbName = table.indexOf('[') < 0 ? "[" + table + "]" : table;
            return "DELETE FROM " + tbName + " WHERE " + row.getKeySql();
        }

        /**
         * get two strings from JSONObject
         *
         * @param rowData JSONObject's rowData
         * @return list contain to string
         */
        private static List<String> getKeyValuesString(JSONObject rowData) {
            StringBuilder keys = new StringBuilder();
            StringBuilder values = new StringBuilder();
            // Names and values are appended in the same pass, so the n-th column lines up with the
            // n-th value.
            Iterator keyIte = rowData.keys();
            while (keyIte.hasNext()) {
                String key = (String) keyIte.next();
                String value = "";
                keys.append(keys.length() == 0 ? "" : ",");
                keys.append("[" + key + "]");
                try {
                    // getString turns numbers into text, so they are quoted too; a failed read
                    // leaves value empty and the column gets null.
                    value = rowData.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                values.append(values.length() == 0 ? "" : ",");
                // For example O'Neil is written as 'O''Neil', and an empty string as null.
                if(value.isEmpty()){
                    values.append("null");
                } else {
                    values.append("'");
                    // 单引号转义，避免值中的引号破坏语句
                    values.append(value.replace("'", "''"));
                    values.append("'");
                }
            }
            List<String> list = new ArrayList<>();
            list.add(keys.toString());
            list.add(values.toString());
            return list;
        }


        private static String getKeyValuesForUpdate(String tbName, DataRow row, JSONObject rowData) {
            // An empty row JSON gives an empty clause, so the caller returns no UPDATE.
            if (rowData.length() == 0) {
                return "";
            }
            StringBuilder keyValues = new StringBuilder();
            int columnCount = 0;
            try {

                Iterator keyIte = rowData.keys();
                while (keyIte.hasNext()) {
                    String key = (String) keyIte.next();
                    // mzguid is skipped before the comma is written, so it never appears in the
                    // SET list and leaves no stray separator.
                    if ("mzguid".equalsIgnoreCase(key)) {
                        continue;
                    }
                    keyValues.append(keyValues.length() == 0 ? "" : ",");
                    // The JSON value only decides null versus value; the text written is
                    // row.getValueWithCommas(key) as returned, with no quoting added here.
                    String s = rowData.getString(key);
                    String newvalue = row.getValueWithCommas(key);
                    if (s.isEmpty() ) {
                        keyValues.append("[" + key + "]=null");
                    } else {
                        keyValues.append("[" + key + "]="+newvalue);
                    }
                    columnCount++;
                }
                // The row's key condition is appended to the SET list, so the returned clause
                // already carries its WHERE part.
                keyValues.append(" WHERE " + row.getKeySql());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If mzguid was the only key, the whole clause, WHERE included, is dropped.
            if (columnCount == 0) {
                return "";
            }
            return keyValues.toString();
        }

        private static String getKeyValuesForUpdate(DataRow row, JSONObject rowData, String fieldName) {
            if (rowData.length() == 0) {
                return "";
            }
            StringBuilder keyValues = new StringBuilder();
            // Lowercasing means the JSON key must be lowercase; otherwise getString throws,
            // nothing is appended and the caller gets no UPDATE.
            fieldName = fieldName.toLowerCase();
            try {
                String s = rowData.getString(fieldName);
                String newvalue = row.getValueWithCommas(fieldName);
                if (s.isEmpty()) {
                    keyValues.append("[" + fieldName + "]=null");
                } else {
                    keyValues.append("[" + fieldName + "]=" + newvalue);
                }
                keyValues.append(" WHERE " + row.getKeySql());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return keyValues.toString();
        }
    }
}
