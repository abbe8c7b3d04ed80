package com.lorvetec.api.geometry;

/**
 * <summary> 集合的多面几何Geometry. </summary>
 * 
 * @method public addRing 加入一个面(环)到几何结构中.
 * @method public removePolygon 删除面(环).
 * @method public getPolygon 获取多面(几何体)中某个面(环).
 * @method public GetAreaEx 返回某个面(环)的面积.
 * @property polygonCount 返回多面的数量.
 * @property length 长度.
 * @property lengthEx 返回某个面的长度.
 * @property area 返回所有面面积之和.
 * 
 */
public class mzMultiPolygon extends mzGeometry {

	public mzMultiPolygon(long handle, boolean dispose) {
		super(handle, dispose);
	}

	public mzMultiPolygon() {
		// The base starts with a zero, non-owning handle, and this object then takes ownership of
		// the created multipolygon.
		super(0, false);
		m_ptr = mzMultiPolygon_Create();
		m_bDispose = true;
	}

	/**
	 * 加入一个面(环)到几何结构中.
	 * 
	 * @param aRing
	 *            将要加入的面
	 * @return 是否加入成功
	 */
	public final boolean AddRing(mzRing aRing) {
		// Null returns false without reaching native.
		if (aRing == null) {
			return false;
		}

		// Adds a single ring through its own native call, unlike AddPolygon below.
		return mzMultiPolygon_AddRing(m_ptr, aRing.GetHandle()) == 1;
	}

	/**
	 * 加入一个面(多边形).
	 * 
	 * @param polygon ，面对象
	 * @return 是否加入成功
	 */
	public final boolean AddPolygon(mzPolygon polygon) {
		// Null returns false without reaching native.
		if (polygon == null) {
			return false;
		}

		return mzMultiPolygon_AddPolygon(m_ptr, polygon.GetHandle()) == 1;
	}

	/**
	 * 删除面(环).
	 * 
	 * @param index : 将要删除的面的索引
	 * @return 是否删除成功
	 */
	public final boolean RemovePolygon(int index) {
		return mzMultiPolygon_RemovePolygon(m_ptr, index) == 1;
	}

	/**
	 * 获取多面(几何体)中某个面(环).
	 * 
	 * @param index: 某个面在几何体中索引（从0开始）.
	 * @return 请求的某个面.若不存在则返回null..
	 */
	public final mzPolygon GetPolygon(int index) {
		// The index is unchecked here; a zero handle from native becomes null.
		long ptr = mzMultiPolygon_GetPolygon(m_ptr, index);
		if (ptr == 0) {
			return null;
		} else {
			// Built with dispose false: disposing the returned polygon does not free it inside
			// this multipolygon.
			return new mzPolygon(ptr, false);
		}
	}

	/**
	 * 返回某个面(环)的面积.
	 * 
	 * @param index : 某个面(环)在多面(几何体)中的索引.（从0开始）
	 * @return 请求的某个面(环)的面积.
	 */
	public final double GetAreaEx(int index) {
		// Uses the same zero-based polygon index as GetPolygon and getLengthEx.
		return mzMultiPolygon_GetAreaEx(m_ptr, index);
	}

	/**
	 * 返回多面的数量.
	 * 
	 * @return 返回多面的数量.
	 */
	public final int getPolygonCount() {
		return mzMultiPolygon_GetPolygonCount(m_ptr);
	}

	/**
	 * 返回长度.
	 * 
	 * @return 长度.
	 */
	public final double getLength() {
		return mzMultiPolygon_GetLength(m_ptr);
	}

	/**
	 * 返回某个面的长度.
	 * 
	 * @param index : 某个面(环)在多面(几何体)中的索引.（从0开始）
	 * @return 请求的某个面的长度.
	 */
	public final double getLengthEx(int index) {
		return mzMultiPolygon_GetLengthEx(m_ptr, index);
	}

	/**
	 * 返回所有面面积之和.
	 * 
	 * @return 所有面面积之和.
	 */
	public final double getArea() {
		return mzMultiPolygon_GetArea(m_ptr);
	}

	private static native int mzMultiPolygon_AddPolygon(long multiPolygon, long polygon);

	private static native int mzMultiPolygon_AddRing(long multiPolygon, long aRing);

	private static native long mzMultiPolygon_Create();

	private static native double mzMultiPolygon_GetArea(long multiPolygon);

	private static native double mzMultiPolygon_GetAreaEx(long multiPolygon, int index);

	private static native double mzMultiPolygon_GetLength(long multiPolygon);

	private static native double mzMultiPolygon_GetLengthEx(long multiPolygon, int index);

	private static native long mzMultiPolygon_GetPolygon(long multiPolygon, int index);

	private static native int mzMultiPolygon_GetPolygonCount(long multiPolygon);

	private static native int mzMultiPolygon_RemovePolygon(long multiPolygon, int index);
}
