/*
 * Opens a SQLiteDatabase on adjunct.zdb under the configured attachment path, creates the
 * FS_DOCUMENT table on construction, and offers thin insert, update, delete, query and transaction
 * helpers. The FS_DOCUMENT methods build statements by joining caller-supplied SQL fragments,
 * while the general methods pass table names, ContentValues and bound arguments to SQLiteDatabase.
 */
package main.java.com.mz_map_adjunct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.IOException;

public class AdjunctSqliteDatabaseHelper {
    private SQLiteDatabase db;

    public AdjunctSqliteDatabaseHelper(){
        String adjunctDb= MapzoneConfig.getInstance().getMZAttachmentPath()+"/adjunct.zdb";
        File file =new File(adjunctDb);
        if(!file.exists()){
            try {
                // A failed createNewFile is only printed; openOrCreateDatabase then creates or
                // opens the file itself.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        db=SQLiteDatabase.openOrCreateDatabase(adjunctDb,null);
        createTable();
    }

    public void exeSql(String sql){
        db.execSQL(sql);
    }
    private void createTable(){
        // Must stay the same as the statement in AjunctDBHelper, because AdjunctManager sends the
        // same column and value lists to both stores.
        db.execSQL("CREATE TABLE IF NOT EXISTS FS_DOCUMENT (PK_UID INTEGER PRIMARY KEY AUTOINCREMENT,ADJUNCT_TYPE INTEGER,MZGUID varchar(200),PROJECT_ID varchar(200),PROJECT_NAME varchar(200),MAIN_BODY_TABLE_ID varchar(200),MAIN_BODY_GUID varchar(200),ADJUNCT_PATH varchar(200),ADJUNCT_NAME_FORMAT varchar(200),ADJUNCT_NAME varchar(200),ADJUNCT_LON double,ADJUNCT_LAT double,ADJUNCT_TIME long,ADJUNCT_UPLOAD_TIME varchar(200),ADJUNCT_ORDER INTEGER,ADJUNCT_INFO varchar(200),ADJUNCT_AUTH varchar(200))");
    }
    public void Insert(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    /**
     * 添加数据，表存在时才插入
     */
    public void Insert(String table, ContentValues cv) {
        // Silently does nothing when the table is missing.
        boolean rs = tabbleIsExist(table);
        if (rs) {
            db.insert(table, null, cv);
        }
    }

    public void insert(String titles,String values){
        try {
            String sql="insert into FS_DOCUMENT("+titles+") values("+values+")";
            db.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
            // Rethrown so that AdjunctManager.addAdjunctN sees the failure and skips the provider
            // write.
            throw new RuntimeException(e);
        }
    }

    /**
     * 修改数据
     */
    public void update(String table, ContentValues cv, String whereClause,
                       String[] whereArgs) {
        db.update(table, cv, whereClause, whereArgs);
    }

    /**
     * 删除数据
     */
    public void delete(String table, String whereClause, String[] whereArgs) {
        db.delete(table, whereClause, whereArgs);
    }
    /**
     * Prints errors and reports nothing to the caller; an empty argument would leave a bare
     * "WHERE", so callers must pass a real clause.
     */
    public void delete( String where) {
        try {
            StringBuffer sql = new StringBuffer(
                    "delete from FS_DOCUMENT WHERE "+where);
            db.execSQL(sql.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 判断表是否存在
     */
    public boolean tabbleIsExist(String tabName) {
        boolean result = false;
        // The name is trimmed and bound as a parameter; a null name, or a lookup that throws,
        // counts as no table.
        if (tabName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from Sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            // a failed lookup counts as "table does not exist"
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The caller owns the returned cursor and must close it, as analysisCursor and converge do.
     */
    public Cursor rawQuery(String sql){
        return  db.rawQuery(sql, null);
    }
    /**
     * The first argument is the SET list and the second the WHERE text; unlike delete, SQL errors
     * are thrown to the caller.
     */
    public void update(String where, String conditions) {
        db.execSQL("update FS_DOCUMENT set "+where+" where "+conditions);
    }

    public void close() {
        db.close();
    }


    /**
     * Must be paired with endTransaction; without setTransactionSuccessful before it,
     * endTransaction rolls the changes back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
