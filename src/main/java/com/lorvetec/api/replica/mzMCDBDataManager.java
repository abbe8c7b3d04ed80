package com.lorvetec.api.replica;

import android.util.Log;

/**
 * 副本多空间数据库数据管理器功能封装类
 */
public class mzMCDBDataManager {
	
    /**
     * Native handle of the data manager, passed unchanged to every native call. It is cleared to 0
     * only when an owning wrapper is disposed.
     */
    protected long    m_ptr      = 0;
    /**
     * Guards dispose so that the native object is released at most once, however often dispose()
     * is called.
     */
    protected boolean m_disposed = false;
    /**
     * True when this wrapper owns the native object. When false, dispose only marks the wrapper
     * disposed and leaves the native object alive.
     */
    protected boolean m_bDispose = true;
    
    /** 副本多空间库记录被编辑 */
    public static final int MRecord_Editing = 0;
    /** 副本多空间库记录被审核 */
    public static final int MRecord_Auditing = 1;
    /** 副本多空间库记录被同步 */
    public static final int MRecord_Synchro = 2;
    /** 副本多空间库记录状态由系统设定不能被编辑 如参数表中的某些字段不允许被编辑 */
    public static final int MRecord_Disable = 3;

    
    /**
     * favorited constructor from void pointer.
     */
    public mzMCDBDataManager(long ptr, boolean bDispose) {
    	// The handle is stored as given. The factory returns null rather than wrapping a 0 handle.
    	m_ptr = ptr;
    	m_bDispose = bDispose;
    }
    
    /**
     * Get internal void pointer.
     */
    public final long GetHandle() {
    	return m_ptr;
    }

    
    // Native resources are released only through dispose().
    protected void finalize() throws Throwable {
    }	
	    
    /**
     * Quick dispose.
     */
    public void dispose() {
        dispose(true);
    }

    /**
     * The disposing flag is not read, so both paths behave the same.
     */
    protected void dispose(boolean disposing) {
        if ( !m_disposed ) {
        	if (m_bDispose) {
	            // Dispose unmanaged resources 
	            IMZMCDBDataManager_Destory(m_ptr);
	            
	            // Clearing the handle means later calls on this wrapper pass 0 rather than the
	            // released pointer.
	            m_ptr = 0;
        	}

            m_disposed = true;
        }
    }

    /**
     * 开始事务
     *
     * @param pConnection 关联的连接
     * @return 返回是否成功
     */
    public boolean BeginTransaction(mzReplicaConnection pConnection) {
    	// A null connection is refused before any native call. The result is the same false as a
    	// native failure, so callers cannot tell the two apart.
    	if (pConnection == null) {
    		return false;
    	}
		
		int nResult = IMZMCDBDataManager_BeginTransaction(m_ptr, pConnection.GetHandle());
        // Only a native result of exactly 1 counts as success. 0, negative and any other codes all
        // become false.
        return  (nResult == 1);
    }

    /**
     * 提交事务
     *
     * @param pConnection 关联的连接
     * @return 返回是否成功
     */
    public boolean CommitTransaction(mzReplicaConnection pConnection) {
    	if (pConnection == null) {
    		return false;
    	}

		int nResult = IMZMCDBDataManager_CommitTransaction(m_ptr, pConnection.GetHandle());
        return  (nResult == 1);
    }

    /**
     * 回退事务
     *
     * @param pConnection 关联的连接
     * @return 返回是否成功
     */
    public boolean RollbackTransaction(mzReplicaConnection pConnection) {
    	if (pConnection == null) {
    		return false;
    	}

		int nResult = IMZMCDBDataManager_RollbackTransaction(m_ptr, pConnection.GetHandle());
        return  (nResult == 1);
    }

    /**
     * 设置当前副本多空间库的关联表
     *
     * @param pConnection 关联的连接
     * @param stableName  副本多空间库的关联表名称
     * @param mtableName  主多空间库的关联表名称
     * @return 返回是否成功
     */
    public boolean AttachTables(mzReplicaConnection pConnection, String stableName, String mtableName) {
    	if (pConnection == null) {
    		return false;
    	}

		int nResult = IMZMCDBDataManager_AttachTables(m_ptr, pConnection.GetHandle(), stableName, mtableName);
		// Logs the raw native code at info level on every call, failures included, before it is
		// reduced to a boolean.
		Log.i("TAGG","AttachTables: code ="+nResult);

        return  (nResult == 1);
    }

