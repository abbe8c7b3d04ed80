/*
 * Wraps one native SQLite connection held as a long handle, where 0 means no connection, and
 * forwards each call to a native method with that handle. Statements run through execSQL and
 * return the SQLite result code. Queries return a UniNativeDBCursor over the native result, which
 * wraps handle 0 when the query failed. The backup methods pair the handles of two connections and
 * are used in the order init, step (repeatedly), finish.
 */
package com.draderio.mapzone.data.provider;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.MZLog;

public class UniNativeDB {
	
	/**
	 * Stays 0 until a database is opened or adopted; close resets it to 0, so a second close does
	 * nothing.
	 */
	private long nativeHandle = 0;
	private int SQLITE_OK =  0;//在SQLite中 0代表成功

	/**
	 * 打开文件
	 * @param dbPath
	 */
	public UniNativeDB(String dbPath) {
		nativeHandle = native_db_open(dbPath);
		// Only the path constructor applies DataManager.DB_BUSY_TIMEOUT; the other constructors
		// set no timeout.
		this.setsetBusyTimeout(DataManager.DB_BUSY_TIMEOUT);
	}
	
	/**
	 * Leaves the handle at 0 and opens nothing.
	 */
	public UniNativeDB() {
	}
	
	/**
	 * Adopts a handle opened elsewhere; calling close on this object still closes that connection.
	 */
	public UniNativeDB(long nativeHandler) {
		nativeHandle = nativeHandler;
	}

	/**
	 * 执行SQL语句后没有返回结果的操作
	 * @param sql
	 * @return 错误码，0为成功
	 */
	public int execSQL(String sql) {
		// A non-zero code is logged with the SQL and the native error message, then returned
		// unchanged for the caller to test.
		int code = native_db_execSQL(nativeHandle, sql);
		if (code!=SQLITE_OK) {
			MZLog.MZStabilityLog("执行SQL 出错 : sql = " + sql + "; \n错误信息：\n"+native_db_errorMsg(nativeHandle));
		}
		return code;
	}
	
	/**
	 * 执行查询语句
	 * @param sql
	 * @return
	 */
	public UniNativeDBCursor query(String sql) {
		// Only query normalises Roman numerals before running; rawQuery sends the text as given.
		sql = lowerRomeCharToUpperCase(sql);
		long cursor = native_db_rawQuery(nativeHandle, sql);
		// A failed query is only logged. The returned cursor then wraps handle 0, which
		// UniNativeDBCursor.isClosed reports as closed.
		if (cursor==0) {
			MZLog.MZStabilityLog("执行SQL 出错 : sql = " + sql + "; \n错误信息：\n"+native_db_errorMsg(nativeHandle));
		}
		return new UniNativeDBCursor(cursor);
	}
	
	/**
	 * 将罗马数字小写转为大写， 比如：'ⅰ' -》'Ⅰ'
	 * @param sql
	 * @return
	 */
	private String lowerRomeCharToUpperCase(String sql) {
		char[] chararray = sql.toCharArray();
		 for (int i = 0, len = chararray.length; i < len; i++)
		  {
			int code = chararray[i];
		   // Each char in 0x2170..0x217F is shifted down by 16 into 0x2160..0x216F, e.g. 0x217F
		   // becomes 0x216F. Every other character is copied unchanged.
		   if (0x2170 <= code && code <= 0x217f)// 2170- 217f: 小写罗马数字
		   {
			   chararray[i] = (char)(code - 16);
		   }
		 }
		 return new String(chararray);
	}

	/**
	 * 无法使用参数
	 * @param sql
	 * @return
	 */
	public UniNativeDBCursor rawQuery(String sql) {
		// Every SQL text is logged before it runs. A failure is logged with the native error, and
		// a cursor on handle 0 is still returned.
		MZLog.MZStabilityLog("sql语句: "+sql);
		long cursor = native_db_rawQuery(nativeHandle, sql);
		if (cursor==0) {
			MZLog.MZStabilityLog("data保存:rawQuery("+sql+") 失败，错误信息： "+native_db_errorMsg(nativeHandle));
		}
		return new UniNativeDBCursor(cursor);
	}
	
