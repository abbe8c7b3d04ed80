/*
 * Wraps a Context so that databases opened through it live in a directory chosen by the caller.
 * getDatabasePath resolves each name against that directory and creates the directory when it is
 * absent. Both openOrCreateDatabase overrides open the file at that resolved path.
 */
package com.calvira.dradavo.bean;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class CustomPathDatabaseContext extends ContextWrapper {

    private String mDirPath;

    public CustomPathDatabaseContext(Context base, String dirPath) {
        super(base);
        mDirPath = dirPath;
    }

    @Override
    public File getDatabasePath(String name) {

        // A name such as "a/b.db" resolves into a subdirectory, and mkdirs below creates every
        // missing level of it.
        File result = new File(mDirPath, name);
        File file = result.getParentFile();
        if (!file.exists()) {
            file.mkdirs();
        }

        return result;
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
