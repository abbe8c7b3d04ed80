/*
 * Represents a single point whose X and Y live in a native object reached through the m_ptr
 * inherited from mzGeometry. The constructors either wrap an existing handle with the given
 * ownership or create a new owned native point, empty or from coordinates. The getters and setters
 * work directly on the native coordinates, so a change shows through every wrapper sharing the
 * handle.
 */
package com.lorvetec.api.geometry;

/** <summary> 表示单点Geometry. </summary>
 * 
 * @method public getX Point的X值.
 * @method public setX Point的X值.
 * @method public getY Point的Y值.
 * @method public setY Point的Y值.
 * 
 */

public class mzPoint extends mzGeometry {

	public mzPoint(long handle, boolean dispose) {
		super(handle, dispose);

		m_ptr = handle;
		m_bDispose = dispose;
	}

	public mzPoint() {
		// The base starts with a zero, non-owning handle, which is then replaced by a newly
		// created native point that this object owns.
		super(0, false);
		m_ptr = mzPoint_Create();
		m_bDispose = true;
	}

	public mzPoint(double x, double y) {
		super(0, false);
		m_ptr = mzPoint_CreateI(x, y);
		m_bDispose = true;
	}

	/************************************************* X *************************************************/
	/**
	 * Point的X值
	 */
	public final double getX() {
		return mzPoint_GetX(m_ptr);
	}

	/**
	 * Point的X值
	 */
	public final void setX(double x) {
		mzPoint_SetX(m_ptr, x);
	}

	/************************************************* Y *************************************************/
	/**
	 * Point的Y值
	 */
	public final double getY() {
		return mzPoint_GetY(m_ptr);
	}

	/**
	 * Point的Y值
	 */
	public final void setY(double y) {
		mzPoint_SetY(m_ptr, y);
	}

	private static native long mzPoint_Create();

	private static native long mzPoint_CreateI(double x, double y);

	private static native double mzPoint_GetX(long point);

	private static native double mzPoint_GetY(long point);

	private static native void mzPoint_SetX(long point, double x);

	private static native void mzPoint_SetY(long point, double y);
}