	/**
	 * 获取错误信息
	 * @return
	 */
	public String GetErrorMsg() {
		return native_db_errorMsg(nativeHandle);
	}
	
	/**
	 * 关闭连接
	 * 
	 * 注意close的时机
	 */
	public void close() {
		MZLog.MZStabilityLog("nativeHandle = "+nativeHandle);
		if (nativeHandle != 0) {
			native_db_close(nativeHandle);
			nativeHandle = 0;
		}
	}

	//THREADSAFE=0 SQLite 的线程安全模式设置为单线程模式。所有的互斥锁都被禁用，并且 SQLite 不能用于多线程程序。 
	//THREADSAFE=1 SQLite 的线程安全模式设置为串行化模式.在该模式中是启用了具有互斥功能的 SQLITE_MUTEX_PTHREADS。 
	//THREADSAFE=2 SQLite 的线程安全模式设置成多线程.在该模式中当时允许多线程,但是不会出现两个线程同时使用一个sqlite连接或任何sqlite对象
	public static int getThreadsafe() {
		return native_db_getThreadsafe();
	}
	
	/**
	 * 设置忙等待超时,当数据表被另外一个连接锁住时，会尝试重连timeout指定的毫秒数，如果超过timeout则返回一个SQLITE_BUSY错误。
	 * @param timeout 不要大于2147483647
	 * @return 
	 */
	public int setsetBusyTimeout(int timeout) {
		return native_db_setBusyTimeout(nativeHandle, timeout);
	}
	
	
	/**
	 * 创建一个备份连接
	 * @param sourceDB 源数据库
	 * @param sName 源数据库的名字
	 * @param destDB 目的数据库
	 * @param dName 目的数据库的名字
	 * @return 备份连接
	 * @remarks 实际始终使用"main"
	 */
	public NativeDBBackUp initBackupHandle(UniNativeDB sourceDB, String sName, UniNativeDB destDB, String dName) {
		// The returned NativeDBBackUp wraps the native backup handle, which the step, remaining
		// and pagecount methods read. backupFinish ends the backup and returns its final code.
		long bakHandler = native_db_backupInit(sourceDB.nativeHandle,"main",destDB.nativeHandle,"main");
		NativeDBBackUp nativeDBBackUp = new NativeDBBackUp(bakHandler);
		return nativeDBBackUp;
	}
	public int backupFinish(NativeDBBackUp nativeDBBackUp) {
		int code = native_db_backupFinish(nativeDBBackUp.backUpHandler);
		return code;
	}
	/**
	 * 
	 * @param backup 连接备份连接
	 * @param pagenum  备份步骤
	 * @return 错误码
	 * @remarks 要取到正确的错误消息, 需要通过sqlite3_backup_finish接口
	 */
	public int backupStep(NativeDBBackUp backup,int pagenum) {
		int code = native_db_backupStep(backup.backUpHandler, pagenum);
		return code;
	}
	/**
	 * 返回剩余页数
	 * @param backup
	 * @return
	 */
	public int backupRemaining(NativeDBBackUp backup) {
		int code = native_db_backupRemaining(backup.backUpHandler);
		return code;
	}
	/**
	 * 返回总页数
	 * @param backup
	 * @return
	 */
	public int backupPagecount(NativeDBBackUp backup) {
		int code = native_db_backupPagecount(backup.backUpHandler);
		return code;
	}
	
	/**
	 * Native entry points. All of them except native_db_open and native_db_getThreadsafe take a
	 * connection or backup handle as their first argument.
	 */
	private native long native_db_open(String path);  
    private native int native_db_execSQL(long nativeDBhandle,String sql);
	private native long native_db_rawQuery(long nativeDBhandle, String sql);
    private native void native_db_close(long nativeDBhandle); 
    private native String native_db_errorMsg(long nativeDBhandle); 
    private static native int native_db_getThreadsafe();
    private native int native_db_setBusyTimeout(long nativeDBhandle,int time);
    private native long native_db_backupInit(long sDBhandle,String sName,long dDBhandle,String dName);
    private native int native_db_backupFinish(long backupHandler);
    private native int native_db_backupStep(long backupHandler,int nPage);
    private native int native_db_backupRemaining(long backupHandler);
    private native int native_db_backupPagecount(long backupHandler);
}
