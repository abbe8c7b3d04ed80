/*
 * Fallback business logic for tables that have no registered object. It builds comma-separated
 * query field lists from the table's fields by matching field names against keyword strings.
 * setTable must run first, because it sets the table name, updates the locate action and stores
 * the table that every query method reads. The simple list comes from matches in
 * simpleFieldsArray. The normal list uses the structure's list-view fields when they are
 * configured, and otherwise combines the simple matches with matches in normalFieldsArray.
 */
package com.draderio.mapzone.business;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

public class CommonBusinessObject extends BusinessObject {
    /**
     * 简单查询字段的候选名称，字段名被其中某项包含即视为简单查询字段
     */
    public String[] simpleFieldsArray = new String[]{
            "sheng,province,",
            "省,sheng,province,",
            "市,shi,city,",
            "县,xian,c_xian,",
            "林业局,linyeju,",
            "乡,xiang,c_xiang,",
            "林场,linchang,",
            "村,cun,c_cun,",
            "林班,linban,c_linban,",
            "小班,xiaoban,xiao_ban,c_xiaoban",
            "细班,xiban,xi_ban,c_xiban",
            "地类,dilei,",
            "面积,mianji,mian_ji,"

    };
    /**
     * 该字段列表中的字段，在Xml中配置了在普通列表里显示的列表，则以XML中配置为准，XML中未配置，则以本数组为准
     */
    public String[] normalFieldsArray = new String[]{
    };

    public CommonBusinessObject() {
        super(COMMON_BUSINESS_OBJECT);
    }

    private CommonBusinessObject(String tableName) {
        super(tableName);
    }

    public void setTable(String tableName) {
        setTableName(tableName);
        table = DataManager.getInstance().getTable(tableName);
    }


    public Table table;

    private boolean isSimpleQueryField(String fieldName) {
        String tempFieldName = fieldName.toLowerCase();
        for (int j = 0; j < simpleFieldsArray.length; j++) {
            // Matching tests whether an entry contains the lowercased name, so names like city or
            // c_xian match, and so does a fragment such as lin.
            if (simpleFieldsArray[j].contains(tempFieldName)) {
                return true;
            }
        }
        return false;
    }

    private boolean isNormalQueryField(String fieldName) {
        if (isSimpleQueryField(fieldName)) {
            return true;
        }
        String tempFieldName = fieldName.toLowerCase();
        for (int j = 0; j < normalFieldsArray.length; j++) {
            if (normalFieldsArray[j].contains(tempFieldName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getSimpleQueryFields() {
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<StructField> structFields = table.getStructFields();
        for (int i = 0; i < structFields.size(); i++) {
            if (isSimpleQueryField(structFields.get(i).sFieldName)) {
                stringBuilder.append(",");
                stringBuilder.append(structFields.get(i).sFieldName);
            }
        }
        String fieldsStr = stringBuilder.toString();
        // Each match is written with a leading comma, which is stripped here. Fields sheng, area
        // and xiaoban give sheng,xiaoban, and no match at all gives *.
        if (!fieldsStr.isEmpty()) {
            fieldsStr = fieldsStr.substring(1);
        } else {
            fieldsStr = "*";
        }
        return fieldsStr;
    }

    @Override
    public String getNormalQueryFields() {
        Struct struct = table.getStructInfo();
        String fieldsInListView = struct.getFieldsInListViewStr();
        //若XML中有配置，则采用配置的
        if (!TextUtils.isEmpty(fieldsInListView)) {
            // Brackets are removed, so [xian],[cun] becomes xian,cun.
            return fieldsInListView.replace("[", "").replace("]", "");
        } else {//若XML中未配置，则取普通查询字段
            StringBuilder stringBuilder = new StringBuilder();
            // This branch reads fields from the structure, while the simple list reads them from
            // the table.
            ArrayList<StructField> structFields = struct.getStructFields();
            for (int i = 0; i < structFields.size(); i++) {
                if (isNormalQueryField(structFields.get(i).sFieldName)) {
                    stringBuilder.append(",");
                    stringBuilder.append(structFields.get(i).sFieldName);
                }
            }
            String fieldsStr = stringBuilder.toString();
            if (!fieldsStr.isEmpty()) {
                fieldsStr = fieldsStr.substring(1);
            } else {
                fieldsStr = "*";
            }
            return fieldsStr;
        }
    }

    @Override
    public boolean customStructFields() {
        // Uses the last table name set on this object, and returns false where the base version
        // returns true.
        setTable(name);
        return false;
    }

    @Override
    public String getPrimaryKey() {
        // The auto-increment field serves as the primary key.
        return table.getAutoIncrementField();
    }

    @Override
    public String getSimpleDescription(DataRow dataRow) {
        // Reads the uppercase key PK_UID, while the base photo name reads pk_uid.
        return dataRow.getValue("PK_UID");
    }

    @Override
    public boolean isQuerableField(StructField structField) {
        return true;
    }

    @Override
    public boolean isValidDataRow(DataRow dataRow) {
        return true;
    }
}
