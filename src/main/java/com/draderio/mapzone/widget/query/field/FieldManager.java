package com.draderio.mapzone.widget.query.field;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

/**
 * Picks which columns a table query fetches at two levels, simple and normal, through one shared
 * instance. Column lists loaded by initData or added with addTableField are stored per table name
 * and used when they are non-empty. Otherwise defaults are built from the table's own fields, in
 * table order, keeping the names that match a built-in list of common column names. When that
 * match yields too few names, the first showable fields plus pk_uid are used instead, and "*" is
 * returned when nothing useful remains.
 */
public class FieldManager {

    public static final FieldManager instance = new FieldManager();
    /**
     * Keyed by table name; initData replaces the whole map.
     */
    private ArrayMap<String, FiledBean> tableFields = new ArrayMap<>();
    private ArrayMap<String, String> tableFieldCash = new ArrayMap<>();
    private String baseTableName = "baseTable";
    private ArrayList<String> simpleFieldsArray = new ArrayList<>();
    /**
     * Split on commas in the constructor; a column counts as simple when its lower-cased name
     * equals one of these entries exactly.
     */
    public String simpleFields = "pk_uid," +
            "sheng,province,省," +
            "sheng,province,市," +
            "shi,city," +
            "县,xian,c_xian," +
            "林业局,linyeju," +
            "乡,xiang,c_xiang," +
            "林场,linchang," +
            "村,cun,c_cun," +
            "林班,linban,c_linban," +
            "小班,xiaoban,xiao_ban,c_xiaoban," +
            "细班,xiban,xi_ban,c_xiban," +
            "地类,dilei," +
            "面积,mianji,mian_ji";
    /**
     * Empty unless set from outside, so normal defaults match only the simple names until it is
     * filled.
     */
    public String[] normalFieldsArray = new String[0];
    /**
     * Upper-cased column names found in this string are left out of the first-five fallback.
     */
    private String unShowField = ",MZGUID,JOINID,EXTBLOB,GEOMETRY,";

    private FieldManager() {
        String[] split = simpleFields.split(",");
        for (String s : split) {
            simpleFieldsArray.add(s);
        }
    }


    public void initData(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // The argument is read by FieldParse.parse as a file path; that call returns an empty map
        // rather than null when the file is missing, so earlier entries are then dropped.
        ArrayMap<String, FiledBean> filedBeans = FieldParse.parse(json);
        if (filedBeans != null) {
            tableFields = filedBeans;
        }
    }

    public static FieldManager getInstance() {
        return instance;
    }

    public String getSimpleQueryField(String tableName) {
        FiledBean filedBean = getTableFieldBean(tableName);
        if (filedBean == null) {
            return getDefaultSimpleFields(tableName);
        }
        String simpleQueryField = filedBean.getSimpleQueryField();
        // A configured list is used only when it is non-empty.
        return TextUtils.isEmpty(simpleQueryField) ? getDefaultSimpleFields(tableName) : simpleQueryField;

    }

    private String getBaseSimpleQueryField(String tableName) {
        if (tableFieldCash.containsKey(tableName)) {
            return tableFieldCash.get(tableName);
        }
        Table table = DataManager.getInstance().getTable(tableName);
        FiledBean filedBean = getTableFieldBean(baseTableName);
        if (filedBean == null) {
            return getDefaultSimpleFields(tableName);
        }
        String simpleQueryField = filedBean.getSimpleQueryField();
        ArrayList<StructField> structFields = table.getStructFields();
        StringBuilder sb = new StringBuilder();
        String filedName;
        for (int i = 0; i < structFields.size(); i++) {
            filedName = structFields.get(i).sFieldName;
            if (simpleQueryField.contains("," + filedName + ",")) {
                sb.append(",");
                sb.append(filedName);
            }
        }
        String substring = sb.toString();
        if (!substring.isEmpty()) {
            substring.substring(1);
        }
        tableFieldCash.put(tableName, "*");
        return "*";
    }

