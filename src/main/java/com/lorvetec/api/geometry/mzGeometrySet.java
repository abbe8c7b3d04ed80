/*
 * Owns or borrows a native collection of geometries and adds, removes, counts and fetches members
 * by index. Fetched members are wrapped through mzGeometry.CreateGeometry without ownership, so
 * disposing one of those wrappers does not destroy the member. The hasZ constructor creates an
 * owned set and passes the flag as 1 or 0.
 */
package com.lorvetec.api.geometry;

public class mzGeometrySet {

    protected long m_ptr = 0;     // pointer of native geometry set object
    private boolean m_disposed = false;
    private boolean m_bDispose = true;    // indicates the class will manage geometry set memory

    public mzGeometrySet(long ptr, boolean bDispose){m_bDispose = bDispose; m_ptr = ptr;}
    public mzGeometrySet(boolean hasZ){ m_ptr = mzGeometrySet_Create(hasZ? 1:0); m_bDispose = true; }

    protected void finalize() throws Throwable {
    }

    public final long GetHandle() {
        return m_ptr;
    }
    public final void dispose() {
        dispose(true);
    }
    /**
     * An owned set is destroyed on the first call, and the flag makes later calls no-ops. m_ptr
     * keeps its old value after this.
     */
    protected void dispose(boolean disposing) {
        if (!m_disposed) {
            {
                if (m_bDispose) {
                    mzGeometrySet_Destory(m_ptr);
                }

                m_disposed = true;
            }
        }
    }

    public final boolean  IsEmpty(){ return mzGeometrySet_IsEmpty(m_ptr) == 1; }
    public final void SetEmpty(){ mzGeometrySet_SetEmpty(m_ptr); }
    /**
     * A null geometry returns false. Otherwise true means native code returned 1.
     */
    public final boolean  AddGeometry(mzGeometry g){ if(g == null) return false;  return mzGeometrySet_AddGeometry(m_ptr, g.GetHandle()) ==1; }
    /**
     * Passes 1 as the destroy flag, the same as RemoveGeometry(i, true). Negative indexes return
     * false without a native call.
     */
    public final boolean  RemoveGeometry(int i){ if(i < 0) return false; return mzGeometrySet_RemoveGeometry(m_ptr, i, 1) ==1; }
    public final boolean  RemoveGeometry(int i, boolean bDestroy){ if(i < 0) return false; return mzGeometrySet_RemoveGeometry(m_ptr, i, bDestroy? 1 :0) ==1; }
    public final int GetGeometryCount(){ return mzGeometrySet_GetGeometryCount(m_ptr); }
    /**
     * A negative index gives null before any native call. The upper bound is left to native code.
     */
    public final mzGeometry GetGeometry(int i){
        if(i < 0) return null;
        long addres = mzGeometrySet_GetGeometry(m_ptr,i); return (addres == 0) ? null  : mzGeometry.CreateGeometry(addres, false);

    }

    public final void ReCalBound(){ mzGeometrySet_ReCalBound(m_ptr); }
    /**
     * Native code fills a new owned envelope. The zero check tests that envelope's own handle, and
     * the caller should dispose the result.
     */
    public final mzEnvelope GetEnvelope(){ mzEnvelope g = new mzEnvelope();long addres= g.GetHandle(); mzGeometrySet_GetEnvelope(m_ptr, addres); return (addres == 0) ? null : g; }

    private static native long mzGeometrySet_Create(int n);
    private static native void mzGeometrySet_Destory(long ptr);
    private static native int mzGeometrySet_IsEmpty(long ptr);
    private static native void mzGeometrySet_SetEmpty(long ptr);
    private static native int mzGeometrySet_AddGeometry(long ptr, long gptr);
    private static native int mzGeometrySet_RemoveGeometry(long ptr, int nIndex, int bDestroy);
    private static native int mzGeometrySet_GetGeometryCount(long ptr);
    private static native long mzGeometrySet_GetGeometry(long ptr, int nIndex);
    private static native void mzGeometrySet_ReCalBound(long ptr);
    private static native void mzGeometrySet_GetEnvelope(long ptr, long nAddres);

}
