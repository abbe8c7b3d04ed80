package cn.dradavo.mapzone.bean;

/**
 * A filter that a program adds to the request of one table of a data download.
 */
public class OtherBuildRequestBean {
    private String tableName;
    private String whereString;

    public OtherBuildRequestBean(String tableName, String whereString) {
        this.tableName = tableName;
        this.whereString = whereString;
    }

    public String getTableName() {
        return tableName;
    }

    public String getWhereString() {
        return whereString;
    }
}