    /**
     * 断开副本多空间库的关联表
     *
     * @param pConnection 关联的连接
     * @param stableName 副本多空间库的关联表名称
     * @return 返回是否成功
     */
    public boolean DetachTables(mzReplicaConnection pConnection, String stableName) {
    	if (pConnection == null) {
    		return false;
    	}

		int nResult = IMZMCDBDataManager_DetachTables(m_ptr, pConnection.GetHandle(), stableName);
		Log.i("TAGG","DetachTables: code ="+nResult);
        return  (nResult == 1);
    }

    /**
     * 更新副本数据到副本多空间库
     *
     * @param pConnection 数据连接
     * @param pReplica    副本
     * @return 返回是否成功 true - 成功 false - 失败
     */
    public boolean UpDateDBToMCClientDBSimplify(mzReplicaConnection pConnection, mzReplica pReplica) {
    	if (pConnection == null) {
    		return false;
    	}
		
		// Only the connection is checked. A null pReplica throws NullPointerException when its
		// handle is read.
		int nResult = IMZMCDBDataManager_UpDateDBToMCClientDBSimplify(m_ptr, pConnection.GetHandle(), pReplica.GetHandle());
        return  (nResult == 1);
    }

    /**
     * 根据表名称获取副本多空间库中所有副本的用户数据
     * 
     * @param pConnection 数据连接
     * @param stableName 标准多空间库表名称
     * @param pReplica 副本
     * @return 返回结果；连接为空时返回 -1
     */
    public short GetAllTableCurrentClientUInfoSimplify(mzReplicaConnection pConnection, String stableName, mzReplica pReplica) {
    	// A null connection gives -1. Otherwise the native short is returned unchanged, so a
    	// native -1 looks the same.
    	if (pConnection == null) {
    		return -1;
    	}
		
		return IMZMCDBDataManager_GetAllTableCurrentClientUInfoSimplify(m_ptr, pConnection.GetHandle(), stableName, pReplica.GetHandle());
    }

    /**
     * 根据表名称和字段名称获取副本多空间库中所有副本的字段用户数据
     * 
     * @param pConnection 数据连接
     * @param stableName 标准多空间库表名称
     * @param fieldName 字段名称
     * @param pReplica 副本
     * @return 返回结果；连接为空时返回 -1
     */
    public short GetOneTableCurrentClientUInfoSimplify(mzReplicaConnection pConnection, String stableName, String fieldName, mzReplica pReplica) {
    	if (pConnection == null) {
    		return -1;
    	}

		return IMZMCDBDataManager_GetOneTableCurrentClientUInfoSimplify(m_ptr, pConnection.GetHandle(), stableName, fieldName, pReplica.GetHandle());
    }

    /**
     * 设置副本更新参数表标识
     *
     * @param pConnection 关联的连接
     * @param szTagValue  标识的值
     * @return 返回是否成功 true - 成功 false - 失败
     */
    public boolean UpdateSysParamTagValue(mzReplicaConnection pConnection, String szTagValue) {
    	if (pConnection == null) {
    		return false;
    	}

    	// szTagValue is forwarded as given, null included.
    	int nResult = IMZMCDBDataManager_UpdateSysParamTagValue(m_ptr, pConnection.GetHandle(), szTagValue);
        return  (nResult == 1);
    }

    /**
     * 更新副本多空间数据库所有表的数据同步标志
     * 
     * @param pConnection 数据连接
     * @return 返回是否成功 true - 成功 false - 失败
     */
    public boolean UpDateAllTableMtableStateToEditSimplify(mzReplicaConnection pConnection) {
    	if (pConnection == null) {
    		return false;
    	}

    	int nResult = IMZMCDBDataManager_UpDateAllTableMtableStateToEditSimplify(m_ptr, pConnection.GetHandle());
        return  (nResult == 1);
    }

