/*
 * Holds the options of a buffer operation in a native object: end cap style, join style,
 * single-side value, segments per quadrant and mitre limit. Each option is read and written
 * through the handle. The no-argument constructor creates a new native object and owns it. The
 * two-argument constructor wraps an existing address and owns it only when bDispose is true.
 * Release goes through dispose, called either explicitly or from the finalizer, and the m_disposed
 * flag lets it take effect once.
 */
package com.lorvetec.api.geometry;

public class mzBufferParameters {
    public mzBufferParameters() {   m_ptr = mzBufferParameters_Create();}
    public mzBufferParameters(long addr, boolean  bDispose)  {
        m_ptr = addr;
        m_bDispose = bDispose;
    }
    /**
     * Calls dispose(false), which acts the same as dispose(true) because the disposing argument is
     * never read. An owned object that was not disposed is therefore destroyed when the wrapper is
     * collected.
     */
    protected void finalize() throws Throwable {
        dispose(false);
    }

    public final long GetHandle() { return m_ptr; }
    public void dispose() {     dispose(true);  }
    protected void dispose(boolean disposing) {
        if(!m_disposed) {
            // A borrowed handle is left alive, but the wrapper is still marked as disposed.
            if (m_bDispose)
            {
                mzBufferParameters_Destroy(m_ptr);
                m_ptr = 0;
            }

            m_disposed = true;
        }
    }

    /**
     * After dispose, these accessors pass 0 for an owned object, since its handle was cleared, or
     * the old address for a borrowed one.
     */
    public final int getEndCapStyle() { return mzBufferParameters_GetEndCapStyle(m_ptr);}
    public final void setEndCapStyle(int endCapStyle){mzBufferParameters_SetEndCapStyle(m_ptr, endCapStyle);}
    public final int getJoinStyle(){return mzBufferParameters_GetJoinStyle(m_ptr);}
    public final void setJoinStyle(int joinStyle) {mzBufferParameters_SetJoinStyle(m_ptr, joinStyle);}
    public final int getSingleSide() { return mzBufferParameters_GetSingleSide(m_ptr); }
    public final void setSingleSide(int singleSide){mzBufferParameters_SetSingleSide(m_ptr, singleSide);}
    public final int getQuadrantSegments() {return mzBufferParameters_GetQuadrantSegments(m_ptr);}
    public final void setQuadrantSegments(int quadrantSegments){mzBufferParameters_SetQuadrantSegments(m_ptr, quadrantSegments);}
    public final double getMitreLimit(){return mzBufferParameters_GetMitreLimit(m_ptr);}
    public final void setMitreLimit(double mitreLimit) { mzBufferParameters_SetMitreLimit(m_ptr, mitreLimit);}


    /**
     * End cap codes for setEndCapStyle and getEndCapStyle.
     */
    public static final int mzCapRound = 1;
    public static final int mzCapFlat = 2;
    public static final int mzCapSquare = 3;

    /**
     * Join codes for setJoinStyle and getJoinStyle. They reuse the values 1 to 3 that the cap
     * codes use, but they form a separate set.
     */
    public final static int mzJoinRound = 1;		///<	倒圆角，对于不在边缘的顶点（公共边的两个多边形内角大于180度）有效
    public final static int mzJoinMitre = 2;		///<	倒尖角，对于不在边缘的顶点（公共边的两个多边形内角大于180度）有效
    public final static int mzJoinBevel = 3;		///<	直接链接（即两边界角断开），对于不在边缘的顶点（公共边的两个多边形内角大于180度）有效

    /**
     * Set to 0 once an owned native object has been destroyed.
     */
    protected long m_ptr = 0;     // pointer of native buffer parameters object
    protected boolean m_disposed = false;
    protected boolean m_bDispose = true;    // indicates the class will manage native memory

    private static native long mzBufferParameters_Create();
    private static native void mzBufferParameters_Destroy(long ptr);

    private static native int mzBufferParameters_GetEndCapStyle(long ptr);
    private static native void mzBufferParameters_SetEndCapStyle(long ptr, int endCapStyle);
    private static native int mzBufferParameters_GetJoinStyle(long ptr);
    private static native void	mzBufferParameters_SetJoinStyle(long ptr, int joinStyle);
    private static native int mzBufferParameters_GetSingleSide(long ptr);
    private static native void mzBufferParameters_SetSingleSide(long ptr, int singleSide);
    private static native int mzBufferParameters_GetQuadrantSegments(long ptr);
    private static native void mzBufferParameters_SetQuadrantSegments(long ptr, int quadrantSegments);

    private static native double mzBufferParameters_GetMitreLimit(long ptr);
    private static native void mzBufferParameters_SetMitreLimit(long ptr, double mitreLimit);


}
