/*
 * Converts a project's SQLite .zdb database to a newer layout. If a .zmd file sits beside it, the
 * .zmd is attached under the alias ZMD, and its registrations, table settings, field metadata,
 * check rules and table relations are merged into the .zdb. Then every code table that field
 * metadata points at is copied into the single dictionary table FL_SYS_BACKUPDICTS, and the
 * metadata is repointed to it. disposeData drives the run through the nested Project class, which
 * edits .temp copies of both files and swaps them in only after success. The existence of the
 * dictionary table marks a database as already processed. Error text goes to the static errorInfo
 * and stack traces to the singleton's errorList.
 */
package com.draderio.mapzone.data.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 新旧版本更新 数据处理的基础方法
 * 表REG存放数据注册信息，
 * 表TABLE存放表的基础信息,包括树字段及编码字段（Name等），
 * 表TABLEMETADATA 存放字段信息，包括字段的基础信息码表挂接信息等
 *
 */
public class ProcessDataUtil {
    /**
     * Registration table of the .zdb, one row per table with S_TABLEID, S_TABLENAME,
     * S_CONNECTIONID and OBJECTID. getTableInfoREG reads it, and new tables created here add a row
     * to it.
     */
    public static final String TN_ZDB_REG = "FL_SYS_DATAREG"; //zdb数据的注册
    public static final String TN_ZDB_TABLE_METADATA = "FL_SYS_TABLEMETADATA";//zdb的元数据
    public static final String TN_ZDB_SYS_TABLE = "FL_SYS_TABLE";//zdb表的基础信息信息
    /**
     * Connection table of the .zdb. getConnectionInfo maps its S_CONNECTIONID to the part of
     * S_CONNECTIONSTR before the first semicolon.
     */
    public static final String TN_ZDB_SYS_CONNECTION = "FL_SYS_CONNECTION";
    // 备份字典信息
    private static final String TN_DICTIONARY = "FL_SYS_BACKUPDICTS";
    //数据质检
    private static final String TN_CHECK_RULE = "FS_DATACHECK_ITEM";
    // 附加的zmd数据库的别名
    public static final String DB_ALIAS_NAME = "ZMD";
    /**
     * Every name built on DB_ALIAS_NAME resolves to the attached .zmd copy, because
     * Project.getDataBase attaches it under the same alias. isTableExist strips this prefix and
     * looks the table up in ZMD.sqlite_master.
     */
    public static final String TN_ZMD_REG = DB_ALIAS_NAME + ".FS_DATA_DATAREG";
    public static final String TN_ZMD_RELATION = DB_ALIAS_NAME + "." + "FL_SYS_TABLERELATION";
    public static final String TN_ZMD_DATA_TABLE = DB_ALIAS_NAME + "." + "FS_DATA_TABLE";
    public static final String TN_ZMD_TABLE_METADATA = DB_ALIAS_NAME + "." + "FS_DATA_TABLEMETADATA";
    public static final String TN_ZMD_DATA_CONNECTION = DB_ALIAS_NAME + ".FS_DATA_CONNECTION";
    public static final String TN_ZMD_CHECKRULE = DB_ALIAS_NAME + "." + TN_CHECK_RULE;

    /**
     * Used to lower-case file names and connection strings, so extension checks such as ".zdb" or
     * ".zmd" match regardless of letter case.
     */
    public static final Locale DEFAULT_LOCALE = Locale.getDefault();
    public static final String EXTENSION_ZDB = "zdb";
    public static final String EXTENSION_ZMD = "zmd";

    public static final String FN_OBJECT_ID = "OBJECTID";
    public static final String FN_RELATION_INDEX = "I_RELATIONINDEX";
    public static final String FN_RELATION_GROUP = "S_RELATIONGROUP";
    public static final String FN_CODE_TABLE_FIELD = "S_CODETABLEFIELD";
    public static final String FN_TREE_TABLE_FIELD = "S_TREETABLEFIELD";

    public static final String FN_CONNECTION_STR = "S_CONNECTIONSTR";
    public static final String FN_TABLE_NAME = "S_TABLENAME";
    public static final String FN_TABLE_ID = "S_TABLEID";
    public static final String FN_CONNECTION_ID = "S_CONNECTIONID";
    private static long lastTime;

    /**
     * Message from the latest copyDictionary run. It is static and is reset only at the start of
     * copyDictionary, so after a failure in the ZMD merge steps it still holds whatever the
     * previous dictionary run left.
     */
    private static String errorInfo = "";

    private static ProcessDataUtil instance = new ProcessDataUtil();
    /**
     * Stack traces gathered by handleExceptions during one disposeData call. The list is cleared
     * once the input check has passed.
     */
    private ArrayList<StackTraceElement[]> errorList = new ArrayList<>();

    /**
     * Set when processing starts; used only to log the total elapsed milliseconds after a
     * successful run.
     */
    private static long startTime;

    private ProcessDataUtil() {
    }

    public static String getErrorInfo() {
        return errorInfo;
    }

    public static ProcessDataUtil getInstance() {
        return instance;
    }

    public ArrayList<StackTraceElement[]> getErrorList() {
        return errorList;
    }

    /**
     * Returns false only when the directory holds exactly one .zdb file and that file already has
     * the dictionary table. With zero or two .zdb files, or no dictionary table, it returns true.
     */
    public boolean isDataNeedProcessed(String projectPath) {
        ArrayList<String> zdbList = getChildrenByExtension(projectPath, EXTENSION_ZDB);

        if (zdbList.size() == 1) {
            SQLiteDatabase sdb = SQLiteDatabase.openDatabase(zdbList.get(0), null, SQLiteDatabase.OPEN_READWRITE);

            if (isTableExist(sdb, TN_DICTIONARY)) {
                sdb.close();
                return false;
            }
            sdb.close();
        }
        return true;
    }

    /**
     * Result codes: -100 when the .zdb file is missing, -10 to -14 for the ZMD merge steps in
     * their order, -3 when building the dictionary fails, and 0 on success. 0 is also returned
     * when the file was already processed.
     */
    public int disposeData(String zdbPath) {
        Project project = new Project(zdbPath);

        // checkData returns false with resultCode still 0 when the dictionary table already
        // exists, so a processed database yields 0 and is left untouched.
        if (!project.checkData(zdbPath)) {
            return project.getResultCode();
        }

        startTime = System.currentTimeMillis();

        errorList.clear();

        // The first call creates the .temp copy of the .zdb (and of the .zmd if present) and opens
        // it, so every later statement changes only the copies.
        SQLiteDatabase sdb = project.getDataBase();

        // Any failing step calls failing(), which closes the database and deletes the temporary
        // copies, leaving the original files as they were.
        if (project.hasZmdFile()) {
            int resultCode = copyZMDDataToZDB(sdb);
            if (resultCode != 0) {
                project.failing();
                return resultCode;
            }
        }

        // Runs after the ZMD merge, so code tables registered from the .zmd are available as
        // dictionary sources. A failure without a message of its own gets a generic one here.
        if (!copyDictionary(sdb)) {
            if (TextUtils.isEmpty(errorInfo)) {
                errorInfo = "整理字典出错:出现未知异常";
            }
            project.failing();
            return -3;
        }

        // Closes the database, renames the original .zdb to .backup and moves the edited copy into
        // its place.
        project.successful();

        Log.i("TAG", "整理数据和新建字典 总耗时：" + (System.currentTimeMillis() - startTime));

        return 0;
    }

    /**
     * 1. 复制ZMD的注册信息到ZDB
     * 2. 复制ZMD的表基础信息到ZDB
     * 3. 复制ZMD的字段元数据到ZDB
     * 4. 复制数据质检表
     * 5. 复制表关系
     */
    private int copyZMDDataToZDB(SQLiteDatabase sdb) {
        // The registration step must run first. It renames colliding table ids inside the attached
        // ZMD tables, and the later steps copy rows from those tables by id. Each step stops the
        // chain on failure, so earlier steps' committed transactions stay only in the temporary
        // copy.
        if (!copyTableREG(sdb)) {
            return -10;
        }
        if (!copyTableData(sdb)) {
            return -11;
        }
        if (!copyTableMetdata(sdb)) {
            return -12;
        }
        if (!copyCheckRuleTable(sdb)) {
            return -13;
        }
        if (!copyTableRelation(sdb)) {
            return -14;
        }
        return 0;
    }

