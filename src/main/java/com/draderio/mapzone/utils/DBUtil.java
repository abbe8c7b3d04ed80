package com.draderio.mapzone.utils;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draderio.mapzone.data.provider.UniNativeDB;
import com.draderio.mapzone.data.provider.UniNativeDBCursor;

import java.io.File;
import java.io.FilenameFilter;

public class DBUtil {

  public static boolean walCheckpoint(UniNativeDB db) {
    if (isWalMode(db)) {
      db.execSQL("PRAGMA wal_checkpoint;");
      return true;
    } else {
      return false;
    }
  }

  // 无法读取日志模式时按WAL模式处理
  private static boolean isWalMode(UniNativeDB db) {
    boolean flag = true;
    UniNativeDBCursor cursor = db.rawQuery("PRAGMA JOURNAL_MODE;");
    if (!cursor.isClosed()) {
      if (cursor.moveToNext()) {
        flag = cursor.getValue(0).equalsIgnoreCase("wal");
      }
      cursor.close();
    }
    return flag;
  }

  public static boolean walCheckpoint(SQLiteDatabase db) {
    if (isWalMode(db)) {
      return true;
    } else {
      return false;
    }
  }


  private static boolean isWalMode(SQLiteDatabase db) {
    return true;
  }

  /**
   * 获取数据文件（.zdb结尾的）文件路径
   * @param filePath
   * @return
   */
  public static String getZdbPath(String filePath) {
      if (TextUtils.isEmpty(filePath)) {
          return null;
      } else {
          return getZdbPath(new File(filePath));
      }

  }

  public static String getZdbPath(File filePath) {

      String workPath = null;
      // File.list returns null when the path is not a readable directory, which leads to a null
      // result; the suffix match ignores case, so A.ZDB counts.
      String[] mapfiles = filePath.list(new FilenameFilter() {
          public boolean accept(File dir, String name) {

              return name.toLowerCase().endsWith(Constance.DATA_FILE_SUFFIX);
          }
      });
      // 读取文件夹下.zdb数据文件路径
      if (mapfiles != null && mapfiles.length > 0) {
          //取第1个作为默认
          workPath = filePath.getAbsolutePath() + File.separator + mapfiles[0];
          //如果多个，则选择同名的
          if (mapfiles.length > 1){
              // With several data files, the one named after the folder wins regardless of case;
              // for example, folder "plots" holding a.zdb and Plots.zdb gives Plots.zdb. Otherwise
              // the first listed file is used, in File.list order, which is not guaranteed to be
              // sorted.
              String targetName = filePath.getName()+Constance.DATA_FILE_SUFFIX;
              for (String mapfile : mapfiles) {
                  if (mapfile.equalsIgnoreCase(targetName)) {
                      return filePath.getAbsolutePath() + File.separator + mapfile;
                  }
              }
              return workPath;
          }
          return workPath;
      }

      return workPath;
  }
}
