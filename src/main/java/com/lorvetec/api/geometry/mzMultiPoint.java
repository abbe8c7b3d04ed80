package com.lorvetec.api.geometry;

/** <summary> MULTIPOINT几何。这为一种几何结构，能存储一组POINT几何。 </summary>
 * 
 * @method public AddPoint 加入mzPoint对象.
 * @method public AddPoint 加入XY.
 * @method public GetPoint 获取某个点.
 * @method public RemovePoints 删除多个点:删除起始点fromIndex，到终点toIndex的点.
 * @property pointCount 返回点数量.
 * 
 */
public class mzMultiPoint extends mzGeometry {

	public mzMultiPoint(long handle, boolean dispose) {
		super(handle, dispose);

		m_ptr = handle;
		m_bDispose = dispose;
	}

	public mzMultiPoint() {
		// The base starts with a zero, non-owning handle; the created native object then replaces
		// it and is owned.
		super(0, false);
		m_ptr = mzMultiPoint_Create();
		m_bDispose = true;
	}

	/**
	 * 加入点.
	 * 
	 * @param pt mzPoint对象.
	 * @return 是否添加点成功.
	 */
	public final boolean AddPoint(mzPoint pt) {
		// Null is rejected here rather than passing a zero handle to native.
		if (pt == null)
			return false;

		return mzMultiPoint_AddPoint(m_ptr, pt.GetHandle()) == 1;
	}

	/**
	 * 加入点.
	 * 
	 * @param x 点的X坐标.
	 * @param y 点的Y坐标.
	 * @return 是否添加点成功.
	 */
	public final boolean AddPoint(double x, double y) {
		return mzMultiPoint_AddPoint_ByXY(m_ptr, x, y) == 1;
	}

	/**
	 * 删除多个点:删除起始点fromIndex，到终点toIndex的点
	 * 
	 * @param fromIndex 将要删除的起始点在multiPoint中对应的索引值（从0开始）
	 * @param toIndex   将要删除的终点在multiPoint中对应的索引值（从0开始）
	 * @return 是否删除点成功
	 */
	public final boolean RemovePoints(int fromIndex, int toIndex) {
		// Both indexes go to native unchecked; only a result of 1 counts as success.
		return mzMultiPoint_RemovePoints(m_ptr, fromIndex, toIndex) == 1;
	}

	/**
	 * 获取某个点
	 * 
	 * @param index : 将要获取的点在multiPoint中对应的索引值（从0开始）
	 * @return 要获取的点
	 */
	public final mzPoint GetPoint(int index) {
		// A fresh owning point is created first, so the result is never null, even for a bad
		// index. The caller must dispose it.
		mzPoint pt = new mzPoint();
		// Native fills the coordinates into pt in place.
		mzMultiPoint_GetPoint(m_ptr, index, pt.GetHandle());

		return pt;
	}

	/** <summary> 返回点数量。 </summary>
	 */
	public final int getPointCount() {
		return mzMultiPoint_GetPointCount(m_ptr);
	}

	private static native int mzMultiPoint_AddPoint(long multiPoint, long pt);

	private static native int mzMultiPoint_AddPoint_ByXY(long multiPoint, double x, double y);

	private static native long mzMultiPoint_Create();

	private static native void mzMultiPoint_GetPoint(long multiPoint, int index, long pt);

	private static native int mzMultiPoint_GetPointCount(long multiPoint);

	private static native int mzMultiPoint_RemovePoints(long multiPoint, int fromIndex, int toIndex);
}
