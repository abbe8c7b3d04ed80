/*
 * Runs maintenance steps on a replica database through a freshly created mzMCDBDataManager. The
 * steps are updating a system tag, deleting or re-editing record states, and building an increment
 * by attaching another database file and reading each table's client increment info. Every
 * operation creates its own manager and disposes it in a finally block, whether it succeeds,
 * returns early or throws. Only UpdateSysParamTag opens and closes its own connection through
 * CreateDBConnection and ReleaseDbConnection; every other method works on a connection the caller
 * owns and leaves it open.
 */
package com.tordedor;

import com.lorvetec.api.foundation.mzRunLog;
import com.lorvetec.api.replica.mzMCDBDataManager;
import com.lorvetec.api.replica.mzReplica;
import com.lorvetec.api.replica.mzReplicaConnection;
import com.lorvetec.api.replica.mzReplicaFactory;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IncrementPackageManager
{
    public static String errorLog = "";

    /**
     * Opens a private connection to dbPath, writes the tag value, and then disposes the manager
     * and releases the connection in the finally block, so neither leaks if the update returns
     * false or throws; an unreachable database gives false before any manager is made.
     */
    @SuppressWarnings("unused")
    public static boolean UpdateSysParamTag(String dbPath, String sSysTagValue) {
        mzReplicaConnection oReplicaConnection = CreateDBConnection(dbPath, null);
        if (null == oReplicaConnection) {
            return false;
        }

        mzMCDBDataManager oMCDBDataManager = null;
        try {
            oMCDBDataManager = mzReplicaFactory.CreateMCDBDataManager();
            return oMCDBDataManager.UpdateSysParamTagValue(oReplicaConnection,sSysTagValue);
        } finally {
            if (oMCDBDataManager != null) {
                oMCDBDataManager.dispose();
            }
            ReleaseDbConnection(oReplicaConnection);
        }
    }

    // 创建数据库链接
    public static mzReplicaConnection CreateDBConnection(String dbPath, mzReplicaConnection oReplicaConnection) {
        // The argument is always replaced by a new connection; if Connect fails, that connection
        // is disposed and null is returned, so any non-null result is connected and must later go
        // to ReleaseDbConnection.
        oReplicaConnection = new mzReplicaConnection();
        if (!oReplicaConnection.Connect(dbPath)) {
            oReplicaConnection.dispose();
            return null;
        }
        return oReplicaConnection;
    }
    // 释放数据库操作连接
    public static void ReleaseDbConnection(mzReplicaConnection replicaConnection) {
        // Null is accepted so callers can release without checking; Close runs before dispose, and
        // skipping either could leave the handle open.
        if (null == replicaConnection)
            return;

        replicaConnection.Close();
        replicaConnection.dispose();
    }

    // 将提交成功的记录删除
    public static boolean DeleteMSuccessRecs(mzReplicaConnection oReplicaconnection, String[] saTableNames) {
        if (null == oReplicaconnection)
            return false;

        mzMCDBDataManager oMCDBDataManager = null;
        // True only when BeginTransaction started a transaction here; commit and rollback are both
        // guarded by it, so a false return means this method never ends a transaction it did not
        // open.
        boolean blnNeedRollbackTransaction = false;
        try {
            oMCDBDataManager = mzReplicaFactory.CreateMCDBDataManager();
            // 第一步,删除定版内容表中数据
            blnNeedRollbackTransaction = oMCDBDataManager.BeginTransaction(oReplicaconnection);
            if (saTableNames != null && saTableNames.length > 0) {
                // The table names are not passed on: the delete always runs over all tables with
                // state argument 1, and a false result rolls back and returns false.
                boolean bRet = oMCDBDataManager.DeleteAllTableMtableStateSimplify(oReplicaconnection, 1);
                if (!bRet) {
                    if (blnNeedRollbackTransaction) {
                        oMCDBDataManager.RollbackTransaction(oReplicaconnection);
                    }

                    return false;
                }
            } else {
                boolean bRet = oMCDBDataManager.DeleteAllTableMtableStateSimplify(oReplicaconnection, 1);
                if (!bRet) {
                    if (blnNeedRollbackTransaction) {
                        oMCDBDataManager.RollbackTransaction(oReplicaconnection);
                    }

                    return false;
                }
            }

            // Reached only when the delete returned true; committing here makes the deletion
            // permanent for the caller's connection.
            if (blnNeedRollbackTransaction) {
                oMCDBDataManager.CommitTransaction(oReplicaconnection);
            }
        } catch (Exception ex) {
            // If CreateMCDBDataManager throws, the flag is still false, so this branch never
            // touches the null manager; otherwise any exception rolls back and is logged before
            // returning false.
            if (blnNeedRollbackTransaction) {
                oMCDBDataManager.RollbackTransaction(oReplicaconnection);
            }

            mzRunLog.RunlogDebug(ex.toString());
            return false;
        } finally {
            if (oMCDBDataManager != null) {
                oMCDBDataManager.dispose();
            }
        }
        return true;
    }

    /**
     * Makes the same state-1 delete as the overload above, but without opening a transaction, so
     * it runs inside whatever transaction the caller already holds.
     */
    public static boolean DeleteMSuccessRecs(mzReplicaConnection oReplicaconnection) {
        if (null == oReplicaconnection)
            return false;

        mzMCDBDataManager oMCDBDataManager = null;
        try {
            oMCDBDataManager = mzReplicaFactory.CreateMCDBDataManager();
            // 第一步,删除定版内容表中数据
            boolean bRet = oMCDBDataManager.DeleteAllTableMtableStateSimplify(oReplicaconnection, 1);
            if (!bRet)
                return false;

        } catch (Exception ex) {

            mzRunLog.RunlogDebug(ex.toString());
            return false;
        } finally {
            if (oMCDBDataManager != null) {
                oMCDBDataManager.dispose();
            }
        }
        return true;
    }
    // 增量包生成
    public static boolean Generate(mzReplicaConnection oReplicaconnection, String[] saTableNames, String zdbPath) {

    	// The file check comes before the connection check, so a missing zdbPath is logged as a
    	// failed increment even when the connection is null.
    	File file = new File(zdbPath);
		if(!file.exists()){
			MZLog.MZStabilityLog("增量生成失败");
			return false;
		}
        if (null == oReplicaconnection)
            return false;

        // Alias under which zdbPath is attached to the connection; the same name must be passed to
        // each per-table read and to DetachTables.
        String oUnionDBPath="utmp_name";
        mzMCDBDataManager oMCDBDataManager = null;
        boolean bAttached = false;
        try {
            mzReplica oReplica = mzReplicaFactory.CreateReplica();
            oMCDBDataManager = mzReplicaFactory.CreateMCDBDataManager();
            // 第一步，将定版内容表附加进来
            MZLog.MZStabilityLog("执行方法AttachTables");
            // A failed attach returns before bAttached is set, so the catch block will not try to
            // detach something that was never attached.
            boolean bRet = oMCDBDataManager.AttachTables(oReplicaconnection, zdbPath, oUnionDBPath);
            if (!bRet) {
            	MZLog.MZStabilityLog("增量生成失败");
                return false;
            }
            bAttached = true;

            // 第二步,逐表获取当前客户端的增量信息
            for (String sTableName : saTableNames) {
            	MZLog.MZStabilityLog("执行方法GetOneTableCurrentClientUInfoSimplify");
                oMCDBDataManager.GetOneTableCurrentClientUInfoSimplify(oReplicaconnection, sTableName, oUnionDBPath,
                        oReplica);
            }

            // 第三步,将合并的表从主数据库中分离
            MZLog.MZStabilityLog("执行方法DetachTables");
            // Cleared before detaching so that if DetachTables itself throws, the catch does not
            // try a second detach.
            bAttached = false;
            bRet = oMCDBDataManager.DetachTables(oReplicaconnection, oUnionDBPath);
            if (!bRet) {
            	MZLog.MZStabilityLog("增量生成失败");
                return false;
            }
            MZLog.MZStabilityLog("增量生成成功");
        } catch (Exception ex) {
            // Best-effort cleanup: an exception during per-table reads still detaches the alias,
            // and a failure of that detach is only logged, so the method returns false either way.
            if (bAttached) {
                try {
                    oMCDBDataManager.DetachTables(oReplicaconnection, oUnionDBPath);
                } catch (Exception e) {
                    mzRunLog.RunlogDebug(e.toString());
                }
            }
            return false;
        } finally {
            if (oMCDBDataManager != null) {
                oMCDBDataManager.dispose();
            }
        }
        return true;
    }

    // 更新记录,将修订状态为已提交的记录更新为编辑状态
    public static boolean SetMRecsToEdit(mzReplicaConnection oReplicaconnection, String[] saTableNames) {
        if (null == oReplicaconnection)
            return false;

        mzMCDBDataManager oMCDBDataManager = null;
        boolean blnNeedRollbackTransaction = false;
        try {
            // Same transaction pattern as DeleteMSuccessRecs, but the call below moves all tables'
            // state to edit; saTableNames is not used.
            oMCDBDataManager = mzReplicaFactory.CreateMCDBDataManager();
            // 第一步,更新定版内容表中数据状态
            blnNeedRollbackTransaction = oMCDBDataManager.BeginTransaction(oReplicaconnection);
            boolean bRet = oMCDBDataManager.UpDateAllTableMtableStateToEditSimplify(oReplicaconnection);
            if (!bRet) {
                if (blnNeedRollbackTransaction) {
                    oMCDBDataManager.RollbackTransaction(oReplicaconnection);
                }

                return false;
            }

            if (blnNeedRollbackTransaction) {
                oMCDBDataManager.CommitTransaction(oReplicaconnection);
            }

        }

        catch (Exception ex) {
            if (blnNeedRollbackTransaction) {
                oMCDBDataManager.RollbackTransaction(oReplicaconnection);
            }

            mzRunLog.RunlogDebug(ex.toString());
            return false;
        }

        finally {
            if (oMCDBDataManager != null) {
                oMCDBDataManager.dispose();
            }
        }

        return true;
    }

	private static void writeErrorLog(){
		try {
			File logFile = new File(MapzoneConfig.getInstance().getMZLogPath()+"IncrementErrorLog.log");
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			FileOutputStream fos=new FileOutputStream(logFile,true);
			fos.write(errorLog.getBytes());
			fos.write("\r\n".getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