    /**
     * Merges ZMD.FS_DATA_TABLERELATION into FL_SYS_TABLERELATION. A missing source table counts as
     * success.
     */
    private boolean copyTableRelation(SQLiteDatabase sdb) {
        boolean isSuccess;
        if (!isTableExist(sdb, "ZMD.FS_DATA_TABLERELATION")) {//不存在zmd，该表，正常
            return true;
        }
        // When the target is missing it is created by CREATE TABLE AS SELECT. This copies columns
        // and rows but not keys or constraints.
        if (!isTableExist(sdb, "FL_SYS_TABLERELATION")) {
            String sql = "CREATE TABLE " + "FL_SYS_TABLERELATION" + " AS SELECT * FROM  " + "ZMD.FS_DATA_TABLERELATION";
            sdb.execSQL(sql);
            return true;
        }

        // INSERT OR IGNORE skips rows that would break a uniqueness constraint on the target, so
        // existing relations win over incoming ones. Both tables must have the same number of
        // columns for SELECT * to fit.
        String sql = "INSERT OR IGNORE INTO " + "FL_SYS_TABLERELATION" + " SELECT * FROM " + "ZMD.FS_DATA_TABLERELATION";
        isSuccess = false;
        try {
            sdb.execSQL(sql);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Copies data check rules from the attached .zmd into FS_DATACHECK_ITEM, creating and
     * registering the target table when it does not exist. No source table means success.
     */
    private boolean copyCheckRuleTable(SQLiteDatabase sdb) {
        if (!isTableExist(sdb, TN_ZMD_CHECKRULE)) {
            return true;
        }

        if (!isTableExist(sdb, TN_CHECK_RULE)) {
            createCheckRuleTable(sdb);
        }

        // With a primary key on the target, such as the AUTOINCREMENT OBJECTID created below,
        // OBJECTID is left out so SQLite assigns new ids. Without one, the source OBJECTID values
        // are copied as they are.
        boolean hasPrimayKey = hasPrimayKey(sdb, TN_CHECK_RULE);
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO ").append(TN_CHECK_RULE).append("(");
        if (!hasPrimayKey) {
            sb.append("OBJECTID,");
        }
        sb.append("I_VERSION,I_POBJECTID,I_SCHEMEID,C_DATACHECTITEMNAME,I_DATACHECTITEMID");
        sb.append(",I_CHECKITEMGROUPTYPE,I_CHECKSTATE,I_ERRORCOUNT,I_ISAPPLY,B_DATACHECKPARAMETER");
        sb.append(",C_ATTRIBUTEFILTER,I_CHECKTYPE) SELECT ");
        if (!hasPrimayKey) {
            sb.append("OBJECTID,");
        }
        sb.append("I_VERSION,I_POBJECTID,I_SCHEMEID").append(",C_DATACHECTITEMNAME,I_DATACHECTITEMID,I_CHECKITEMGROUPTYPE,I_CHECKSTATE")
                .append(",I_ERRORCOUNT,I_ISAPPLY,B_DATACHECKPARAMETER,C_ATTRIBUTEFILTER,I_CHECKTYPE FROM ").append(TN_ZMD_CHECKRULE);

        String sql = sb.toString();

        boolean isSuccess = true;

        try {
            // The insert runs in its own transaction. On an exception endTransaction rolls it
            // back, the trace goes to errorList and the method returns false.
            sdb.beginTransaction();

            sdb.execSQL(sql);

            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            handleExceptions(e);
            isSuccess = false;
        } finally {
            sdb.endTransaction();
        }
        return isSuccess;

    }

    /**
     * Reads the CREATE statement of FS_DATACHECK_ITEM from the main database's sqlite_master,
     * whatever tableName is passed, and reports whether its upper-cased text contains "PRIMARY".
     */
    private boolean hasPrimayKey(SQLiteDatabase sdb, String tableName) {
        boolean hasPrimaryKey = false;
        String sql = "Select sql From MAIN.[sqlite_master] WHERE name='" + TN_CHECK_RULE + "'";
        Cursor cursor = sdb.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            String creatSql = cursor.getString(0);
            if (!TextUtils.isEmpty(creatSql)) {
                if (creatSql.toUpperCase().contains("PRIMARY")) {
                    hasPrimaryKey = true;
                }
            }
        }
        cursor.close();
        return hasPrimaryKey;
    }

    /**
     * Creates the check-rule table with an AUTOINCREMENT OBJECTID, then registers it in
     * FL_SYS_DATAREG and FL_SYS_TABLE so it is listed like the other data tables.
     */
    private void createCheckRuleTable(SQLiteDatabase sdb) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE " + TN_CHECK_RULE + " (").append("OBJECTID  INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("I_VERSION  INT,");
        sb.append("I_POBJECTID  INT,");
        sb.append("I_SCHEMEID  INT,");
        sb.append("C_DATACHECTITEMNAME  TEXT,");
        sb.append("I_DATACHECTITEMID  TEXT,");
        sb.append("I_CHECKITEMGROUPTYPE  INT,");
        sb.append("I_CHECKSTATE  INT,");
        sb.append("I_ERRORCOUNT  INT,");
        sb.append("I_ISAPPLY  INT,");
        sb.append("B_DATACHECKPARAMETER  BLOB,");
        sb.append("C_ATTRIBUTEFILTER  TEXT,");
        sb.append("I_CHECKTYPE  INT").append(")");

        String createCheckRuleSql = sb.toString();

        sdb.execSQL(createCheckRuleSql);

        String tableId = TN_CHECK_RULE;
        int attach = 'A';
        // Picks a table id not yet in the registration table by appending letters. For example, if
        // FS_DATACHECK_ITEM is taken, FS_DATACHECK_ITEMA is tried, then FS_DATACHECK_ITEMB.
        while (hasTableId(sdb, TN_ZDB_REG, tableId)) { //防止重名
            tableId = TN_CHECK_RULE + (char) attach;
            attach++;
        }

        String connecitonId = getZDBConnectionId(sdb, TN_ZDB_SYS_CONNECTION);

        // OBJECTID is one more than the current maximum in the registration table. The connection
        // id is the first .zdb connection found, or an empty string when there is none.
        String insertReg = "INSERT INTO " + TN_ZDB_REG + "(OBJECTID,I_VERSION,I_GROUPNAME,S_TABLEID,S_TABLENAME,"
                + "S_CONNECTIONID,S_TABLEALIASNAME) VALUES(" +
                getMaxObjectId(sdb, TN_ZDB_REG) + ",1,'" + "数据质检"
                + "','" + tableId + "','" + TN_CHECK_RULE + "','"
                + connecitonId + "','" + "数据质检" + "')";
        sdb.execSQL(insertReg);


        // The table row has empty tree and code field settings, so this table is never treated as
        // a code table with tree structure.
        String insertTable = "INSERT INTO " + TN_ZDB_SYS_TABLE + "(I_VERSION,S_TABLEID,S_TABLEALIASNAME,"
                + "S_TREETABLEFIELD,S_CODETABLEFIELD,I_TABLETYPE,S_TABLEGROUP" +
                ") VALUES(" + "1,'" + tableId + "','" + "数据质检"
                + "','','','" + "1" + "','" + "数据质检" + "')";
        sdb.execSQL(insertTable);

    }

    //时间统计
    private void outTime(String tab) {
        long newTime = System.currentTimeMillis();
        Log.i("TAG", tab + "耗时： " + (newTime - lastTime));
        lastTime = newTime;
    }

    private void modifyFileName(String filePath) {
        File file = new File(filePath);
        File newFile = new File(file.getAbsolutePath() + ".abandon");

        if (!file.renameTo(newFile)) {
            Log.e("TAG", "修改文件名失败：" + file.getAbsolutePath());
        }
    }

    /**
     * Counts sqlite_master entries of type table whose name matches case-insensitively. For
     * "ZMD.FS_DATA_TABLERELATION" the four-character "ZMD." prefix is removed and
     * ZMD.sqlite_master is queried, so tables in the attached file are found by their bare names.
     */
    private static boolean isTableExist(SQLiteDatabase sdb, String tableName) {
        int count = 0;
        String masterTableName;
        if (tableName.startsWith(DB_ALIAS_NAME)) {
            // 去掉 "ZMD." 前缀
            int len = DB_ALIAS_NAME.length() + 1;
            if (tableName.length() > len) {
                tableName = tableName.substring(len);
            }
            masterTableName = DB_ALIAS_NAME + ".sqlite_master";
        } else {
            masterTableName = "sqlite_master";
        }

        String sql = "select count(*)  from " + masterTableName + " where type='table' and UPPER(name) = '" + tableName.toUpperCase() + "'";
        Cursor cursor = sdb.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count > 0;
    }

    /***
     * 整理ZDB的字典
     *
     */
    private boolean copyDictionary(SQLiteDatabase sdb) {
        // Cleared first, so an empty errorInfo after the loop means no field failed validation.
        // This check decides whether the transaction is committed.
        errorInfo = "";

        boolean isSuccess = true;
        String newTableId = "";
        // A new dictionary table is created and registered. If it already exists, its registered
        // id is looked up instead. Either way the id is later written into every S_CODETABLEPK.
        if (!isTableExist(sdb, TN_DICTIONARY)) {//不存在，新建字典表
            newTableId = createDictionaryTable(sdb);
        } else {
            newTableId = getDictionaryTableId(sdb);//字典表已存注册信息，则直接获取该表的注册表id即可
        }

        // existDictionaries maps "codeTablePK-filter" to a domain name and existTreeDictionaries
        // maps a source table name to a domain name, so each source is copied only once.
        // oldExistDictionaries records table ids whose settings have passed validation.
        HashMap<String, String> existDictionaries = new HashMap<>();//记录复制到字典表里的码表
        HashMap<String, String> existTreeDictionaries = new HashMap<>();//记录树码表复制到字典表的码属名称
        HashMap<String, Boolean> oldExistDictionaries = new HashMap<>();//记录已校验过配置的码表
        //ZDB所有的表信息（小写的表id作为key）
        HashMap<String, TableInfo> zdbTableInfos = getDataTablesInfo(sdb, TN_ZDB_SYS_CONNECTION, TN_ZDB_REG, TN_ZDB_SYS_TABLE);
        //字段元数据表的所有挂接了码表的字段
        ArrayList<FieldInfo> list = getAllDicFields(sdb);
        String errorMsg;
        TableInfo dictionaryTableInfo;
        FieldInfo fieldInfo = null;
        // The whole dictionary build runs in one transaction. Any break or exception leaves it
        // unmarked, so every copied row and metadata change is rolled back.
        try {
            sdb.beginTransaction();

            for (Iterator<FieldInfo> iterator = list.iterator(); iterator.hasNext(); ) {
                fieldInfo = iterator.next();//获得要整理的字段
                //字段绑定的表信息
                dictionaryTableInfo = zdbTableInfos.get(fieldInfo.codeTablePK.toLowerCase());

                // The code table a field points at must be registered and have a FL_SYS_TABLE row,
                // because getDataTablesInfo keeps only tables present in both. Lookup uses the
                // lower-cased id.
                if (dictionaryTableInfo == null) {
                    errorMsg = "FL_SYS_TABLEMETADATA 中 S_TABLEID ='" + fieldInfo.tableId
                            + "', S_FIELDNAME = '" + fieldInfo.fieldName + "'的记录所配置的字典表 (" + fieldInfo.codeTablePK +
                            ")在" + TN_ZDB_REG + "中没有注册信息";
                    errorInfo = errorMsg;
                    isSuccess = false;
                    break;
                }

                // getTableName adds the ZMD prefix for tables on a .zmd connection, so sources
                // merged from the attached file are checked and later read there.
                if (!isTableExist(sdb, dictionaryTableInfo.getTableName())) {//在数据库中是否存在（没有就不入字典表）
                    errorMsg = "FL_SYS_TABLEMETADATA 中 S_TABLEID ='" + fieldInfo.tableId
                            + "', S_FIELDNAME = '" + fieldInfo.fieldName + "'的记录所配置的字典表 (" + dictionaryTableInfo.tableName +
                            ")在数据库中找不到";
                    errorInfo = errorMsg;
                    isSuccess = false;
                    break;
                }

                // Validation runs once per code table. If S_CODETABLEFIELD is empty, the code and
                // description fields are taken from tree positions 2 and 3. For example,
                // "ID,PID,CODE,NAME,JB" gives "CODE,NAME". That value is written back into the
                // shared TableInfo, so later fields reuse it.
                if (!oldExistDictionaries.containsKey(dictionaryTableInfo.tableId.toLowerCase())) {
                    if (TextUtils.isEmpty(dictionaryTableInfo.codeTableField)) {
                        if (!TextUtils.isEmpty(dictionaryTableInfo.treeTableField)) {
                            String[] array = dictionaryTableInfo.treeTableField.split(",");
                            if (array.length < 4) {
                                errorMsg = "在FL_SYS_TABLE 表中 S_TABLEID ='" + dictionaryTableInfo.tableName
                                        + "' 的记录没有配置S_CODETABLEFIELD";
                                errorInfo = errorMsg;
                                isSuccess = false;
                                break;
                            }
                            dictionaryTableInfo.codeTableField = array[2] + "," + array[3];

                        } else {
                            errorMsg = "在FL_SYS_TABLE 表中 S_TABLEID ='" + dictionaryTableInfo.tableName
                                    + "' 的记录没有配置S_CODETABLEFIELD";
                            errorInfo = errorMsg;
                            isSuccess = false;
                            break;
                        }
                    }

                    // A code table needs at least a code and a description field, and a tree
                    // setting with at least five comma-separated items. Only then is the table
                    // marked as checked.
                    if (dictionaryTableInfo.codeTableField.split(",").length < 2) {
                        errorMsg = "在FL_SYS_TABLE 表中 S_TABLEID ='" + dictionaryTableInfo.tableName
                                + "' 的记录所配置的S_CODETABLEFIELD字段不正确";
                        errorInfo = errorMsg;
                        isSuccess = false;
                        break;
                    }
                    if (TextUtils.isEmpty(dictionaryTableInfo.treeTableField)) {
                        errorMsg = "在FL_SYS_TABLE 表中 S_TABLEID ='" + dictionaryTableInfo.tableName + "' " +
                                "的记录没有配置的S_TREETABLEFIELD字段";
                        errorInfo = errorMsg;
                        isSuccess = false;
                        break;
                    } else if (dictionaryTableInfo.treeTableField.split(",").length < 5) {
                        errorMsg = "在FL_SYS_TABLE 表中 S_TABLEID ='" + dictionaryTableInfo.tableName
                                + "' 的记录所配置的S_TREETABLEFIELD字段不正确,最少需要配置5项";
                        errorInfo = errorMsg;
                        isSuccess = false;
                        break;
                    } else {
                        oldExistDictionaries.put(dictionaryTableInfo.tableId.toLowerCase(), true);
                    }
                }
                String where = fieldInfo.codeTableWhere;
                // A where clause without DOMAINNAME selects a tree code table. Each such source
                // table is copied once under the field's S_CODETABLEPK as domain name, and the
                // field's level condition is rewritten to the dictionary's I_JB column.
                if (isTreeDictionary(where)) {//树码表
                    String domainName = existTreeDictionaries.get(dictionaryTableInfo.getTableName());
                    // An empty result from copyDictionaryTable is also stored, so that table is
                    // attempted again for the next field that uses it.
                    if (TextUtils.isEmpty(domainName)) {//还未复制过该表的数据
                        //1. 获取要复制的码属名称  2. 复制该表对应的字典到新表
                        domainName = copyDictionaryTable(sdb, dictionaryTableInfo, fieldInfo);
                        existTreeDictionaries.put(dictionaryTableInfo.getTableName(), domainName);
                    }

                    where = "[C_DOMAINNAME]='" + domainName + "'";
                    String jbExpression = getDictionaryJBValue(fieldInfo, getDicTableJbName(sdb, dictionaryTableInfo));
                    if (!jbExpression.isEmpty()) {
                        where = where + " AND " + jbExpression;
                    }
                } else { //一般编码表字典
                    // For plain code tables the key joins the table id with the upper-cased
                    // DOMAINNAME clause. Two fields on the same table with the same domain
                    // condition therefore share one copied dictionary.
                    String key = fieldInfo.codeTablePK + "-" + getDictionaryFilter(where);

                    String domainName = existDictionaries.get(key);
                    // The new domain name may differ from the source's, since getDoMainNameValue
                    // adds letters to avoid names already in the dictionary. The rewritten where
                    // clause is built from that stored name.
                    if (TextUtils.isEmpty(domainName)) {//不存在该key，说明是新的字典
                        domainName = copyDictionaryToNewTable(sdb, dictionaryTableInfo, fieldInfo);
                        existDictionaries.put(key, domainName);
                    }
                    where = getCodeTableWhere(domainName, dictionaryTableInfo, fieldInfo);
                }

                // Single quotes are doubled so the clause can sit inside the SQL literal. For
                // example, [C_DOMAINNAME]='A' is written as [C_DOMAINNAME]=''A''.
                String sql = "UPDATE " + TN_ZDB_TABLE_METADATA + " SET S_CODETABLEWHERE='"
                        + where.replace("'", "''") + "' WHERE S_TABLEID='"
                        + fieldInfo.tableId + "' AND S_FIELDNAME='"
                        + fieldInfo.fieldName + "'";

                sdb.execSQL(sql);
            }

            // I_ISEDIT served as temporary storage for source parent ids during tree copies, so it
            // is reset to 1 for every row. Then every non-empty S_CODETABLEPK is pointed at the
            // dictionary table.
            if (TextUtils.isEmpty(errorInfo)) {
                //将字典表的I_ISEDIT字段统一置为1
                sdb.execSQL("UPDATE " + TN_DICTIONARY + " SET I_ISEDIT=1");
                //字段表中挂接的码表统一改为新的字典表
                sdb.execSQL("UPDATE " + TN_ZDB_TABLE_METADATA + " SET S_CODETABLEPK='" + newTableId
                        + "' WHERE S_CODETABLEPK IS NOT NULL AND  S_CODETABLEPK!=''");
                sdb.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // The message names the field being processed when the exception occurred, or gives a
            // generic text if the loop never started.
            if (fieldInfo != null) {
                errorMsg = "整理 FL_SYS_TABLEMETADATA 中  S_TABLEID = '" + fieldInfo.tableId
                        + "' S_FIELDNAME ='" + fieldInfo.fieldName + "'"
                        + "  挂接的字典出错。 "
                        + "异常信息：" + e.toString();
            } else {
                errorMsg = "整理字典出错,捕获异常信息如下：" + e.toString();
            }
            errorInfo = errorMsg;
            handleExceptions(e);
            isSuccess = false;
        } finally {
            sdb.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 在S_CODETABLEWHERE字段中的码属的字段名 替换为新的字典表的字段名
     */
    private String getCodeTableWhere(String domainName, TableInfo tableInfo, FieldInfo fieldInfo) {
        // Builds the field's new filter. It starts with the domain condition, appends each
        // upper-cased AND part of the old clause that does not mention DOMAINNAME, then renames
        // the source table's tree and code columns to the dictionary's columns by position.
        String domainWhere = "[C_DOMAINNAME]='" + domainName + "'";

        // The split uses word boundaries, so a column such as BRAND is not cut at its AND letters.
        // Example: "domainname='X' and lv=2" becomes "DOMAINNAME='X' " and " LV=2", and only
        // "LV=2" is kept.
        String[] wheres = fieldInfo.codeTableWhere.toUpperCase().split("\\bAND\\b");
        StringBuilder sb = new StringBuilder(domainWhere);
        for (String s : wheres) {
            if (!s.contains("DOMAINNAME")) {
                sb.append(" AND ").append(s.trim());
            }
        }
        String exp = sb.toString();
        // Same order as the dictionary's tree setting created by createDictionaryTable. Position i
        // of the old fields is replaced by position i here, so a source column in tree slot 4
        // becomes I_JB.
        String[] newFields = "I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME".split(",");

        String[] oldFields = getOldFields(tableInfo);

        // Both arrays have nine entries, so min is 9. Empty slots are skipped, because replacing
        // an empty string would insert text between every character.
        int min = Math.min(oldFields.length, newFields.length);

        for (int i = 0; i < min; i++) {
            if (!TextUtils.isEmpty(oldFields[i])) {
                exp = exp.replace(oldFields[i], newFields[i]);
            }
        }
        return exp;
    }

    /**
     * 1. 树表字段切分 赋值
     * 2. 编码表字段切分 赋值（覆盖编码和名称的位置）
     * 3. 返回存入字段数组中
     */
    private String[] getOldFields(TableInfo tableInfo) {
        // Builds a nine-slot array in dictionary column order. Tree field items fill slots from 0,
        // and anything past nine is ignored. The code field must have at least two items, since
        // its first two overwrite the code and description slots.
        String treeField = tableInfo.treeTableField;
        String[] fields = {"", "", "", "", "", "", "", "", ""};//I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME
        if (!TextUtils.isEmpty(treeField)) {
            String[] array = treeField.split(",");
            int index = 0;
            for (String s : array) {
                fields[index] = s.trim();
                index++;
                if (index == fields.length) {
                    break;
                }
            }
        }

        String codeField = tableInfo.codeTableField;
        if (!TextUtils.isEmpty(codeField)) {
            String[] temp = codeField.split(",");
            fields[2] = temp[0].trim();
            fields[3] = temp[1].trim();
        }

        return fields;
    }

    private String getDictionaryJBValue(FieldInfo fieldInfo, String jbName) {
        // Finds the AND part of the upper-cased where clause that holds the level column and
        // renames that column to I_JB. For example, with level column L_JB, " L_JB>=2" becomes "
        // I_JB>=2".
        String where = fieldInfo.codeTableWhere.toUpperCase();
        String[] wheres = where.split("\\bAND\\b");

        jbName = jbName.toUpperCase();
        if (!TextUtils.isEmpty(jbName)) {
            for (String w : wheres) {
                if (w.contains(jbName)) {
                    return w.replace(jbName, "I_JB");
                }
            }
        }

        // Fallback when the level column name is empty or not found: take a part containing JB
        // with exactly one comparison and replace its left side. For example, " XJB=3" splits into
        // " XJB" and "3" and becomes "I_JB=3". An empty string means no level filter.
        for (String w : wheres) {
            if (w.contains("JB")) {
                String[] r = w.split("<=|>=|>|<|=");
                if (r.length == 2) {
                    return w.replace(r[0], "I_JB");
                }
            }
        }

        return "";
    }

    /***
     * @return 返回主码
     */
    private String copyDictionaryTable(SQLiteDatabase sdb, TableInfo tableInfo, FieldInfo fieldInfo) {
        // For tree code tables the field's S_CODETABLEPK itself becomes the domain name. Without a
        // level column, or without usable code fields, nothing is copied and an empty name is
        // returned.
        String domainName = fieldInfo.codeTablePK;//主码就是码属名称

        String jbName = getDicTableJbName(sdb, tableInfo);
        if (TextUtils.isEmpty(jbName)) {
            return "";
        }

        // Level values come in descending order, which insertTreeDictionary needs so children are
        // inserted before their parents.
        int[] jbList = getDictionaryJBArray(sdb, tableInfo, jbName);

        String tempWhere = "";
        // Built with asChild true, so I_ISEDIT receives the source parent id, and with no filter,
        // so every row of the source table is copied.
        String insertSql = createCopyDictionarySql(tableInfo, tempWhere, domainName, true);
        if (TextUtils.isEmpty(insertSql)) {
            return "";
        }
        insertTreeDictionary(sdb, tableInfo, tempWhere, domainName, jbList, insertSql);
        return domainName;
    }

    private void insertTreeDictionary(SQLiteDatabase sdb, TableInfo tableInfo, String where
            , String domainName, int[] jbList, String insertSql) {
        // Copies a tree level by level, from the largest level value down. Each new row keeps its
        // source parent id in I_ISEDIT. When a parent is inserted, its new I_ID is written into
        // I_PARID of the rows whose I_ISEDIT holds that parent's source id. Children must have
        // larger level values than their parents for this relinking to work.
        String wherePrefix = "";
        if (!TextUtils.isEmpty(where)) {
            wherePrefix = where + " AND ";
        }
        String jbName = getDicTableJbName(sdb, tableInfo);
        for (int i = 0; i < jbList.length; i++) {
            where = wherePrefix + jbName + "=" + Integer.toString(jbList[i]);

            String sql = insertSql + " WHERE " + where;
            // Rows at the first (largest) level have no children yet, so they are inserted with
            // one INSERT ... SELECT and nothing needs relinking.
            if (i == 0) { //第一个级别的字典直接插入字典表
                sdb.execSQL(sql);
            } else {
                // At later levels each source row is inserted on its own, filtered by its tree id
                // field (the first tree field), so executeInsert returns that row's new I_ID.
                ArrayList<DicItemInfo> list = getFieldDicItems(sdb, tableInfo, where);
                if (list.size() > 0) {
                    sql = insertSql + " WHERE " + wherePrefix + getFieldId(tableInfo) + "=?";
                    SQLiteStatement insertStatement = sdb.compileStatement(sql);

                    // The update is limited to the same domain, because I_ISEDIT values from other
                    // copied tables may hold the same source ids.
                    sql = "UPDATE " + TN_DICTIONARY + " SET I_PARID=? WHERE [C_DOMAINNAME]='"
                            + domainName + "' AND I_ISEDIT=?";
                    SQLiteStatement updateStatement = sdb.compileStatement(sql);

                    for (DicItemInfo itemInfo : list) {
                        insertStatement.bindString(1, itemInfo.id);
                        // executeInsert returns the row id of the inserted dictionary row, which
                        // is its I_ID since that column is INTEGER PRIMARY KEY.
                        long parId = insertStatement.executeInsert();
                        updateStatement.bindLong(1, parId);
                        updateStatement.bindString(2, itemInfo.id);
                        updateStatement.executeUpdateDelete();
                    }
                }
            }
        }
    }

    private String getDicTableJbName(SQLiteDatabase sdb, TableInfo tableInfo) {
        //树结构字段
        String[] fields = tableInfo.treeTableField.split(",");
        // The fifth tree field is the level column when configured. Otherwise a column named I_JB
        // or L_JB is used, and then the first column containing JB. An empty string means no level
        // column was found. treeTableField must not be null here.
        if (fields.length > 4) {//树结构字段中配置了级别字段
            return fields[4];
        }

        String jbName = "";
        String[] columns = getTableFields(sdb, tableInfo.getTableName());
        for (String f : columns) {
            f = f.toUpperCase();
            if (f.equals("I_JB") || f.equals("L_JB")) {
                jbName = f;
                break;
            }
        }

        if (TextUtils.isEmpty(jbName)) {
            for (String f : columns) {
                f = f.toUpperCase();
                if (f.contains("JB")) {
                    jbName = f;
                    break;
                }
            }
        }
        return jbName;
    }

    private String getFieldId(TableInfo tableInfo) {
        // The first tree field names the source id column used to insert single tree rows.
        String[] treeFields = tableInfo.treeTableField.split(",");
        return treeFields.length > 0 ? treeFields[0] : "";
    }

    /***
     * 获取level的值，并按从大到小的顺序排序
     */
    private int[] getDictionaryJBArray(SQLiteDatabase sdb, TableInfo tableInfo, String jbName) {
        // Returns the distinct level values of the whole source table, largest first, sorted by
        // SQLite. For levels 1, 2 and 3 the result is {3, 2, 1}.
        String sql = "SELECT DISTINCT " + jbName + " FROM " + tableInfo.getTableName()
                + " ORDER BY " + jbName + " DESC";
        Cursor cursor = sdb.rawQuery(sql, null);

        int[] values = new int[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            values[index] = cursor.getInt(0);
            index++;
        }
        cursor.close();
        return values;
    }

    /**
     * 树码属
     */
    private boolean isTreeDictionary(String where) {
        // Null counts as an empty clause, which has no DOMAINNAME and so is treated as a tree
        // dictionary.
        if (where == null) {
            where = "";
        }
        where = where.toUpperCase();
        return !where.contains("DOMAINNAME");
    }

    private String getDictionaryTableId(SQLiteDatabase sdb) {
        String id = "";
        // Finds the id under which the existing dictionary table is registered. The result is an
        // empty string if it is not registered.
        String sql = "SELECT S_TABLEID FROM " + TN_ZDB_REG + " WHERE S_TABLENAME='" + TN_DICTIONARY + "'";
        Cursor cursor = sdb.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            id = cursor.getString(0);
        }
        cursor.close();
        return id;
    }

    /**
     * 将旧版码表的字典复制到新版的新字典表下。将码属提到父节点
     */
    private String copyDictionaryToNewTable(SQLiteDatabase sdb, TableInfo tableInfo, FieldInfo fieldInfo) {
        // An empty domain name, such as when no source row matches the field's where clause, makes
        // the caller store nothing useful for this key.
        String domainName = getDoMainNameValue(sdb, tableInfo, fieldInfo);
        if (TextUtils.isEmpty(domainName)) {
            return "";
        }
        String treeField = tableInfo.treeTableField;

        // Only the DOMAINNAME part of the field's clause filters the source rows, so other AND
        // parts limit neither the copy nor the level list.
        String tempWhere = getDictionaryFilter(fieldInfo.codeTableWhere);
        if (TextUtils.isEmpty(treeField)) {//没有配置树字段，直接按一般编码表复制
            String sql = createCopyDictionarySql(tableInfo, tempWhere, domainName, false);
            if (TextUtils.isEmpty(sql)) {
                return "";
            }
            sdb.execSQL(sql);
            return domainName;
        }
        int[] jbList = getDicJBArray(sdb, tableInfo, tempWhere);
        // With no level column or fewer than two distinct levels the table is copied flat, with
        // the source parent and level columns or '1' defaults.
        if (jbList == null || jbList.length < 2) {//没有树级别或只有一个则以一般编码表的流程处理
            String sql = createCopyDictionarySql(tableInfo, tempWhere, domainName, false);
            if (TextUtils.isEmpty(sql)) {
                return "";
            }
            sdb.execSQL(sql);
            return domainName;
        }

        //按树结构复制字典的SQL
        String insertSql = createCopyDictionarySql(tableInfo, "", domainName, true);
        // Multi-level domain tables are copied as trees, limited by the domain filter, with
        // parents relinked to the new ids.
        insertTreeDictionary(sdb, tableInfo, tempWhere, domainName, jbList, insertSql);
        return domainName;
    }

    private int[] getDicJBArray(SQLiteDatabase sdb, TableInfo tableInfo, String where) {
        // Like getDictionaryJBArray but limited by the where clause, and sorted here instead of in
        // SQL. Returns null when the table has no level column.
        String jbFiled = getDicTableJbName(sdb, tableInfo);
        if (TextUtils.isEmpty(jbFiled)) {
            return null;
        }
        String sql = "SELECT distinct " + jbFiled + " FROM " + tableInfo.getTableName() + " where " + where;

        Cursor cursor = sdb.rawQuery(sql, null);

        int[] array = new int[cursor.getCount()];

        int index = 0;
        while (cursor.moveToNext()) {
            array[index] = cursor.getInt(0);
            index++;
        }
        cursor.close();
        //选择法排序（从大到小）
        for (int i = 0; i < array.length; i++) {
            // Selection sort in descending order. For example, {1,3,2}: pass 0 moves 3 to the
            // front, giving {3,1,2}, and pass 1 moves 2 forward, giving {3,2,1}.
            int min = i;
            for (int j = i + 1; j < array.length; j++) {
                if (array[j] > array[min]) {
                    min = j;
                }
            }
            swap(array, i, min);
        }
        return array;
    }

    private void swap(int[] array, int index1, int index2) {
        if (index1 == index2) {
            return;
        }
        int temp = array[index1];
        array[index1] = array[index2];
        array[index2] = temp;
    }

    private boolean isMaxGradeInGroup(SQLiteDatabase sdb, FieldInfo fieldInfo) {
        String sql = "SELECT MAX( CAST(I_RELATIONINDEX AS INT)) FROM " + TN_ZDB_TABLE_METADATA
                + " WHERE S_RELATIONGROUP='" + fieldInfo.relationGroup + "'";
        Cursor cursor = sdb.rawQuery(sql, null);
        String maxIndex = "";
        if (cursor.moveToNext()) {
            maxIndex = cursor.getString(0);
        }
        cursor.close();

        return fieldInfo.relationIndex.equals(maxIndex);
    }

    /**
     * 复制码表到 FL_SYS_BACKUPDICTS 的sql语句
     */
    private String createCopyDictionarySql(TableInfo tableInfo, String where, String domianName,
                                           boolean isUpdateTreeField) {
        // Builds INSERT INTO FL_SYS_BACKUPDICTS ... SELECT from the source table. I_ID is left out
        // so SQLite assigns it. Returns an empty string when the code setting has fewer than two
        // items or the select list cannot be built.
        String[] tmp = tableInfo.codeTableField.split(",");
        if (tmp.length < 2) {
            return "";
        }

        String sourceTableName = tableInfo.getTableName();
        String codeField = tmp[0];
        String countField = tmp[1];
        String treeField = tableInfo.treeTableField;
        String fields = getInsertFieldsStr(codeField, countField, domianName, treeField, isUpdateTreeField);
        if (TextUtils.isEmpty(fields)) {
            return "";
        }

        // The select list from getInsertFieldsStr has eight expressions in the same order as these
        // eight columns.
        String sql = "INSERT INTO " + TN_DICTIONARY + "(I_PARID,C_CODE,C_DESCRIBE," +
                "I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME) SELECT " + fields + " FROM " + sourceTableName;
        if (!TextUtils.isEmpty(where)) {
            sql += " WHERE " + where;
        }
        return sql;
    }


    private String getDictionaryFilter(String where) {
        where = where.toUpperCase();
        // Without AND or DOMAINNAME the whole upper-cased clause is returned. Otherwise only the
        // trimmed DOMAINNAME part is returned. For example, "DomainName='A' and x=1" gives
        // "DOMAINNAME='A'".
        if (!where.contains("AND") || !where.contains("DOMAINNAME")) {
            return where;
        }

        String[] array = where.split("\\bAND\\b");
        for (String s : array) {
            if (s.contains("DOMAINNAME")) {
                return s.trim();
            }
        }
        return where;
    }

    private String getInsertFieldsStr(String codeField, String countField, String domianName
            , String treeField, boolean asChild) {

        // Maps source tree positions to dictionary columns: 1 to I_PARID, 4 to I_JB, 5 to
        // I_ISUSED, 6 to I_ISEDIT and 7 to I_BH, with the literal '1' when a position is missing.
        // For example, tree "ID,PID,CODE,NAME" gives PID for I_PARID and '1' for the other four.
        String[] temp = new String[]{};
        if (!TextUtils.isEmpty(treeField)) {
            temp = treeField.split(",");
        }

        int len = temp.length;
        StringBuffer sb = new StringBuffer();

        sb.append(len > 1 ? temp[1] : "'1' AS I_PARID").append(",");

        sb.append(codeField).append(",");
        sb.append(countField).append(",");

        sb.append(len > 4 ? temp[4] : "'1' AS I_JB").append(",");//4
        sb.append(len > 5 ? temp[5] : "'1' AS I_ISUSED").append(",");//5
        // For tree copies I_ISEDIT receives the source parent column, which insertTreeDictionary
        // uses to relink parents. Without a parent column no tree copy is possible, so an empty
        // string is returned.
        if (asChild) { //树结构时，I_ISEDIT 暂存原父节点id
            if (temp == null || temp.length <= 1) {
                return "";
            }
            sb.append(temp[1]).append(",");
        } else {
            sb.append(len > 6 ? temp[6] : "'1' AS I_ISEDIT").append(",");//6
        }
        sb.append(len > 7 ? temp[7] : "'1' AS I_BH").append(",");//7
        sb.append("'" + domianName + "'" + " AS C_DOMAINNAME");
        return sb.toString();
    }

    private String getDoMainNameValue(SQLiteDatabase sdb, TableInfo tableInfo, FieldInfo fieldInfo) {
        String tableName = tableInfo.getTableName();

        String[] fields;
        String temp;
        boolean isError = false;
        String domainField = "";
        // The domain column comes from the ninth tree field. If that is not set, the first column
        // whose upper-cased name contains DOMAINNAME is used.
        if (!TextUtils.isEmpty(tableInfo.treeTableField)) {
            fields = tableInfo.treeTableField.split(",");
            if (fields.length > 8) {
                domainField = fields[8];
            }
        }
        String domainName = "";
        if (TextUtils.isEmpty(domainField)) { //没有配置，获取表字段
            fields = getTableFields(sdb, tableName);
            temp = "DOMAINNAME";
            for (String s : fields) {
                if (s.toUpperCase(DEFAULT_LOCALE).contains(temp)) {
                    domainField = s;
                    break;
                }
            }
        }

        // Fields in a relation group take their alias, or their name when there is no alias, as
        // domain name instead of a value read from the code table.
        if (!TextUtils.isEmpty(fieldInfo.relationGroup)) {
            if (TextUtils.isEmpty(fieldInfo.fieldAliasName)) {
                domainName = fieldInfo.fieldName;
            } else {
                domainName = fieldInfo.fieldAliasName;
            }
        } else if (!TextUtils.isEmpty(domainField)) {
            // Reads the domain column from the first row matching the field's where clause. If no
            // row matches, an empty string is returned, and the caller skips copying.
            String sql = " SELECT " + domainField + " FROM " + tableName + " WHERE " + fieldInfo.codeTableWhere;
            Cursor cursor = sdb.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                domainName = cursor.getString(0);
            } else {
                isError = true;
            }
            cursor.close();
            if (isError) {
                return "";
            }
        }
        // If the domain column held no value, or no domain column was found, the alias or the
        // field name is used.
        if (TextUtils.isEmpty(domainName)) {
            if (TextUtils.isEmpty(fieldInfo.fieldAliasName)) {
                domainName = fieldInfo.fieldName;
            } else {
                domainName = fieldInfo.fieldAliasName;
            }
        }

        temp = domainName;

        int attachASCII = 'A';
        // Appends letters until the name is not yet used in the dictionary. For example, if "Land"
        // exists, "LandA" is tried, then "LandB".
        while (hasDoMainName(sdb, temp)) { //防止重命名
            temp = domainName + (char) attachASCII;
            attachASCII++;
        }
        return temp;
    }

    private String[] getTableFields(SQLiteDatabase sdb, String tableName) {
        // The condition 1>1 matches no row, so the query returns only the column names.
        Cursor cursor = sdb.rawQuery("SELECT * FROM " + tableName + " where 1>1", null);
        String[] fields = cursor.getColumnNames();
        cursor.close();
        return fields;
    }

    private boolean hasDoMainName(SQLiteDatabase sdb, String domainName) {
        // Any row with this C_DOMAINNAME makes the name count as taken.
        String sql = "SELECT * FROM " + TN_DICTIONARY + " WHERE C_DOMAINNAME='" + domainName + "'";
        Cursor cursor = sdb.rawQuery(sql, null);
        boolean contains = cursor.getCount() > 0;
        cursor.close();

        return contains;
    }

    private ArrayList<DicItemInfo> getFieldDicItems(SQLiteDatabase sdb, TableInfo tableInfo, String where) {
        // The second tree field, the source parent column, is used for descending order. Both
        // settings must be non-empty, because their first items are used directly.
        String dicField = tableInfo.codeTableField.split(",")[0];
        String[] treeFields = tableInfo.treeTableField.split(",");
        String pk = treeFields[0];
        String jbFiled = "";
        if (treeFields.length > 1) {
            jbFiled = treeFields[1];
        }
        String sql = " SELECT " + pk + "," + dicField + " FROM " + tableInfo.getTableName();
        if (!TextUtils.isEmpty(where)) {
            sql += " WHERE " + where;
        }
        if (!TextUtils.isEmpty(jbFiled)) {
            sql += " ORDER BY " + jbFiled + " DESC";
        }
        Cursor cursor = sdb.rawQuery(sql, null);
        ArrayList<DicItemInfo> list = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            DicItemInfo info = new DicItemInfo(cursor.getString(0), cursor.getString(1));
            list.add(info);
        }
        cursor.close();
        return list;
    }


    private ArrayList<FieldInfo> getAllDicFields(SQLiteDatabase sdb) {
        // Loads every metadata row that has both a code table and a where clause. Null columns
        // become empty strings in FieldInfo.
        String filed = "S_TABLEID,S_FIELDNAME,S_FIELDALIASNAME,S_CODETABLEPK,S_CODETABLEWHERE,S_RELATIONGROUP,I_RELATIONINDEX";
        String sql = "SELECT " + filed + " FROM " + TN_ZDB_TABLE_METADATA
                + " WHERE S_CODETABLEPK IS NOT NULL AND  S_CODETABLEPK <> '' AND S_CODETABLEWHERE IS NOT NULL AND S_CODETABLEWHERE <>''  ORDER BY I_RELATIONINDEX DESC";

        Cursor cursor = sdb.rawQuery(sql, null);
        ArrayList<FieldInfo> fields = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            FieldInfo info = new FieldInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2)
                    , cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
            fields.add(info);
        }
        cursor.close();

        return fields;
    }

