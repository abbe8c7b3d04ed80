/*
 * Opens system.db under the configured root path and brings its schema up to version 8 through one
 * static ExternalDBHelper. init opens or creates the file, creates the track, trackPoint and
 * navigation tables when a probe query on them fails, then reads the stored version. If it is
 * below 8, init runs every updateVersionN step with that stored value, and each step adds columns
 * only when the value is old enough. Finally init stamps version 8. Other code reaches the handle
 * through getDb, and init must run before that, since data calls throw while no database is open.
 */
package com.calvira.dradavo.systemDB;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;

/**
 * system.db数据结构
 * <p/>
 * <p/>
 * 表名：navigation<br>
 * nav_lon--------导航的当前经度<br>
 * nav_lat--------导航的当前纬度<br>
 * nav_time-------导航当前数据创建的时间<br>
 * <p/>
 * <p/>
 * 表名：track<br>
 * track_create_time---------轨迹创建的时间<br>
 * trackName-----------轨迹名称<br>
 * startTime-----------开始时间<br>
 * endTime-------------结束时间<br>
 * xh_time_sum---------总时长<br>
 * xh_is_commited------是否已提交<br>
 * user_phone_num------手机号
 * <p/>
 * <p/>
 * 表名：trackPoint<br>
 * track_create_time---------所属轨迹创建的时间<br>
 * point_id------------导航点的id号<br>
 * point_lon-----------导航点的经度<br>
 * point_lat-----------导航点的纬度<br>
 * xh_point_direction--导航点的方向<br>
 * xh_point_speed-----导航点的速度<br>
 * xh_point_altitude--导航点的高程<br>
 * xh_point_valid--导航点数据是否有效<br>
 * point_gpstime-------导航点数据创建的时间<br>
 */
public class SystemDBHelper {

    /**
     * system.db 的版本号(采用递增方式更新，每次+1)
     */
    private static final int systemDBVersion = 8;

    public static final int PROJECT_TYPE_MAPZONE = 0;
    public static final int PROJECT_TYPE_ZMN = 1;
    public static int projectType;

    /**
     * Lazily created by getInstance; it holds no state of its own because all fields and helpers
     * are static.
     */
    private static SystemDBHelper systemDBHelper;
    /**
     * Shared by every static method here and handed out by getDb.
     */
    private static ExternalDBHelper db = ExternalDBHelper.getInstance();


    public static SystemDBHelper getInstance() {
        if (systemDBHelper == null) {
            systemDBHelper = new SystemDBHelper();
        }
        return systemDBHelper;
    }

    public static void init() {
        createDB();

        /*创建track表和trackPoint表*/
        createTable("track", getCreteTrackTableSQL());
        createTable("trackPoint", getCreateTrackPointTableSQL());

        /*创建navigation表*/
        createTable("navigation", getCreateNavigationTableSQL());

        /*这里要根据版本更新数据库*/
        int version = db.getVersion();
        Log.d("SystemDBHelper", "systemdb的版本号是：" + version);
        // Each step receives the same original value, so a database at version 5 runs only steps
        // 6, 7 and 8 (tests version <= 5, 6, 7). A fresh file reads version 0 and runs them all.
        if (version < systemDBVersion) {
            // A failing ALTER, such as adding mzguid or xh_is_commited when the table was just
            // created with it, is caught inside execSQL as -1. That result is ignored, so later
            // steps still run.
            updateVersion2(version);
            updateVersion3(version);
            updateVersion4(version);
            updateVersion5(version);
            updateVersion6(version);
            updateVersion7(version);
            updateVersion8(version);
            // Stamped after all steps whether or not each ALTER succeeded; setVersion only ever
            // raises the stored value.
            db.setVersion(systemDBVersion);
        }

    }

    /**
     * version < 2时,升级到2
     */
    private static void updateVersion2(int version) {
        if (version <= 1) {
            db.execSQL("alter table track add mzguid varchar(200)");
        }
    }

    /**
     * version < 3时,升级到3
     */
    private static void updateVersion3(int version) {
        if (version <= 2) {
            db.execSQL("alter table trackPoint add xh_is_commited INTEGER");
        }
    }

