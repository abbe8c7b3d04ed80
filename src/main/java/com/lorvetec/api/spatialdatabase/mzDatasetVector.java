/*
 * Wraps a native vector dataset handle and forwards each call to a private native method, so all
 * dataset state lives on the native side. Features are read, added, updated and deleted by integer
 * id, and a feature's geometry or a single field can be changed in place. Feature cursors from
 * DisplayQuery, features and geometries are wrapped as owning, so the caller must dispose them.
 * Bounds, field infos and dictionaries come back as non-owning views. Boolean results are true
 * only when the native call returns exactly 1.
 */
package com.lorvetec.api.spatialdatabase;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;

public class mzDatasetVector {

	/**
	 * Dataset type codes; the values skip 4, going from 3 for polyline to 5 for polygon.
	 */
	public static final int mzDatasetUnknown = -1;
	public static final int mzDatasetTable = 0;
	public static final int mzDatasetPoint = 1;
	public static final int mzDatasetMultiPoint = 2;
	public static final int mzDatasetPolyline = 3;
	public static final int mzDatasetPolygon = 5;
	
	
	/**
	 * Handle passed to every native call; it is reset to 0 only when an owning wrapper is
	 * disposed.
	 */
	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	protected boolean m_bDispose = true;

	public mzDatasetVector(long ptr, boolean bDispose)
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
		// Runs once; with m_bDispose false it marks the wrapper disposed without destroying the
		// native dataset.
		if (!m_disposed)
		{
			if (m_bDispose)
			{
				mzDatasetVector_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}
	
	private native void mzDatasetVector_Destroy(long ptr);
	
	public String GetName()
	{
		return mzDatasetVector_GetName(m_ptr);
	}
	
	private native String mzDatasetVector_GetName(long ptr);
	
	public String GetAlias()
	{
		return mzDatasetVector_GetAlias(m_ptr);
	}
	
	private native String mzDatasetVector_GetAlias(long ptr);
	
	public void SetAlias(String strAlias)
	{
		mzDatasetVector_SetAlias(m_ptr, strAlias);
	}
	
	private native void mzDatasetVector_SetAlias(long ptr, String strAlias);
	
	public int GetType()
	{
		return mzDatasetVector_GetType(m_ptr);
	}
	
	private native int mzDatasetVector_GetType(long ptr);
	
	public mzEnvelope GetBounds()
	{
		long envelopePtr = mzDatasetVector_GetBounds(m_ptr);
		
		if(0 == envelopePtr)
		{
			return null;
		}
		
		// false: the envelope is not destroyed when this wrapper is disposed.
		return new mzEnvelope(envelopePtr, false);
	}

	private native long mzDatasetVector_GetBounds(long ptr);
	
	public int GetSrid()
	{
		return mzDatasetVector_GetSrid(m_ptr);
	}
	
	private native int mzDatasetVector_GetSrid(long ptr);
	
	public mzFeatureCursor DisplayQuery(mzQueryDef pQueryDef, double dRotateAngle)
	{
		// pQueryDef is dereferenced without a null check, so a null query throws
		// NullPointerException before any native call.
		long cursorPtr = mzDatasetVector_DisplayQuery(m_ptr,  pQueryDef.GetHandle(), dRotateAngle);
		
		if(0 == cursorPtr)
		{
			return null;
		}
		
		// true: the caller owns the cursor and disposes it when done.
		return new mzFeatureCursor(cursorPtr, true);
	}

	private native long mzDatasetVector_DisplayQuery(long ptr, long queryPtr, double dRotateAngle);
	
	public mzFeature GetFeature(int nFeatureId)
	{
		long featurePtr = mzDatasetVector_GetFeature(m_ptr, nFeatureId);
		
		if(0 == featurePtr)
		{
			return null;
		}
		
		return new mzFeature(featurePtr, true);
	}
	
	private native long mzDatasetVector_GetFeature(long ptr, int nFeatureId);
	
	public int AddFeature(mzFeature pFeature)
	{
		if (null == pFeature)
		{
			// -1 marks a null feature; otherwise the native int is returned as is.
			return -1;
		}
		
		return mzDatasetVector_AddFeature(m_ptr, pFeature.GetHandle());
	}
	
	private native int mzDatasetVector_AddFeature(long ptr, long featurePtr);
	
	public boolean UpdateFeature(mzFeature pFeature)
	{
		if (null == pFeature)
		{
			return false;
		}
		
		if(1 == mzDatasetVector_UpdateFeature(m_ptr, pFeature.GetHandle()))
			return true;
		
		return false;
	}
	
	private native int mzDatasetVector_UpdateFeature(long ptr, long featurePtr);
	
	public boolean DeleteFeature(int nFeatureId)
	{
		// Negative ids return false with no native call; 0 and positive ids reach the native side.
		if (0 > nFeatureId)
		{
			return false;
		}
		
		if(1 == mzDatasetVector_DeleteFeature(m_ptr, nFeatureId))
			return true;
		
		return false;
	}
	
	private native int mzDatasetVector_DeleteFeature(long ptr, int nFeatureId);
	
	public boolean UpdateField(int nFeatureId,String strName,String strValue)
	{
		// Neither string is checked, so a null name or value is passed straight to the native
		// call.
		if(1 == mzDatasetVector_UpdateField(m_ptr, nFeatureId, strName, strValue))
			return true;
		
		return false;
	}
	
	private native int mzDatasetVector_UpdateField(long ptr, int nFeatureId, String strName, String strValue);
	
	public boolean UpdateGeometry(int nFeatureId,mzGeometry pGeometry)
	{
		if (null == pGeometry)
		{
			return false;
		}
		
		if(1 == mzDatasetVector_UpdateGeometry(m_ptr, nFeatureId, pGeometry.GetHandle()))
			return true;
		
		return false;
	}
	
	private native int mzDatasetVector_UpdateGeometry(long ptr, int nFeatureId, long geoPtr);
	
	public mzGeometry GetGeometry(int nFeatureId)
	{
		long geoPtr = mzDatasetVector_GetGeometry(m_ptr, nFeatureId);
		
		if(0 == geoPtr)
		{
			return null;
		}
		
		// The geometry wrapper is built by mzGeometry.CreateGeometry with ownership true, so the
		// caller disposes it.
		return mzGeometry.CreateGeometry(geoPtr, true);
	}
	
	private native long mzDatasetVector_GetGeometry(long ptr, int nFeatureId);
	
	public mzDictionarys GetDictionarys(String strField)
	{
		long dictionaryPtr = mzDatasetVector_GetDictionarys(m_ptr, strField);
		
		if(0 == dictionaryPtr)
		{
			return null;
		}
		
		return new mzDictionarys(dictionaryPtr, false);
	}

	private native long mzDatasetVector_GetDictionarys(long ptr, String strField);
	
	public boolean BuildSpatialIndex()
	{
		// The native call returns a long, and only exactly 1L counts as success.
		if(1 == mzDatasetVector_BuildSpatialIndex(m_ptr))
			return true;
		
		return false;
	}

	private native long mzDatasetVector_BuildSpatialIndex(long ptr);
	
	public String GetGeometryFieldName()
	{
		return mzDatasetVector_GetGeometryFieldName(m_ptr);
	}
	
	private native String  mzDatasetVector_GetGeometryFieldName(long ptr);

	public mzFieldInfos GetFieldInfos()
	{
		long fieldsPtr = mzDatasetVector_GetFieldInfos(m_ptr);
		
		if(0 == fieldsPtr)
		{
			return null;
		}
		
		// Non-owning view of the field definitions; disposing it does not free them.
		return new mzFieldInfos(fieldsPtr, false);
	}
	
	private native long mzDatasetVector_GetFieldInfos(long ptr);
	
	/**
	 * Asks the native side on every call, because no open flag is kept in Java.
	 */
	public boolean IsOpen()
	{
		if(1 == mzDatasetVector_IsOpen(m_ptr))
			return true;
		
		return false;
	}
	
	private native int mzDatasetVector_IsOpen(long ptr);
	
	public boolean Open()
	{
		if(1 == mzDatasetVector_Open(m_ptr))
			return true;
		
		return false;
	}
	
	private native int mzDatasetVector_Open(long ptr);
	
	public void Close()
	{
		mzDatasetVector_Close(m_ptr);
	}

	private native void mzDatasetVector_Close(long ptr);

	public void ReCalcBounds()
	{
		mzDatasetVector_ReCalcBounds(m_ptr);
	}
	
	private native void mzDatasetVector_ReCalcBounds(long ptr);
	
	
	private native long mzDatasetVector_IsSpatialIndexDirty(long ptr);
	
	private native long mzDatasetVector_DropSpatialIndex(long ptr);
}
