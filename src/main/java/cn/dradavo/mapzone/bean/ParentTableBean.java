package cn.dradavo.mapzone.bean;

/**
 * A parent record on the stack of opened child tables: its key field(s), key value(s) and table,
 * and the relation type (0 one to one, 1 one to many).
 */
public class ParentTableBean {
    private String parentPrimaryKeyFieldName;
    private String parentPrimaryKeyValue;
    private String parentTableName;
    private int relationType;

    public ParentTableBean(String parentPrimaryKeyFieldName, String parentPrimaryKeyValue,
                           String parentTableName, int relationType) {
        this.parentPrimaryKeyFieldName = parentPrimaryKeyFieldName;
        this.parentPrimaryKeyValue = parentPrimaryKeyValue;
        this.parentTableName = parentTableName;
        this.relationType = relationType;
    }

    public String getParentPrimaryKeyFieldName() {
        return parentPrimaryKeyFieldName;
    }

    public String getParentPrimaryKeyValue() {
        return parentPrimaryKeyValue;
    }

    public String getParentTableName() {
        return parentTableName;
    }
}
