/*
 * Wraps one Android SQLiteDatabase opened on a file path and runs table creation, writes, queries,
 * schema lookups and transaction calls on it. A constructor prepares the parent folder (and
 * sometimes an empty file) before opening; the two-argument form can defer opening until openDB,
 * and every other method uses the db field, so opening must come first. CreateTable and exeSql
 * call DBUtil.walCheckpoint after their statement, while Insert, update and delete do not. close
 * ends the connection for every user of this instance.
 */
package com.tornelor.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draderio.mapzone.utils.DBUtil;
import com.tornelor.ExField;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExSqliteDatabaseHelper {
	
	private String dbPath;
	private SQLiteDatabase db;
	
	/**
	 * A null or empty path returns at once and leaves both dbPath and db null.
	 */
	public ExSqliteDatabaseHelper(String databasePath){
		if(TextUtils.isEmpty(databasePath))
			return;
		
		dbPath = databasePath;
		File file = new File(dbPath);
		File paths = new File(file.getParent());
		// An empty file is made only when the folder was also missing; otherwise
		// openOrCreateDatabase creates the file itself.
		if(!paths.exists()){
			paths.mkdirs();
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
	}
	public SQLiteDatabase getSQLiteDatabase(){
		return db;
	}
	
	/**
	 * Unlike the one-argument form, creates the file whenever it is missing, and opens the
	 * database only when open is true; with false, openDB must be called before any other method.
	 */
	public ExSqliteDatabaseHelper(String databasePath, boolean open){
		if(TextUtils.isEmpty(databasePath))
			return;
		
		dbPath = databasePath;
		File file = new File(dbPath);
		File paths = new File(file.getParent());
		if(!paths.exists()){
			paths.mkdirs();
		}
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(open)
			db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
	}
	public void openDB(){
		db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
	}
	public void exeSql(String sql){
		db.execSQL(sql);
		DBUtil.walCheckpoint(db);
	}
	
	
	/**
	 * Returns false without running SQL for an empty list, a blank name or a table that already
	 * exists. Fields NAME and PK_UID build "CREATE TABLE T([NAME]  <type>,[PK_UID]  INTEGER
	 * PRIMARY KEY autoincrement)", where <type> is the field type's string form.
	 */
	public boolean CreateTable(List<ExField> fields, String tbName){
		if(fields.size() == 0 || TextUtils.isEmpty(tbName))
			return false;
		if(tabbleIsExist(tbName))
			return false;
		
		StringBuilder builder = new StringBuilder("CREATE TABLE ");
		builder.append(tbName);
		builder.append("(");
		for (ExField exField : fields) {
			// Null entries add nothing to the column list.
			if(exField == null)
				continue;
			builder.append("["+exField.fieldName+"]");
			builder.append(" ");
			if(IsAutoField(exField)){
				builder.append(" INTEGER PRIMARY KEY autoincrement");
			}else{
				builder.append(" ");
				builder.append(exField.fieldType);
			}
			builder.append(",");
		}
		// Drops the trailing comma left by the last column before closing the parenthesis.
		String str = builder.substring(0, builder.length() - 1);
		str += ")";
		
		if(str.length() > 0){
			db.execSQL(str);
			DBUtil.walCheckpoint(db);
			return true;
		}
		return false;
	}
	
	private boolean IsAutoField(ExField field){
		if(field.fieldName.equalsIgnoreCase(ExDataServiceDefine.StrPK_UID)){
			return true;
		}
		
		return false;
	}
	
	public void Insert(String sql, Object[] bindArgs){

		db.execSQL(sql, bindArgs);
	}
	
	/**
	 * Does nothing when the table is missing, and the row id returned by insert is discarded.
	 */
	public void Insert(String tbName, ContentValues cv){
		if(tabbleIsExist(tbName))
			db.insert(tbName, null, cv);
	}
	
	public void update(String tbName, ContentValues cv, String whereCluse, String[] whereArgs){
		db.update(tbName, cv, whereCluse, whereArgs);
	}
	
	public void delete(String tbName, String whereCluse, String[] whereArgs){
		db.delete(tbName, whereCluse, whereArgs);
	}
	
	/**
	 * The name is trimmed and both sides are upper-cased, so " roads " matches ROADS; any query
	 * error is swallowed and gives false.
	 */
	public boolean tabbleIsExist(String tableName){
	    boolean result = false;
	    if(tableName == null){
	        return false;
	    }
	    Cursor cursor = null;
	    try{
	        String sql = "select count(*) from Sqlite_master where type ='table' and upper(name) = upper(?)";
	        cursor = db.rawQuery(sql, new String[]{tableName.trim()});
	        if(cursor.moveToNext()){
	            int count = cursor.getInt(0);
	            if(count>0){
	                result = true;
	            }
	        }
	        
	    }catch(Exception e){
	    }                
	    if(cursor != null){
	        cursor.close();
	    }
	    return result;
	}
	
	public Cursor rawQuery(String sql){
		return db.rawQuery(sql, null);
	}
	
	public void close(){
		db.close();
	}
	/**
	 * Sorted by name, and includes SQLite's own tables such as sqlite_sequence, which exists once
	 * an autoincrement table has been made.
	 */
	public List<String> GetTableNames(){
		List<String> list = new ArrayList<String>();
		String sql = "select name from sqlite_master where type='table' order by name";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns null, not an empty list, when no columns come back, which includes a table that does
	 * not exist. Length and digit count are always 0 because table_info does not report them.
	 */
	public List<ExField> GetFieldsInfo(String tableName){
		List<ExField> list = new ArrayList<ExField>();
		String sql = "PRAGMA table_info([" + tableName + "])";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			ExField field = new ExField();
			field.fieldName = cursor.getString(cursor.getColumnIndex("name"));
			field.fieldType =GetFieldType(cursor.getString(cursor.getColumnIndex("type")));
			field.fieldLen = 0;
			field.fieldNumDigit = 0;
			
			list.add(field);
		}
		cursor.close();
		return list.size() == 0 ? null : list;
	}
	
	/**
	 * Matches the whole declared type ignoring case, so "varchar" gives TEXT but "VARCHAR(50)" or
	 * an empty type gives NoDefault.
	 */
	private ExDataServiceDataType GetFieldType(String filedType){
		if(filedType.equalsIgnoreCase("INT64"))
			return ExDataServiceDataType.INT64;
		else if(filedType.equalsIgnoreCase("INT32") || filedType.equalsIgnoreCase("INTEGER"))
			return ExDataServiceDataType.INTEGER;
		else if(filedType.equalsIgnoreCase("DATE"))
			return ExDataServiceDataType.DATE;
		else if(filedType.equalsIgnoreCase("DATETIME"))
			return ExDataServiceDataType.DATETIME;
		else if(filedType.equalsIgnoreCase("VARCHAR") || filedType.equalsIgnoreCase("TEXT"))
			return ExDataServiceDataType.TEXT;
		else if(filedType.equalsIgnoreCase("DOUBLE") || filedType.equalsIgnoreCase("REAL"))
			return ExDataServiceDataType.DOUBLE;
		else if(filedType.equalsIgnoreCase("BLOB") || filedType.equalsIgnoreCase("LONGBLOB"))
			return ExDataServiceDataType.BYTEARRAY;
		else
			return ExDataServiceDataType.NoDefault;
	}
	
	/**
	 * Android commits on endTransaction only if setTransactionSuccessful was called after
	 * beginTransaction; otherwise the work is rolled back.
	 */
	public void beginTransaction(){
		db.beginTransaction();
	}
	
	public void setTransactionSuccessful(){
		db.setTransactionSuccessful();
	}
	
	public void endTransaction(){
		db.endTransaction();
	}
}
