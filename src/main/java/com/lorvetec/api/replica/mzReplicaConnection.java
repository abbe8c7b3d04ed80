package com.lorvetec.api.replica;

/**
 * 副本数据库连接封装类
 */
public class mzReplicaConnection {

    protected long    m_ptr      = 0;
    protected boolean m_disposed = false;
    protected boolean m_bDispose = true;
    
    /**
     * Creates a native connection that this wrapper owns, so dispose() deletes it.
     */
    public mzReplicaConnection() {
    	m_ptr = mzReplicaConnection_Create();
    	m_bDispose = true;
    }
    
    /**
     * favorited constructor from void pointer.
     */
    public mzReplicaConnection(long ptr, boolean bDispose) {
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

    protected void dispose(boolean disposing) {
        if ( !m_disposed ) {
        	if (m_bDispose) {
	            // Dispose unmanaged resources 
	            mzReplicaConnection_Delete(m_ptr);
	            
	            m_ptr = 0;
        	}

            m_disposed = true;
        }
    }

    /**
     * 获取数据库连接路径
     * @return 返回数据库连接路径
     */
    public String GetPath() {
		return mzReplicaConnection_GetPath(m_ptr);
    }

    /**
     * 关闭数据库连接
     * @return 返回成功失败信息
     */
    public boolean Close() {
		// Close() and dispose() are separate steps. Closing does not delete the native object, and
		// only a native result of 1 counts as success.
		int nResult = mzReplicaConnection_Close(m_ptr);
        return  (nResult == 1);
    }

    /**
     * 连接副本数据库
     * @param szPath 数据库连接路径
     * @return 返回成功失败信息
     */
    public boolean Connect(String szPath) {
    	// Only a native result of 1 counts as success. szPath is forwarded as given.
    	int nResult = mzReplicaConnection_Connect(m_ptr, szPath);
        return  (nResult == 1);
    }

    /**
     * 连接副本数据库
     * @param szPath 数据库连接路径
     * @param nMode 连接模式
     *
     * @return 返回成功失败信息
     */
    public boolean ConnectEx(String szPath, long nMode) {
    	// nMode is forwarded unchanged as a 64-bit value, and only a result of 1 counts as
    	// success.
    	int nResult = mzReplicaConnection_ConnectEx(m_ptr, szPath, nMode);
        return  (nResult == 1);
    }
    
	// define the native method    
    private native long mzReplicaConnection_Create();
    private native void mzReplicaConnection_Delete(long ptr);
    private native String mzReplicaConnection_GetPath(long ptr);
    private native int mzReplicaConnection_Close(long ptr);
    private native int mzReplicaConnection_Connect(long ptr, String szPath);
    private native int mzReplicaConnection_ConnectEx(long ptr, String szPath, long nMode);
    
}
