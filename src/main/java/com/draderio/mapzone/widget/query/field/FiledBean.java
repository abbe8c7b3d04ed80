package com.draderio.mapzone.widget.query.field;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one table's simple and normal query column lists as comma-separated strings. With
 * skipCheck the JSON values are stored as given. Without it, only names the table actually has are
 * kept, in table order. An unknown table leaves both lists null, and a JSONException leaves any
 * fields not yet set null; FieldManager treats null or empty lists as unset and falls back to
 * defaults.
 */
public class FiledBean {

    private String tableName;
    private String simpleQueryField;
    private String normalQueryField;

    public FiledBean(JSONObject jsonObject, boolean skipCheck) {
        try {
            tableName = jsonObject.getString("tableName");
            if (skipCheck) {
                simpleQueryField = jsonObject.getString("simpleField");
                normalQueryField = jsonObject.getString("normalField");
                return;
            }
            Table table = DataManager.getInstance().getTable(tableName);
            if (table == null) {
                return;
            }
            ArrayList<StructField> structFields = table.getStructFields();
            simpleQueryField = getExistFields(structFields, jsonObject.getString("simpleField"));
            normalQueryField = getExistFields(structFields, jsonObject.getString("normalField"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getExistFields(ArrayList<StructField> list, String fields) {
        // Commas around both sides make only whole names match; for example, with "a,c" and table
        // fields a, b, c, the wrapped ",a,c," matches a and c and the result is "a,c", while "ban"
        // would not match "linban".
        fields = "," + fields + ",";
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = list.size(); i < size; i++) {
            String fieldName = list.get(i).sFieldName;
            if (fields.contains("," + list.get(i).sFieldName + ",")) {
                sb.append(",");
                sb.append(fieldName);
            }
        }
        String string = sb.toString();
        // No matches give an empty string, with the leading comma dropped otherwise.
        return !TextUtils.isEmpty(string) ? string.substring(1) : string;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSimpleQueryField() {
        return simpleQueryField;
    }

    public void setSimpleQueryField(String simpleQueryField) {
    }

    public String getNormalQueryField() {
        return normalQueryField;
    }

    public void setNormalQueryField(String normalQueryField) {
    }
}