    /**
     * 更新副本多空间数据库某个表的数据同步标志
     * 
     * @param pConnection 数据连接
     * @param stableName 标准多空间库表名称
     * @return 返回是否成功 true - 成功 false - 失败
     */
    public boolean UpDateOneTableMtableStateToEditSimplify(mzReplicaConnection pConnection, String stableName) {
    	if (pConnection == null) {
    		return false;
    	}

		int nResult = IMZMCDBDataManager_UpDateOneTableMtableStateToEditSimplify(m_ptr, pConnection.GetHandle(), stableName);
        return  (nResult == 1);
    }

    /**
     * 删除副本多空间数据库所有表的数据同步标志
     * 
     * @param pConnection 数据连接
     * @param MTableState 副本多空间库相关字段的值
     * @return 返回是否成功 true - 成功 false - 失败
     */
    public boolean DeleteAllTableMtableStateSimplify(mzReplicaConnection pConnection, int MTableState) {
    	if (pConnection == null) {
    		return false;
    	}

    	// MTableState is forwarded unchanged. No range check is made here against the MRecord_*
    	// codes 0 to 3.
    	int nResult = IMZMCDBDataManager_DeleteAllTableMtableStateSimplify(m_ptr, pConnection.GetHandle(), MTableState);
        return  (nResult == 1);    
    }

    /** 
     * 删除副本多空间数据库某个表的数据同步标志
     * 
     * @param pConnection 数据连接
     * @param stableName 标准多空间库表名称
     * @param MTableState 副本多空间库相关字段的值
     * @return 返回是否成功 true - 成功 false - 失败
     */
    public boolean DeleteOneTableMtableStateSimplify(mzReplicaConnection pConnection, String stableName, int MTableState) {
    	if (pConnection == null) {
    		return false;
    	}

    	int nResult = IMZMCDBDataManager_DeleteOneTableMtableStateSimplify(m_ptr, pConnection.GetHandle(), stableName, MTableState);
        return  (nResult == 1);
    }

    /** 
     * 获取最后一次操作数据源的错误消息。
     */
    public String GetLastError() {
		// A false caused by a null connection makes no native call. In that case this message
		// belongs to an earlier operation.
		return IMZMCDBDataManager_GetLastError(m_ptr);
    }

	// define the native method 
    
    private native void IMZMCDBDataManager_Destory(long ptr);
    private native int  IMZMCDBDataManager_BeginTransaction(long ptr, long connPtr);
    private native int  IMZMCDBDataManager_CommitTransaction(long ptr, long connPtr);
    private native int  IMZMCDBDataManager_RollbackTransaction(long ptr, long connPtr);
    private native int  IMZMCDBDataManager_AttachTables(long ptr, long connPtr, String stableName, String mtableName);
    private native int  IMZMCDBDataManager_DetachTables(long ptr, long connPtr, String stableName);
    private native int  IMZMCDBDataManager_UpDateDBToMCClientDBSimplify(long ptr, long connPtr, long replicaPtr);
    private native short IMZMCDBDataManager_GetAllTableCurrentClientUInfoSimplify(long ptr, long connPtr, String stableName, long replicaPtr);
    private native short IMZMCDBDataManager_GetOneTableCurrentClientUInfoSimplify(long ptr, long connPtr, String stableName, String fieldName, long replicaPtr);
    private native int  IMZMCDBDataManager_UpdateSysParamTagValue(long ptr, long connPtr, String szTagValue);
    private native int  IMZMCDBDataManager_UpDateAllTableMtableStateToEditSimplify(long ptr, long connPtr);
    private native int  IMZMCDBDataManager_UpDateOneTableMtableStateToEditSimplify(long ptr, long connPtr, String stableName);
    private native int  IMZMCDBDataManager_DeleteAllTableMtableStateSimplify(long ptr, long connPtr, int MTableState);
    private native int  IMZMCDBDataManager_DeleteOneTableMtableStateSimplify(long ptr, long connPtr, String stableName, int MTableState);
    private native String IMZMCDBDataManager_GetLastError(long ptr);
    
}
