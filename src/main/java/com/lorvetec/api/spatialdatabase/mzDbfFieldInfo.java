/*
 * Wraps a native description of one DBF field, exposing its name, integer type code and size
 * through getters that forward the handle to native methods.
 */
package com.lorvetec.api.spatialdatabase;

public class mzDbfFieldInfo {

	/**
	 * Field type codes, 0 through 4, with FTInvalid as the last value.
	 */
	public static final int FTString = 0;
	public static final int FTInteger = 1;
	public static final int FTDouble = 2;
	public static final int FTLogical = 3;
	public static final int FTInvalid = 4;
	
	
	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	protected boolean m_bDispose = true;

	public mzDbfFieldInfo(long ptr, boolean bDispose)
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
		// Destroys the native field only when owned and at most once, zeroing the handle
		// afterwards.
		if (!m_disposed)
		{
			if (m_bDispose)
			{
				mzDbfFieldInfo_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}
	
	private native void mzDbfFieldInfo_Destroy(long ptr);
	
	private native long mzDbfFieldInfo_Create();
	
	public String GetFieldName()
	{
		return mzDbfFieldInfo_GetFieldName(m_ptr);
	}
	
	private native String mzDbfFieldInfo_GetFieldName(long ptr);
	
	private native void mzDbfFieldInfo_SetFieldName(long ptr, String strFieldName);
	
	/**
	 * Returns the raw int type code, to be compared with the FT constants above; unlike the other
	 * getters it keeps the native method's prefixed name.
	 */
	public int mzDbfFieldInfo_GetFieldType()
	{
		return mzDbfFieldInfo_GetFieldType(m_ptr);
	}
	
	private native int mzDbfFieldInfo_GetFieldType(long ptr);
	
	private native void mzDbfFieldInfo_SetFieldType(long ptr, int nFieldType);
	
	public int GetFieldSize()
	{
		return mzDbfFieldInfo_GetFieldSize(m_ptr);
	}
	
	private native int mzDbfFieldInfo_GetFieldSize(long ptr);
	
	private native void mzDbfFieldInfo_SetFieldSize(long ptr, int nFieldSize);
}
