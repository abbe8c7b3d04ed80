/*
 * Wraps a native list of DBF field descriptions that is read by count and index, handing out each
 * entry as a non-owning mzDbfFieldInfo.
 */
package com.lorvetec.api.spatialdatabase;

public class mzDbfFieldInfos {

	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	protected boolean m_bDispose = true;

	public mzDbfFieldInfos(long ptr, boolean bDispose)
	{
		m_ptr = ptr;
		m_bDispose = bDispose;
	}

	public final long GetHandle()
	{
		return m_ptr;
	}
	
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable
	{
	}

	public void dispose()
	{
		dispose(true);
	}

	protected void dispose(boolean disposing)
	{
		if (!m_disposed)
		{
			if (m_bDispose)
			{
				mzDbfFieldInfos_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}
	
	private native void mzDbfFieldInfos_Destroy(long ptr);
	
	private native long mzDbfFieldInfos_Create();
	
	public int GetDbfFieldInfoCount()
	{
		return mzDbfFieldInfos_GetDbfFieldInfoCount(m_ptr);
	}
	
	private native int mzDbfFieldInfos_GetDbfFieldInfoCount(long ptr);
	
	public mzDbfFieldInfo GetDbfFieldInfo(int nIndex)
	{
		// No index check is made here; the range is left to the native side, and a 0 handle
		// becomes null.
		long dbfFieldInfoPtr = mzDbfFieldInfos_GetDbfFieldInfo(m_ptr, nIndex);
		
		if(0 == dbfFieldInfoPtr)
		{
			return null;
		}
		
		// false: disposing the entry wrapper leaves the field inside this list.
		return new mzDbfFieldInfo(dbfFieldInfoPtr, false);
	}
	
	private native long mzDbfFieldInfos_GetDbfFieldInfo(long ptr, int nIndex);
}
