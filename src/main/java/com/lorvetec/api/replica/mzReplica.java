/*
 * Wraps one native replica object behind a long handle, and each getter or setter (ID, carrier ID,
 * state, name, upload count, data-source count) forwards to a native function that takes that
 * handle first. The handle comes from outside, for example from mzReplicaFactory or from a
 * collection or manager lookup, and the bDispose flag passed with it decides whether this wrapper
 * frees it. Native memory is released only when dispose() is called, because finalize() does
 * nothing.
 */
package com.lorvetec.api.replica;

/**
 * 副本功能封装类
 */
public class mzReplica {
	
    /**
     * Native replica handle; it becomes 0 after an owning wrapper is disposed.
     */
    protected long    m_ptr      = 0;
    /**
     * Set once dispose(boolean) has run, so any later dispose call does nothing.
     */
    protected boolean m_disposed = false;
    /**
     * True when this wrapper owns the native object and must destroy it. Wrappers created with
     * false leave destruction to the object that handed them out.
     */
    protected boolean m_bDispose = true;
    
    /**
     * favorited constructor from void pointer.
     */
    public mzReplica(long ptr, boolean bDispose) {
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
     * The disposing argument is never read; only m_disposed and m_bDispose decide what happens.
     */
    protected void dispose(boolean disposing) {
        if ( !m_disposed ) {
        	if (m_bDispose) {
	            // Dispose unmanaged resources 
	            IMZReplica_Destory(m_ptr);
	            
	            // Clearing the handle after destruction makes a later GetHandle() return 0 rather
	            // than the freed address.
	            m_ptr = 0;
        	}

            // A non-owning wrapper is also marked disposed here, without touching the native
            // object or clearing its handle.
            m_disposed = true;
        }
    }


    /**
     * 获取副本的ID
     *
     * @return 返回副本的ID
     */
    public int GetReplicaID() {
        return IMZReplica_GetReplicaID(m_ptr);
    }

    /**
     * 设置副本关联的空间物体ID
     * 
     * @param nCarrierID 空间物体ID
     */
    public void SetCarrierID(int nCarrierID) {
    	IMZReplica_SetCarrierID(m_ptr, nCarrierID);
    }

    /**
     * 获取副本关联的空间物体ID
     *
     * @return 返回副本关联的空间物体ID
     */
    public int GetCarrierID() {
        return IMZReplica_GetCarrierID(m_ptr);
    }

    /**
     * 设置副本状态
     * 
     * @param nState 副本状态
     */
    public void SetReplicaState(int nState) {
    	IMZReplica_SetReplicaState(m_ptr, nState);
    }

    /**
     * 获取副本状态
     *
     * @return 返回副本状态
     */
    public int GetReplicaState() {
        return IMZReplica_GetReplicaState(m_ptr);
    }

    /**
     * 获取副本名称
     *
     * @return 返回副本名称
     */
    public String GetReplicaName() {
		return IMZReplica_GetReplicaName(m_ptr);
    }

    /**
     * 设置副本名称
     * 
     * @param name 副本名称
     */
    public void SetReplicaName(String name) {
    	IMZReplica_SetReplicaName(m_ptr, name);
    }

    /**
     * 获取副本上传次数
     *
     * @return 返回上传次数
     */
    public short GetUploadTimes() {
        // The upload count comes back as a short straight from native code, with no conversion.
        return IMZReplica_GetUploadTimes(m_ptr);
    }

    /**
     * 更新副本上传次数
     */
    public void IMZReplica_AddUploadTimes() {
        // This public method has the same name as the native method it calls; Java tells them
        // apart by the extra long parameter.
        IMZReplica_AddUploadTimes(m_ptr);
    }

    /**
     * 获取副本数据源个数
     *
     * @return 返回数据源个数
     */
    public short GetDataSourceNum() {
        return IMZReplica_GetDataSourceNum(m_ptr);
    }

	// define the native method 

	private native void IMZReplica_Destory(long ptr);
	private native int IMZReplica_GetReplicaID(long ptr);
	private native void IMZReplica_SetCarrierID(long ptr, int nCarrierID);
	private native int IMZReplica_GetCarrierID(long ptr);
	private native void IMZReplica_SetReplicaState(long ptr, int nState);
	private native int IMZReplica_GetReplicaState(long ptr);
	private native String IMZReplica_GetReplicaName(long ptr);
	private native void IMZReplica_SetReplicaName(long ptr, String name);
	private native short IMZReplica_GetUploadTimes(long ptr);
	private native void IMZReplica_AddUploadTimes(long ptr);
	private native short IMZReplica_GetDataSourceNum(long ptr);
	private native int IMZReplica_AddDataSourceInfo(long ptr, long pDataSource);
	private native int IMZReplica_RemoveDataSourceInfo(long ptr, long pDataSource);
	private native int IMZReplica_RemoveAllDataSourceInfo(long ptr);
    
}
