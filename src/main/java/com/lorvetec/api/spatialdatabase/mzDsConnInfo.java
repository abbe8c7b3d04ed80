/*
 * Wraps a native connection description that holds a data source type code and a server string. It
 * is either created and owned by the no-arg constructor or wrapped from an existing handle.
 */
package com.lorvetec.api.spatialdatabase;

public class mzDsConnInfo {

	/**
	 * Type codes: -1 for unknown and 1 to 4 for the named kinds; 0 has no constant.
	 */
	public static final int mzDsUnKnown = -1;
	public static final int mzDsSqlite = 1;
	public static final int mzDsSDE_Oracle = 2;
	public static final int mzDsSDE_MySQL = 3;
	public static final int mzDsMySQL = 4;

	
	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	protected boolean m_bDispose = true;

	public mzDsConnInfo()
	{
		m_ptr = mzDsConnInfo_Create();
		m_bDispose = true;
	}

	public mzDsConnInfo(long ptr, boolean bDispose)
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
				mzDsConnInfo_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}
	
	private native long mzDsConnInfo_Create();

	private native void mzDsConnInfo_Destroy(long ptr);

	public int GetType()
	{
		return mzDsConnInfo_GetType(m_ptr);
	}
	
	private native  int mzDsConnInfo_GetType(long ptr);
	
	/**
	 * Any int is passed on unchecked, so values outside these constants reach the native side as
	 * given.
	 */
	public void SetType(int nDatabaseType)
	{
		mzDsConnInfo_SetType(m_ptr, nDatabaseType);
	}
	
	private native  void mzDsConnInfo_SetType(long ptr, int nDatabaseType);
	
	public String GetServer()
	{
		return mzDsConnInfo_GetServer(m_ptr);
	}
	
	private native  String mzDsConnInfo_GetServer(long ptr);
	
	/**
	 * Stores the server string on the native side; no null or format check is made here.
	 */
	public void SetServer(String strServer)
	{
		mzDsConnInfo_SetServer(m_ptr, strServer);
	}
	
	private native  void mzDsConnInfo_SetServer(long ptr, String strServer);
}
