/*
 * Builds on disk the SQLite project file the data layer opens. create writes the system tables,
 * registers plots and the dictionary table, and describes plots' five fields through field. It
 * then adds two 地类 dictionary codes and the check rule, and closes the file. createWithPolygons
 * reuses create, turns plots into a geometry layer with a bounds table, and asks
 * ExWorkspaceRestore to add change tracking. plot writes rows later and needs the project already
 * opened in the DataManager singleton, as ZdbTestSupport.open does.
 */
package com.draderio.mapzone;

import android.database.sqlite.SQLiteDatabase;

import com.draderio.mapzone.data.core.DataRow;

import java.io.File;

/**
 * Test data: a small self-describing .zdb project (an SQLite file with the FL_SYS_ registry and
 * metadata tables) holding one ordinary table "plots" with the fields XMMC (text), MJ (double)
 * and DL (text coded by the dictionary "地类" of FL_SYS_BACKUPDICTS), and one logic check rule in
 * FS_DATACHECK_ITEM: a 林地 (DL='03') plot must have an area (MJ&gt;0).
 */
public final class ZdbProject {
    public static final String TABLE = "plots";
    public static final String RULE_NAME = "林地面积须大于0";

    private ZdbProject() {
    }

    public static File create(File dir) {
        File file = new File(dir, "survey.zdb");
        // The CREATE TABLE statements have no IF NOT EXISTS, so dir must not already hold a
        // survey.zdb from an earlier call; a second run in the same folder throws on the first
        // table.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE FL_SYS_DATAREG (OBJECTID INTEGER, I_VERSION INTEGER, I_GROUPNAME TEXT, S_TABLEID TEXT, "
                    + "S_TABLENAME TEXT, S_CONNECTIONID TEXT, S_TABLEALIASNAME TEXT)");
            db.execSQL("CREATE TABLE FL_SYS_TABLE (I_VERSION INTEGER, S_TABLEID TEXT, S_TABLEALIASNAME TEXT, "
                    + "S_TREETABLEFIELD TEXT, S_CODETABLEFIELD TEXT, I_TABLETYPE INTEGER, S_TABLEGROUP TEXT)");
            db.execSQL("CREATE TABLE FL_SYS_TABLEMETADATA (I_FIELDID INTEGER, S_TABLEID TEXT, S_FIELDNAME TEXT, "
                    + "S_FIELDALIASNAME TEXT, S_DATATYPE TEXT, S_CODETABLEPK TEXT, S_CODETABLEWHERE TEXT, I_MAXLEN INTEGER, "
                    + "I_DECIMALDIGITS INTEGER, S_RELATIONGROUP TEXT, I_RELATIONINDEX INTEGER, S_CANSHOW TEXT, "
                    + "S_ISKEY TEXT, S_CONTROLTYPE TEXT)");
            db.execSQL("CREATE TABLE FL_SYS_GEODATASET (S_TABLE_NAME TEXT, L_TYPE TEXT)");
            db.execSQL("CREATE TABLE FL_SYS_TABLERELATION (S_RELATIONNAME TEXT)");
            db.execSQL("CREATE TABLE FL_SYS_BACKUPDICTS (I_ID INTEGER PRIMARY KEY AUTOINCREMENT, I_PARID BIGINT, C_CODE NVARCHAR(20), "
                    + "C_DESCRIBE NVARCHAR(20), I_JB INT, I_ISUSED SMALLINT, I_ISEDIT SMALLINT, I_BH INT, C_DOMAINNAME NVARCHAR(50))");
            db.execSQL("CREATE TABLE FS_DATACHECK_ITEM (OBJECTID INTEGER, C_DATACHECTITEMNAME TEXT, "
                    + "I_DATACHECTITEMID TEXT, B_DATACHECKPARAMETER TEXT)");

