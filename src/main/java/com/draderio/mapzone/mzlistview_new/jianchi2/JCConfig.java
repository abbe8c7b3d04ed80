/*
 * Holds the table and field names for a tally and the foreign key of the record being measured. It
 * builds the column list and the equality filter used for queries. When a type field is set, it
 * loads that field's dictionary as a list of JCType entries. Being Serializable, it can be carried
 * in a Bundle.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.draderio.mapzone.mzlistview_new.jianchi.BaseJianChiActivity.JCType;

/**
 * 记录单株检尺所需信息
 */
public class JCConfig implements Serializable {
    private String tableName; // 表名
    private String treeSpeciesField; // 树种字段
    private String diameterClassField; //径级字段
    private String strainsField; //树株字段
    /**
     * Starts empty and is rebuilt from the dictionary each time setTypeField runs.
     */
    private List<JCType> dclxList = new ArrayList<>();
    private String foreignKeyField; //检尺对象主键字段
    private String foreignKeyValue; //检尺对象主键值字段
    private String typeField;   // 检尺类型字段
    private String xbMzguidField;//  小班id 字段
    private String xbMzguidValue;//  小班 id values


    public JCConfig(String tableName, String treeSpeciesField, String diameterClassField, String strainsField) {
        this.tableName = tableName;
        this.treeSpeciesField = treeSpeciesField;
        this.diameterClassField = diameterClassField;
        this.strainsField = strainsField;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTreeSpeciesField() {
        return treeSpeciesField;
    }

    public void setTreeSpeciesField(String treeSpeciesField) {
        this.treeSpeciesField = treeSpeciesField;
    }

    public String getDiameterClassField() {
        return diameterClassField;
    }

    public void setDiameterClassField(String diameterClassField) {
        this.diameterClassField = diameterClassField;
    }

    public String getStrainsField() {
        return strainsField;
    }

    public void setStrainsField(String strainsField) {
        this.strainsField = strainsField;
    }


    public String getForeignKeyField() {
        return foreignKeyField;
    }

    public void setForeignKeyField(String foreignKeyField) {
        this.foreignKeyField = foreignKeyField;
    }

    public String getForeignKeyValue() {
        return foreignKeyValue;
    }

    public void setForeignKeyValue(String foreignKeyValue) {
        this.foreignKeyValue = foreignKeyValue;
    }

    public void setForeignKeyFieldAndValue(String foreignKeyField, String foreignKeyValue) {
        setForeignKeyField(foreignKeyField);
        setForeignKeyValue(foreignKeyValue);
    }

    /**
     * 获取要查询的字段
     */
    public String getQueryFields() {
        //获取主键id字段，表不存在时使用 PK_UID
        Table table = DataManager.getInstance().getTable(tableName);
        // Any registered table supplies its own auto-increment column; "PK_UID" is used only when
        // the table is missing.
        String autoAddField = table != null ? table.getAutoIncrementField() : "PK_UID";

        StringBuilder fields = new StringBuilder();
        // With columns ID, SZ, JJ, ZS and type field LX this yields "ID,SZ,JJ,ZS,LX"; without a
        // type field the last part is dropped.
        fields.append(autoAddField);
        fields.append(",").append(treeSpeciesField)
                .append(",").append(diameterClassField)
                .append(",").append(strainsField);
        //添加字段时，将检尺类型字段也添加上
        if (!TextUtils.isEmpty(typeField)) {
            fields.append(",").append(typeField);
        }
        return fields.toString();
    }

    public String getTypeField() {
        return typeField;
    }

    /**
     * Loads the type list right away from tableName's dictionary, so tableName must already be
     * set.
     */
    public void setTypeField(String typeField) {
        this.typeField = typeField;
        this.dclxList = getJCType();
    }

    //获取小班id字段
    public String getXbMzguidField() {
        return xbMzguidField;
    }

    public void setXbMzguidFieldAndValue(String xbMzguidField, String xbMzguidValue) {
        setXbMzguidField(xbMzguidField);
        setXbMzguidValue(xbMzguidValue);
    }

    public void setXbMzguidField(String xbMzguidField) {
        this.xbMzguidField = xbMzguidField;
    }

    //获取小班id值
    public String getXbMzguidValue() {
        return xbMzguidValue;
    }

    public void setXbMzguidValue(String xbMzguidValue) {
        this.xbMzguidValue = xbMzguidValue;
    }


    /*****
     * 获取查询过滤字符串
     * 形如 外键字段='外键值'
     *
     * */
    public String getQueryFilter() {
        // Foreign key field PID with value a1 gives PID='a1'. A null value becomes the text null,
        // because Java string concatenation turns null into "null".
        return foreignKeyField + "='" + foreignKeyValue + "'";
    }


    /**
     * 简易单株类内克隆方法
     *
     * @return JCConfig
     **/
    @Override
    public JCConfig clone() {
        JCConfig jcConfig = new JCConfig(tableName, treeSpeciesField, diameterClassField, strainsField);
        jcConfig.setForeignKeyFieldAndValue(foreignKeyField, foreignKeyValue);
        // Assigned directly rather than through setTypeField, so cloning doesn't reload the
        // dictionary.
        jcConfig.typeField = typeField;
        jcConfig.setXbMzguidFieldAndValue(xbMzguidField, xbMzguidValue);
        // The clone shares the same list object as the original rather than getting a copy.
        jcConfig.setDCLX(dclxList);
        return jcConfig;
    }


    public void setDCLX(List<JCType> jcTypes) {
        this.dclxList = jcTypes;
    }


    public List<JCType> getDclxList() {
        return dclxList;
    }

    /***
     * 获取简易单株的检尺类型字典
     *
     * @return List<JCType> 检尺类型列表
     */
    protected List<JCType> getJCType() {
        // A blank table name or type field yields an empty list without any lookup.
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(typeField))
            return new ArrayList<>();

        Dictionary szDict = getDictionary(tableName, typeField);

        List<JCType> dcfbList = new ArrayList<>();

        if (null == szDict)
            return dcfbList;

        for (DictionaryItem dictionaryItem : szDict.getDictionaryItems()) {
            // Each dictionary item becomes a JCType made from its code and its toString text.
            dcfbList.add(new JCType(dictionaryItem.code, dictionaryItem.toString()));
        }

        return dcfbList;

    }

    /**
     * 根据 表名和 字段名 获取字典
     *
     * @param tableName 表名
     * @param filedName 字段名
     * @return Dictionary 字典对象
     */
    private Dictionary getDictionary(String tableName, String filedName) {
        // Returns null when the table isn't registered, which getJCType treats as no types.
        com.draderio.mapzone.data.core.Table table = DataManager.getInstance().getTable(tableName);
        if (table != null) {
            StructField szField = table.getStructField(filedName);
            return DataManager.getInstance().getDictionary(szField, "");
        }
        return null;
    }
}
