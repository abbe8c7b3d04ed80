/*
 * Wraps a native data source held as a long handle. Each public method passes m_ptr to a private
 * native method and maps what comes back: an int becomes true only when it equals 1, and a
 * returned handle becomes a wrapper, with 0 becoming null. Datasets found by index or name come
 * back as non-owning mzDatasetVector wrappers, while newly created datasets are owning wrappers
 * the caller must dispose. Transactions run as BeginTrans followed by CommitTrans or
 * RollbackTrans, and IsTransBegined reports whether one is open. finalize has an empty body, so
 * native memory is released only by an explicit dispose call.
 */
package com.lorvetec.api.spatialdatabase;

public class mzDataSource {

	/**
	 * Native handle, set to 0 when an owning wrapper is disposed and passed unchanged to every
	 * native call after that.
	 */
	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	/**
	 * When false, dispose only marks the wrapper disposed and leaves both the native object and
	 * the handle untouched.
	 */
	protected boolean m_bDispose = true;

	public mzDataSource(long ptr, boolean bDispose)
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
		// The m_disposed guard makes dispose run once, so a second call never destroys the same
		// handle twice.
		if (!m_disposed)
		{
			if (m_bDispose)
			{
				mzDataSource_Destory(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}
	
	private native void mzDataSource_Destory(long ptr);
	
	public boolean Create()
	{
		// A native result of exactly 1 means success; 0 or any other value, for example -1, yields
		// false.
		if(1 == mzDataSource_Create(m_ptr))
			return true;
		
		return false;
	}
	
	private native int mzDataSource_Create(long ptr);
	
	public boolean DropDataSource()
	{
		if(1 == mzDataSource_DropDataSource(m_ptr))
			return true;
		
		return false;
	}
	
	private native int mzDataSource_DropDataSource(long ptr);
	
	public boolean Open()
	{
		if(1 == mzDataSource_Open(m_ptr))
			return true;
		
		return false;
	}
	
	private native int mzDataSource_Open(long ptr);
	
	public int GetDatasetCount()
	{
		return mzDataSource_GetDatasetCount(m_ptr);
	}
	
	private native int mzDataSource_GetDatasetCount(long ptr);
	
	public mzDatasetVector GetDatasetByIndex(int index)
	{
		long datasetPtr = mzDataSource_GetDatasetByIndex(m_ptr, index);
		
		if(0 == datasetPtr)
		{
			return null;
		}
		
		// false: disposing this wrapper does not destroy the native dataset.
		return new mzDatasetVector(datasetPtr, false);
	}
	
	private native long mzDataSource_GetDatasetByIndex(long ptr, int index);
	
	public mzDatasetVector GetDatasetByName(String strName)
	{
		long datasetPtr = mzDataSource_GetDatasetByName(m_ptr, strName);
		
		if(0 == datasetPtr)
		{
			return null;
		}
		
		return new mzDatasetVector(datasetPtr, false);
	}
	
	private native long mzDataSource_GetDatasetByName(long ptr, String strName);
	
	public boolean Execute(String strSql)
	{
		if(1 == mzDataSource_Execute(m_ptr, strSql))
			return true;
		
		return false;
	}
	
	private native int mzDataSource_Execute(long ptr, String strSql);
	
	public void BeginTrans()
	{
		mzDataSource_BeginTrans(m_ptr);
	}
	
	private native void mzDataSource_BeginTrans(long ptr);
	
	public void CommitTrans()
	{
		mzDataSource_CommitTrans(m_ptr);
	}
	
	private native void mzDataSource_CommitTrans(long ptr);
	
	public void RollbackTrans()
	{
		mzDataSource_RollbackTrans(m_ptr);
	}
	
	private native void mzDataSource_RollbackTrans(long ptr);

	public boolean IsTransBegined()
	{
		if(1 == mzDataSource_IsTransBegined(m_ptr))
			return true;
		
		return false;
	}
	
	private native int mzDataSource_IsTransBegined(long ptr);

	public boolean InitialDatasetVector(mzDatasetVector pDataset)
	{
		// A null dataset returns false before its handle is read, so no native call is made.
		if (null == pDataset)
		{
			return false;
		}
		
		if(1 == mzDataSource_InitialDatasetVector(m_ptr, pDataset.GetHandle()))
			return true;
		
		return false;
	}
	
	private native int mzDataSource_InitialDatasetVector(long ptr, long datasetPtr);
	
	public void ReloadDatasets()
	{
		mzDataSource_ReloadDatasets(m_ptr);
	}

	private native void mzDataSource_ReloadDatasets(long ptr);
	
	public mzDatasetVector CreateDatasetVector(mzFieldInfos pFieldInfos,String strName,int nSRID,int nType,int nOrder,int nEpsGeometryType)
	{
		mzDatasetVector result = null;
		
		if (null == pFieldInfos)
		{
			return null;
		}
		
		long datasetPtr = mzDataSource_CreateDatasetVector(m_ptr, pFieldInfos.GetHandle(), strName, nSRID, nType,nOrder, nEpsGeometryType);
		
		if(0 != datasetPtr)
		{
			// true: the new dataset belongs to the caller, and the caller's dispose call destroys
			// it.
			result = new mzDatasetVector(datasetPtr, true);
		}
		
		return result;
	}
	
	private native long mzDataSource_CreateDatasetVector(long ptr, long fieldsPtr, String strName, int nSRID, int nType, int nOrder, int nEpsGeometryType);

	public mzDatasetVector CreateDatasetVector(mzFieldInfos pFieldInfos,String strName,String strColumn,int nSRID,int nType,int nOrder,int nEpsGeometryType)
	{
		if (null == pFieldInfos)
		{
			return null;
		}
		
		// strColumn is not sent to native creation; it is applied afterwards as the dataset alias
		// through SetAlias.
		long nDataSetPointer = mzDataSource_CreateDatasetVector(m_ptr, pFieldInfos.GetHandle() , strName, nSRID, nType,nOrder, nEpsGeometryType);
		if (0 == nDataSetPointer)
		{
			return null;
		}
			
		mzDatasetVector pDataset = new mzDatasetVector(nDataSetPointer, true);

		pDataset.SetAlias(strColumn);

		return pDataset;

	}
	
	public long GetDataSourceInnerPtr()
	{
		return mzDataSource_GetDataSourceInnerPtr(m_ptr);
	}
	
	private native long mzDataSource_GetDataSourceInnerPtr(long ptr);
}
