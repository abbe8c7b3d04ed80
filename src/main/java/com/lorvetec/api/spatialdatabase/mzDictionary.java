/*
 * Wraps one native dictionary entry, giving its id, parent id, level, domain name, key and value,
 * plus a nested collection of child entries. It either creates and owns a fresh native entry or
 * wraps an existing handle with the caller's ownership flag.
 */
package com.lorvetec.api.spatialdatabase;

public class mzDictionary {

	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	protected boolean m_bDispose = true;

	public mzDictionary()
	{
		// The no-arg constructor allocates the native entry itself and so always owns it.
		m_ptr = mzDictionary_Create();
		m_bDispose = true;
	}

	public mzDictionary(long ptr, boolean bDispose)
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
				mzDictionary_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}
	
	private native long mzDictionary_Create();

	private native void mzDictionary_Destroy(long ptr);

	public int GetID()
	{
		return mzDictionary_GetID(m_ptr);
	}
	
	private native int mzDictionary_GetID(long ptr);
	
	public int GetParentID()
	{
		return mzDictionary_GetParentID(m_ptr);
	}
	
	private native int mzDictionary_GetParentID(long ptr);
	
	public int GetLevel()
	{
		return mzDictionary_GetLevel(m_ptr);
	}
	
	private native int mzDictionary_GetLevel(long ptr);
	
	public String GetDomainName()
	{
		return mzDictionary_GetDomainName(m_ptr);
	}
	
	private native String mzDictionary_GetDomainName(long ptr);
	
	public String GetKey()
	{
		return  mzDictionary_GetKey(m_ptr);
	}
	
	private native String mzDictionary_GetKey(long ptr);
	
	public String GetValue()
	{
		return  mzDictionary_GetValue(m_ptr);
	}
	
	private native String mzDictionary_GetValue(long ptr);
	
	public mzDictionarys GetSubDictionarys()
	{
		// A 0 handle from native yields null instead of a wrapper.
		long subDictionarys = mzDictionary_GetSubDictionarys(m_ptr);
		
		if(0 == subDictionarys)
		{
			return null;
		}
		
		// false: the child collection is not destroyed by disposing the returned wrapper.
		return new mzDictionarys(subDictionarys, false);
	}

	private native long mzDictionary_GetSubDictionarys(long ptr);
}
