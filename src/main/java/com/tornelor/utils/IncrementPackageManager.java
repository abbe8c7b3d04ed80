/*
 * Wraps calls on a replica connection and its data manager to clear rows whose state is 1, move
 * rows into edit state, build an increment file and update a system tag value. Each operation
 * creates its own manager from the factory and disposes of it in a finally block. The
 * state-changing operations run inside a transaction, which is committed on success and rolled
 * back on failure whenever BeginTransaction succeeded. After a step succeeds, the manager's last
 * error text is copied into the shared static errorLog, and writeErrorLog appends it to a log file
 * when it is not empty. The caller owns the connection, except in UpdateSysParamTag, which opens
 * and releases its own.
 */
package com.tornelor.utils;

import android.text.TextUtils;

import com.lorvetec.api.foundation.mzRunLog;
import com.lorvetec.api.replica.mzMCDBDataManager;
import com.lorvetec.api.replica.mzReplica;
import com.lorvetec.api.replica.mzReplicaConnection;
import com.lorvetec.api.replica.mzReplicaFactory;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.UploadAndDownMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IncrementPackageManager {
	/**
	 * Shared by all methods here: each success path overwrites it, and writeErrorLog reads it, so
	 * it holds only the latest operation's error text.
	 */
	public static String errorLog = "";
	/**
	 * 删除所有状态为1的行
	 * @param con
	 *            sqlite连接
	 * @return 成功true, 失败false
	 */
	public static boolean DeleteMSuccessRecs(mzReplicaConnection con, String[] tableNames) {
		if (con == null)
			return false;
		boolean bRet = false;
		// Records whether BeginTransaction succeeded; commit and rollback are called only when it
		// is true, so without a transaction the delete stands as issued.
		boolean bTran = false;
		mzMCDBDataManager manager = null;
		try {
			manager = mzReplicaFactory.CreateMCDBDataManager();
			MZLog.MZStabilityLog("执行方法BeginTransaction");
			bTran = manager.BeginTransaction(con);
			// Both branches issue the same delete with state 1, so the table array decides only
			// which branch runs, not which rows are removed.
			if (tableNames != null && tableNames.length > 0) {
				MZLog.MZStabilityLog("执行方法DeleteAllTableMtableStateSimplify");
				bRet = manager.DeleteAllTableMtableStateSimplify(con, 1);
				if (!bRet) {
					if(bTran){
						MZLog.MZStabilityLog("执行方法RollbackTransaction");
						manager.RollbackTransaction(con);
					}
					return false;
				}
			}else{
				MZLog.MZStabilityLog("执行方法DeleteAllTableMtableStateSimplify");
				bRet = manager.DeleteAllTableMtableStateSimplify(con, 1);
				if (!bRet) {
					if(bTran){
						MZLog.MZStabilityLog("执行方法RollbackTransaction");
						manager.RollbackTransaction(con);
					}
					return false;
				}
			}
			if (bTran) {
				MZLog.MZStabilityLog("执行方法CommitTransaction");
				manager.CommitTransaction(con);
			}
			// This is read after the commit, so a non-empty error text is logged while the method
			// still returns true.
			errorLog = manager.GetLastError();
			if(!TextUtils.isEmpty(errorLog)){
				writeErrorLog();
			}
		} catch (Exception e) {
			// An exception after a started transaction rolls it back, so a partial delete is not
			// committed.
			if (bTran) {
				manager.RollbackTransaction(con);
			}
			mzRunLog.RunlogDebug(e.toString());
			return false;
		} finally {
			manager.dispose();
		}
		return true;
	}

	/**
	 * 删除所有状态为1的行
	 * @param con
	 *            sqlite连接
	 * @return 成功true, 失败false
	 */
	public static boolean DeleteMSuccessRecs(mzReplicaConnection con) {
		// Unlike the overload that takes table names, this runs the delete without a transaction
		// and turns an exception into a false result instead of returning early.
		if (con == null)
			return false;
		boolean bRet = false;
		mzMCDBDataManager manager = null;
		try {
			manager = mzReplicaFactory.CreateMCDBDataManager();
			MZLog.MZStabilityLog("执行方法DeleteAllTableMtableStateSimplify");
			bRet = manager.DeleteAllTableMtableStateSimplify(con, 1);
			if (!bRet) {
				return false;
			}
			errorLog = manager.GetLastError();
			if(!TextUtils.isEmpty(errorLog)){
				writeErrorLog();
			}
		} catch (Exception e) {
	        bRet = false;
			mzRunLog.RunlogDebug(e.toString());
		} finally {
			if (manager != null)
				manager.dispose();
		}
		return bRet;
	}
	

	/**
	 * 释放数据库连接
	 * @param con 数据库连接
	 */
	public static void ReleaseDbConnection(mzReplicaConnection con) {
		if (con == null)
			return;
		// Close runs before dispose, so the connection is shut before its handle is released.
		con.Close();
		con.dispose();
	}
	
	/**
	 * 生成增量数据文件
	 * @param con
	 *            数据库连接
	 * @param tableNames
	 *            需要处理的表数组
	 * @param path
	 *            增量数据文件路径
	 * @param message
	 *            消息回调，可为null
	 * @return 成功true, 失败false
	 */
	public static boolean Generate(mzReplicaConnection con, String[] tableNames, String path, UploadAndDownMessage message) {
		// The increment file must already exist at path. A missing file is reported and fails
		// before the connection is checked, so the callback fires even when the connection is
		// null.
		File file = new File(path);
		if (!file.exists()) {
			if (message != null) {
				message.onReceiveMessage(0, ExDataServiceDefine.GENERATEERROR + ":adu文件创建失败", null);
				message.onFail(ExDataServiceDefine.GENERATEERROR + ":adu文件创建失败", null);
			}
			return false;
		}
		if (con == null)
			return false;
		boolean bRet = false;
		mzMCDBDataManager manager = null;
		mzReplica replicaForEdit = null;
		try {
			replicaForEdit = mzReplicaFactory.CreateReplica();
			manager = mzReplicaFactory.CreateMCDBDataManager();
			MZLog.MZStabilityLog("执行方法AttachTables");
			// Attaches the file under the alias utmp_name; the same alias is passed to each
			// per-table call and to DetachTables, so all three must stay in step.
			bRet = manager.AttachTables(con, path, "utmp_name");
			if (!bRet) {
				if (message != null) {
					// The callback is optional; when present, it receives the same text first
					// through onReceiveMessage and then through onFail.
					message.onReceiveMessage(0, ExDataServiceDefine.GENERATEERROR + ":" + manager.GetLastError() + " 可能是数据库被占用，请重启程序后再上传", null);
					message.onFail(ExDataServiceDefine.GENERATEERROR + ":" + manager.GetLastError() + " 可能是数据库被占用，请重启程序后再上传", null);
				}
				return false;
			}

			// A null tableNames throws here; the catch then detaches, because bRet is still true
			// from AttachTables, and returns false without any callback.
			for (String tableName : tableNames) {
				MZLog.MZStabilityLog("执行方法GetOneTableCurrentClientUInfoSimplify");
				manager.GetOneTableCurrentClientUInfoSimplify(con, tableName, "utmp_name", replicaForEdit);
			}

			bRet = manager.DetachTables(con, "utmp_name");
			if (!bRet) {
				if (message != null) {
					message.onReceiveMessage(0, ExDataServiceDefine.GENERATEERROR + ":" + manager.GetLastError() + " 可能是数据库被占用，请重启程序后再上传", null);
					message.onFail(ExDataServiceDefine.GENERATEERROR + ":" + manager.GetLastError() + " 可能是数据库被占用，请重启程序后再上传", null);
				}
				return false;
			}
			errorLog = manager.GetLastError();
			if(!TextUtils.isEmpty(errorLog)){
				writeErrorLog();
			}
		} catch (Exception e) {
			// bRet is still true when the exception comes after a successful AttachTables, so the
			// file is detached before returning false.
			if (bRet && manager != null)
				manager.DetachTables(con, "utmp_name");
			return false;
		} finally {
			if (manager != null)
				manager.dispose();
			if (replicaForEdit != null)
				replicaForEdit.dispose();
		}
		return true;
	}
	
	/**
	 * 编辑模式所要操作的数据到编辑状态
	 * @return 成功true, 失败false
	 */
	public static boolean SetMRecsToEdit(mzReplicaConnection con, String[] tableNames) {
		if (con == null)
			return false;
		boolean bRet = false;
		boolean bTran = false;
		mzMCDBDataManager manager = null;
		try {
			manager = mzReplicaFactory.CreateMCDBDataManager();
			MZLog.MZStabilityLog("执行方法BeginTransaction");
			bTran = manager.BeginTransaction(con);
			MZLog.MZStabilityLog("执行方法UpDateAllTableMtableStateToEditSimplify");
			bRet = manager.UpDateAllTableMtableStateToEditSimplify(con);
			// A false update rolls back the transaction, if one was started, and returns false;
			// the commit only follows a true result.
			if (!bRet) {
				if(bTran){
					manager.RollbackTransaction(con);
				}
				return false;
			}

			if (bTran) {
				MZLog.MZStabilityLog("执行方法CommitTransaction");
				manager.CommitTransaction(con);
			}
			errorLog = manager.GetLastError();
			if(!TextUtils.isEmpty(errorLog)){
				writeErrorLog();
			}
		} catch (Exception e) {
			if (bTran) {
				manager.RollbackTransaction(con);
			}
			mzRunLog.RunlogDebug(e.toString());
			return false;
		} finally {
			if (manager != null)
				manager.dispose();
		}
		return true;
	}
	
	
	public static boolean UpdateSysParamTag(String dbPath, String systagvalue){
		// Opens its own connection and releases it in the finally block. There is no catch, so an
		// exception from the update reaches the caller after that cleanup.
		mzReplicaConnection con = CreateDBConnection(dbPath, null);
		if(con == null){
			return false;
		}
		mzMCDBDataManager manager = null;
		try {
			manager = mzReplicaFactory.CreateMCDBDataManager();
			return manager.UpdateSysParamTagValue(con, systagvalue);
		} finally {
			if (manager != null)
				manager.dispose();
			ReleaseDbConnection(con);
		}
	}
	
	/**
	 * 创建数据库连接
	 * @param dbPath 数据库路径
	 * @return 连接失败时返回null
	 */
	public static mzReplicaConnection CreateDBConnection(String dbPath, mzReplicaConnection con){
		// Each call returns a new connection. On a failed Connect it is disposed and null is
		// returned, so callers must check for null.
		mzReplicaConnection replicaConnection = new mzReplicaConnection();
		boolean bRet = replicaConnection.Connect(dbPath);
		if (!bRet) {
			replicaConnection.dispose();
			return null;
		}
		return replicaConnection;
	}
	
	private static void writeErrorLog(){
		try {
			// The configured log path is joined directly to the file name, so it must end with a
			// separator for the file to land inside that folder.
			File file = new File(MapzoneConfig.getInstance().getMZLogPath()+"IncrementErrorLog.log");
			if(!file.exists()){
				file.createNewFile();
			}
			// Append mode adds errorLog and a CRLF after any earlier entries, and the finally
			// block closes the stream even if a write fails.
			FileOutputStream fileOutputStream = new FileOutputStream(file,true);
			try {
				fileOutputStream.write(errorLog.getBytes());
				fileOutputStream.write("\r\n".getBytes());
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
		} catch (IOException e) {
			// IO failures are only printed, so logging never changes the caller's result.
			e.printStackTrace();
		}
	}
}
