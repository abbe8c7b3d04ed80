/*
 * Wraps a native replica manager that adds, updates, deletes and looks up replicas in a database
 * reached through an mzReplicaConnection. Each operation first null-checks its Java arguments and
 * returns false or null without calling native code; otherwise it passes the raw handles on, and
 * an int result of exactly 1 becomes true. Lookups turn a zero handle into null. Ownership of the
 * returned wrapper differs by method: collections, name lookups, the upload replica and the
 * client-info replica are owning, while replicas from the carrier-ID cursor are not.
 */
package com.lorvetec.api.replica;

/**
 * 数据副本管理器功能封装类
 */
public class mzReplicaManager {

    /**
     * Native manager handle, passed as the first argument of every native call below.
     */
    protected long    m_ptr      = 0;
    protected boolean m_disposed = false;
    /**
     * mzReplicaFactory.CreateReplicaManager passes true, so managers made there destroy their
     * native object on dispose().
     */
    protected boolean m_bDispose = true;
    
    /**
     * favorited constructor from void pointer.
     */
    public mzReplicaManager(long ptr, boolean bDispose) {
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
     * Once m_disposed is set, repeat calls do nothing; the disposing argument is ignored.
     */
    protected void dispose(boolean disposing) {
        if ( !m_disposed ) {
        	if (m_bDispose) {
	            // Dispose unmanaged resources 
	            IMZReplicaManager_Destory(m_ptr);
	            
	            m_ptr = 0;
        	}

            m_disposed = true;
        }
    }

    /**
     * 创建副本数据库表
     * 
     * @param pConnection 数据库连接
     * @return 返回是否成功
     */
    public boolean CreateReplicaTables(mzReplicaConnection pConnection) {
    	if (pConnection == null) {
    		return false;
    	}

		// Any native result other than 1, including 0 or a negative value, is reported as false.
		int nResult = IMZReplicaManager_CreateReplicaTables(m_ptr, pConnection.GetHandle());
        return  (nResult == 1);
    }

    /**
     * 添加副本
     *
     * @param pReplica 副本指针
     * @param pConnection 要存储的数据库连接
     * @return 返回是否成功
     */
    public boolean AddReplica(mzReplica pReplica, mzReplicaConnection pConnection) {
    	if (pReplica == null || pConnection == null) {
    		return false;
    	}

		// The final 0 is an empty collection handle. This method and AddReplicaWithCollection
		// share one native entry point and differ only in that argument.
		int nResult = IMZReplicaManager_AddReplica(m_ptr, pReplica.GetHandle(), pConnection.GetHandle(), 0);
        return  (nResult == 1);
    }

    /**
     * 添加副本
     * 
     * @see mzReplicaCollection
     *
     * @param pReplica 副本指针
     * @param pConnection 存储的数据库连接
     * @param All_Replica_Collection 所有副本（内存）
     * @return 返回是否成功
     */
    public boolean AddReplicaWithCollection(mzReplica pReplica, mzReplicaConnection pConnection, mzReplicaCollection All_Replica_Collection) {
    	if (pReplica == null || pConnection == null || All_Replica_Collection == null) {
    		return false;
    	}

		// This is the same native call as AddReplica but with the collection's real handle. A null
		// collection makes the method return false before native code runs.
		int nResult = IMZReplicaManager_AddReplica(m_ptr, pReplica.GetHandle(), pConnection.GetHandle(), All_Replica_Collection.GetHandle());
        return  (nResult == 1);
    }

    /**
     * 删除副本
     * 
     * @param pReplica 副本指针
     * @param pConnection 数据库连接
     * @return 返回是否成功
     */
    public boolean DeleteReplica(mzReplica pReplica, mzReplicaConnection pConnection) {
    	if (pReplica == null || pConnection == null) {
    		return false;
    	}

		// The passed replica wrapper is not disposed here, whatever the result.
		int nResult = IMZReplicaManager_DeleteReplica(m_ptr, pReplica.GetHandle(), pConnection.GetHandle());
        return  (nResult == 1);
    }

    /**
     * 更新副本
     * 
     * @param pReplica 副本指针
     * @param pConnection 数据库连接
     * @return 返回是否成功
     */
    public boolean UpdateReplica(mzReplica pReplica, mzReplicaConnection pConnection) {
    	if (pReplica == null || pConnection == null) {
    		return false;
    	}

		int nResult = IMZReplicaManager_UpdateReplica(m_ptr, pReplica.GetHandle(), pConnection.GetHandle());
        return  (nResult == 1);
    }

    /**
     * 获取副本容器
     * 
     * @see mzReplicaCollection
     * 
     * @param pConnection 数据库连接
     * @param nCarrierID 载体ID
     * @return 返回副本容器
     */
    public mzReplicaCollection GetReplicaCollection(mzReplicaConnection pConnection, int nCarrierID) {
    	if (pConnection == null) {
    		return null;
    	}
		
		long pReplicaCollection = IMZReplicaManager_GetReplicaCollection(m_ptr, pConnection.GetHandle(), nCarrierID);
        // The collection is returned with bDispose true, so the caller should dispose() it.
        // Replicas taken from it through GetFirstReplica or GetNextReplica are non-owning wrappers
        // tied to it.
        return  (pReplicaCollection == 0) ? null : new mzReplicaCollection(pReplicaCollection, true);
    }

    /**
     * 获取制定载体ID的第一个副本
     *
     * @param pConnection 数据库连接
     * @param nCarrierID 载体ID
     * @return 返回第一个指定载体的副本指针
     */
    public mzReplica GetFirstReplicaByCarrierID(mzReplicaConnection pConnection, int nCarrierID) {
    	if (pConnection == null) {
    		return null;
    	}
		
		// Starts a carrier-ID cursor. Each replica comes back with bDispose false, so disposing it
		// does not free native memory.
		long pReplica = IMZReplicaManager_GetFirstReplicaByCarrierID(m_ptr, pConnection.GetHandle(), nCarrierID);
        return  (pReplica == 0) ? null : new mzReplica(pReplica, false);
    }

    /**
     * 获取下一个副本（用于循环）
     *
     * @return 返回下一个指定载体的副本指针
     */
    public mzReplica GetNextReplicaByCarrierID() {
		// This takes no connection and no carrier ID: it continues the cursor that the native
		// manager keeps from the last GetFirstReplicaByCarrierID call, and null signals the end.
		long pReplica = IMZReplicaManager_GetNextReplicaByCarrierID(m_ptr);
        return  (pReplica == 0) ? null : new mzReplica(pReplica, false);
    }

    /**
     * 获取由空间数据关联id与副本名称组合Where子句获取一个副本
     * 
     * @param pConnection 数据库连接
     * @param nCarrierID 载体ID
     * @param szReplicaName 副本名称
     * @return 返回由空间数据关联id与副本名称组合Where子句获取一个副本。
     * 如果未找到，则返回null。
     */
    public mzReplica IMZReplicaManager_GetReplicaByNameAndCarrierID(mzReplicaConnection pConnection, int nCarrierID, String szReplicaName) {
    	if (pConnection == null) {
    		return null;
    	}

		long pReplica = IMZReplicaManager_GetReplicaByNameAndCarrierID(m_ptr, pConnection.GetHandle(), nCarrierID, szReplicaName);
        // Unlike the carrier-ID cursor, this replica is owning (bDispose true), so its native
        // memory is freed only when the caller disposes it.
        return  (pReplica == 0) ? null : new mzReplica(pReplica, true);
    }

    /**
     * 开始事务
     *
     * @param pConnection 数据库连接
     * @return 返回是否成功
     */
    public boolean BeginTransaction(mzReplicaConnection pConnection) {
    	if (pConnection == null) {
    		return false;
    	}
		
		int nResult = IMZReplicaManager_BeginTransaction(m_ptr, pConnection.GetHandle());
        return  (nResult == 1);
    }

    /**
     * 提交事务
     * 
     * @param pConnection 数据库连接
     * @return 返回是否成功
     */
    public boolean CommitTransaction(mzReplicaConnection pConnection) {
    	if (pConnection == null) {
    		return false;
    	}

		int nResult = IMZReplicaManager_CommitTransaction(m_ptr, pConnection.GetHandle());
        return  (nResult == 1);
    }

    /**
     * 回退事务
     *
     * @param pConnection 数据库连接
     * @return 返回是否成功
     */
    public boolean RollbackTransaction(mzReplicaConnection pConnection) {
    	if (pConnection == null) {
    		return false;
    	}

		// As with BeginTransaction and CommitTransaction, a null connection gives false before
		// native code is reached.
		int nResult = IMZReplicaManager_RollbackTransaction(m_ptr, pConnection.GetHandle());
        return  (nResult == 1);
    }

    /**
     * 获得上发的副本
     *
     * @param pConnection 数据库连接
     * @return 上发的一个副本
     */
    public mzReplica GetReplicaInUPackage(mzReplicaConnection pConnection) {
    	if (pConnection == null) {
    		return null;
    	}

		long pReplica = IMZReplicaManager_GetReplicaInUPackage(m_ptr, pConnection.GetHandle());
        // The result is owning, like GetClientReplicaInfo below, so dispose it when done.
        return  (pReplica == 0) ? null : new mzReplica(pReplica, true);
    }

    /**
     * 获取最新的副本信息
     *
     * @param pConnection 数据库连接
     * @return 最新的副本信息
     */
    public mzReplica GetClientReplicaInfo(mzReplicaConnection pConnection) {
    	if (pConnection == null) {
    		return null;
    	}

		long pReplica = IMZReplicaManager_GetClientReplicaInfo(m_ptr, pConnection.GetHandle());
        return  (pReplica == 0) ? null : new mzReplica(pReplica, true);
    }

    /** 
     * 获取最后一次操作数据源的错误消息。
     */
    public String GetLastError() {
		// Reads the native manager's last error text after a method above returns false or null. A
		// failure caused by a null argument leaves nothing new here, since no native call was
		// made.
		return IMZReplicaManager_GetLastError(m_ptr);
    }
    
	// define the native method 
    
	private native void IMZReplicaManager_Destory(long ptr);
	private native int IMZReplicaManager_CreateReplicaTables(long ptr, long pConPtr);
	/**
	 * The last parameter receives either a collection handle or 0, depending on which Add method
	 * called it.
	 */
	private native int IMZReplicaManager_AddReplica(long ptr, long pReplicaPtr, long pConPtr, long pCollectionPtr);
	private native int IMZReplicaManager_DeleteReplica(long ptr, long pReplicaPtr, long pConPtr);
	private native int IMZReplicaManager_UpdateReplica(long ptr, long pReplicaPtr, long pConPtr);
	private native long IMZReplicaManager_GetReplicaCollection(long ptr, long pConPtr, int nCarrierID);
	private native long IMZReplicaManager_GetFirstReplicaByCarrierID(long ptr, long pConPtr, int nCarrierID);
	/**
	 * Only the manager handle is passed, so the carrier-ID iteration state has to persist inside
	 * the native manager between calls.
	 */
	private native long IMZReplicaManager_GetNextReplicaByCarrierID(long ptr);
	private native long IMZReplicaManager_GetReplicaByNameAndCarrierID(long ptr, long pConPtr, int nCarrierID, String szReplicaName);
	private native int IMZReplicaManager_BeginTransaction(long ptr, long pConPtr);
	private native int IMZReplicaManager_CommitTransaction(long ptr, long pConPtr);
	private native int IMZReplicaManager_RollbackTransaction(long ptr, long pConPtr);
	private native long IMZReplicaManager_GetReplicaInUPackage(long ptr, long pConPtr);
	private native long IMZReplicaManager_GetClientReplicaInfo(long ptr, long pConPtr);
	private native String IMZReplicaManager_GetLastError(long ptr);
	
}
