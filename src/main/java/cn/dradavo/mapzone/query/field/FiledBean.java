/*
 * Holds one table's configured field strings, filled from a config object with the keys tableName,
 * normalField and simpleField.
 */
package cn.dradavo.mapzone.query.field;

import org.json.JSONException;
import org.json.JSONObject;

public class FiledBean {
    //列表和搜索查询数据，支持数组定义，多个字段的情况
    private String tableName;
    private String SimpleQueryField;
    //普通查询
    private String NormalQueryField;

    public FiledBean(JSONObject jsonObject) {
        // getString throws at the first missing key and the rest are skipped, so a missing
        // normalField leaves both it and simpleField null. FieldManager then returns null for
        // them, not "".
        try {
            tableName = jsonObject.getString("tableName");
            NormalQueryField = jsonObject.getString("normalField");
            SimpleQueryField = jsonObject.getString("simpleField");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSimpleQueryField() {
        return SimpleQueryField;
    }

    public void setSimpleQueryField(String simpleQueryField) {
        SimpleQueryField = simpleQueryField;
    }

    public String getNormalQueryField() {
        return NormalQueryField;
    }

    public void setNormalQueryField(String normalQueryField) {
        NormalQueryField = normalQueryField;
    }
}
