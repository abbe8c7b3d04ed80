/*
 * Wraps a native feature handle and exposes its ID, geometry, string field values, owning dataset,
 * GUID and field dictionaries through JNI calls that each take m_ptr. An instance either creates
 * and owns a new native feature (no-argument constructor) or wraps an existing handle with an
 * explicit ownership flag. Accessors that hand out other wrappers return null for a zero handle;
 * otherwise they build the wrapper with false as its ownership argument. dispose() releases the
 * native feature at most once, and only when this wrapper owns it.
 */
package com.lorvetec.api.spatialdatabase;

import com.lorvetec.api.geometry.mzGeometry;

public class mzFeature
{
    private native long mzFeature_Create();
    private native void mzFeature_Destroy(long hFeature);
    private native int mzFeature_GetID(long hFeature);
    private native void mzFeature_SetID(long hFeature,  int ID);
    private native long mzFeature_GetGeometry(long hFeature);
    private native void mzFeature_SetGeometry(long hFeature,  long hGeometry);
    private native String  mzFeature_GetValueString(long hFeature,  String FieldName);
    private native int mzFeature_SetValueString(long hFeature, String FieldName, String Value);
    private native long mzFeature_GetDatasetVector(long hFeature);
    private native void mzFeature_SetDatasetVector(long hFeature, long hDatasetVector);
    private native String mzFeature_GetGUID(long hFeature);
    private native long mzFeature_GetDictionary(long hFeature, String pszFiledName);
    private native String mzFeature_GetDictionaryValue(long hFeature, String pszFiledName);
    

	/**
	 * Handle passed to every native call. It is set to 0 after an owning dispose, so any later
	 * call then passes 0.
	 */
	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	/**
	 * When false, dispose() only marks the wrapper disposed and leaves both the handle and the
	 * native object untouched.
	 */
	protected boolean m_bDispose = true;

	public mzFeature(){
		m_ptr = mzFeature_Create();
		m_bDispose = true;
	}
	
	public mzFeature(long ptr, boolean bDispose){
		m_ptr = ptr;
		m_bDispose = bDispose;
	}
	
	public final long GetHandle(){
		return m_ptr;
	}
	
	public void dispose(){
		dispose(true);

	}
	
	/**
	 * m_disposed turns repeat calls into no-ops, so the native destroy runs at most once per
	 * wrapper.
	 */
	protected void dispose(boolean disposing){
		if (!m_disposed){
			if (m_bDispose) {
				mzFeature_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

    public int GetID()
    {        	
    	return mzFeature_GetID(m_ptr);
    } 
    
    public void SetID(int ID)
    {  
        mzFeature_SetID(m_ptr, ID);
    }
    
    public mzGeometry GetGeometry()
    {
		long hGeo = mzFeature_GetGeometry(m_ptr);
		if (hGeo == 0){
			return null;
		}	
		return mzGeometry.CreateGeometry(hGeo, false);
    }

    public void SetGeometry(mzGeometry Geometry)
    {
		// Geometry must be non-null, or GetHandle throws NullPointerException before native code
		// is reached. SetDatasetVector, by contrast, ignores a null argument.
		mzFeature_SetGeometry(m_ptr, Geometry.GetHandle());
    }

    public String GetValueString(String FieldName)
    {		
    	return mzFeature_GetValueString(m_ptr, FieldName);
    }

    public boolean SetValueString(String FieldName, String Value)
    {    	
    	// Only a native result of exactly 1 maps to true. A result of 0, or any other code, gives
    	// false.
    	return (1 == mzFeature_SetValueString(m_ptr, FieldName, Value));
    }

    public mzDatasetVector GetDatasetVector()
    {
    	long hDataset = mzFeature_GetDatasetVector(m_ptr);
    	if (hDataset == 0){
    		return  null;
    	}
		return new mzDatasetVector(hDataset, false);
    }

    public void SetDatasetVector(mzDatasetVector ds)
    {
    	if (ds == null)
			return;
    	mzFeature_SetDatasetVector(m_ptr, ds.GetHandle());
    }

    public String GetGUID()
    {    	
    	return  mzFeature_GetGUID(m_ptr);
    }

    public mzDictionary GetDictionary(String FiledName)
    {
    	long hDict = mzFeature_GetDictionary(m_ptr, FiledName);
    	if (hDict == 0){
    		return null;
    	}
    	return  new mzDictionary(hDict, false);
    }

    public String GetDictionaryValue(String FiledName)
    {
    	return mzFeature_GetDictionaryValue(m_ptr, FiledName);
    }   
    
   
          
	protected void finalize() throws Throwable{
	}

}
