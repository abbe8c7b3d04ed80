/*
 * Keeps user profile records in the SQLite table TABLE_XHUSER, reached through a DBManager, and
 * converts between its rows and XhUser objects. createTable either builds the full schema or, for
 * an existing table, adds the function_list, tdt_tk and drawingReviewNo columns when the stored
 * definition lacks them, so it should run before the other methods. Both insertOrUpdate methods
 * look up a user by user_phone_num and then update that row by its id or insert a new one. Reads
 * are mapped by buildUserByCorsur and full writes are built by buildValuesByXHUser. When the
 * helper or its database is missing, most methods return null, an empty list, 0 or false instead
 * of touching the database.
 */
package com.zallabex.zmnmodule.utils.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.utils.db.DBCommonListener;
import com.zallabex.zmnmodule.utils.db.DBManager;

import java.util.ArrayList;
import java.util.List;

public class UserDatabaseOperations implements DBCommonListener {
	private DBManager databaseHelper;
	public UserDatabaseOperations(DBManager databaseHelper) {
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
			// tableIsExist chooses between the full CREATE and the column upgrade below; IF NOT
			// EXISTS is a second guard.
			if (!this.tableIsExist()) {
				String sql = "CREATE TABLE IF NOT EXISTS TABLE_XHUSER (" +
						"id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"user_phone_num varchar(200),"+
						"user_id varchar(200),"+
						"real_name varchar(200),"+
						"user_department varchar(200),"+
						"user_linkman varchar(200),"+
						"position varchar(200),"+
						"maritalStatus varchar(200),"+
						"nation varchar(200),"+
						"education varchar(200),"+
						"sex varchar(200),"+
						"user_password varchar(200),"+
						"xian_name varchar(200),"+
						"xian_code varchar(200),"+
						"shi_name varchar(200),"+
						"shi_code varchar(200),"+
						"sheng_name varchar(200),"+
						"sheng_code varchar(200),"+
						"user_status INTEGER,"+
						"sos_call_phone varchar(200)," +
						"sos_sms_phone varchar(200),"+
						"zqcode varchar(200),"+
						"zqInfo varchar(200),"+
						"user_email varchar(200),"+
						"org_id varchar(200),"+
						"org_bh varchar(200),"+
						"org_name varchar(200),"+
						"layer_version varchar(200),"+
						"user_role varchar(20)," +
						"function_list varchar(200)," +
						"drawingReviewNo varchar(200)," +
						"tdt_tk varchar(200))";
				db.execSQL(sql);
			} else {
				// Add columns missing from tables created by older versions
				Cursor cursor= db.rawQuery("SELECT count(*) FROM  sqlite_master where name = 'TABLE_XHUSER' and sql like '%function_list varchar(200)%'",new String[] {});
				while (cursor.moveToNext()) {
					String functionList = cursor.getString(cursor.getColumnIndex("count(*)"));
					if(!functionList.equals("1")){
						// SQLite writes an added column into the stored CREATE text, so on the
						// next run the same check counts 1 and the column is not added twice.
						db.execSQL("alter table TABLE_XHUSER add function_list varchar(200)");
					}
				}

				cursor.close();
				// Each column is checked on its own, so a table missing any subset of the three
				// gets only the columns it lacks.
				cursor = db.rawQuery("SELECT count(*) FROM  sqlite_master where name = 'TABLE_XHUSER' and sql like '%tdt_tk varchar(200)%'",new String[] {});
				while (cursor.moveToNext()) {
					String functionList = cursor.getString(cursor.getColumnIndex("count(*)"));
					if(!functionList.equals("1")){
						db.execSQL("alter table TABLE_XHUSER add tdt_tk varchar(200)");
					}
				}

				cursor.close();
				cursor = db.rawQuery("SELECT count(*) FROM  sqlite_master where name = 'TABLE_XHUSER' and sql like '%drawingReviewNo varchar(200)%'",new String[] {});
				while (cursor.moveToNext()) {
					String functionList = cursor.getString(cursor.getColumnIndex("count(*)"));
					if(!functionList.equals("1")){
						db.execSQL("alter table TABLE_XHUSER add drawingReviewNo varchar(200)");
					}
				}
				cursor.close();
			}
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
		return this.databaseHelper.tabbleIsExist("TABLE_XHUSER");
	}
	
