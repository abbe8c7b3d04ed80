/*
 * Base wrapper for native geometry objects. It holds the handle, whether this wrapper owns it, and
 * whether it has been disposed. CreateGeometry reads the native type code and builds the matching
 * subclass, which is how conversion, clipping, clone and geometry sets turn raw addresses into
 * typed objects. The shared operations call native methods on the handle and turn a native result
 * of 1 into true. Ownership decides whether dispose destroys the native object, and SetDispose can
 * change it later.
 */
package com.lorvetec.api.geometry;

import com.lorvetec.api.spatialreference.mzCoordinateTransform;

public class mzGeometry {

    public final long GetHandle(){ return m_ptr;}
    public void dispose(){ dispose(true);}
    /**
     * An owned object is destroyed once and its handle is set to 0. A borrowed one only has its
     * disposed flag set.
     */
    protected void dispose(boolean disposing){ if(!m_disposed){ if(m_bDispose){ mzGeometry_Destory(m_ptr); m_ptr = 0; } m_disposed = true; }}
    /**
     * false leaves an owned native object for another holder to free. true makes dispose destroy a
     * handle that was borrowed.
     */
    public void SetDispose(boolean flag){m_bDispose = flag;}
    /**
     * The finalizer is empty, so native memory is freed only through dispose.
     */
    protected void finalize() throws Throwable { }


    public mzGeometry(long ptr,   boolean bDispose){
        m_ptr= ptr;
        m_bDispose = bDispose;
    }

    /**
     * Chooses the subclass from the native type code. For mzGeometryNull or an unknown code it
     * returns null without wrapping; an owned handle is then destroyed here.
     */
    public static mzGeometry CreateGeometry(long p, boolean bDispose){
        mzGeometry result = null;
       int ntype = getGeometryType(p);
       switch (ntype){
           case mzGeometryNull:result = null; break;
           case mzGeometryPoint: result = new mzPoint(p, bDispose); break;
           case mzGeometryMultiPoint: result = new mzMultiPoint(p, bDispose); break;
           case mzGeometryPath: result = new mzPath(p, bDispose); break;
           case mzGeometryRing: result = new mzRing(p, bDispose); break;
           // The multi-path code is wrapped as mzMultiLineString.
           case mzGeometryMultiPath: result = new mzMultiLineString(p, bDispose); break;
           case mzGeometryPolygon: result = new mzPolygon(p,bDispose); break;
           case mzGeometryMultiPolygon: result = new mzMultiPolygon(p, bDispose); break;
           case mzGeometryEnvelope: result = new mzEnvelope(p, bDispose); break;
           default:result = null;
       }
       // A borrowed handle with a null or unknown type code is not destroyed here.
       if (result == null && bDispose && p != 0) mzGeometry_Destory(p);
       return result;
    }


    public int getDimension(){ return mzGeometry_GetDimension(m_ptr);}

    public int getGeometryType(){ return mzGeometry_GetGeometryType(m_ptr); }
    public static int getGeometryType(long ptr){ return mzGeometry_GetGeometryType(ptr); }
    public double getTolerance() { return mzGeometry_GetTolerance(m_ptr); }
    public void setTolerance(double tolerance){ mzGeometry_SetTolerance(m_ptr, tolerance);}
    public int getSrid() { return mzGeometry_GetSRID(m_ptr);}
    public void setSrid(int srid){ mzGeometry_SetSRID(m_ptr, srid);}

    /**
     * Allocates a new owned envelope and has native code fill it from this geometry's bounds. Each
     * call creates one that the caller should dispose.
     */
    public mzEnvelope GetEnvelope()
    { mzEnvelope env = new mzEnvelope(); mzGeometry_GetEnvelope(m_ptr, env.GetHandle()); return env;}

    /**
     * A null envelope returns without a native call.
     */
    public void SetEnvelope(mzEnvelope env) { if(env == null) return; mzGeometry_SetEnvelope(m_ptr, env.GetHandle()); }

