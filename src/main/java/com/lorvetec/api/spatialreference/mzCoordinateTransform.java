/*
 * Wraps a native coordinate transformation object held as a long handle, either created by the
 * no-argument constructor or adopted from an existing handle. A caller sets source and target
 * systems with setCoordinateSystem, can adjust the corrected X/Y values, then transforms flat
 * coordinate arrays or an mzGeometry through its handle. dispose releases the native object at
 * most once and only when this wrapper owns it. finalize is empty, so an owned native object is
 * freed only by an explicit dispose.
 */
package com.lorvetec.api.spatialreference;

import com.lorvetec.api.geometry.mzGeometry;

public class mzCoordinateTransform {
	
	/**
	 * Native handle; set to 0 after an owning dispose, and later calls then pass 0 to native code.
	 */
	private long m_pCoorTransform;
	/**
	 * Guards dispose so a second call does nothing.
	 */
	private boolean m_disposed;
	/**
	 * Ownership flag: only when true does dispose destroy the native object.
	 */
	private boolean m_bDispose;
	/**
	 * setCoordinateSystem always sends exactly this many parameters to native code.
	 */
	private static int TRANSFORMPARAMCOUNT = 7;

	public mzCoordinateTransform()
	{
		m_pCoorTransform = 0;
		m_disposed = false;
		m_bDispose = true;
		m_pCoorTransform = mzCoordinateTransformation_Create();
	}

	/**
	 * Adopts an existing handle; with bDis false, dispose only marks the wrapper disposed and
	 * keeps the handle value.
	 */
	public mzCoordinateTransform(long handle, boolean bDis)
	{
		m_pCoorTransform = 0;
		m_disposed = false;
		m_bDispose = true;
		m_pCoorTransform = handle;
		m_bDispose = bDis;
	}
	/**
	 * Empty, so garbage collection never releases the native object.
	 */
	@Override
	protected void finalize() throws Throwable
	{
	}

	public final long GetHandle()
	{
		return m_pCoorTransform;
	}

	public final void dispose()
	{
		dispose(true);
	}

	protected void dispose(boolean disposing)
	{
		if (!m_disposed)
		{
			if (m_bDispose)
			{			
				mzCoordinateTransformation_Destroy(m_pCoorTransform);
				m_pCoorTransform = 0;
			}			    

			m_disposed = true;
		}
	}

	public final double getCorrectedX()
	{
		return mzCoordinateTransformation_GetCorrectedX(m_pCoorTransform);
	}
	/**
	 * The native setter takes both values, so the current Y is read first: with Y at 2.5,
	 * setCorrectedX(10) sends (10, 2.5).
	 */
	public final void setCorrectedX(double value)
	{
		mzCoordinateTransformation_SetCorrectedValue(m_pCoorTransform, value, getCorrectedY());
	}

	public final double getCorrectedY()
	{
		return mzCoordinateTransformation_GetCorrectedY(m_pCoorTransform);
	}
	/**
	 * Mirror of setCorrectedX: reads the current X and sends it with the new Y.
	 */
	public final void setCorrectedY(double value)
	{
		mzCoordinateTransformation_SetCorrectedValue(m_pCoorTransform, getCorrectedX(), value);
	}

	public final int getSrcCoordSystem()
	{
		return mzCoordinateTransformation_GetSrcCoordinateSystem(m_pCoorTransform);
	}

	public final int getDesCoordSystem()
	{
		return mzCoordinateTransformation_GetDesCoordinateSystem(m_pCoorTransform);
	}

	/**
	 * Passes the array's element count, not a pair count: three x,y pairs in a six-element array
	 * send 6. A null array throws NullPointerException before native code runs.
	 */
	public final double[] transformPoints2D(double[] points)
	{
		return mzCoordinateTransformation_TransformPoints2D(m_pCoorTransform, points.length,points);
	}

	/**
	 * Builds a fixed-size parameter array: null transformParams sends all zeros, three values
	 * leave the last four at zero, and more than seven values throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public final boolean setCoordinateSystem(int srcCoordSystem, int desCoordSystem, double[] transformParams)
	{
		double[] params = new double[TRANSFORMPARAMCOUNT];	
		for (int i=0; i<TRANSFORMPARAMCOUNT; i++) {
			params[i] = 0;
		}
		
		if (transformParams != null) {
			for (int i=0; i<transformParams.length; i++) {
				params[i] = transformParams[i];
			}
		}
		
	    return mzCoordinateTransformation_SetCoordinateSystem(m_pCoorTransform, srcCoordSystem, desCoordSystem, params); 
	}

	public final boolean transform(double[] points)
	{
		return mzCoordinateTransformation_transformByPt(m_pCoorTransform, points);
	}

	/**
	 * A null geometry returns false without calling native code; otherwise only the geometry's
	 * handle is passed.
	 */
	public final boolean transform(mzGeometry geometry)
	{
		if (geometry == null)
			return false;
		return mzCoordinateTransformation_transformByGeo(m_pCoorTransform, geometry.GetHandle());
	}


	private native long mzCoordinateTransformation_Create();
	private native void mzCoordinateTransformation_Destroy(long handle);
	private native double mzCoordinateTransformation_GetCorrectedX(long handle);
	private native double mzCoordinateTransformation_GetCorrectedY(long handle);
	private native int mzCoordinateTransformation_GetSrcCoordinateSystem(long handle);
	private native int mzCoordinateTransformation_GetDesCoordinateSystem(long handle);
	private native double[] mzCoordinateTransformation_TransformPoints2D(long handle, long validCount,double[] xyPoints);
	private native void mzCoordinateTransformation_SetCorrectedValue(long handle, double x, double y);
	private native boolean mzCoordinateTransformation_SetCoordinateSystem(long handle, int srcCoordSystem, int desCoordSystem, double[] transformParams); 
	private native boolean mzCoordinateTransformation_transformByPt(long handle, double[] pts);
	private native boolean mzCoordinateTransformation_transformByGeo(long handle, long pGeo);
	

}