	public List<XhUser> selectAllBy(){
		if (this.databaseHelper == null) {
			return new ArrayList<>();
		}
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return new ArrayList<>();
		}
		// No order is given, so rows come back in whatever order SQLite scans them.
		Cursor cursor = db.query(
				"TABLE_XHUSER", 
				null, 
				null, 
				null, 
				null, 
				null, 
				null);
		List<XhUser> bookList = new ArrayList<>();
		while(cursor.moveToNext()) {
			bookList.add(buildUserByCorsur(cursor));
		}
		
		cursor.close();
		return bookList;
	}
	
	public XhUser selectFirst(){
		if (this.databaseHelper == null) {
			return null;
		}
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			// If the query throws, the helper reconnects and the query is tried once more on the
			// fresh database. A second failure is not caught and reaches the caller.
			cursor = db.query("TABLE_XHUSER", null, null, null, null, null, null, "1");
		}catch (Exception e){
			e.printStackTrace();
			databaseHelper.reConnectDB();
			cursor=this.databaseHelper.getDb().query("TABLE_XHUSER", null, null, null, null, null, null, "1");
		}

		List<XhUser> nList = new ArrayList<>();
		while(cursor.moveToNext()) {
			nList.add(buildUserByCorsur(cursor));
		}
		
		cursor.close();
		if(nList.size()>0)
			return nList.get(0);
		else
			return null;
	}
	
	public XhUser selectByUserPhone(String userPhone){
		if (this.databaseHelper == null || TextUtils.isEmpty(userPhone)) {
			return null;
		}
		SQLiteDatabase db = this.databaseHelper.getDb();
		if (db == null) {
			return null;
		}
		// The phone is bound as a ? argument. With LIMIT 1, if several rows share a phone only one
		// of them is returned.
		Cursor cursor = db.query("TABLE_XHUSER", null, "user_phone_num=?", new String[] {userPhone}, null, null, null, "1");
		
		List<XhUser> nList = new ArrayList<>();
		while(cursor.moveToNext()) {
			XhUser user = null;
			// A row that fails to map is added as null, so the method then returns null, just as
			// if no row had matched.
			try {
				user = buildUserByCorsur(cursor);
			} catch (Exception e) {
				e.printStackTrace();
			}
			nList.add(user);
		}
		
		cursor.close();
		if(nList.size()>0)
			return nList.get(0);
		else
			return null;
	}
	
	
	/**
	 * Writes only phone and password: a new row gets just these two columns, and an update leaves
	 * the row's other columns unchanged. Always returns 1, whether the write inserted, updated or
	 * did nothing.
	 */
	public int insertOrUpdateUserPwd(String userPhone, String passwrod) {
		XhUser information = this.selectByUserPhone(userPhone);
		ContentValues values = new ContentValues();
		values.put("user_phone_num", userPhone);
		values.put("user_password", passwrod);

		if (information == null) {
			this.insertBy(values);
		} else {
			this.updateBy(values, "id= ?", new String[] {information.getId() + ""});
		}
		return 1;
	}
	
	public void insertOrUpdateUserInfo(XhUser information) {
		if(information==null)
			return ;
		ContentValues values = buildValuesByXHUser(information);
		if (values == null)
			return;
		// Matching is by phone, not by the object's id. A null or empty phone never matches, so
		// such a user is always inserted as a new row.
		XhUser lastInfor =  this.selectByUserPhone(information.getUser_phone_num());
		
		if (lastInfor == null) {
			this.insertBy(values);
		} else {
			// The update rewrites every column that buildValuesByXHUser puts, so any getter that
			// returns null sets its column to NULL.
			this.updateBy(values, "id= ?", new String[] {lastInfor.getId() + ""});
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
		// A null whereClause deletes every row. Returns the count removed, or 0 when there is no
		// database.
		return db.delete("TABLE_XHUSER", whereClause, whereArgs);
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
				
		// Returns the number of rows changed.
		return db.update("TABLE_XHUSER", values, whereClause, 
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
		// Returns the new row id, or -1 if SQLite rejects the row; the 0 above means no database.
		return db.insert("TABLE_XHUSER", null, values);
	}
	
	/**
	 * Maps one row by column name. user_status is read as an int and turned into text, e.g. 3
	 * becomes "3". The four org and layer fields get +"", which turns a null result into the text
	 * "null".
	 */
	private XhUser buildUserByCorsur(Cursor cursor) {
		XhUser cUser = new XhUser();
		cUser.setId(this.getDBInt(cursor, "id"));
		cUser.setEducation(this.getDBString(cursor, "education"));
		cUser.setUser_phone_num(this.getDBString(cursor, "user_phone_num"));
		cUser.setUser_id(this.getDBString(cursor, "user_id"));
		cUser.setReal_name( this.getDBString(cursor, "real_name"));
		cUser.setUser_department(this.getDBString(cursor, "user_department"));
		cUser.setUser_linkman(this.getDBString(cursor, "user_linkman"));
		cUser.setPosition(this.getDBString(cursor, "position"));
		cUser.setMaritalStatus(this.getDBString(cursor, "maritalStatus"));
		cUser.setNation(this.getDBString(cursor, "nation"));
		cUser.setSex(this.getDBString(cursor, "sex"));
		cUser.setUser_password(this.getDBString(cursor, "user_password"));
		cUser.setXian_name(this.getDBString(cursor, "xian_name"));
		cUser.setXian_code(this.getDBString(cursor, "xian_code"));
		cUser.setShi_name(this.getDBString(cursor, "shi_name"));
		cUser.setShi_code(this.getDBString(cursor, "shi_code"));
		cUser.setSheng_name(this.getDBString(cursor, "sheng_name"));
		cUser.setSheng_code(this.getDBString(cursor, "sheng_code"));
		cUser.setSos_call_phone(this.getDBString(cursor, "sos_call_phone"));
		cUser.setSos_sms_phone(this.getDBString(cursor, "sos_sms_phone"));
		cUser.setUser_email(this.getDBString(cursor, "user_email"));
		cUser.setZqInfo(this.getDBString(cursor, "zqInfo"));
		cUser.setZqcode(this.getDBString(cursor, "zqcode"));
		cUser.setUser_status(this.getDBInt(cursor, "user_status")+"");
		cUser.setOrg_id(this.getDBString(cursor, "org_id")+"");
		cUser.setOrg_bh(this.getDBString(cursor, "org_bh")+"");
		cUser.setOrg_name(this.getDBString(cursor, "org_name")+"");
		cUser.setLayer_version(this.getDBString(cursor, "layer_version")+"");
		cUser.setUser_role(this.getDBString(cursor, "user_role"));
		cUser.setFunction_list(this.getDBString(cursor, "function_list"));
		// The tdt_tk column backs the Tianditu_tk property. On an existing table it is present
		// only after createTable has run its upgrade.
		cUser.setTianditu_tk(this.getDBString(cursor,"tdt_tk"));
		cUser.setDrawingReviewNo(this.getDBString(cursor, "drawingReviewNo"));
		
		return cUser;
	}
	
	/**
	 * Puts every column except id, so an insert gets a fresh key and an update keeps the existing
	 * one. The column names here must match those in createTable and buildUserByCorsur.
	 */
	private ContentValues buildValuesByXHUser(XhUser cUser) {
		if (cUser == null)
			return null;
		
		ContentValues values = new ContentValues();
		values.put("education", cUser.getEducation());
		values.put("user_phone_num", cUser.getUser_phone_num());
		values.put("user_id", cUser.getUser_id());
		values.put("real_name", cUser.getReal_name());
		values.put("user_department", cUser.getUser_department());
		values.put("user_linkman", cUser.getUser_linkman());
		values.put("position", cUser.getPosition());
		values.put("maritalStatus", cUser.getMaritalStatus());
		values.put("nation", cUser.getNation());
		values.put("sex", cUser.getSex());
		values.put("user_password", cUser.getUser_password());
		values.put("xian_name", cUser.getXian_name());
		values.put("xian_code", cUser.getXian_code());
		values.put("shi_name", cUser.getShi_name());
		values.put("shi_code", cUser.getShi_code());
		values.put("sheng_name", cUser.getSheng_name());
		values.put("sheng_code", cUser.getSheng_code());
		values.put("sos_call_phone", cUser.getSos_call_phone());
		values.put("sos_sms_phone", cUser.getSos_sms_phone());
		values.put("user_email", cUser.getUser_email());
		values.put("zqInfo", cUser.getZqInfo());
		values.put("zqcode", cUser.getZqcode());
		values.put("user_status", cUser.getUser_status());
		values.put("org_id",cUser.getOrg_id());
		values.put("org_bh",cUser.getOrg_bh());
		values.put("org_name",cUser.getOrg_name());
		values.put("layer_version",cUser.getLayer_version());
		values.put("user_role",cUser.getUser_role());
		values.put("function_list",cUser.getFunction_list());
		values.put("tdt_tk",cUser.getTianditu_tk());
		values.put("drawingReviewNo",cUser.getDrawingReviewNo());
		
		return values;
	}
}
