/*
 * Walks the records of a native feature cursor and reads each record's ID, geometry, field values
 * or whole feature at the current position. Callers position the cursor with MoveBegin, MoveNext
 * or Move, and check IsEOF before reading, because every read goes to whatever record the native
 * cursor is on. Ownership differs between the wrappers handed out: dataset and field-info wrappers
 * are built with false, while geometries and features are built with true. Close() and dispose()
 * are separate steps: the first calls the native close, the second calls the native destroy when
 * the wrapper is owned.
 */
package com.lorvetec.api.spatialdatabase;

import com.lorvetec.api.geometry.mzGeometry;

public class mzFeatureCursor
{
	
	private native void mzFeatureCursor_Destroy(long hCursor);
    private native long mzFeatureCursor_GetDatasetVector(long hCursor);
    private native long mzFeatureCursor_GetFieldInfos(long hCursor);
    private native int mzFeatureCursor_IsEOF(long hCursor);
    private native int  mzFeatureCursor_Move(long hCursor, int pos, int offset);
    private native int mzFeatureCursor_GetID(long hCursor);
    private native long mzFeatureCursor_GetGeometry(long hCursor);
    private native long mzFeatureCursor_GetGeometryBuffer(long hCursor, long geoHandle);
    private native String mzFeatureCursor_GetFieldValueStringByName(long hCursor, String FieldName);
    private native String mzFeatureCursor_GetFieldValueStringByIndex(long hCursor, int index);  
    private native void mzFeatureCursor_Close(long hCursor);
    private native long mzFeatureCursor_GetFeature(long hCursor);

    /**
     * Position codes for Move. MoveBegin and MoveNext pass these codes with an offset of 1.
     */
    public static final int  mzMoveNext = 0;
    public static final int mzMoveBegin = 1;
    public static final int mzMoveEnd = 2;


    
	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	protected boolean m_bDispose = true;

	public mzFeatureCursor(long ptr, boolean bDispose){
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
		if (!m_disposed){
			if (m_bDispose) {
				mzFeatureCursor_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}
	
    public mzDatasetVector GetDatasetVector()
    {
		long hDataset = mzFeatureCursor_GetDatasetVector(m_ptr);
		if (hDataset == 0){
			return null;
		}
		return new mzDatasetVector(hDataset, false);
    }

    public mzFieldInfos GetFieldInfos()
    {
		long hFieldInfos = mzFeatureCursor_GetFieldInfos(m_ptr);
		if (hFieldInfos == 0){
			return null;
		}
		return new mzFieldInfos(hFieldInfos, false);
    }

    public boolean IsEOF()
    {
    	return (1 == mzFeatureCursor_IsEOF(m_ptr));
    }

    public boolean MoveBegin()
    {
    	return (1 == mzFeatureCursor_Move(m_ptr, mzMoveBegin, 1));
    }

    public boolean MoveNext()
    {
    	return (1 == mzFeatureCursor_Move(m_ptr, mzMoveNext, 1));
    }

    /**
     * sfMove takes one of the mzMove constants. For example, Move(mzMoveNext, 3) passes code 0 and
     * count 3 to native code, and returns true only if the native result is 1.
     */
    public boolean  Move(int sfMove, int nCount)
    {
    	return (1 == mzFeatureCursor_Move(m_ptr, sfMove, nCount));
    }

    public int GetID()
    {  
    	return mzFeatureCursor_GetID(m_ptr);
    }

    public final mzGeometry GetGeometry()
    {
		long hGeo = mzFeatureCursor_GetGeometry(m_ptr);
		if (hGeo == 0){
			return null;
		}	
		// Built with true, unlike the non-owning geometry that mzFeature.GetGeometry returns.
		return mzGeometry.CreateGeometry(hGeo, true);
    }

    /**
     * Geo is an existing geometry for the native side to refill, or null to have it allocate one;
     * in the null case hGeo starts as 0.
     */
    public final mzGeometry GetGeometryBuffer(mzGeometry Geo)
    {    	
    	long hGeo = (Geo==null?0:Geo.GetHandle());
    	int nTypeOld = mzGeometry.getGeometryType(hGeo);
    	hGeo = mzFeatureCursor_GetGeometryBuffer(m_ptr, hGeo);
    	int nTypeNew = mzGeometry.getGeometryType(hGeo);
		if (0 == hGeo)
			return null;

		// Reuse the caller's wrapper when native code filled the same geometry in place
		if ((Geo != null) && (Geo.GetHandle() == hGeo) && (nTypeNew == nTypeOld))
			return Geo;
		// If a different handle or a changed geometry type comes back, the caller's wrapper gets
		// SetDispose(false) and a new wrapper built with true is returned. Callers should
		// therefore keep using the returned object, not Geo.
		if (Geo != null){
			Geo.SetDispose(false);
		}		
		return mzGeometry.CreateGeometry(hGeo, true);
    }

    public final String GetFieldValueStringByName(String sFieldName)
    {
    	return mzFeatureCursor_GetFieldValueStringByName(m_ptr, sFieldName);
    } 

    public final String GetFieldValueStringByIndex(int nIndex)
    {
    	return mzFeatureCursor_GetFieldValueStringByIndex(m_ptr, nIndex);
    } 


    public final mzFeature GetFeature()
    {
		long hFeature = mzFeatureCursor_GetFeature(m_ptr);
		if (hFeature == 0){
			return null;
		}	
		// Built with true, so the returned feature owns its handle, unlike the wrappers from
		// GetDatasetVector and GetFieldInfos.
		return new mzFeature(hFeature, true);
    } 

    /**
     * Calls only the native close. It neither marks the wrapper disposed nor clears m_ptr, so the
     * native destroy still happens only through dispose().
     */
    public final void Close()
    {
    	mzFeatureCursor_Close(m_ptr);
    }
          
	protected void finalize() throws Throwable{
	}
}
