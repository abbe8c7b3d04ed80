/*
 * Holds the table name and the tree-species, DBH and tree-height field names, plus a foreign key
 * name and value, and turns them into the column list and filter used to query one parent record's
 * tree rows. The foreign key pair is only set through setters, so it must be filled in before
 * getQueryFilter is called.
 */
package com.draderio.mapzone.mzlistview_new.shugao;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;

import java.io.Serializable;

public class SGConfig implements Serializable {

    private String tableName;
    private String foreignKeyField;
    private String foreignKeyValue;

    private String treeSpeciesField; //树种字段
    private String DBHField; //胸径字段
    private String treeHeightField; //树高字段

    public SGConfig(String tableName, String treeSpeciesField, String DBHField, String treeHeightField) {
        this.tableName = tableName;
        this.treeSpeciesField = treeSpeciesField;
        this.DBHField = DBHField;
        this.treeHeightField = treeHeightField;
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

    public String getDBHField() {
        return DBHField;
    }

    public void setDBHField(String DBHField) {
        this.DBHField = DBHField;
    }

    public String getTreeHeightField() {
        return treeHeightField;
    }

    public void setTreeHeightField(String treeHeightField) {
        this.treeHeightField = treeHeightField;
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

    public String getQueryFields() {
        Table table = DataManager.getInstance().getTable(tableName);
        // The key column is the table's auto-increment field, or PK_UID when the table is not
        // found; e.g. key ID with fields S, D and H gives ID,S,D,H.
        String keyField = table != null ? table.getAutoIncrementField() : "PK_UID";

        return keyField + "," + treeSpeciesField + "," + DBHField + "," + treeHeightField;
    }

    public String getQueryFilter() {
        // Builds an equality filter with the value in quotes, e.g. field F and value 7 give F='7'.
        return foreignKeyField + "='" + foreignKeyValue + "'";
    }

}
