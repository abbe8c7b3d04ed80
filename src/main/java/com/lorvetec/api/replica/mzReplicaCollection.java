/*
 * Wraps a native replica collection and exposes its name, its replica counts and a forward cursor
 * over its replicas. Iteration must start with GetFirstReplica before GetNextReplica, because the
 * cursor position is kept on the native side for this collection's handle. Each returned mzReplica
 * is built with bDispose false, so disposing it frees nothing. The existing docs tie those
 * replicas' lifetime to the collection.
 */
package com.lorvetec.api.replica;

/**
 * 副本容器功能封装类
 */
public class mzReplicaCollection {

    protected long    m_ptr      = 0;
    protected boolean m_disposed = false;
    protected boolean m_bDispose = true;
    
    /**
     * favorited constructor from void pointer.
     */
    public mzReplicaCollection(long ptr, boolean bDispose) {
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
     * Collections from mzReplicaFactory.CreateReplicaCollection or
     * mzReplicaManager.GetReplicaCollection are created as owning, so this destroys the native
     * collection for them. Repeat calls do nothing once m_disposed is set.
     */
    protected void dispose(boolean disposing) {
        if ( !m_disposed ) {
        	if (m_bDispose) {
	            // Dispose unmanaged resources 
	            IMZReplicaCollection_Destory(m_ptr);
	            
	            m_ptr = 0;
        	}

            m_disposed = true;
        }
    }


    /**
     * 获取副本容器的名字
     *
     * @return 返回副本容器的名字
     */
    public String GetCollectionName() {
		return IMZReplicaCollection_GetCollectionName(m_ptr);
    }

    /**
     * 设置副本容器的名字
     * 
     * @param szName 名字
     */
    public void SetCollectionName(String szName) {
    	IMZReplicaCollection_SetCollectionName(m_ptr, szName);
    }

    /**
     * 获取副本容器包含的副本个数
     *
     * @return 返回副本容器包含的副本个数
     */
    public short GetReplicaCount() {
        return IMZReplicaCollection_GetReplicaCount(m_ptr);
    }

    /**
     * 获取副本容器中包含的待上传副本个数
     *
     * @return 副本容器中包含的待上传副本个数
     */
    public short GetUploadReplicaNums() {
        return IMZReplicaCollection_GetUploadReplicaNums(m_ptr);
    }

    /**
     * 获取副本容器中的第一个副本
     *
     * @return 返回副本。
     * 副本的生命周期与副本容器相同，无须在外部释放
     * 如果为空，表示不存在符合条件的副本
     */
    public mzReplica GetFirstReplica() {
    	long pReplica = IMZReplicaCollection_GetFirstReplica(m_ptr);
    	
    	// A zero handle from native code means there is no replica, and it becomes null. For an
    	// empty collection, a loop such as for (r = GetFirstReplica(); r != null; r =
    	// GetNextReplica()) therefore runs zero times.
    	return (pReplica == 0) ? null : new mzReplica(pReplica, false);
    }

    /**
     * 获取副本容器中的下一个副本。
     * 
     * @note: 如果下一个副本为空，则标识已到达最后一个副本
     *
     * @return 返回下一个副本。
     */
    public mzReplica GetNextReplica() {
    	long pReplica = IMZReplicaCollection_GetNextReplica(m_ptr);
    	
    	// Null here ends the iteration begun by GetFirstReplica. The wrapper is non-owning, just
    	// like the first one.
    	return (pReplica == 0) ? null : new mzReplica(pReplica, false);
    }

	// define the native method 
       
    private native void IMZReplicaCollection_Destory(long ptr);
    private native String IMZReplicaCollection_GetCollectionName(long ptr);
    private native void IMZReplicaCollection_SetCollectionName(long ptr, String szName);
    private native short IMZReplicaCollection_GetReplicaCount(long ptr);
    private native short IMZReplicaCollection_GetUploadReplicaNums(long ptr);
    private native long IMZReplicaCollection_GetFirstReplica(long ptr);
    private native long IMZReplicaCollection_GetNextReplica(long ptr);
    
}
