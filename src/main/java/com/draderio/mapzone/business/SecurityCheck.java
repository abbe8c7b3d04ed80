package com.draderio.mapzone.business;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.draderio.R;
import com.draderio.mapzone.data.bean.DBConstant;
import com.draderio.mapzone.utils.DBUtil;
import com.calvira.dradavo.listen.MzCallBack;
import com.calvira.dradavo.listen.MzDialogOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 数据打包如果做了加密。则需要对加密的数据进行判断处理
 */
public class SecurityCheck {

    /**
     * Gates the whole check: when false, checkData reports success at once and init leaves
     * projectTag empty.
     */
    public static boolean IS_ENCRYPT_DATA = false;// 是否对外打包时，数据做了加密

    /**
     * Only consulted when user_version is 0: true asks the user before upgrading, false upgrades
     * straight away.
     */
    public static boolean IS_SHOW_DIALOG = true;// 加载工程的时候，对于需要进行升级处理的数据是否显示提示框

    /**
     * Selects encryption type 0 (secondary id folded into the product id) or 1 (primary id only)
     * for compat and upgrades, and decides whether init adds the secondary id to the suffix.
     */
    public static boolean IS_USED_VICE_PROJECT_ID = true;//是否使用副渠道号Id进行打包。

    // 工程表加密前后的表名
    public static final String ENCRY_TABLE_NAME_1 = "Encry_FL_SYS_GEODATASET";
    /**
     * Fixed name the dataset table ends up with after compat or an upgrade;
     * getEncryDataSetTableName returns it.
     */
    public static final String ENCRY_TABLE_NAME_2 = "system_metadata_s";

    // 配置表名及加密方式字段名
    public static final String TABLE_NAME_CONFIG = "FL_SYS_DATA_CONFIG";
    /**
     * Together with TABLE_NAME_CONFIG this keys the FL_SYS_TABLEMETADATA row whose s_datatype
     * stores the encryption type.
     */
    public static final String FIELD_NAME_ENCRY_TYPE = "ENCRY_TYPE";

    /**
     * Suffix appended to dataset table names during an upgrade; empty until init runs or when
     * encryption is off.
     */
    private static String projectTag = "";