            // Each table gets a row in FL_SYS_DATAREG and a matching row in FL_SYS_TABLE. The
            // dictionary table is registered the same way, along with its column list and its code
            // and description columns.
            db.execSQL("INSERT INTO FL_SYS_DATAREG VALUES (1, 1, '调查', 'plots', 'plots', '', '样地')");
            db.execSQL("INSERT INTO FL_SYS_TABLE VALUES (1, 'plots', '样地', '', '', 1, '调查')");
            db.execSQL("INSERT INTO FL_SYS_DATAREG VALUES (2, 1, '数据字典', 'FL_SYS_BACKUPDICTS', 'FL_SYS_BACKUPDICTS', '', '数据字典')");
            db.execSQL("INSERT INTO FL_SYS_TABLE VALUES (1, 'FL_SYS_BACKUPDICTS', '数据字典', "
                    + "'I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME', 'C_CODE,C_DESCRIBE', 1, '数据字典')");
            field(db, 1, "PK_UID", "编号", "INTEGER", "");
            field(db, 2, "MZGUID", "标识", "VARCHAR", "");
            field(db, 3, "XMMC", "名称", "VARCHAR", "");
            field(db, 4, "MJ", "面积", "DOUBLE", "");
            // Only DL names a code table, so only DL's metadata row gets the C_DOMAINNAME filter
            // built in field.
            field(db, 5, "DL", "地类", "VARCHAR", "FL_SYS_BACKUPDICTS");
            db.execSQL("CREATE TABLE [plots] (PK_UID INTEGER PRIMARY KEY AUTOINCREMENT, MZGUID TEXT, XMMC TEXT, "
                    + "MJ DOUBLE, DL TEXT)");
            // Bound arguments let the JSON go in with its quotes unescaped. The rule applies MJ>0
            // only to rows where DL='03'.
            db.execSQL("INSERT INTO FS_DATACHECK_ITEM VALUES (1, ?, 'LogicRelationCheckItem', ?)", new Object[]{RULE_NAME,
                    "{\"MetadataDataSource\":\"plots\",\"LogicCondition\":\"DL='03'\",\"LogicResult\":\"MJ>0\","
                            + "\"MetadataFields\":\"MJ,DL\"}"});
            // I_BH orders the codes, '01' first and '03' second; both are in domain 地类 at level 1.
            db.execSQL("INSERT INTO FL_SYS_BACKUPDICTS (I_PARID, C_CODE, C_DESCRIBE, I_JB, I_ISUSED, I_BH, C_DOMAINNAME) "
                    + "VALUES (0, '01', '耕地', 1, 1, 1, '地类')");
            db.execSQL("INSERT INTO FL_SYS_BACKUPDICTS (I_PARID, C_CODE, C_DESCRIBE, I_JB, I_ISUSED, I_BH, C_DOMAINNAME) "
                    + "VALUES (0, '03', '林地', 1, 1, 2, '地类')");
        } finally {
            db.close();
        }
        return file;
    }

    /**
     * The project's plots as a polygon layer of a map (CGCS2000 geographic), its changes tracked for
     * increments, as the data server hands out a patrol user's layers.
     */
    public static File createWithPolygons(File dir) {
        File file = create(dir);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // create makes FL_SYS_GEODATASET without an SRID column, so the column is added here
            // before the layer row is inserted.
            db.execSQL("ALTER TABLE FL_SYS_GEODATASET ADD COLUMN L_SRID INTEGER");
            db.execSQL("INSERT INTO FL_SYS_GEODATASET VALUES ('plots', 'POLYGON', 4490)");
            db.execSQL("ALTER TABLE [plots] ADD COLUMN GEOMETRY BLOB");
            // Holds one bounding box per row, keyed by pkid; the table is left empty here.
            db.execSQL("CREATE TABLE idx_plots_GEOMETRY (pkid INTEGER PRIMARY KEY, xmin REAL, xmax REAL, ymin REAL, ymax REAL)");
        } finally {
            db.close();
        }
        // Runs only after this connection is closed. A false result throws, so a project without
        // change tracking never reaches a test.
        if (!new com.tornelor.ExWorkspaceRestore(file.getAbsolutePath()).CreateIncrecementMechanism()) {
            throw new AssertionError("no change tracking: " + file);
        }
        return file;
    }

    private static void field(SQLiteDatabase db, int id, String name, String alias, String type, String codeTable) {
        // The filter is built from the alias, and fields without a code table get an empty filter.
        // For example, DL's alias 地类 gives C_DOMAINNAME='地类', so its list reads only the
        // dictionary rows of that domain.
        String where = codeTable.isEmpty() ? "" : "C_DOMAINNAME='" + alias + "'";
        // Every field gets the same fixed settings: length 50, 2 decimal digits, no relation
        // group, the same show and key flags, and no control type.
        db.execSQL("INSERT INTO FL_SYS_TABLEMETADATA VALUES (?, 'plots', ?, ?, ?, ?, ?, 50, 2, '', 0, '是', '否', '')",
                new Object[]{id, name, alias, type, codeTable, where});
    }

    /** Adds a plot to the open project's table through the data layer, as a form saves it. */
    public static void plot(String name, String mj, String dl) {
        // MJ is passed as text and left to the data layer to store. A false result from save means
        // the row was rejected, and the test fails at once.
        DataRow row = new DataRow(TABLE);
        row.setValue("XMMC", name);
        row.setValue("MJ", mj);
        row.setValue("DL", dl);
        if (!row.save()) {
            throw new AssertionError("plot not saved: " + name);
        }
    }
}
