package com.velreria.data_update;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The database part of an update (mzdbupdate*.xml): the target database, its type (5 SQLite),
 * whether the statements run in one transaction, the SQL statements and the commands, each
 * (e.g. "UpdateDict;UpdateCheck") with the database file it copies from.
 */
public class DbUpdateConfigBean {
    String targetDb;
    int dbType;
    int useTransaction;
    private List<String> sqlList = new ArrayList<String>();
    private Map<String, String> cmdMap = new LinkedHashMap<String, String>();

    public void setTargetDb(String targetDb) {
        this.targetDb = targetDb;
    }

    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    public void setUseTransaction(int useTransaction) {
        this.useTransaction = useTransaction;
    }

    public void addSql(String sql) {
        sqlList.add(sql);
    }

    public List<String> getSqlList() {
        return sqlList;
    }

    public void addCmd(String cmdString, String cmdSrc) {
        cmdMap.put(cmdString, cmdSrc);
    }

    public Map<String, String> getCmdMap() {
        return cmdMap;
    }
}
