/*
 * Axis-aligned rectangle geometry backed by a native envelope. It is read and changed through min
 * and max bounds, which map to native left, right, bottom and top, and through corner points, size
 * queries, and in-place inflate, offset and normalize operations. The default and four-value
 * constructors first call the base with a zero, unowned handle, then store a newly created native
 * envelope and take ownership of it. The two-argument constructor wraps a given handle, which is
 * how mzGeometry.CreateGeometry builds the envelope type. The corner getters allocate a fresh
 * owned mzPoint and let native code fill it.
 */
package com.lorvetec.api.geometry;

public class mzEnvelope extends mzGeometry{
    public mzEnvelope(long ptr, boolean bDispose){super(ptr, bDispose);}

    /**
     * super must run first, so ownership stays off until m_ptr holds the created envelope. dispose
     * therefore never sees an owned zero handle.
     */
    public mzEnvelope() { super (0, false); m_ptr = mzEnvelope_Create(); m_bDispose=true;}
    public mzEnvelope(double xMin, double yMin, double xMax, double yMax){ super(0, false); m_ptr = mzEnvelope_CreateI(xMin, yMin, xMax, yMax) ; m_bDispose=true;}

    /**
     * xMin maps to the native left edge. In the same way xMax maps to right, yMin to bottom and
     * yMax to top.
     */
    public final double getXMin(){return mzEnvelope_GetLeft(m_ptr);}
    public final void setXMin(double xMin){mzEnvelope_SetLeft(m_ptr,xMin);}

    public final double getXMax(){return mzEnvelope_GetRight(m_ptr);}
    public final void setXMax(double xMax){mzEnvelope_SetRight(m_ptr,xMax);}

    public final double getYMin(){return mzEnvelope_GetBottom(m_ptr);}
    public final void setYMin(double yMin){mzEnvelope_SetBottom(m_ptr, yMin);}

    public final double getYMax(){return mzEnvelope_GetTop(m_ptr);}
    public final void setYMax(double yMax){mzEnvelope_SetTop(m_ptr, yMax);}

    /**
     * Width, height and area are computed natively from the stored bounds.
     */
    public final double getWidth(){return mzEnvelope_Width(m_ptr);}
    public final double getHeight(){return mzEnvelope_Height(m_ptr);}
    public final double getArea(){return mzEnvelope_Area(m_ptr);}

    /**
     * Each call returns a new owned point that the caller should dispose. Its handle is filled by
     * native code, not copied in Java.
     */
    public final mzPoint getLeftBottom(){ mzPoint p = new mzPoint(); mzEnvelope_GetLeftBottom(m_ptr, p.GetHandle()); return p;}
    /**
     * A null point sends a zero handle to native code instead of returning early. The native int
     * result is discarded, as it is in setRightTop.
     */
    public final void setLeftBottom(mzPoint p) { if(p == null) mzEnvelope_SetLeftBottom(m_ptr, 0); else mzEnvelope_SetLeftBottom(m_ptr, p.GetHandle());}

    public final mzPoint getRightTop(){ mzPoint p = new mzPoint(); mzEnvelope_GetRightTop(m_ptr, p.GetHandle()); return p;}
    public final void setRightTop(mzPoint p){ if(p == null) mzEnvelope_SetRightTop(m_ptr, 0); else mzEnvelope_SetRightTop(m_ptr, p.GetHandle());}

    /**
     * Unlike the corner setters, a null geometry makes Expand return without any native call.
     */
    public final void Expand(mzGeometry geo){ if(geo== null) return; mzEnvelope_Expand(m_ptr, geo.GetHandle());}

    /**
     * Three overloads: one value for both axes, separate x and y amounts, or one margin per side
     * in left, bottom, right, top order.
     */
    public final void Inflate(double v){mzEnvelope_Inflate_By_xy(m_ptr, v);}
    public final void Inflate(double dx, double dy) {mzEnvelope_Inflate_By_x_y(m_ptr, dx, dy);}
    public final void Inflate(double l, double b, double r, double t) {mzEnvelope_Inflate_By_lbrt(m_ptr, l, b, r, t);}

    /**
     * Shifts the envelope natively by dx and dy; the object is changed in place and nothing is
     * returned.
     */
    public final void Offset(double dx, double dy) {mzEnvelope_Offset(m_ptr, dx, dy);}

    public final void Normalize() {mzEnvelope_Normalize(m_ptr);}

    private static native long mzEnvelope_Create();
    private static native long mzEnvelope_CreateI(double xmin, double ymin, double xmax, double ymax);
    private static native double mzEnvelope_GetLeft(long ptr);
    private static native void mzEnvelope_SetLeft(long ptr, double x);
    private static native double mzEnvelope_GetRight(long ptr);
    private static native void mzEnvelope_SetRight(long ptr, double x);
    private static native double mzEnvelope_GetBottom(long ptr);
    private static native void mzEnvelope_SetBottom(long ptr, double y);
    private static native double mzEnvelope_GetTop(long ptr);
    private static native void mzEnvelope_SetTop(long ptr, double y);
    private static native double mzEnvelope_Width(long ptr) ;
    private static native double mzEnvelope_Height(long ptr) ;
    private static native double mzEnvelope_Area(long ptr) ;

    private static native void mzEnvelope_GetLeftBottom(long ptr, long pResult);
    private static native int mzEnvelope_SetLeftBottom(long ptr, long pPoint);
    private static native void mzEnvelope_GetRightTop(long ptr, long pResult);
    private static native int mzEnvelope_SetRightTop(long ptr, long pPoint);
    private static native void mzEnvelope_Expand(long ptr, long pGeo);
    private static native void mzEnvelope_Inflate_By_xy(long ptr, double v);
    private static native void mzEnvelope_Inflate_By_x_y(long ptr, double dx, double dy);
    private static native void mzEnvelope_Inflate_By_lbrt(long ptr, double l, double b, double r, double t);
    private static native void mzEnvelope_Offset(long ptr, double dx, double dy);
    private static native void mzEnvelope_Normalize(long ptr);

}