    /**
     * Work runs on the AsyncTask pool, so callBack is invoked off the UI thread; the dialogs cast
     * context to Activity to post to the UI thread, so context must be an Activity whenever one
     * can appear.
     */
    public static void checkData(final Context context, final String projectPath, final MzCallBack<String> callBack) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                // A "test" switch model skips the check the same way as disabled encryption; the
                // default is "official".
                String switchModel = MapzoneConfig.getInstance().getString("SWITCHMODEL", "official");
                if (IS_ENCRYPT_DATA && !switchModel.equalsIgnoreCase("test")) {
                    String zdbPath = getZdbPath(projectPath);
                    if (TextUtils.isEmpty(zdbPath)) {
                        // Reached for an empty path, a file that is neither .zdb nor .mzmap, or a
                        // path that does not exist.
                        callBack.onResult(false, "打开的工程路径不正确：" + projectPath);
                    } else {
                        //最新的工程库文件。。。。检查工程下的数据是否正确
                        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdbPath, null, SQLiteDatabase.OPEN_READWRITE);

                        // compat must run before getEncryType, because it may rename the legacy
                        // table and write the encryption type that is read next.
                        compat(db);
                        //先获取加密方式：0：使用副渠道号；1：只使用主渠道号。
                        int encryType = getEncryType(db);

                        //从工程库中获取ID判断是否是编译的软件。0表示旧的数据
                        long id_projectDb = getEncryptionData_Data(db);
                        // Closed here because the upgrade opens its own connection to the same
                        // file.
                        db.close();

                        // A user_version of 0, or a database without the metadata table, means the
                        // data has not yet been bound to any app.
                        if (id_projectDb <= 0) {
                            //旧的数据。

                            int encryType2 = IS_USED_VICE_PROJECT_ID ? 0 : 1;//获取要升级的方式
                            //是否弹框通知用户
                            if (IS_SHOW_DIALOG) {
                                // The dialog defers the upgrade until the user taps the upgrade
                                // button.
                                showUpdateDialog(context, zdbPath, callBack, encryType2);
                            } else {
                                updateProject(context, zdbPath, callBack, encryType2);
                            }
                        } else {
                            //判断工程里的标识是否与本应用一致
                            long id_application = getEncryptionData_Application(context, encryType);

                            // Example: mapzone_id "12", secondary id "ab" and stored type 0 give
                            // 1295; a database stored with type 1 is compared with 1200. On a
                            // mismatch only the error dialog is shown and callBack is not called.
                            if (id_application == id_projectDb) {

                                callBack.onResult(true, null);

                            } else {
                                //弹框显示
                                showErrorDialog(context);
                            }
                        }
                    }

                } else {
                    callBack.onResult(true, "");
                }
            }

        });

    }


    /**
     * If the legacy table exists, any table already named system_metadata_s is dropped first so
     * the rename cannot collide, and the current encryption type is then recorded.
     */
    private static void compat(SQLiteDatabase db) {
        String key_Tag = getEncryDataSetTableName();
        String key_Tag2 = ENCRY_TABLE_NAME_1;
        if (tableExit(db, key_Tag2)) {
            //存在
            db.execSQL("drop table if exists " + key_Tag + ";");
            db.execSQL("ALTER TABLE [" + key_Tag2 + "] RENAME TO [" + key_Tag + "];");
            //记录编译模式。0：副ID编译；1：不使用副ID。
            int encryType = IS_USED_VICE_PROJECT_ID ? 0 : 1;
            setEncryType(db, encryType);
        }
    }

    /**
     * 获取加密版本，程序可根据此版本解密数据
     *
     * @param db
     * @return
     */
    private static int getEncryType(SQLiteDatabase db) {
        // When no metadata row exists, or reading it throws, the result stays 0 (secondary id).
        String sql = "SELECT s_datatype as " + FIELD_NAME_ENCRY_TYPE + "  FROM FL_SYS_TABLEMETADATA where s_tableid='" + TABLE_NAME_CONFIG + "' and s_fieldname='" + FIELD_NAME_ENCRY_TYPE + "'";
        // 从元数据表，读取，默认辅渠道号编译
        Cursor cursor = db.rawQuery(sql, null);
        int encryType = 0;
        try {
            if (cursor.moveToNext()) {
                encryType = cursor.getInt(0);// 0:辅渠道号；1：主渠道号。
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return encryType;
    }


    /**
     * 获取工程对应的MapzoneStudio.xx.zdb的物理路径。
     * @param projectPath
     * @return
     */
    private static String getZdbPath(String projectPath) {
        // Empty input yields "", which checkData treats as an invalid project path.
        if (TextUtils.isEmpty(projectPath)) {
            return "";
        }
        String zdbPath = "";
        // 后缀一律改成大写。
        File file = new File(projectPath);
        // A directory is resolved by DBUtil; a .mzmap file uses its parent directory; any other
        // file, or a missing path, leaves the result "".
        if (file.isDirectory()) {// 文件夹
            zdbPath = DBUtil.getZdbPath(file);
        } else if (file.exists()) {// 文件
            // 后缀文件大写。
            String name = file.getName();
            // Upper-casing lets ".zdb", ".Zdb" and ".ZDB" all match.
            name = name.trim().toUpperCase();

            if (name.endsWith(".ZDB")) {
                // .zdb文件
                zdbPath = file.getAbsolutePath();
            } else if (name.endsWith(".MZMAP")) {
                zdbPath = DBUtil.getZdbPath(file.getParentFile());
            }
        }
        return zdbPath;
    }

    /**
     * 显示拒绝打开错误框
     *
     * @param context
     */
    private static void showErrorDialog(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "正在打开的数据不是【此应用】的数据，程序无法加载此数据。";
                // Only a message is shown; the project is not opened and no callback follows.
                AlertDialogs.showCustomViewDialog(context, msg);
            }
        });
    }

    /**
     * 获取数据库工程里的 数据版本id
     *
     * @param db
     * @return
     */
    private static long getEncryptionData_Data(SQLiteDatabase db) {
        // Returns user_version, or 0 when it is 0 or the metadata table is missing; an exception
        // raised after the version was read still returns that version.
        long id = 0;

        try {
            Cursor cursor = db.rawQuery("Pragma user_version;", null);
            long version = 0;
            if (cursor.moveToNext()) {
                version = cursor.getLong(0);
            }
            cursor.close();
            id = version;
            if (id == 0) {
                return id;
            }

            // A non-zero version without DBConstant.TN_TABLEMETADATA is treated as old data.
            boolean hasTable = hasTable(db, DBConstant.TN_TABLEMETADATA);
            if (!hasTable) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 如果表存在，返回true
     *
     * @param dataBase
     * @param tableName
     * @return
     */
    private static boolean hasTable(SQLiteDatabase dataBase, String tableName) {

        if (tableName == null) {
            tableName = "";
        }

        boolean hasObject = false;
        // Both sides are upper-cased, so the table-name match ignores case.
        String sql = "select count(*) as c from " + "sqlite_master" + " where type =" + "'"
                + "table" + "' and UPPER(name) =" + "'" + tableName.toUpperCase() + "' ";

        Cursor cursor = dataBase.rawQuery(sql, null);

        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                hasObject = true;
            }
        }
        cursor.close();

        return hasObject;
    }

    /**
     * 显示升级提示框
     *
     * @param context
     */
    private static void showUpdateDialog(final Context context, final String zdbPath, final MzCallBack<String> callBack, final int encryType) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String app_name = context.getResources().getString(R.string.app_name);
                String msg = "正在打开的数据是旧版本的数据，使用【" + app_name + "】打开后，会对数据进行升级，升级后数据只可应用于【" + app_name + "】, 其它应用不能再使用此数据。是否升级数据版本？";

                // Only the "升级数据" button has a listener; it calls updateProject on the UI thread.
                AlertDialogs.getInstance().showBaseDialog(context, app_name, msg, "取消", null, "升级数据", new MzDialogOnClickListener(context) {
                    @Override
                    public void onClick_try(DialogInterface dialog, int which) throws Exception {
                        updateProject(context, zdbPath, callBack, encryType);
                    }

                }, false);

            }
        });
    }

    /**
     * 令工程遵循新的规则
     * @param context
     * @param mapzoneworkZdbPath 工程的zdb路径
     * @param callBack
     * @param encryType 0：使用副渠道号；1：只使用主渠道号
     */
    private static void updateProject(Context context, String mapzoneworkZdbPath, MzCallBack<String> callBack, int encryType) {

        // All changes run in one transaction; an exception skips setTransactionSuccessful so
        // endTransaction rolls them back, yet callBack still reports true.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mapzoneworkZdbPath, null, SQLiteDatabase.OPEN_READWRITE);

        db.beginTransaction();
        try {
            long version = getEncryptionData_Application(context, encryType);
            // Stores the product id, e.g. 1295, which later checks compare against the app's own
            // id.
            db.execSQL("Pragma user_version=" + Long.toString(version) + ";");

            setEncryType(db,encryType);

            //改名未加密的工程表名
            String key_Tag = getEncryDataSetTableName();

            //先改名：可能出现重名的的情况
            String key_Tag2 = "FL_SYS_GEODATASET";
            // The plain FL_SYS_GEODATASET table is preferred, the legacy encrypted name is the
            // fallback, and if neither exists nothing is renamed.
            if (tableExit(db, key_Tag2)) {
                //存在
                db.execSQL("drop table if exists " + key_Tag + ";");
                db.execSQL("ALTER TABLE [" + key_Tag2 + "] RENAME TO [" + key_Tag + "];");
            } else {
                key_Tag2 = ENCRY_TABLE_NAME_1;
                if (tableExit(db, key_Tag2)) {

                    db.execSQL("drop table if exists " + key_Tag + ";");
                    db.execSQL("ALTER TABLE [" + key_Tag2 + "] RENAME TO [" + key_Tag + "];");
                }
            }

            // With an empty projectTag every name already ends with "", so no row changes.
            modifyTableName(db, key_Tag, projectTag);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();

        callBack.onResult(true, "");
    }

    /**
     * Updates the existing metadata row or inserts one, so repeated calls keep a single record per
     * config key.
     */
    private static void setEncryType(SQLiteDatabase db, int encryType) {
        //更新加密方法
        String sql = "SELECT *  FROM FL_SYS_TABLEMETADATA where s_tableid='" + TABLE_NAME_CONFIG + "' and s_fieldname='" + FIELD_NAME_ENCRY_TYPE + "' limit 1;";
        // 查询元数据表中是否已有加密方式记录
        Cursor c = db.rawQuery(sql, null);
        // The query is limited to one row, so the count only tells whether the row exists.
        boolean isExit = c.getCount() > 0;
        c.close();
        if (isExit) {
            db.execSQL("UPDATE FL_SYS_TABLEMETADATA set s_datatype='" + encryType + "' where s_tableid='" + TABLE_NAME_CONFIG + "' and s_fieldname='" + FIELD_NAME_ENCRY_TYPE + "';");
        } else {
            db.execSQL("INSERT INTO FL_SYS_TABLEMETADATA (s_tableid,s_fieldname,s_datatype) VALUES ('" + TABLE_NAME_CONFIG + "', '" + FIELD_NAME_ENCRY_TYPE + "','" + encryType + "')");
        }
    }


    /**
     * 名称添加尾缀
     *
     * @param db
     * @param key_Tag
     */
    private static void modifyTableName(SQLiteDatabase db, String key_Tag, String tag) {
        // All rows are read into a list and the cursor is closed before any UPDATE runs against
        // the same table.
        String sql = "SELECT objectid,s_table_name FROM " + key_Tag;
        Cursor cursor = db.rawQuery(sql, null);
        List<Table> tableList = new ArrayList<Table>();
        while (cursor.moveToNext()) {
            int objectid = cursor.getInt(0);
            String s_table_name = cursor.getString(1);

            Table table = new Table(objectid, s_table_name);
            tableList.add(table);
        }
        cursor.close();

        for (Table table : tableList) {
            //已带尾缀的表名不再添加
            if (!table.tableName.endsWith(tag)) {
                // Example: tag "_12ab" turns "XB" into "XB_12ab"; a second upgrade leaves it
                // unchanged.
                db.execSQL("UPDATE " + key_Tag + " SET S_TABLE_NAME=? where objectId=?",
                        new Object[]{table.tableName + tag, table.objectId});
            }
        }
    }

    /**
     * 表是否存在
     *
     * @param db
     * @param tableName
     * @return
     */
    private static boolean tableExit(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            tableName = "";
        }

        boolean hasTable = false;

        // Same case-insensitive sqlite_master lookup as hasTable; the count query yields a single
        // row.
        String sql = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and UPPER(name)='" + tableName.toUpperCase() + "' ";
        Cursor cbean = db.rawQuery(sql, null);
        while (cbean.moveToNext()) {
            int count = cbean.getInt(0);
            if (count > 0) {
                hasTable = true;
            }
        }
        cbean.close();

        return hasTable;
    }

    /**
     * @param context
     * @param encryType 0：副渠道号/1：主渠道号
     * @return
     */
    public static long getEncryptionData_Application(Context context, int encryType) {
        // 获取主渠道号
        String id_professional_s = context.getResources().getString(R.string.mapzone_id);
        // mapzone_id must be empty (giving 0) or a decimal number for parseLong to succeed.
        long id_professional = TextUtils.isEmpty(id_professional_s) ? 0 : Long.parseLong(id_professional_s);

        //获取副渠道号
        String id_vice_professional_s = context.getResources().getString(R.string.secondary_mapzone_id);

        // 获取副ID
        long id_revice_professional = 0;
        // Only type 0 with a non-empty secondary id contributes; the character codes are summed
        // and reduced mod 100 to 0–99, e.g. "ab" gives 97+98=195, which becomes 95.
        if (encryType == 0 && !TextUtils.isEmpty(id_vice_professional_s)) {
            int id_vice_professional = 0;

            int length = id_vice_professional_s.length();
            for (int i = 0; i < length; i++) {
                char ch = id_vice_professional_s.charAt(i);//获取该字符的编码值
                int ascii = (int) ch;
                id_vice_professional += ascii;
            }
            id_revice_professional = id_vice_professional % 100;
        }

        // 获取产品ID，与工程库的 user_version 对应
        long id_product = id_professional * 100 + id_revice_professional;

        return id_product;
    }

    public static void init(Context context) {
        if (IS_ENCRYPT_DATA) {
            // The suffix uses the raw resource text, not the numeric product id, e.g. "_12" plus
            // "ab" gives "_12ab".
            String tagProduct = "_" + context.getResources().getString(R.string.mapzone_id);
            if (IS_USED_VICE_PROJECT_ID) {
                //判断渠道号是否存在
                String secondaryMapzoneId = context.getResources().getString(R.string.secondary_mapzone_id);
                if (!TextUtils.isEmpty(secondaryMapzoneId)) {
                    tagProduct += secondaryMapzoneId;
                }
            }
            projectTag = tagProduct;
        } else {
            projectTag = "";
        }
        // Runs after projectTag is assigned, so getProjectTag already returns the new suffix.
        DBConstant.init();
    }

    /**
     * 工程尾缀
     *
     * @return
     */
    public static String getProjectTag() {
        // Returns "" before init has run or when encryption is disabled.
        return projectTag;
    }

    /**
     * 工程加密后的表名
     *
     * @return
     */
    public static String getEncryDataSetTableName() {
        return ENCRY_TABLE_NAME_2;
    }

    /**
     * 表明对象
     */
    private static class Table {
        public int objectId;
        public String tableName;

        public Table(int objectId, String tableName) {
            this.objectId = objectId;
            this.tableName = tableName;
        }
    }

}
