/*
 * Stores notices in the SQLite table TABLE_NOTICE, reached through a DBManager, and converts
 * between its rows and XhNotice objects. Reads go through buildUserByCursor and writes through
 * buildValuesByBusiness. insertOrUpdateByUid uses selectByKey to choose between insertBy and
 * updateBy. When the helper or its database is missing, most methods return an empty list, null, 0
 * or false, or do nothing, rather than touching the database, so an empty result can also mean
 * there is no database. createTable has to run before the other calls, since none of them creates
 * the table.
 */
package com.zallabex.zmnmodule.utils.db.business;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallabex.zmnmodule.bean.XhNotice;
import com.zallabex.zmnmodule.utils.db.DBCommonListener;
import com.zallabex.zmnmodule.utils.db.DBManager;

import java.util.ArrayList;
import java.util.List;

public class NewNotificationDatabaseOperations implements DBCommonListener {
	public static final int NO_NOTICE = -1;
	/**
	 * Source of the database for every call. If it is null, no method below reaches SQLite.
	 */
	private DBManager databaseHelper;
	public NewNotificationDatabaseOperations(DBManager databaseHelper) {
		this.databaseHelper = databaseHelper;
	}
	
	public boolean createTable() {
		if (this.databaseHelper == null) {
			return false;
		}
		
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return false;
		}
		
		try {
			// IF NOT EXISTS makes repeated calls harmless, but an existing table is kept as it is
			// even if its columns differ from this list. Any SQL error is printed and reported as
			// false.
			String sql = "CREATE TABLE IF NOT EXISTS TABLE_NOTICE (" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"msg_content varchar(200),"+
					"msg_priority INTEGER,"+
					"msg_time varchar(200),"+
					"sender varchar(200),"+
					"xh_is_commited INTEGER)";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public boolean tableIsExist() {
		if (this.databaseHelper == null) {
			return false;
		}
		return this.databaseHelper.tabbleIsExist("TABLE_NOTICE");
	}
	
	public List<XhNotice> selectAllBy(){
		if (this.databaseHelper == null) {
			return new ArrayList<>();
		}
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return new ArrayList<>();
		}
		// AUTOINCREMENT ids only grow, so id DESC lists the most recently inserted notice first.
		String orderBy = "id DESC";
		Cursor cursor = db.query(
				"TABLE_NOTICE", 
				null, 
				null, 
				null, 
				null, 
				null, orderBy);
		List<XhNotice> bookList = new ArrayList<>();
		while(cursor.moveToNext()) {
			bookList.add(buildUserByCursor(cursor));
		}
		cursor.close();
		return bookList;
	}
	
	public List<XhNotice> selectContentByCondition(String strSelect,String[] strSelectArr,String orderBy,String limit) {
		if (this.databaseHelper == null) {
			return new ArrayList<>();
		}
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return new ArrayList<>();
		}
		Cursor cursor = null;
		// All four arguments go straight to SQLiteDatabase.query. A null selection returns every
		// row, '?' placeholders take strSelectArr values in order, and limit is a count written as
		// text, e.g. "10".
		cursor = db.query("TABLE_NOTICE", null, strSelect, strSelectArr, null, null, orderBy, limit);
		