    /**
     * version < 4时,升级到4
     */
    private static void updateVersion4(int version) {
        if (version <= 3) {
            db.execSQL("alter table track add ghq_time INTEGER");
            db.execSQL("alter table track add ghq_distance INTEGER");
        }
    }

    /**
     * version < 5时,升级到5
     */
    private static void updateVersion5(int version) {
        if (version <= 4) {
            db.execSQL("alter table track add check_type INTEGER");
        }
    }

    /**
     * version < 6时,升级到6
     */
    private static void updateVersion6(int version) {
        if (version <= 5)
            db.execSQL("alter table track add placeName varchar(200)");
    }

    private static void updateVersion7(int version) {
        if (version <= 6)
            db.execSQL("alter table track add actionContent varchar(200)");

    }

    private static void updateVersion8(int version) {
        if (version <= 7) {
            // Four columns are added in sequence; each ALTER succeeds or fails on its own, since
            // execSQL catches errors per statement.
            db.execSQL("alter table track add mac_address varchar(200)");
            db.execSQL("alter table track add device_track_id varchar(200)");

            //新建同步状态、轨迹类型字段
            db.execSQL("alter table track add track_synch_state INTEGER");
            db.execSQL("alter table track add track_type INTEGER");
        }

    }

    private static void createDB() {
        // The File overload creates system.db if it does not exist yet.
        db.openExternalDB(new File(MapzoneConfig.getInstance().getMZRootPath() + "/system.db"));
    }

    /**
     * Tests existence by running a full select on the table. Any returned cursor counts as
     * present, and a SQLiteException, e.g. "no such table", counts as absent.
     */
    public static boolean isExistTable(String tablename) {
        try {
            Cursor cursor = db.rawQuery("select * from " + tablename, null);
            if (cursor != null && cursor.getCount() >= 0) {
                cursor.close();
                return true;
            }
        } catch (SQLiteException ex) {
            // 查询失败说明表不存在
        }

        return false;
    }

    public static void createTable(String tablename, String sql) {
        // An existing table is kept as it is, so older databases keep their old columns and rely
        // on the version steps to extend them.
        if (isExistTable(tablename)) {
            return;
        }

        db.execSQL(sql);
    }

    public static ExternalDBHelper getDb() {
        return db;
    }

    private static String getCreateNavigationTableSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE navigation(");
        sql.append("id INTEGER PRIMARY KEY autoincrement,");
        sql.append("nav_lon DOUBLE,");
        sql.append("nav_lat DOUBLE,");
        // Rows inserted without nav_time get the device's local time, not UTC.
        sql.append("nav_time timestamp not null default (datetime('now','localtime'))");
        sql.append(");");
        return sql.toString();
    }

    private static String getCreateTrackPointTableSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE trackPoint(");
        sql.append("id INTEGER PRIMARY KEY autoincrement,");
        sql.append("track_create_time timestamp,");
        sql.append("point_id INTEGER,");
        sql.append("point_lon DOUBLE,");
        sql.append("point_lat DOUBLE,");
        sql.append("xh_point_direction DOUBLE,");
        sql.append("xh_point_speed DOUBLE,");
        sql.append("xh_point_altitude DOUBLE,");
        sql.append("xh_point_valid INTEGER,");
        // point_gpstime falls back to local insert time when no GPS time is supplied.
        sql.append("point_gpstime timestamp not null default (datetime('now','localtime'))");
        sql.append(");");

        return sql.toString();
    }

    private static String getCreteTrackTableSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE track(");
        sql.append("id INTEGER PRIMARY KEY autoincrement,");
        sql.append("track_create_time timestamp,");
        sql.append("trackName TEXT,");
        sql.append("startTime timestamp,");
        sql.append("endTime timestamp,");
        sql.append("xh_time_sum Long,");
        sql.append("xh_is_commited INTEGER,");
        sql.append("user_phone_num varchar(200),");
        sql.append("mzguid varchar(200),");
        // distance appears only in this create statement and in no version step, so databases
        // first created before it lack the column.
        sql.append("distance DOUBLE");
        sql.append(");");
        return sql.toString();
    }

}
