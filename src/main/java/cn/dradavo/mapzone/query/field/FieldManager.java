/*
 * Keeps one shared map from table name to that table's configured list and search field strings.
 * initData builds the path to the Mapzone config file on external storage, has FieldParse read it,
 * and swaps the result in as the whole map. addTableField inserts a single entry, and the getters
 * look a table up by name. The field getters return an empty string when the table has no entry.
 */
package cn.dradavo.mapzone.query.field;

import android.os.Environment;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

/**
 *  列表和搜索的字段
 * 支持解析 /storage/emulated/0/Mapzone/table_field_config.txt
 * 格式参考
 * [
 *   {"simpleField":"DKMC,QSDWMC,DKMJ","tableName":"JD_WMS_DKJBXX2","normalField":""},
 *   {"simpleField":"DKMC,QSDWMC,DKMJ","tableName":"JD_WMS_DKJBXX3","normalField":""}
 * ]
 */
public class FieldManager {
    public static final FieldManager instance = new FieldManager();
    // <表名，表字段>
    private ArrayMap<String, FiledBean> tableFields = new ArrayMap<>();

    private FieldManager() {
    }

    public void initData(String packName) {
        // 1、先解析文件
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // java.io.File collapses the doubled slashes, so this resolves to <external
        // storage>/Mapzone/table_field_config.txt.
        String filePath = absolutePath + "//Mapzone//table_field_config.txt";
        ArrayMap<String, FiledBean> tableFields = FieldParse.parse(filePath);
        // FieldParse.parse always returns a map, empty when the file is missing or unreadable, so
        // this check always passes and each call replaces the whole map, dropping entries added
        // through addTableField.
        if (tableFields != null) {
            // 2、初始化字段
            this.tableFields = tableFields;
        }
    }

    public static FieldManager getInstance() {
        return instance;
    }

    public String getSimpleQueryField(String tableNameEN) {
        FiledBean tableFieldBean = getTableFieldBean(tableNameEN);
        // 本地不包含该表的字段，全部返回
        if (tableFieldBean == null) {
            return "";
        }
        return tableFieldBean.getSimpleQueryField();
    }

    public String getNormalQueryField(String tableNameEN) {
        FiledBean tableFieldBean = getTableFieldBean(tableNameEN);
        // 本地不包含该表的字段，全部返回
        if (tableFieldBean == null) {
            return "";
        }
        return tableFieldBean.getNormalQueryField();
    }

    public void addTableField(FiledBean filedBean) {
        if (filedBean == null) {
            return;
        }
        // A later bean with the same table name replaces the earlier one.
        tableFields.put(filedBean.getTableName(), filedBean);
    }

    public FiledBean getTableFieldBean(String tableNameEN) {
        // A null or empty name finds nothing, so both field getters return "" for it.
        if (TextUtils.isEmpty(tableNameEN)) {
            return null;
        }
        return tableFields.get(tableNameEN);
    }
}
