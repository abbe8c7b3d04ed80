/*
 * Computes a label anchor point for a geometry through a native label-position object. The default
 * constructor creates that object and owns it, and dispose frees it at most once. SetScanMethod
 * passes one of the scanMode constants and vertical and horizontal deltas to the object.
 * GetLabelPoint hands it a geometry handle and wraps the point it returns.
 */
package com.lorvetec.api.geometry;

/**
 * <summary> 计算标注位置算法定义
 * 
 * </summary>
 */

public class mzLabelPosition {
	protected long m_ptr = 0;

	protected boolean m_disposed = false;

	protected boolean m_bDispose = true;

	public mzLabelPosition() {
		m_ptr = mzLabelPosition_Create();
		m_bDispose = true;
	}

	public mzLabelPosition(long labelPosition, boolean dispose) {
		m_ptr = labelPosition;
		m_bDispose = dispose;
	}

	public final long GetHandle() {
		return m_ptr;
	}

	public void dispose() {
		dispose(true);
	}

	protected void dispose(boolean disposing) {
		if (!m_disposed) {
			if (m_bDispose) {
				mzLabelPosition_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

	@Override
	protected void finalize() throws Throwable {
	}

	private native long mzLabelPosition_Create();

	private native void mzLabelPosition_Destroy(long labelPosition);

	private native long mzLabelPosition_GetLabelPoint(long labelPosition, long geometry);

	private native void mzLabelPosition_SetScanMethod(long labelPosition, short scanMode, double vertDelta,
			double horizDelta);

	/**
	 * <summary> 扫描方法 </summary>
	 */
	public static final short scanModeNone = 0;

	public static final short scanModeHorizontal = 1;

	public static final short scanModeVertical = 2;

	/**
	 * scanModeBoth is 3, the sum of scanModeHorizontal (1) and scanModeVertical (2).
	 */
	public static final short scanModeBoth = 3;

	public void SetScanMethod(short scanMode, double vertDelta, double horizDelta) {
		mzLabelPosition_SetScanMethod(m_ptr, scanMode, vertDelta, horizDelta);
	}

	public mzPoint GetLabelPoint(mzGeometry geometry) {
		// A null geometry yields null without calling native code.
		if (geometry == null) {
			return null;
		}

		mzPoint retPoint = null;

		long ptr = mzLabelPosition_GetLabelPoint(m_ptr, geometry.GetHandle());
		if (ptr != 0) {
			// The returned point is built as owning, so the caller must dispose it to release the
			// native point.
			retPoint = new mzPoint(ptr, true);
		}
		return retPoint;
	}
}
