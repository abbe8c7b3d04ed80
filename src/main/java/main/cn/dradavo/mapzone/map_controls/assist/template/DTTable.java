/*
 * Named table in a data template that holds an ordered list of StructField definitions and turns
 * them into a JSON array. toJson returns null here, and DTLayer overrides it. Callers edit fields
 * through the list that getFields returns, which is created on first use.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTTable implements DTConsts {
    private final String name;
    private final String aliasName;
    private List<StructField> structFields;

    public JSONObject toJson() throws JSONException {
       return null;
    }

    public DTTable(String name, String aliasName) {
        this.name = name;
        this.aliasName = aliasName;
    }

    public String getName() {
        return name;
    }

    public String getAliasName() {
        return aliasName;
    }

    /**
     * Returns the live list, so additions by callers such as DTCreator.checkFields stay in this
     * table. It never returns null.
     */
    public List<StructField> getFields() {
        if(structFields == null) {
            structFields = new ArrayList<>();
        }
        return structFields;
    }

    /**
     * Replaces the list reference without copying it. Later getFields calls return this same list,
     * or a fresh empty one if null was passed.
     */
    public void setFields(List<StructField> structFields){
        this.structFields = structFields;
    }

    /**
     * Writes one object per field in list order, holding name, alias, type label, length and
     * decimal digits. The dictionary entry is added only when sCodeTablePK is non-empty.
     */
    public JSONArray fieldsToJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        List<StructField> fields = getFields();
        for(StructField field: fields){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("字段名称", field.sFieldName);
            jsonObject.put("字段别名", field.sFieldAliasName);
            jsonObject.put("字段类型", getFieldTypeString(field));
            jsonObject.put("字段长度", field.iMaxLen);
            jsonObject.put("字段小数位", field.iDecimalDigits);
            // Stores PK plus ":" plus either the whole where clause, when it mentions I_JB, or the
            // quoted value after the last '='. For [C_DOMAINNAME]='Tree', +2 skips "='" and
            // length-1 drops the closing quote, giving "PK:Tree". An empty or null sCodeTableWhere,
            // as a loaded template field has, stores "PK:" plus the field's dictionary name.
            if(!TextUtils.isEmpty(field.sCodeTablePK)) {
                String dict = field.sCodeTablePK + ":";
                if(TextUtils.isEmpty(field.sCodeTableWhere)) dict += field.configDictionaryName;
                else if(field.sCodeTableWhere.contains("I_JB")) dict += field.sCodeTableWhere;
                else {
                    dict += field.sCodeTableWhere.substring(field.sCodeTableWhere.lastIndexOf("=") + 2, field.sCodeTableWhere.length() - 1);
                }
                jsonObject.put("字段字典", dict);
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Types without a case, including DB_FIELDTYPE_BLOB, get the same label as
     * DB_FIELDTYPE_STRING.
     */
    public String getFieldTypeString(StructField field){
        String result;
        switch (field.dbFieldType){
            case DB_FIELDTYPE_STRING:
                result = "文本型";
                break;
            case DB_FIELDTYPE_INTEGER:
                result = "整型";
                break;
            case DB_FIELDTYPE_DOUBLE:
                result = "双精度型";
                break;
            case DB_FIELDTYPE_DATE:
                result = "日期型";
                break;
            case DB_FIELDTYPE_DATETIME:
                result = "日期时间";
                break;
            default:
                result = "文本型";
                break;
        }
        return result;
    }
}