    /**
     * Creates the dictionary table, picks an unused table id by appending letters, and registers
     * it in FL_SYS_DATAREG and FL_SYS_TABLE. Its tree setting lists its own nine columns and its
     * code setting is C_CODE,C_DESCRIBE.
     */
    public static String createDictionaryTable(SQLiteDatabase sdb) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + TN_DICTIONARY + "(");
        sb.append("I_ID INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("I_PARID BIGINT ,");
        sb.append("C_CODE NVARCHAR(20) ,");
        sb.append("C_DESCRIBE NVARCHAR(20) ,");
        sb.append("I_JB INT ,");
        sb.append("I_ISUSED SMALLINT ,");
        sb.append("I_ISEDIT SMALLINT ,");

        sb.append("I_BH INT ,");
        sb.append("C_DOMAINNAME NVARCHAR(50) ");
        sb.append(")");
        sdb.execSQL(sb.toString());

        String tableId = TN_DICTIONARY;
        int attach = 'A';
        while (hasTableId(sdb, TN_ZDB_REG, tableId)) {
            tableId = TN_DICTIONARY + (char) attach;
            attach++;
        }

        String connecitonId = getZDBConnectionId(sdb, TN_ZDB_SYS_CONNECTION);

        // OBJECTID is one more than the current maximum. The connection is the first .zdb
        // connection found, so the table is registered against the .zdb itself.
        String insertReg = "INSERT INTO " + TN_ZDB_REG + "(OBJECTID,I_VERSION,I_GROUPNAME,S_TABLEID,S_TABLENAME,"
                + "S_CONNECTIONID,S_TABLEALIASNAME) VALUES(" +
                getMaxObjectId(sdb, TN_ZDB_REG) + ",1,'" + "数据字典"
                + "','" + tableId + "','" + TN_DICTIONARY + "','"
                + connecitonId + "','" + "数据字典" + "')";
        sdb.execSQL(insertReg);


        String insertTable = "INSERT INTO " + TN_ZDB_SYS_TABLE + "(I_VERSION,S_TABLEID,S_TABLEALIASNAME,"
                + "S_TREETABLEFIELD,S_CODETABLEFIELD,I_TABLETYPE,S_TABLEGROUP" +
                ") VALUES(" + "1,'" + tableId + "','" + "数据字典"
                + "','I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME" + "','C_CODE,C_DESCRIBE" +
                "','" + "1" + "','" + "数据字典" + "')";
        sdb.execSQL(insertTable);

        // Returned so copyDictionary can point every S_CODETABLEPK at this table.
        return tableId;
    }

    private static String getZDBConnectionId(SQLiteDatabase sdb, String tableName) {
        // Returns the first connection id whose string ends in ".zdb", ignoring surrounding spaces
        // and case. HashMap order is not fixed, so with several such connections the choice is not
        // predictable. Returns an empty string when none exists or the table is missing.
        HashMap<String, String> connecitonInfo = getConnectionInfo(sdb, tableName);
        for (String key : connecitonInfo.keySet()) {
            String value = connecitonInfo.get(key);

            value = value.trim().toLowerCase(DEFAULT_LOCALE);
            if (value.endsWith("." + EXTENSION_ZDB)) {
                return key;
            }
        }
        return "";
    }


    private boolean copyTableMetdata(SQLiteDatabase sdb) {
        // Copies field metadata from ZMD.FS_DATA_TABLEMETADATA. Each table id found there is
        // processed field by field inside one transaction, so any failure rolls back every field.
        ArrayList<String> zmdTables = getDistinctValue(sdb, "ZMD.FS_DATA_TABLEMETADATA", FN_TABLE_ID);
        SQLiteStatement updateStatement;
        String sql = "";
        boolean isSuccess = true;
        try {
            sdb.beginTransaction();

            // OBJECTID is not copied. It is set to one more than the current maximum by the update
            // statement after each insert.
            sql = "INSERT INTO FL_SYS_TABLEMETADATA([I_VERSION],[S_TABLEID],[I_FIELDID], [S_FIELDNAME], " +
                    "[S_FIELDALIASNAME], [S_DATATYPE], [S_ISAUTO], [S_ISKEY], [S_UNIQUEGROUP], [I_MAXLEN]," +
                    "[I_DECIMALDIGITS], [S_CODETABLEPK], [S_CODETABLEWHERE], [S_CODERULE], [S_CODERULEEXP], [S_ALLOWNULL]," +
                    " [S_READONLY], [S_DEFAULTVALUE],[S_CONTROLTYPE], [I_CONTROLWIDTH], [S_RELATIONGROUP], [I_RELATIONINDEX], " +
                    "[S_CANSHOW], [S_UNIT], [S_GROUP], [S_ISESSENTIAL], [S_ISCRUCIAL]) " +
                    "SELECT [I_VERSION],[S_TABLEID],[I_FIELDID], [S_FIELDNAME], " +
                    "[S_FIELDALIASNAME], [S_DATATYPE], [S_ISAUTO], [S_ISKEY], [S_UNIQUEGROUP], [I_MAXLEN]," +
                    "[I_DECIMALDIGITS], [S_CODETABLEPK], [S_CODETABLEWHERE], [S_CODERULE], [S_CODERULEEXP], [S_ALLOWNULL]," +
                    " [S_READONLY], [S_DEFAULTVALUE],[S_CONTROLTYPE], [I_CONTROLWIDTH], [S_RELATIONGROUP], [I_RELATIONINDEX], " +
                    "[S_CANSHOW], [S_UNIT], [S_GROUP], [S_ISESSENTIAL], [S_ISCRUCIAL] " +
                    " FROM ZMD.FS_DATA_TABLEMETADATA  WHERE S_TABLEID=? AND S_FIELDNAME=?";
            SQLiteStatement insertStatement = sdb.compileStatement(sql);
            sql = "DELETE FROM FL_SYS_TABLEMETADATA  WHERE S_TABLEID=?" +
                    " AND S_FIELDNAME=?";
            SQLiteStatement deleteStatement = sdb.compileStatement(sql);


            sql = "UPDATE FL_SYS_TABLEMETADATA SET OBJECTID=?  WHERE S_TABLEID=? AND S_FIELDNAME=?";
            updateStatement = sdb.compileStatement(sql);

            ArrayList<String> tempZmdFields;
            ArrayList<String> tempFields;

            for (String tId : zmdTables) {
                tempZmdFields = getFields(sdb, "ZMD.FS_DATA_TABLEMETADATA", tId);
                tempFields = getFields(sdb, TN_ZDB_TABLE_METADATA, tId);

                for (String f : tempZmdFields) {
                    // A field that already exists for this table id is deleted first, so the ZMD
                    // row replaces it and no duplicate remains.
                    if (tempFields.contains(f)) {
                        deleteStatement.bindString(1, tId);
                        deleteStatement.bindString(2, f);
                        deleteStatement.executeInsert();
                    }

                    insertStatement.bindString(1, tId);
                    insertStatement.bindString(2, f);
                    insertStatement.executeInsert();

                    // getMaxObjectId runs after the insert. The new value is therefore also
                    // greater than the inserted row's own value, which is null when the column has
                    // no default.
                    updateStatement.bindLong(1, getMaxObjectId(sdb, TN_ZDB_TABLE_METADATA));
                    updateStatement.bindString(2, tId);
                    updateStatement.bindString(3, f);
                    updateStatement.executeUpdateDelete();
                }
            }
            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            handleExceptions(e);
            isSuccess = false;
        } finally {
            sdb.endTransaction();
        }

        return isSuccess;
    }

    private ArrayList<String> getFields(SQLiteDatabase sdb, String tableName, String tableId) {
        // Returns S_FIELDNAME of every row with this table id, in the order SQLite returns them.
        String sql = "SELECT S_FIELDNAME FROM " + tableName + " WHERE S_TABLEID='" + tableId + "'";
        Cursor cursor = sdb.rawQuery(sql, null);
        ArrayList<String> tables = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        return tables;
    }

    private ArrayList<String> getDistinctValue(SQLiteDatabase sdb, String fullTN, String columnName) {
        // Reads every distinct value of one column, such as every table id present in a metadata
        // table.
        String sql = "SELECT DISTINCT " + columnName + " FROM " + fullTN;
        Cursor cursor = sdb.rawQuery(sql, null);
        ArrayList<String> tables = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        return tables;
    }

    /**
     * 1. 将zmd中全部表的基础信息复制到zdb
     * 2. 同表名且同连接类型的zdb表信息先删除
     */
    private boolean copyTableData(SQLiteDatabase sdb) {
        //全部zmd的表信息
        HashMap<String, TableInfo> zmdTables = getDataTablesInfo(sdb, TN_ZMD_DATA_CONNECTION, TN_ZMD_REG, TN_ZMD_DATA_TABLE);
        //zdb全部的表信息
        HashMap<String, TableInfo> zdbTables = getDataTablesInfo(sdb, TN_ZDB_SYS_CONNECTION, TN_ZDB_REG, TN_ZDB_SYS_TABLE);
        // Both maps are read after copyTableREG, so the ZMD ids already reflect any renaming done
        // to avoid collisions.
        Collection<TableInfo> zmdTabeInfos = zmdTables.values();
        Collection<TableInfo> zdbTabeInfos = zdbTables.values();

        String sql;
        SQLiteStatement deleteStatement;
        SQLiteStatement insertStatement;
        boolean isSuccess = true;

        try {
            sdb.beginTransaction();

            sql = "DELETE FROM FL_SYS_TABLE WHERE S_TABLEID=?";
            deleteStatement = sdb.compileStatement(sql);

            sql = "INSERT INTO FL_SYS_TABLE([I_VERSION],[S_TABLEID],[S_TABLEALIASNAME],[S_TREETABLEFIELD]," +
                    "[S_CODETABLEFIELD],[I_TABLETYPE],[S_TABLEGROUP],[S_SPATIALREFERENCE])" +
                    " SELECT  [I_VERSION],[S_TABLEID],[S_TABLEALIASNAME],[S_TREETABLEFIELD],[S_CODETABLEFIELD]," +
                    "[I_TABLETYPE],[S_TABLEGROUP],[S_SPATIALREFERENCE] FROM ZMD.FS_DATA_TABLE WHERE S_TABLEID=?";
            insertStatement = sdb.compileStatement(sql);

            List<TableInfo> tempList;
            // For each ZMD table, removes FL_SYS_TABLE rows of .zdb tables with the same name and
            // the same connection extension, then inserts the ZMD row with the same table id.
            for (TableInfo zmdTableInfo : zmdTabeInfos) {
                tempList = getZDBTableInfoByTableName(zdbTabeInfos, zmdTableInfo.tableName);
                for (TableInfo zdbInfo : tempList) {
                    // Extensions are compared so that a table registered against the .zdb is not
                    // removed when a same-named table belongs to the .zmd connection.
                    if (zmdTableInfo.connExtensions.equals(zdbInfo.connExtensions)) { //删除同类型的表数据
                        deleteStatement.bindString(1, zdbInfo.tableId);
                        deleteStatement.executeUpdateDelete();
                    }
                }
                insertStatement.bindString(1, zmdTableInfo.tableId);//插入zmd对应的表信息
                insertStatement.executeInsert();
            }
            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            handleExceptions(e);
            isSuccess = false;
        } finally {
            sdb.endTransaction();
        }
        return isSuccess;
    }

    private HashMap<String, TableInfo> getDataTablesInfo(SQLiteDatabase sdb, String connectionTName,
                                                         String regTableName, String tableTName) {
        // Joins registration data with the table settings. Only ids present in both tables end up
        // in the result, keyed by the lower-cased id. The TableInfo objects are shared with later
        // lookups, so changes to them persist.
        HashMap<String, TableInfo> tables = getTableInfoREG(sdb, connectionTName, regTableName);

        String sql = "SELECT " + FN_TABLE_ID + "," + FN_TREE_TABLE_FIELD + "," + FN_CODE_TABLE_FIELD +
                " FROM " + tableTName;

        Cursor cursor = sdb.rawQuery(sql, null);

        HashMap<String, TableInfo> infoHashMap = new HashMap<>();
        String tableId;
        TableInfo tableInfo;

        while (cursor.moveToNext()) {
            tableId = cursor.getString(0);
            tableInfo = tables.get(tableId);
            if (tableInfo != null) {
                tableInfo.treeTableField = cursor.getString(1);
                tableInfo.codeTableField = cursor.getString(2);
                infoHashMap.put(tableId.toLowerCase(), tableInfo);
            }
        }
        cursor.close();
        return infoHashMap;
    }

    private boolean copyTableREG(SQLiteDatabase sdb) {
        // Merges ZMD registrations into FL_SYS_DATAREG. Same-named registrations on the same
        // connection type are replaced, ids are made unique, and each row gets a .zdb-side
        // connection id and a fresh OBJECTID.
        HashMap<String, TableInfo> hashMap = getTableInfoREG(sdb, TN_ZMD_DATA_CONNECTION, TN_ZMD_REG);

        HashMap<String, TableInfo> zdbTables = getTableInfoREG(sdb, TN_ZDB_SYS_CONNECTION, TN_ZDB_REG);

        Collection<TableInfo> zmdTabeInfos = hashMap.values();
        Collection<TableInfo> zdbTabeInfos = zdbTables.values();

        // The .zdb-side connection ids for .zdb and .zmd tables are taken from existing
        // registrations. If no .zmd connection is registered yet, copyConnection supplies one on
        // first need.
        String zdb_zdbConnectionId = getConnectionByExtensions(zdbTabeInfos, EXTENSION_ZDB);

        String zmdConnectionId = getConnectionByExtensions(zdbTabeInfos, EXTENSION_ZMD);
        boolean isSuccess = true;

        String sql = "";
        SQLiteStatement deleteStatement;

        SQLiteStatement insertStatement;
        SQLiteStatement updateStatement;
        try {
            sdb.beginTransaction();

            sql = "DELETE FROM FL_SYS_DATAREG WHERE S_TABLEID=?";
            deleteStatement = sdb.compileStatement(sql);

            // SELECT * requires both registration tables to have the same columns in the same
            // order.
            sql = "INSERT INTO FL_SYS_DATAREG SELECT * FROM ZMD.FS_DATA_DATAREG WHERE S_TABLEID=?";
            insertStatement = sdb.compileStatement(sql);

            sql = "UPDATE FL_SYS_DATAREG SET S_CONNECTIONID=?,OBJECTID=? WHERE S_TABLEID=?";
            updateStatement = sdb.compileStatement(sql);

            List<TableInfo> tempList;
            String newId;
            String tName;
            String connId;
            long maxObjectId;
            boolean needUpdateTableName = false;
            String oldTableId = "";
            for (TableInfo zmdTableInfo : zmdTabeInfos) {
                tName = zmdTableInfo.tableName;

                tempList = getZDBTableInfoByTableName(zdbTabeInfos, tName);
                needUpdateTableName = false;
                // When several matching registrations exist, the id of the last one that differs
                // from the ZMD id is used for renaming.
                for (TableInfo zdbTableInfo : tempList) {
                    if (zmdTableInfo.connExtensions.equals(zdbTableInfo.connExtensions)) {
                        deleteStatement.bindString(1, zdbTableInfo.tableId);//删除同 表名和连接类型的注册
                        deleteStatement.executeUpdateDelete();
                        if (!zmdTableInfo.tableId.equals(zdbTableInfo.tableId)) {//查看zdb已存在的表 表id与zmd中的是否一致，不一致则需要修改表id
                            needUpdateTableName = true;
                            oldTableId = zdbTableInfo.tableId;
                        }
                    }
                }

                // Done before the insert because it can rename the id inside the attached ZMD
                // tables, and the insert selects by the new id.
                newId = makeNonRepetitionTableId(sdb, zmdTableInfo.tableId);//防止zdb中存在相同的表id
                insertStatement.bindString(1, newId);//插入zdb中

                insertStatement.executeInsert();

                maxObjectId = getMaxObjectId(sdb, TN_ZDB_REG);
                // Tables on the .zmd connection keep pointing at the .zmd file through the copied
                // or existing connection. Every other table is bound to the .zdb connection.
                if (EXTENSION_ZMD.equals(zmdTableInfo.connExtensions)) {
                    if (TextUtils.isEmpty(zmdConnectionId)) {
                        zmdConnectionId = copyConnection(sdb, zmdTableInfo.connectionId);
                    }
                    connId = zmdConnectionId;
                } else {
                    connId = zdb_zdbConnectionId;
                }
                updateStatement.bindString(1, connId);
                updateStatement.bindLong(2, maxObjectId);
                updateStatement.bindString(3, newId);
                updateStatement.executeUpdateDelete();

                // The replaced registration had another id, so FL_SYS_TABLE and field metadata
                // rows, including code table links, are moved to the new id and stay attached to
                // the table.
                if (needUpdateTableName) {
                    sql = "UPDATE  " + TN_ZDB_SYS_TABLE + " SET " + FN_TABLE_ID + "='" + newId + "' WHERE "
                            + FN_TABLE_ID + "='" + oldTableId + "'";
                    sdb.execSQL(sql);

                    sql = "UPDATE  " + TN_ZDB_TABLE_METADATA + " SET " + FN_TABLE_ID + "='" + newId + "' WHERE "
                            + FN_TABLE_ID + "='" + oldTableId + "'";
                    sdb.execSQL(sql);

                    sql = "UPDATE  " + TN_ZDB_TABLE_METADATA + " SET " + "S_CODETABLEPK" + "='" + newId + "' WHERE "
                            + "S_CODETABLEPK" + "='" + oldTableId + "'";
                    sdb.execSQL(sql);

                }
            }
            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            handleExceptions(e);
            isSuccess = false;
        } finally {
            sdb.endTransaction();
        }

        return isSuccess;
    }

    private void handleExceptions(Exception e) {
        // Prints the trace and records it in errorList; callers decide the returned failure flag.
        e.printStackTrace();
        errorList.add(e.getStackTrace());
    }

    private String copyConnection(SQLiteDatabase sdb, String zmdConnectionId) {
        // Makes the ZMD connection id unique in the .zdb by appending letters, such as C1 becoming
        // C1A. A changed id is also checked against the ZMD connections and renamed in the
        // attached copy, then the connection row is copied across.
        String id = zmdConnectionId;
        int attack = 'A';

        while (hasConnectionId(sdb, TN_ZDB_SYS_CONNECTION, id)) {
            id = zmdConnectionId + (char) attack;
            attack++;
        }
        if (!id.equals(zmdConnectionId)) {
            while (hasConnectionId(sdb, TN_ZMD_DATA_CONNECTION, id)) {
                id = zmdConnectionId + (char) attack;
                attack++;
            }

            String sql = "UPDATE " + TN_ZMD_DATA_CONNECTION
                    + " SET " + FN_CONNECTION_ID + "='" + id + "' WHERE "
                    + FN_CONNECTION_ID + "='" + zmdConnectionId + "'";
            sdb.execSQL(sql);

            sql = "UPDATE " + TN_ZMD_DATA_TABLE
                    + " SET " + FN_CONNECTION_ID + "='" + id + "' WHERE "
                    + FN_CONNECTION_ID + "='" + zmdConnectionId + "'";
            sdb.execSQL(sql);
        }
        // SELECT * requires the two connection tables to have matching columns.
        String sql = "INSERT INTO " + TN_ZDB_SYS_CONNECTION + " SELECT *"
                + " FROM " + TN_ZMD_DATA_CONNECTION + " WHERE " + FN_CONNECTION_ID + "='" + id + "'";
        sdb.execSQL(sql);
        return id;
    }

    private List<TableInfo> getZDBTableInfoByTableName(Collection<TableInfo> collection, String tableName) {
        ArrayList<TableInfo> list = new ArrayList<>();
        for (TableInfo info : collection) {
            // The name comparison is exact and case-sensitive.
            if (tableName.equals(info.tableName)) {
                list.add(info);
            }
        }
        return list;
    }

    private static long getMaxObjectId(SQLiteDatabase sdb, String tableName) {
        long value = 0;
        // Returns one more than the largest OBJECTID, which callers use as the next free value.
        String sql = "SELECT max(" + FN_OBJECT_ID + ") FROM " + tableName;
        Cursor cursor = sdb.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            value = cursor.getLong(0);
        }
        cursor.close();
        return value + 1;
    }

    private String getConnectionByExtensions(Collection<TableInfo> tableInfos, String extension) {
        String id = "";
        for (TableInfo info : tableInfos) {
            // The connection string must be non-null, since TableInfo stores an empty string when
            // none is known. The first match in collection order is taken.
            if (info.connectionStr.toLowerCase().endsWith("." + extension)) {
                id = info.connectionId;
                return id;
            }
        }
        return id;
    }

    /**
     * 生成在zdb注册表中不重复的表id，并同步修改zmd中对应的表id
     */
    private String makeNonRepetitionTableId(SQLiteDatabase sdb, String soureId) {
        // Appends letters to the id until it is unused in the .zdb registration table. For
        // example, T1 taken gives T1A. An unchanged id is returned at once.
        String id = soureId;
        int attack = 'A';
        while (hasTableId(sdb, TN_ZDB_REG, id)) {
            id = soureId + (char) attack;
            attack++;
        }
        if (id.equals(soureId)) {
            return id;
        }
        // The new id must also be free in the ZMD registrations, otherwise renaming would merge
        // two ZMD tables.
        while (hasTableId(sdb, TN_ZMD_REG, id)) {
            id = soureId + attack;
            attack++;
        }

        // The rename is applied to the ZMD registration, table settings and metadata, including
        // code table links. Later steps copy those rows by id. These edits change only the
        // attached .temp copy.
        String sql = "UPDATE " + TN_ZMD_REG + " SET S_TABLEID='" + id + "' WHERE S_TABLEID='" + soureId + "'";
        sdb.execSQL(sql);

        sql = "UPDATE " + TN_ZMD_DATA_TABLE + " SET S_TABLEID='" + id + "' WHERE S_TABLEID='" + soureId + "'";
        sdb.execSQL(sql);

        sql = "UPDATE " + TN_ZMD_TABLE_METADATA + " SET S_TABLEID='" + id + "' WHERE S_TABLEID='" + soureId + "'";
        sdb.execSQL(sql);

        sql = "UPDATE " + TN_ZMD_TABLE_METADATA + " SET " + "S_CODETABLEPK" + "='" + id + "' WHERE "
                + "S_CODETABLEPK" + "='" + soureId + "'";
        sdb.execSQL(sql);

        return id;
    }

    public static boolean hasTableId(SQLiteDatabase sdb, String regTable, String tableId) {
        // True if any row of the given registration table has this S_TABLEID.
        String sql = "SELECT * FROM " + regTable
                + " WHERE " + FN_TABLE_ID + "='" + tableId + "'";
        Cursor cursor = sdb.rawQuery(sql, null);
        boolean isSuccess = cursor.getCount() > 0;
        cursor.close();
        return isSuccess;
    }

    private boolean hasConnectionId(SQLiteDatabase sdb, String connecitonTable, String connectionId) {
        // True if any row of the given connection table has this S_CONNECTIONID.
        String sql = "SELECT * FROM " + connecitonTable
                + " WHERE " + FN_CONNECTION_ID + "='" + connectionId + "'";
        Cursor cursor = sdb.rawQuery(sql, null);
        boolean isSuccess = cursor.getCount() > 0;
        cursor.close();
        return isSuccess;
    }

    private HashMap<String, TableInfo> getTableInfoREG(SQLiteDatabase sdb, String connectionTableName
            , String regTableName) {
        // Maps each S_TABLEID to a TableInfo. Connection ids missing from the connection table get
        // an empty string, which TableInfo treats as a .zdb connection.
        HashMap<String, String> connectionInfo = getConnectionInfo(sdb, connectionTableName);

        HashMap<String, TableInfo> tables = new HashMap<>();
        String sql = "SELECT [S_TABLEID],[S_TABLENAME],[S_CONNECTIONID] FROM " + regTableName;

        Cursor cursor = sdb.rawQuery(sql, null);
        String tableId;
        String tableName;
        String connId;
        String connStr;
        TableInfo tableInfo;
        while (cursor.moveToNext()) {
            tableId = cursor.getString(0);
            tableName = cursor.getString(1);
            connId = cursor.getString(2);
            connStr = connectionInfo.get(connId);
            if (connStr == null) {
                connStr = "";
            }
            tableInfo = new TableInfo(tableId, tableName, connId, connStr);
            tables.put(tableId, tableInfo);
        }
        cursor.close();
        return tables;
    }

    private static HashMap<String, String> getConnectionInfo(SQLiteDatabase sdb, String tableName) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // An empty map is returned when the connection table does not exist.
        if (isTableExist(sdb, tableName)) {
            String sql = "SELECT [S_CONNECTIONID],[S_CONNECTIONSTR] FROM " + tableName;
            Cursor cursor = sdb.rawQuery(sql, null);
            String connectionStr;
            while (cursor.moveToNext()) {
                // Only the part before the first semicolon is kept, so "data/a.zdb;x" becomes
                // "data/a.zdb". A null S_CONNECTIONSTR cannot be split here.
                connectionStr = cursor.getString(1).split(";")[0];
                hashMap.put(cursor.getString(0), connectionStr);
            }
            cursor.close();
        }
        return hashMap;
    }

    public static ArrayList<String> getChildrenByExtension(String parentDirPath, String extension) {
        ArrayList<String> childFiles = new ArrayList<String>();
        File dirFile = new File(parentDirPath);
        // Returns an empty list when the path is not a directory.
        if (dirFile.isDirectory()) {
            extension = extension.toLowerCase(DEFAULT_LOCALE);
            extension = "." + extension;

            File[] array = dirFile.listFiles();
            File currentFile;
            String tempName;

            for (int i = 0; i < array.length; i++) {
                currentFile = array[i];
                if (currentFile.isFile()) {
                    tempName = currentFile.getName().trim();
                    tempName = tempName.toLowerCase(DEFAULT_LOCALE);
                    // Matches trimmed, lower-cased names, so "Map.ZMD" counts for extension "zmd".
                    // Absolute paths are returned, in listFiles order.
                    if (tempName.endsWith(extension)) {
                        childFiles.add(currentFile.getAbsolutePath());
                    }
                }
            }
        }
        return childFiles;
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        // Replaces any existing target, copies the file through NIO channels and returns true only
        // when the transfer finishes without an IOException.
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            return false;
        }
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            return false;
        }

        File targetFile = new File(targetPath);

        if (targetFile.exists()) {
            targetFile.delete();
        }
        try {
            targetFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        boolean isSuccess = false;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(sourceFile).getChannel();
            outputChannel = new FileOutputStream(targetFile).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            isSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    public static boolean renameFile(String sourcePath, String targetPath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return false;
        }
        if (TextUtils.isEmpty(targetPath)) {
            return false;
        }
        File file = new File(sourcePath);

        // Both paths must be non-empty. The result is File.renameTo's, which reports failure by
        // returning false.
        return file.renameTo(new File(targetPath));
    }

    /**
     * One source code table row: its tree id and its code value.
     */
    private class DicItemInfo {
        public String id;
        public String code;

        public DicItemInfo(String id, String code) {
            this.id = id;
            this.code = code;
        }
    }

    /**
     * One metadata field that points at a code table. The constructor trims each column and turns
     * null into an empty string, so later string operations do not meet null.
     */
    private class FieldInfo {
        public String tableId;
        public String fieldName;
        public String fieldAliasName;
        public String codeTablePK;
        public String codeTableWhere;
        public String relationGroup;
        public String relationIndex;

        public FieldInfo(String tableId, String fieldName, String fieldAliasName, String codeTablePK
                , String codeTableWhere, String relationGroup, String relationIndex) {
            this.tableId = tableId == null ? "" : tableId.trim();
            this.fieldName = fieldName == null ? "" : fieldName.trim();
            this.fieldAliasName = fieldAliasName == null ? "" : fieldAliasName.trim();
            this.codeTablePK = codeTablePK == null ? "" : codeTablePK.trim();
            this.codeTableWhere = codeTableWhere == null ? "" : codeTableWhere.trim();
            this.relationGroup = relationGroup == null ? "" : relationGroup.trim();
            this.relationIndex = relationIndex == null ? "" : relationIndex.trim();
        }

        @Override
        public String toString() {
            return fieldAliasName;
        }

        public int getChildIndex() {
            return (Integer.parseInt(relationIndex) + 1);
        }
    }

    /**
     * Registration data for one table, plus its tree and code field settings filled in by
     * getDataTablesInfo.
     */
    private class TableInfo {
        public String tableName;
        public String connectionId;
        public String connectionStr;
        public String connExtensions;
        public String tableId;
        public String treeTableField;
        public String codeTableField;

        public TableInfo(String tableId, String tableName, String connectionId, String connStr) {
            this(tableId, tableName, connectionId, connStr, "", "");
        }

        public TableInfo(String tableId, String tableName, String connectionId
                , String connStr, String treeTableField, String codeTableField) {
            this.tableId = tableId;
            this.tableName = tableName;
            this.connectionId = connectionId;

            this.connectionStr = connStr == null ? "" : connStr;

            // The extension is the last three characters, lower-cased. For example, "data/m.ZMD"
            // gives "zmd". Strings of three characters or fewer count as "zdb".
            if (connectionStr.length() > 3) {
                this.connExtensions = connectionStr.substring(connectionStr.length() - 3);
                this.connExtensions = this.connExtensions.toLowerCase(DEFAULT_LOCALE);
            } else {
                this.connExtensions = EXTENSION_ZDB;
            }

            this.treeTableField = treeTableField;
            this.codeTableField = codeTableField;
        }

        /**
         * Tables on the .zmd connection are read through the attached alias, as ZMD.name.
         */
        public String getTableName() {
            if (EXTENSION_ZMD.equals(connExtensions)) {
                return DB_ALIAS_NAME + "." + tableName;
            }
            return tableName;
        }
    }

    /**
     * Holds the paths and the open database for one run. The database is opened on a .temp copy of
     * the .zdb, with a .temp copy of the .zmd attached, and failing or successful decides which
     * files remain afterwards.
     */
    private static class Project {
        private String projectPath;
        private String zdbPath;
        private String zdbPathBackup;
        private String zmdPath;
        private String zmdPathBackup;
        private SQLiteDatabase dataBase;
        private int resultCode;

        public Project(String zdbPath) {
            this.zdbPathBackup = "";
            this.zmdPath = "";
            this.zmdPathBackup = "";
            this.projectPath = "";
            this.zdbPath = zdbPath;
            resultCode = 0;
        }

        /**
         * Returns false with code -100 when the file is missing. Returns false with code 0 when
         * the dictionary table already exists, so the run is skipped.
         */
        private boolean checkData(String zdbPath) {
            File db = new File(zdbPath);

            if (!db.exists()) {
                resultCode = -100;
                return false;
            }

            // Opened read-write; the call throws if the file cannot be opened as a database.
            SQLiteDatabase sdb = SQLiteDatabase.openDatabase(zdbPath, null, SQLiteDatabase.OPEN_READWRITE);
            if (isTableExist(sdb, TN_DICTIONARY)) {
                sdb.close();
                return false;
            }

            sdb.close();
            return true;
        }

        public boolean hasZmdFile() {
            return !TextUtils.isEmpty(getZmdPath());
        }

        public String getProjectPath() {
            if (TextUtils.isEmpty(projectPath)) {
                File file = new File(zdbPath);
                if (file.exists()) {
                    projectPath = file.getParent();
                }
            }
            return projectPath;
        }

        /**
         * Finds the .zmd in the .zdb's directory once and caches it. With several .zmd files the
         * first from listFiles is used.
         */
        public String getZmdPath() {
            if (TextUtils.isEmpty(zmdPath)) {
                ArrayList<String> zmdArray = getChildrenByExtension(getProjectPath(), EXTENSION_ZMD);

                if (zmdArray.size() > 0) {
                    zmdPath = zmdArray.get(0);
                }
            }
            return zmdPath;
        }

        public int getResultCode() {
            return resultCode;
        }

        /**
         * getDataBase must be called before closeDB, failing or successful, since they use the
         * opened database.
         */
        public SQLiteDatabase getDataBase() {
            if (dataBase == null) {
                dataBase = SQLiteDatabase.openDatabase(getTempZdb(), null, SQLiteDatabase.OPEN_READWRITE);

                if (hasZmdFile()) {
                    String tempPath = getTempZmd();
                    // The alias must equal DB_ALIAS_NAME, since all ZMD table constants and
                    // isTableExist rely on it.
                    dataBase.execSQL("ATTACH DATABASE '" + tempPath + "' AS 'ZMD'");
                }
            }
            return dataBase;
        }

        /**
         * The copy is made on first use only. A failed copy is not reported here, and opening the
         * database then decides the outcome.
         */
        private String getTempZdb() {
            if (TextUtils.isEmpty(zdbPathBackup)) {
                zdbPathBackup = zdbPath + ".temp";
                copyFile(zdbPath, zdbPathBackup);
            }
            return zdbPathBackup;
        }

        private String getTempZmd() {
            if (TextUtils.isEmpty(zmdPathBackup)) {
                zmdPathBackup = zmdPath + ".temp";
                copyFile(zmdPath, zmdPathBackup);
            }
            return zmdPathBackup;
        }


        /**
         * Detaches the .zmd copy before closing, so it can be deleted or replaced afterwards.
         */
        public void closeDB() {
            if (hasZmdFile()) {
                dataBase.execSQL("DETACH DATABASE 'ZMD'");
            }
            dataBase.close();
        }

        /**
         * Discards the temporary copies; the original files are not changed.
         */
        public void failing() {
            closeDB();

            deleteFile(getTempZdb());

            if (hasZmdFile()) {
                deleteFile(getTempZmd());
            }
        }

        /**
         * The original .zdb is kept as .backup and the edited copy takes its name. The .zmd is
         * renamed to .backup too, so it is not found again by a later run.
         */
        public void successful() {
            closeDB();

            renameFile(zdbPath, zdbPath + ".backup");

            renameFile(getTempZdb(), zdbPath);

            if (hasZmdFile()) {
                deleteFile(getTempZmd());
                renameFile(getZmdPath(), getZmdPath() + ".backup");
            }
        }

        private boolean deleteFile(String zmdPath) {
            if (TextUtils.isEmpty(zmdPath)) {
                return false;
            }
            File file = new File(zmdPath);
            if (file.exists()) {
                return file.delete();
            }
            return false;
        }
    }
}