		List<XhNotice> contractList = new ArrayList<XhNotice>();
		while (cursor.moveToNext()) {
			XhNotice information = buildUserByCursor(cursor);
			contractList.add(information);
		}
		cursor.close();
		return contractList;
	}
	
	public XhNotice selectFirst(){
		if (this.databaseHelper == null) {
			return null;
		}
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return null;
		}
		// No order is given, so "first" is whichever row SQLite yields first under LIMIT 1, not
		// necessarily the lowest or highest id.
		Cursor cursor = db.query(
				"TABLE_NOTICE", null, null, null, null, null, null, "1");
		List<XhNotice> nList = new ArrayList<>();
		while(cursor.moveToNext()) {
			nList.add(buildUserByCursor(cursor));
		}
		
		cursor.close();
		if(nList.size()>0)
			return nList.get(0);
		else
			return null;
	}
	
	public XhNotice selectByKey(int id){
		if (this.databaseHelper == null) {
			return null;
		}
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return null;
		}
		// For id 5 this builds id = '5'. The column's INTEGER affinity converts the quoted text,
		// so it still matches the integer key.
		String strSelect = "id = '" + id + "'";                      
		Cursor cursor = db.query(
				"TABLE_NOTICE", null, strSelect, null, null, null, null, "1");
		List<XhNotice> nList = new ArrayList<>();
		while(cursor.moveToNext()) {
			nList.add(buildUserByCursor(cursor));
		}
		cursor.close();
		if(nList.size()>0)
			return nList.get(0);
		else
			return null;
	}
	
	public void insertOrUpdateByUid(int id, XhNotice newcar) {
		if(newcar == null)
			return ;
		// values has no id column. If no row with this id exists, the insert gets a new
		// AUTOINCREMENT id, not id. If the row exists, the update rewrites its other five columns.
		ContentValues values = buildValuesByBusiness(newcar);
		if (values == null)
			return;
		XhNotice information = this.selectByKey(id);
		if (information == null) {
			this.insertBy(values);
		} else {
			this.updateBy(values, "id = ?", new String[] {id + ""});
		}
	}
	
	
	public int deleteBy(
			String whereClause, String[] whereArgs) {
		if (this.databaseHelper == null) {
			return 0;
		}
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return 0;
		}
		// A null whereClause deletes every row. Returns the number of rows removed, or 0 when
		// there is no database.
		return db.delete("TABLE_NOTICE", whereClause, whereArgs);
	}
	
	public int updateBy(ContentValues values, String whereClause, 
			String[] whereArgs) {
		if (this.databaseHelper == null) {
			return 0;
		}
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return 0;
		}
				
		// Returns the number of rows changed; a null whereClause applies the values to every row.
		return db.update("TABLE_NOTICE", values, whereClause, 
				whereArgs);
	}
	
	public long insertBy(ContentValues values) {
		if (this.databaseHelper == null) {
			return 0;
		}
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return 0;	
		}
		// SQLiteDatabase.insert returns the new row id, or -1 on failure. The 0 returned above
		// means no database was available.
		return db.insert("TABLE_NOTICE", null, values);
	}
	
	public void execNonQuery(String sql) {
		if (this.databaseHelper == null) {
			return ;
		}
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return ;
		}
		// The statement runs exactly as given. Unlike in createTable, errors are not caught here
		// and reach the caller.
		db.execSQL(sql);
	}
	
	public List<XhNotice> execRawQuery(String sql){
		if (this.databaseHelper == null) {
			return new ArrayList<>();
		}
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return new ArrayList<>();
		}
		
		// Every row is mapped by buildUserByCursor, so the SQL should select from TABLE_NOTICE or
		// return its column names.
		Cursor cursor = db.rawQuery(sql, null);
		List<XhNotice> itemList = new ArrayList<>();
		while (cursor.moveToNext()) {
			XhNotice carList = buildUserByCursor(cursor);
			itemList.add(carList);
		}
		cursor.close();
		return itemList;
	}
	
	
	/**
	 * Columns are read by name through the DBCommonListener helpers, so their order in the query
	 * does not matter.
	 */
	private XhNotice buildUserByCursor(Cursor cursor) {
		XhNotice cList = new XhNotice();
		cList.setId(this.getDBInt(cursor, "id"));
		cList.setMsg_content(this.getDBString(cursor, "msg_content"));
		cList.setMsg_priority(this.getDBInt(cursor, "msg_priority"));
		cList.setMsg_time(this.getDBString(cursor, "msg_time"));
		cList.setSender(this.getDBString(cursor, "sender"));
		cList.setXh_is_commited(this.getDBInt(cursor, "xh_is_commited"));
		
		return cList;
	}
	
	/**
	 * Leaves id out, so an insert lets SQLite assign the key and an update never changes it.
	 */
	private ContentValues buildValuesByBusiness(XhNotice cList) {
		if (cList == null)
			return null;
		
		ContentValues values = new ContentValues();
		values.put("msg_content", cList.getMsg_content());
		values.put("msg_priority", cList.getMsg_priority());
		values.put("msg_time", cList.getMsg_time());
		values.put("sender", cList.getSender());
		values.put("xh_is_commited", cList.getXh_is_commited());
		
		return values;
	}
	
	
}
