/*
 * Runs a native geometry overlay. Callers add geometries to be overlaid and reference geometries,
 * each tagged with an owner index, call Execute with a tolerance, and then read the results one at
 * a time with GetOneOverlayInfo. The constructor creates the overlay object and owns it.
 * SetDispose can switch ownership off, so that dispose only marks the object disposed and leaves
 * the native object alive.
 */
package com.lorvetec.api.geometry;

/**
 * <summary> 空间分析中的几何叠加算法定义. </summary>
 */
public class mzOverlay {

	protected long m_ptr = 0;

	protected boolean m_disposed = false;

	protected boolean m_bDispose = true;

	public mzOverlay() {
		m_ptr = mzOverlay_Create();
		m_bDispose = true;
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
				mzOverlay_Destory(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

	@Override
	protected void finalize() throws Throwable {
	}

	/**
	 * 设置是否需要在析构时，清空对象所持有的对象资源
	 * 
	 * @param bDispose : 设置true，则析构时会释放所持有的资源，否则不会处理
	 */
	public void SetDispose(boolean bDispose) {
		// With false set before dispose, the native destroy is skipped and m_ptr keeps its value.
		m_bDispose = bDispose;
	}

	private static native void mzOverlay_AddOverlayGeometry(long overlay, long aGeometry, int index);

	private static native void mzOverlay_AddReferenceGeometry(long overlay, long bGeometry, int index);

	private static native long mzOverlay_Create();

	private static native void mzOverlay_Destory(long overlay);

	private static native void mzOverlay_Execute(long overlay, double fuzzValue);

	private static native int[] mzOverlay_GetOneOverlayInfo(long overlay, int index, long bGeometry);

	/**
	 * 加入要被叠加的几何体，及所有者的索引.
	 * 
	 * @param aGeometry : 将被叠加的几何体
	 * @param index     : 几何体的所有者在集合中的索引值
	 */
	public void AddOverlayGeometry(mzGeometry aGeometry, int index) {
		// aGeometry must not be null, because its handle is read before the native call.
		mzOverlay_AddOverlayGeometry(m_ptr, aGeometry.GetHandle(), index);
	}

	/**
	 * 加入叠加的参考几何体，及所有者的索引.
	 * 
	 * @param bGeometry : 用于叠加的参考几何体
	 * @param index     : 几何体的所有者在集合中的索引值
	 */
	public void AddReferenceGeometry(mzGeometry bGeometry, int index) {
		mzOverlay_AddReferenceGeometry(m_ptr, bGeometry.GetHandle(), index);
	}

	/**
	 * 几何体按参考几何体执行叠加,得到叠加结果.
	 * 
	 * @param fuzzValue : 误差允许范围
	 */
	public void Execute(double fuzzValue) {
		mzOverlay_Execute(m_ptr, fuzzValue);
	}

	/**
	 * 获取某一个的叠加信息，包括索引、分析工具类型、叠加起始点的索引、终点的索引.
	 * 
	 * @param index      : 信息ＩＤ,从０开始
	 * @param geoResult  : 返回叠加后的几何结果
	 * @return 叠加信息 0、所有者索引 1、叠加工具类型（参加mzOverlayOp） 2、起始点索引 3、终点索引
	 */
	public int[] GetOneOverlayInfo(int index, mzGeometrySet geoResult) {
		// A null result set returns null before any native call, so no info is read.
		if (geoResult == null) {
			return null;
		}

		// The native call fills geoResult and returns the four-element info array for this index.
		return mzOverlay_GetOneOverlayInfo(m_ptr, index, geoResult.GetHandle());
	}

}
