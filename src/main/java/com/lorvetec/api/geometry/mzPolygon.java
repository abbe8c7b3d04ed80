package com.lorvetec.api.geometry;

/**
 * <summary> 多面,它等价于OGC中的Polygon.
 * 
 * 它可有多个内环。</summary>
 * 
 * @method public AddRing 加入一个面(环)到几何结构中.
 * @method public RemoveRing 删除某个面(环).
 * @method public GetExteriorRing 获取外环.
 * @method public getInnerRing 获取某个内环.如果不存在则返回null.
 * @property ringCount 环(面)的数量.
 * @property innerRingCount 内环的数量.
 * @property area 返回所有面(环)面积之和.
 * @property length 长度.
 * @property lengthEx 返回某个面(环)的长度.
 * 
 */

public class mzPolygon extends mzGeometry {

	public mzPolygon(long handle, boolean dispose) {
		super(handle, dispose);
	}

	public mzPolygon() {
		super(0, false);
		// The base starts with a zero, non-owning handle; the created native polygon then replaces
		// it and is owned.
		m_ptr = mzPolygon_Create();
		m_bDispose = true;
	}

	/**
	 * 加入一个面(环)到几何结构中.
	 * 
	 * @param aRing 将要加入的面
	 * @return 是否加入成功
	 */
	public final boolean AddRing(mzPath aRing) {

		// Null is rejected. The ring is passed as a path handle, so any mzPath is accepted here.
		if (aRing == null)
			return false;

		// Only a native result of 1 counts as added.
		return mzPolygon_AddRing(m_ptr, aRing.GetHandle()) == 1;
	}

	/**
	 * 删除某个面(环)
	 * 
	 * @param index : 将要删除面的索引
	 * @return 是否删除成功
	 */
	public final boolean RemoveRing(int index) {
		// The index goes to native unchecked; only a result of 1 counts as removed.
		return mzPolygon_RemoveRing(m_ptr, index) == 1;
	}

	/************************************************* getExteriorRing *************************************************/
	/**
	 * 获取外环.
	 * 
	 * @return 获取请求的外环.如果不存在则返回null.
	 */
	public final mzRing GetExteriorRing() {
		// A zero handle from native yields null.
		long ptr = mzPolygon_GetExteriorRing(m_ptr);
		if (ptr == 0) {
			return null;
		}

		// Built with dispose false: the ring stays part of this polygon, and disposing it does not
		// free it.
		return new mzRing(ptr, false);
	}

	/**
	 * 获取某个内环.
	 * 
	 * @param index : 请求内环的索引.
	 * @return 请求的某个内环.如果不存在则返回null.
	 */
	public final mzRing GetInnerRing(int index) {
		// The index goes to native unchecked; a zero handle yields null.
		long ptr = mzPolygon_GetInnerRing(m_ptr, index);
		if (ptr == 0) {
			return null;
		}

		return new mzRing(ptr, false);
	}

	/**
	 * 返回某个面(环)的面积.
	 * 
	 * @param ringIndex : 某个面(环)在多面(几何体)中的索引.（从0开始）
	 * @return 某个面(环)的面积.
	 */
	public final double GetAreaEx(int ringIndex) {
		return mzPolygon_GetAreaEx(m_ptr, ringIndex);
	}

	/************************************************* Ring *************************************************/
	/**
	 * 环(面)的数量.
	 * 
	 * @return 环(面)的数量.
	 */
	public final int getRingCount() {
		return mzPolygon_GetRingCount(m_ptr);
	}

	/************************************************* InnerRing *************************************************/
	/**
	 * 内环的数量.
	 * 
	 * @return 内环的数量.
	 */
	public final int getInnerRingCount() {
		// Counts every ring except the exterior one, e.g. 3 rings give 2 inner rings.
		return Math.max(0, mzPolygon_GetRingCount(m_ptr) - 1);
	}

	/************************************************* Length *************************************************/
	/**
	 * 长度.
	 * 
	 * @return 长度.
	 */
	public final double getLength() {
		return mzPolygon_GetLength(m_ptr);
	}

	/**
	 * 返回所有面(环)面积之和.
	 */
	public final double getArea() {
		return mzPolygon_GetArea(m_ptr);
	}

	/**
	 * 返回某个面(环)的长度.
	 * 
	 * @param ringIndex : 某个面(环)在多面(几何体)中的索引.（从0开始）
	 * @return 某个面(环)的长度.
	 */
	public final double getLengthEx(int ringIndex) {
		return mzPolygon_GetLengthEx(m_ptr, ringIndex);
	}

	/**
	 * 是否可用.
	 * 
	 * @return .如果某一环中的所有点都在一条直线上,则认为该环无效，
	 */
	public final boolean getIsAvailable() {
		// Only a native result of 1 counts as available.
		return mzPolygon_IsAvailable(m_ptr) == 1;
	}

	private static native int mzPolygon_AddRing(long polygon, long aRing);

	private static native long mzPolygon_Create();

	private static native double mzPolygon_GetArea(long polygon);

	private static native double mzPolygon_GetAreaEx(long polygon, int ringIndex);

	private static native long mzPolygon_GetExteriorRing(long polygon);

	private static native long mzPolygon_GetInnerRing(long polygon, int index);

	private static native double mzPolygon_GetLength(long polygon);

	private static native double mzPolygon_GetLengthEx(long polygon, int ringIndex);

	private static native int mzPolygon_GetRingCount(long polygon);

	private static native int mzPolygon_IsAvailable(long polygon);

	private static native int mzPolygon_RemoveRing(long polygon, int index);
}
