/*
 * Redirects database files into a caller-chosen directory. Each database name is resolved against
 * that directory, missing folders are created on demand, and both openOrCreateDatabase overloads
 * open the file at that resolved path.
 */
package cn.dradavo.mapzone.offline.bean;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

/**
 * 描述: 自定义数据库存放路径
 */

public class CustomPathDatabaseContext extends ContextWrapper {
    private String mDirPath;

    public CustomPathDatabaseContext(Context base, String dirPath) {
        super(base);
        //make sure dirPath exist
        File tmpFile = new File(dirPath, "test");
        // Taking the parent of a child File turns dirPath into a File, so mDirPath is its absolute
        // path followed by exactly one separator.
        File dirFile = tmpFile.getParentFile();
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        mDirPath = dirFile.getAbsolutePath() + File.separator;
    }

    @Override
    public File getDatabasePath(String name) {
        // The name may contain subfolders: "a/b.db" resolves to mDirPath + "a/b.db", and folder
        // "a" is created here before the file is returned.
        File file = new File(mDirPath, name);
        File dirFile = file.getParentFile();
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return file;
    }

    @Override
    public String[] databaseList() {
        if (TextUtils.isEmpty(mDirPath)) {
            return null;
        }
        File dir = new File(mDirPath);
        if (dir.exists() && dir.isDirectory()) {
            // Returns every entry in the folder, including files that are not databases and any
            // subfolders.
            return dir.list();
        }
        return null;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
    }
}