    public String getNormalQueryField(String tableName) {
        FiledBean filedBean = getTableFieldBean(tableName);
        if (filedBean == null) {
            return getDefaultNormalFields(tableName);
        }
        String normalQueryField = filedBean.getNormalQueryField();
        return TextUtils.isEmpty(normalQueryField) ? getDefaultNormalFields(tableName) : normalQueryField;
    }

    public void addTableField(FiledBean filedBean) {
        if (filedBean == null) {
            return;
        }
        // A later bean for the same table replaces the earlier one.
        tableFields.put(filedBean.getTableName(), filedBean);
    }

    public FiledBean getTableFieldBean(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        return tableFields.get(tableName);
    }

    private String getDefaultSimpleFields(String tableName) {
        // Assumes the table exists in DataManager.
        Table table = DataManager.getInstance().getTable(tableName);
        StringBuilder sb = new StringBuilder();
        ArrayList<StructField> structFields = table.getStructFields();
        for (int i = 0; i < structFields.size(); i++) {
            if (isSimpleQueryField(structFields.get(i).sFieldName)) {
                sb.append(",");
                sb.append(structFields.get(i).sFieldName);
            }
        }
        String substring = sb.toString();
        if (!substring.isEmpty()) {
            // For example, table fields pk_uid, xian, mianji, zhonglei give "pk_uid,xian,mianji";
            // if only pk_uid matched, the first-five fallback is used instead.
            substring = substring.substring(1);
            // 只匹配到一个字段（如仅 pk_uid）时改用前五个字段
            if (!substring.contains(",")) {
                return getFirstFive(structFields);
            }
            return substring;
        }
        return "*";
    }

    // 取前五个可显示字段，并保证包含 pk_uid
    private String getFirstFive(ArrayList<StructField> structFields) {
        int size = structFields.size();
        int count = 0;
        boolean hasPkUid = false;
        StringBuilder sb = new StringBuilder();
        String sFieldName;
        // pk_uid does not count toward the five; for example, MZGUID, pk_uid, a, b, c, d, e, f
        // gives "pk_uid,a,b,c,d,e".
        for (int i = 0; i < size && count < 5; i++) {
            sFieldName = structFields.get(i).sFieldName;
            if (!unShowField.contains(sFieldName.toUpperCase())) {
                sb.append(",");
                sb.append(sFieldName);
                count++;
                if (sFieldName.equals("pk_uid")) {
                    count--;
                    hasPkUid = true;
                    continue;
                }
            }
        }
        if (!hasPkUid) {
            sb.append(",");
            sb.append("pk_uid");
        }
        // The builder is never empty here, because pk_uid is appended when it was not found.
        return sb.toString().substring(1);
    }

    private String getDefaultNormalFields(String tableName) {
        Table table = DataManager.getInstance().getTable(tableName);
        StringBuilder sb = new StringBuilder();
        ArrayList<StructField> structFields = table.getStructFields();
        for (int i = 0; i < structFields.size(); i++) {
            if (isNormalQueryField(structFields.get(i).sFieldName)) {
                sb.append(",");
                sb.append(structFields.get(i).sFieldName);
            }
        }
        String substring = sb.toString();
        if (!substring.isEmpty()) {
            substring = substring.substring(1);
        }
        // Zero or one matched name falls back to the first five.
        if (!substring.contains(",")) {
            substring = getFirstFive(structFields);
        }
        // The fallback returned only pk_uid, meaning the table has no other showable field, so all
        // columns are requested.
        if (substring.equals("pk_uid")) {
            return "*";
        }

        return substring;
    }


    private boolean isSimpleQueryField(String name) {
        return simpleFieldsArray.contains(name.toLowerCase());
    }


    private boolean isNormalQueryField(String name) {
        if (isSimpleQueryField(name)) {
            return true;
        }
        name = name.toLowerCase();
        for (int i = 0; i < normalFieldsArray.length; i++) {
            // This checks whether an entry contains the name, so a column named "lin" matches an
            // entry "linban".
            if (normalFieldsArray[i].contains(name)) {
                return true;
            }
        }
        return false;
    }


}