    /**
     * Both Project overloads return true only when native code returns exactly 1; any other value
     * gives false.
     */
    public boolean Project(int srid){ return ( 1 == mzGeometry_Project_BySRID(m_ptr, srid));}

    /**
     * A null transform returns false without any native call.
     */
    public boolean Project(mzCoordinateTransform trans) { if(trans == null) return false; return( 1 == mzGeometry_Project_ByTrans(m_ptr, trans.GetHandle()));}

    public void ReCalBound(){ mzGeometry_ReCalBound(m_ptr);}

    /**
     * The native copy is owned by the returned wrapper, and its subclass follows the copy's type
     * code. A zero copy gives null.
     */
    public  mzGeometry clone() {long result = mzGeometry_Clone(m_ptr); if(result== 0) return null; return CreateGeometry(result, true); }

    /**
     * A null source returns false. Otherwise the result is true only when native code returns 1.
     */
    public boolean CopyFrom(mzGeometry g) {if(g == null) return false ; return (1== mzGeometry_CopyFrom(m_ptr, g.GetHandle())); }

    public boolean IsEmpty(){return (1== mzGeometry_IsEmpty(m_ptr)); }

    public void SetEmpty(){ mzGeometry_SetEmpty(m_ptr); }

    public boolean IsSimple() { return (1== mzGeometry_IsSimple(m_ptr)); }


    public static final int mzCompressVersions = 0x0;	///< 压缩版本
    public static final int mzCompressInt16Versions = 0x1;///<16位索引版本
    /**
     * 0xffffffff is the int value -1.
     */
    public static final int mzUnknownVersions = 0xffffffff;   ///<未知版本

    public static final int DIMENSION_DONTCARE = -1;   ///<	任何维度，任何几何类型，包括空类型
    public static final int DIMENSION_POINT = 0;   ///<	点，   几何类型：点，多点
    public static final int DIMENSION_LINEAR = 1;   ///<	线，   几何类型：线
    public static final int DIMENSION_FACE = 2;   ///<	面，   几何类型：面


    /**
     * The type codes that CreateGeometry switches on. 0, or any code outside 1 to 8, yields null.
     */
    public final static int mzGeometryNull = 0;	///<	空类型
    public final static int mzGeometryPoint = 1;	///<	点类型
    public final static int mzGeometryMultiPoint = 2;	///<	多点类型
    public final static int mzGeometryPath = 3;	///<	路径
    public final static int mzGeometryRing = 4;	///<	环
    public final static int mzGeometryMultiPath = 5;	///<	多路径
    public final static int mzGeometryPolygon = 6;	///<	多边形
    public final static int mzGeometryMultiPolygon = 7;	///<	多面形
    public final static int mzGeometryEnvelope = 8;	///<	矩形



    /**
     * Subclasses such as mzEnvelope assign it directly after calling super. It becomes 0 once an
     * owned object is disposed.
     */
    protected long m_ptr;
    protected boolean m_disposed = false;
    protected boolean m_bDispose = true;

    private static native int mzGeometry_GetDimension(long ptr);
    private static native int mzGeometry_GetGeometryType(long ptr);
    private static native double mzGeometry_GetTolerance(long ptr);
    private static native void mzGeometry_SetTolerance(long ptr, double tolerance);
    private static native int mzGeometry_GetSRID(long ptr);
    private static native void mzGeometry_SetSRID(long ptr, int srid);

    private static native void mzGeometry_GetEnvelope(long ptr, long envp);
    private static native void mzGeometry_SetEnvelope(long ptr, long envp);
    private static native int mzGeometry_Project_BySRID(long ptr, int t);
    private static native int mzGeometry_Project_ByTrans(long ptr, long ptrTr);
    private static native void mzGeometry_ReCalBound(long ptr);
    private static native void mzGeometry_Destory(long ptr);

    private static native long mzGeometry_Clone(long ptr);
    private static native int mzGeometry_CopyFrom(long ptr, long ptrg);
    private static native int  mzGeometry_IsEmpty(long ptr);
    private static native void mzGeometry_SetEmpty(long ptr);
    private static native int mzGeometry_IsSimple(long ptr);


}
