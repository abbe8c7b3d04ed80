/*
 * Holds an ordered collection of field definitions on the native side. Callers can add, insert,
 * count, look up by index or name, and delete entries. Entries go in as mzFieldInfo handles and
 * come out as wrappers built with false, so a looked-up entry does not own its native object. Add
 * and delete report success as true only when native code returns 1.
 */
package com.lorvetec.api.spatialdatabase;

    public class mzFieldInfos
    {
        

        private native long mzFieldInfos_Create();
        private native void mzFieldInfos_Destroy(long ptr);
        private native int mzFieldInfos_AddFieldInfo(long ptr,  long pFieldInfo);
        private native void mzFieldInfos_InsertFieldInfo(long ptr,  int nIndex, long pFieldInfo);
        private native int mzFieldInfos_GetFieldInfoCount(long ptr);
        private native long mzFieldInfos_GetFieldInfoByIndex(long ptr, int nIndex);
        private native long mzFieldInfos_GetFieldInfoByName(long ptr, String pszName);
        private native int mzFieldInfos_DeleteFieldInfo(long ptr, int nIndex);
        private native int mzFieldInfos_DeleteAll(long ptr);
        


	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	protected boolean m_bDispose = true;
	
	public mzFieldInfos(){
		m_ptr = mzFieldInfos_Create();
		m_bDispose = true;
	}
	
	public mzFieldInfos(long ptr, boolean bDispose){
		m_ptr = ptr;
		m_bDispose = bDispose;
	}
	
	public final long GetHandle(){
		return m_ptr;
	}
	
	public void dispose(){
		dispose(true);
	}
	
	protected void dispose(boolean disposing){
		if (!m_disposed)
		{
			if (m_bDispose) {
				mzFieldInfos_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

    /**
     * info must be non-null, or GetHandle throws NullPointerException; the same holds for
     * pFieldInfo in InsertFieldInfo.
     */
    public boolean AddFieldInfo(mzFieldInfo info)
    {
    	return 	(1 == mzFieldInfos_AddFieldInfo(m_ptr, info.GetHandle()));
    }

    public void InsertFieldInfo(int nIndex, mzFieldInfo pFieldInfo)
    {
    	mzFieldInfos_InsertFieldInfo(m_ptr,nIndex, pFieldInfo.GetHandle());
    }

    public int GetFieldInfoCount()
    {
        return mzFieldInfos_GetFieldInfoCount(m_ptr);
    }

    /**
     * A zero handle from native code becomes null, so callers must check the result before using
     * it.
     */
    public mzFieldInfo GetFieldInfoByIndex(int nIndex)
    {
		long hFieldInfo = mzFieldInfos_GetFieldInfoByIndex(m_ptr,nIndex);
		if (hFieldInfo == 0){
			return null;
		}	
		return new mzFieldInfo(hFieldInfo, false);
    }

	/**
	 * Follows the same null-on-zero rule as GetFieldInfoByIndex, with the name passed through
	 * unchanged.
	 */
	public  mzFieldInfo GetFieldInfoByName(String pszInfoName)
	{
		long hFieldInfo = mzFieldInfos_GetFieldInfoByName(m_ptr,pszInfoName);
		if (hFieldInfo == 0){
			return null;
		}	
		return new mzFieldInfo(hFieldInfo, false);
	}

    public boolean DeleteFieldInfo(int nIndex)
    {
    	return (1 == mzFieldInfos_DeleteFieldInfo(m_ptr, nIndex));
    }

    /**
     * Returns true only for a native result of exactly 1, the same rule DeleteFieldInfo uses.
     */
    public boolean DeleteAll()
    {
        return (1 == mzFieldInfos_DeleteAll(m_ptr));
    }
    
          
	protected void finalize() throws Throwable{
	}

  }
