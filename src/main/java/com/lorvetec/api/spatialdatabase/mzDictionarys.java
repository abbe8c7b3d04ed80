/*
 * Wraps a native collection of dictionary entries, read either in sequence or by key through
 * GetDictionary. Java keeps no position of its own, so MoveFirst, MoveNext and IsEOF all work on
 * iteration state held by the native collection.
 */
package com.lorvetec.api.spatialdatabase;

public class mzDictionarys {

	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	protected boolean m_bDispose = true;

	public mzDictionarys()
	{
		m_ptr = mzDictionarys_Create();
		m_bDispose = true;
	}

	public mzDictionarys(long ptr, boolean bDispose)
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
				mzDictionarys_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}
	
	private native long mzDictionarys_Create();
	
	private native void mzDictionarys_Destroy(long ptr);
	
	public void MoveFirst()
	{
		mzDictionarys_MoveFirst(m_ptr);
	}
	
	private native void mzDictionarys_MoveFirst(long ptr);
	
	public mzDictionary MoveNext()
	{
		long dictionary = mzDictionarys_MoveNext(m_ptr);
		
		// A 0 handle ends the walk with null, which a loop can test in addition to IsEOF.
		if(0 == dictionary)
		{
			return null;
		}
		
		// Each call builds a new non-owning wrapper; disposing it leaves the entry in the
		// collection.
		return new mzDictionary(dictionary, false);
	}

	private native long mzDictionarys_MoveNext(long ptr);
	
	public boolean IsEOF()
	{
		if(1 == mzDictionarys_IsEOF(m_ptr))
			return true;
		
		return false;
	}

	private native int mzDictionarys_IsEOF(long ptr);
	
	public mzDictionary GetDictionary(String strKey)
	{
		long dictionarys = mzDictionarys_GetDictionary(m_ptr, strKey);
		
		if(0 == dictionarys)
		{
			return null;
		}
		
		return new mzDictionary(dictionarys, false);
	}

	private native long mzDictionarys_GetDictionary(long ptr, String strKey);
}
