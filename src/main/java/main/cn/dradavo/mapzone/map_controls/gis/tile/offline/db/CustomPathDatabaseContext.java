/*
 * Redirects where Android resolves, lists and opens database files to a directory chosen by the
 * caller, so a SQLiteOpenHelper built on this wrapper keeps its database there. The constructor
 * creates that directory and stores its path with a trailing separator. getDatabasePath joins
 * names onto it, and both openOrCreateDatabase overloads go through getDatabasePath. Exceptions
 * are passed to MapControl.saveError instead of being thrown, so failures show up as null results.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 自定义数据库
 */
public class CustomPathDatabaseContext extends ContextWrapper {
    private String mDirPath;

    public CustomPathDatabaseContext(Context base, String dirPath) {
        super(base);
        try {
            // Taking the parent of a dummy child yields dirPath itself as a File; if anything here
            // throws, mDirPath stays null.
            File file = new File(dirPath, "test");
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            mDirPath = parentFile.getAbsolutePath() + File.separator;
        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    @Override
    public File getDatabasePath(String name) {
        File result = null;
        try {
            result = new File(mDirPath, name);
            // A name with subfolders, such as "a/b.db", also gets its folder created under
            // mDirPath.
            File parentFile = result.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
        // Null only when an exception was caught above.
        return result;
    }

    @Override
    public String[] databaseList() {
        String[] resultList = null;
        try {
            if (!TextUtils.isEmpty(mDirPath)) {
                File databaseDirectory = new File(mDirPath);
                if (databaseDirectory.exists() && databaseDirectory.isDirectory()) {
                    // Lists every entry in the folder, not just databases; the result stays null
                    // when the folder is missing.
                    resultList = databaseDirectory.list();
                }
            }
        } catch (Exception e) {
            MapControl.saveError(e);
        }
        return resultList;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        // The mode argument is ignored; only the redirected path and factory are used.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
    }
}
