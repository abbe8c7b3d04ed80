package cn.dradavo.mapzone.bean;

/**
 * A table (or field) name with its alias, for the lists of the advanced layer settings.
 */
public class TableNameBean {
    private String tableName;
    private String tableAliasName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableAliasName() {
        return tableAliasName;
    }

    public void setTableAliasName(String tableAliasName) {
        this.tableAliasName = tableAliasName;
    }
}
