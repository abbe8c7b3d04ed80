/*
 * Opens a SQLite file named xjCount.db under the configured root path through one shared
 * ExternalDBHelper. It then creates the lindi, jianchi and shugao tables when they are absent;
 * jianchi and shugao each carry a lindiID text column. init must run before getDb is used for
 * queries, because only init opens the file. createTable checks for a table by running a select on
 * it, and runs the DDL only when that select fails.
 */
package com.calvira.dradavo.xjcountDB;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;

public class XjCountDBHelper {
    private static XjCountDBHelper xjCountDBHelper;

    /**
     * Set when the class loads, so every caller of getDb and every static method here share this
     * one helper.
     */
    private static ExternalDBHelper db = ExternalDBHelper.getInstance();

    /**
     * Lazily builds the single instance; all the work is in static methods, so the instance
     * carries no state of its own.
     */
    public static XjCountDBHelper getInstance() {
        if (xjCountDBHelper == null) {
            xjCountDBHelper = new XjCountDBHelper();
        }
        return xjCountDBHelper;
    }

    public static void init() {
        createDB();
        createTable("lindi", getCreteLinDiTableSQL());
        createTable("jianchi", getCreateJianChiTableSQL());
        createTable("shugao", getCreateShuGaoTableSQL());
    }

    private static void createDB() {
        db.openExternalDB(new File(MapzoneConfig.getInstance().getMZRootPath() + "/xjCount.db"));

    }

    /**
     * The table counts as present whenever the select runs without SQLiteException, since a cursor
     * count is never below zero; an empty lindi table therefore returns true.
     */
    public static boolean isExistTable(String tableName) {
        try {
            Cursor cursor = db.rawQuery(String.format("select * from %s", tableName), null);
            if (cursor != null && cursor.getCount() >= 0) {
                cursor.close();
                return true;
            }
        } catch (SQLiteException e) {
        }
        return false;
    }

    /**
     * Re-running init is harmless, because existing tables are skipped rather than recreated or
     * altered.
     */
    public static void createTable(String tableName, String sql) {
        if (isExistTable(tableName)) {
            return;
        }
        db.execSQL(sql);
    }

    public static ExternalDBHelper getDb() {
        return db;
    }

    private static String getCreateJianChiTableSQL() {
        final String JianChi_SQL = "CREATE TABLE jianchi(pk_uid INTEGER PRIMARY KEY autoincrement,shuzhong TEXT,jingjie DOUBLE,zhushu DOUBLE,lindiID TEXT);";
        return JianChi_SQL;
    }

    private static String getCreateShuGaoTableSQL() {
        final String ShuGao_SQL = "CREATE TABLE shugao(pk_uid INTEGER PRIMARY KEY autoincrement,shuzhong TEXT,xiongjing DOUBLE,shugao DOUBLE,lindiID TEXT);";
        return ShuGao_SQL;
    }

    private static String getCreteLinDiTableSQL() {
        // When an insert gives no dcrq value, it is filled with the local date-time at insertion.
        final String LinDi_SQL = "CREATE TABLE lindi(pk_uid INTEGER PRIMARY KEY autoincrement,name TEXT,location TEXT,linban TEXT,xiaoban TEXT,xiban TEXT,mianji DOUBLE,dcry TEXT,dcrq timestamp not null default (datetime('now','localtime')));";
        return LinDi_SQL;
    }

}
