/*
 * Assembles a JSON batch of table operations shaped as {"token":...,
 * "tables":[{tableName:{function:[row,...]}}]} and returns it as text through toString. The user
 * token is read once in the constructor. addTable appends a new entry on every call, so two add
 * calls with the same table name put their rows in two separate entries. The inner TableEntity
 * groups rows under function names such as select, add, update or delete.
 */
package com.zallabex.zmnmodule.utils.net;

import com.zallabex.zmnmodule.helper.user_status.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadDataEntity {

    /**
     * Function keys used inside each table entry.
     */
    public static final String FUNCTION_SELECT = "select";
    public static final String FUNCTION_ADD = "add";
    public static final String FUNCTION_UPDATE = "update";
    public static final String FUNCTION_DELETE = "delete";
    /**
     * The document that toString returns; the constructor puts the token and the tables array into
     * it once.
     */
    private JSONObject data = new JSONObject();
    private String token;
    private JSONArray tables;

    @Override
    public String toString() {
        return data.toString();
    }

    public UploadDataEntity() {
        token = UserManager.getInstance().getUserToken();
        tables = new JSONArray();
        try {
            data.put("token", token);
            data.put("tables", tables);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public TableEntity addTable(String tableName) {
        TableEntity tableEntity = new TableEntity(tableName);
        tables.put(tableEntity.getTable());
        return tableEntity;
    }

    public void add(String tableName, String function, String json) {
        addTable(tableName).add(function, json);
    }

    public void add(String tableName, String function, JSONObject data) {
        addTable(tableName).add(function, data);
    }

    /**
     * Queues one delete row holding FJ_NAME and GUID on the xh_shijian_fj_tb table.
     */
    public void addDeletePicture(String guid, String filename) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("FJ_NAME", filename);
            obj.put("GUID", guid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addTable("xh_shijian_fj_tb").add(FUNCTION_DELETE, obj);
    }

    class TableEntity {
        JSONObject table = new JSONObject();
        String tableName;

        public TableEntity(String tableName) {
            this.tableName = tableName;
        }

        /**
         * Wraps the row map under the table name and returns null if that put fails.
         */
        public JSONObject getTable() {
            try {
                return new JSONObject().put(this.tableName, table);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The text must be a JSON object; invalid JSON is printed and no row is added.
         */
        public void add(String function, String json) {
            try {
                JSONObject obj = new JSONObject(json);
                table.put(function, getChild(function).put(obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void add(String function, JSONObject data) {
            try {
                table.put(function, getChild(function).put(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the existing array for that function, or a new empty one when the key is absent
         * (the lookup's JSONException is printed); add then stores that array back under the key.
         */
        private JSONArray getChild(String tag) {
            try {
                return table.getJSONArray(tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new JSONArray();
        }
    }

}
