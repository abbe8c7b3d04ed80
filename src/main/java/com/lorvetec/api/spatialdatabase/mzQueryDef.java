/*
 * Builds a query description that is stored on a native object. It can hold a query type, a
 * where-clause filter, sort and group field lists, selected fields, a bounding envelope, a spatial
 * geometry, a list of IDs and an option code. Callers create an instance and fill in only the
 * parts they need through the setters and adders; the state stays on the native object until
 * dispose(). Fields and IDs are added one at a time and read back only as a single string.
 * Envelope and geometry getters wrap with false, and their setters ignore null rather than
 * clearing the stored value.
 */
package com.lorvetec.api.spatialdatabase;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;

public class mzQueryDef
{
	/**
	 * Query type codes. The second group (mzQueryBounds to mzQueryBoth) reuses the values 1 and 2,
	 * so an int alone does not show which group it came from.
	 */
	public static final int mzQueryGeneral = 0;
	public static final int mzQueryGeometry = 1;
	public static final int mzQueryIDs = 2;
	public static final int mzQueryBounds = 1;
	public static final int mzQueryAttribute = 2;
	public static final int mzQueryBoth = 3;
	
    /**
     * Spatial relation codes. mzQueryDistance is 15, outside the run of 20 to 32 that the others
     * use.
     */
    public static final int mzQueryIdentical = 20;
    public static final int mzQueryDisjoint = 21;
    public static final int mzQueryIntersects = 22;
    public static final int mzQueryTouches = 23;
    public static final int mzQueryOverlaps = 24;
    public static final int mzQueryCrosses = 25;
    public static final int mzQueryWithin = 26;
    public static final int mzQueryContains = 27;
    public static final int  mzQueryExtentIntersect = 28;
    public static final int mzQueryRelate = 29;
    public static final int mzQueryCommonPoint = 30;
    public static final int mzQueryCommonSegment = 31;
    public static final int mzQueryCentroidInPolygon = 32;
    public static final int mzQueryDistance = 15;
    
    
    private native long mzQueryDef_Create();
    private native void mzQueryDef_Destroy(long ptr);
    private native int mzQueryDef_GetQueryType(long ptr);
    private native void mzQueryDef_SetQueryType(long ptr,  int sfQueryType);
    private native String mzQueryDef_GetQueryFilter(long ptr);
    private native void mzQueryDef_SetQueryFilter(long ptr,  String bstrWhereClause);
    private native String mzQueryDef_GetQuerySort(long ptr);
    private native void mzQueryDef_SetQuerySort(long ptr,  String bstrSortFields);
    private native String mzQueryDef_GetQueryGroup(long ptr);
    private native void mzQueryDef_SetQueryGroup(long ptr,  String bstrGroupFields);
    private native String mzQueryDef_GetQueryFieldsString(long ptr);
    private native void mzQueryDef_AddQueryField(long ptr,  String bstrField);
    private native long mzQueryDef_GetQueryBounds(long ptr);
    private native void mzQueryDef_SetQueryBounds(long ptr,  long hMzEnvelope);
    private native long mzQueryDef_GetQueryGeometry(long ptr);
    private native void mzQueryDef_SetQueryGeometry(long ptr,  long hMzGeometry);
    private native String mzQueryDef_GetQueryIDsString(long ptr);
    private native void mzQueryDef_AddQueryID(long ptr,  int nidx);
    private native int mzQueryDef_GetQueryOption(long ptr);
    private native void mzQueryDef_SetQueryOption(long ptr,  int val);


	/**
	 * Handle for every native call; set to 0 after an owning dispose.
	 */
	protected long m_ptr = 0;
	protected boolean m_disposed = false;
	protected boolean m_bDispose = true;
	
	public mzQueryDef(){
		m_ptr = mzQueryDef_Create();
		m_bDispose = true;
	}
	
	public mzQueryDef(long ptr, boolean bDispose){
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
	 * The native destroy runs at most once, and only for an owning wrapper. A non-owning wrapper
	 * just becomes marked as disposed.
	 */
	protected void dispose(boolean disposing){
		if (!m_disposed){
			if (m_bDispose) {
				mzQueryDef_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}
	
    public int GetQueryType()
    {
        return mzQueryDef_GetQueryType(m_ptr);
    }

    public void SetQueryType(int sfQueryType)
    {
        mzQueryDef_SetQueryType(m_ptr, sfQueryType);
    }

    public String GetQueryFilter()
    {	
    	return mzQueryDef_GetQueryFilter(m_ptr);
    }

    /**
     * The where clause reaches native code exactly as given; nothing in Java parses or escapes it.
     */
    public void SetQueryFilter(String bstrWhereClause)
    {    	
    	mzQueryDef_SetQueryFilter(m_ptr, bstrWhereClause);
    }

    public String GetQuerySort()
    {	
		return  mzQueryDef_GetQuerySort(m_ptr);
    }

    public void SetQuerySort(String bstrSortFields)
    {
    	mzQueryDef_SetQuerySort(m_ptr, bstrSortFields);
    }

    public String GetQueryGroup()
    {	
		return   mzQueryDef_GetQueryGroup(m_ptr);
    }

    public void SetQueryGroup(String bstrGroupFields)
    {
		mzQueryDef_SetQueryGroup(m_ptr, bstrGroupFields);
    }

    public String GetQueryFieldsString()
    {		
    	return  mzQueryDef_GetQueryFieldsString(m_ptr);
    }

    /**
     * Each call appends one field, and GetQueryFieldsString reports the accumulated fields as one
     * string.
     */
    public void AddQueryField(String bstrField)
    {
    	mzQueryDef_AddQueryField(m_ptr, bstrField);
    }

    public mzEnvelope GetQueryBounds()
    {
		long hEnv = mzQueryDef_GetQueryBounds(m_ptr);
		if (hEnv == 0){
			return null;
		}
		return new mzEnvelope(hEnv, false);
    }

    /**
     * A null envelope returns without calling native code, so any bounds set earlier stay in
     * place.
     */
    public void SetQueryBounds(mzEnvelope Bounds)
    {
    	if (Bounds == null)
			return;
    	mzQueryDef_SetQueryBounds(m_ptr, Bounds.GetHandle());	
    }

    public mzGeometry GetQueryGeometry()
    {
		long hGeo = mzQueryDef_GetQueryGeometry(m_ptr);
		if (hGeo == 0){
			return null;
		}	
		return mzGeometry.CreateGeometry(hGeo, false);
    }

    /**
     * Follows the same null rule as SetQueryBounds: passing null keeps whatever geometry was set
     * before.
     */
    public void SetQueryGeometry(mzGeometry Geo)
    {
        if (Geo == null)
			return;
    	mzQueryDef_SetQueryGeometry(m_ptr, Geo.GetHandle());	
    }

    public String GetQueryIDsString()
    {
    	return  mzQueryDef_GetQueryIDsString(m_ptr);
    }

    /**
     * IDs accumulate, one per call. For example, AddQueryID(5) then AddQueryID(9) leaves both IDs
     * in what GetQueryIDsString reports.
     */
    public void AddQueryID(int nID)
    {
    	mzQueryDef_AddQueryID(m_ptr, nID);
    }

    public int GetQueryOption()
    {
        return mzQueryDef_GetQueryOption(m_ptr);
    }

    public void SetQueryOption(int nValue)
    {
        mzQueryDef_SetQueryOption(m_ptr, nValue);
    }
          
	protected void finalize() throws Throwable{
	}
}
