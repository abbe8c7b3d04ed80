package com.lorvetec.api.geometry;

/**
 * <summary> 单条路径(polyline),也可为多条路径. </summary>
 * 
 * @method public ToRing 将路径转换成环.
 * @method public AddPoint 加入一点.
 * @method public InsertPoint 插入一点.
 * @method public UpdatePoint 更新一点.
 * @method public RemovePoint 删除一点.
 * @method public Reverse 反转.
 * @method public Simply 化简返回新的路径,如果路径已经是简单的则返回0,否则返回1.若失败.
 * @method public GetPoint 返回第index个点mzPoint对象.
 * @method public GetPoints 返回所有的点串.
 * @method public GetSegmentByIndex 返回第index条线.
 * @method public GetSegIndexByPtIndex 返回点在线结构中所在线的索引,线索引从0开始,点索引从0开始.
 * @method public GetSegmentByPtIndex 返回点所在的线.
 * @property pointCount 路径的点数.
 * @property length 长度.
 * @property lengthEx 某一多线段的长度,如果该路径只是单线段,则返回的和path.length一样,isAvailable 判断路径是否可用.
 * @property segmentCount 多线段的个数,isClosed 是否闭合.
 * 
 */
public class mzPath extends mzGeometry {

	/**
	 * <summary> 用于表示LINE类型的几何段。 </summary>
	 */
	public static final int mzSegLine = 1;

	/**
	 * <summary> 用于表示未知类型的几何段。 </summary>
	 */
	public static final int mzSegUnknown = 0;

	public mzPath(long handle, boolean dispose) {
		super(handle, dispose);
	}

	/**
	 * The base starts with a zero, non-owning handle; the created native path then replaces it and
	 * is owned.
	 */
	public mzPath() {
		super(0, false);

		m_ptr = mzPath_Create();
		m_bDispose = true;
	}

	/**
	 * 构造函数
	 * 
	 * @param nMaxSize 多线段集合内的最大数目
	 */
	public mzPath(int nMaxSize) {
		// Same order as the no-argument constructor, but native sizes the path for nMaxSize
		// segments.
		super(0, false);

		m_ptr = mzPath_CreateI(nMaxSize);
		m_bDispose = true;
	}

	public mzRing ToRing() {
		// A zero handle means the conversion failed and yields null.
		long ptr = mzPath_ToRing(m_ptr);
		if (ptr == 0) {
			return null;
		}

		// Built with dispose true: the ring owns the new handle and the caller must dispose it.
		return new mzRing(ptr, true);
	}

	/**
	 * 添加一个新的多线段.
	 * 
	 * @param type 新多线段的类型.
	 * @return 是否添加成功.
	 */
	public boolean AddNewSegment(int type) {
		// type is expected to be mzSegLine or mzSegUnknown; only a native result of 1 counts as
		// success.
		return mzPath_AddNewSegment(m_ptr, type) == 1;
	}

	/**
	 * 加入一点.
	 * 
	 * @param pt 将要加入的Point对象.
	 * @return 是否加入.
	 */
	public boolean AddPoint(mzPoint pt) {
		// Null returns false before native is called.
		if (pt == null) {
			return false;
		}

		return mzPath_AddPoint(m_ptr, pt.GetHandle()) == 1;
	}

	/**
	 * 加入一点.
	 * 
	 * @param x X坐标
	 * @param y Y坐标
	 * @return 是否加入
	 */
	public boolean AddPoint(double x, double y) {
		return mzPath_AddPoint_ByXY(m_ptr, x, y) == 1;
	}

	/**
	 * 插入点P到路径的索引值为index的点
	 * 
	 * @param index 将要插入点在路径中对应的索引值（从0开始）
	 * @param pt    将要插入的点
	 * @return 是否插入成功
	 */
	public boolean InsertPoint(int index, mzPoint pt) {

		// Null returns false before native is called; the index goes to native unchecked.
		if (pt == null) {
			return false;
		}

		return mzPath_InsertPoint(m_ptr, index, pt.GetHandle()) == 1;
	}

	/**
	 * 将路径上索引为index的点替换为点P
	 * 
	 * @param index  将要替换的点在路径中的索引值（从0开始）
	 * @param newPnt 新的点
	 * @return 是否替换成功
	 */
	public boolean UpdatePoint(int index, mzPoint newPnt) {

		// Null returns false; the index goes to native unchecked.
		if (newPnt == null) {
			return false;
		}

		return mzPath_UpdatePoint(m_ptr, index, newPnt.GetHandle()) == 1;
	}

	/**
	 * 删除路径上索引为index的点
	 * 
	 * @param index : 将要删除的索引值
	 * @return 是否删除成功
	 */
	public boolean RemovePoint(int index) {
		// The index is not checked here; only a native result of 1 counts as removed.
		return mzPath_RemovePoint(m_ptr, index) == 1;
	}

	/**
	 * 反转路径即起始点为原来的终点
	 */
	public void Reverse() {
		mzPath_Reverse(m_ptr);
	}

	/**
	 * <summary> 化简. </summary>
	 * 
	 * <returns> 新的路径如果路径已经是简单的则返回0 ，否则返回1，若失败返回-1 </returns>
	 */
	public int Simply() {
		return mzPath_Simply(m_ptr);
	}

	/**
	 * <summary> 返回第index个点mzPoint对象. </summary>
	 * 
	 * <returns> 点对象. </returns>
	 * 
	 * @param index 要返回的点的索引.
	 */
	public mzPoint GetPoint(int index) {
		// A new owning point is always returned, even for an index out of range; the caller must
		// dispose it.
		mzPoint pt = new mzPoint();
		// Native writes the coordinates into pt in place.
		mzPath_GetPoint(m_ptr, index, pt.GetHandle());

		return pt;
	}

	/**
	 * 返回所有的点串.
	 * 
	 * @return 所有的点串.
	 */
	public double[] GetPoints() {
		return mzPath_GetPoints(m_ptr);
	}

	/**
	 * 返回第index条线.
	 * 
	 */
	public mzGeometry GetSegmentByIndex(int index) {
		// A zero handle from native yields null.
		long ptr = mzPath_GetSegmentByIndex(m_ptr, index);
		if (ptr == 0) {
			return null;
		}

		// Wrapped with ownership true, so the caller must dispose the returned segment.
		return CreateGeometry(ptr, true);
	}

	/**
	 * 返回点所在线的索引.
	 * 
	 * @param index 点索引.
	 * 
	 * @return 点所在线的索引.
	 */
	public int GetSegIndexByPtIndex(int index) {
		return mzPath_GetSegIndexByPtIndex(m_ptr, index);
	}

	/**
	 * 返回点所在的线.
	 * 
	 * @param index 点索引.
	 * 
	 * @return 索引为index的点所在的线.
	 */
	public mzGeometry GetSegmentByPtIndex(int index) {
		long ptr = mzPath_GetSegmentByPtIndex(m_ptr, index);
		if (ptr == 0) {
			return null;
		}

		// Wrapped with ownership true, like GetSegmentByIndex, so the caller disposes the result.
		return CreateGeometry(ptr, true);
	}

	/**
	 * 路径的点数.
	 * 
	 * @return 路径的点数
	 */
	public int getPointCount() {
		return mzPath_GetPointCount(m_ptr);
	}

	/************************************************* 路径长度 *************************************************/
	/**
	 * 获取长度.
	 */
	public double getLength() {
		return mzPath_GetLength(m_ptr);
	}

	/**
	 * 某一多线段的长度,如果该路径只是单线段,则返回的和path.length一样.
	 * 
	 * @param index
	 * @return 某一多线段的长度.
	 */
	public double getLengthEx(int index) {
		return mzPath_GetLengthEx(m_ptr, index);
	}

	/**
	 * 多线段的个数.
	 * 
	 * @return 多线段的个数.
	 */
	public int getSegmentCount() {
		return mzPath_GetSegmentCount(m_ptr);
	}

	/**
	 * 获取是否闭合.
	 * 
	 * @return 如果起始点和终点坐标相等则返回 true，否则返回 false.
	 */
	public boolean getIsClosed() {
		// Only a native result of 1 counts as closed.
		return mzPath_IsClosed(m_ptr) == 1;
	}

	/**
	 * 判断路径是否可用.
	 * 
	 * @return 任意两点坐标距离为0 则返回false,否则返回true.
	 */
	public boolean getIsAvailable() {
		// Only a native result of 1 counts as available.
		return mzPath_IsAvailable(m_ptr) == 1;
	}

	/**
	 * 使用点串替换现有几何体内的所有点, 点的数目会保持不变, 注意, 不支持对多线段的处理
	 * 
	 * @param nSize 新的点的数目
	 * @param pts   新的点串(以X1,Y1,X2,Y2...的顺序存储)
	 * 
	 * @return 若成功替换, 则返回true, 否则false
	 */
	public boolean replaceAllPoints(int nSize, double[] pts) {
		// pts must hold 2 * nSize values, e.g. nSize 3 needs 6 doubles: X1,Y1,X2,Y2,X3,Y3.
		return mzPath_ReplaceAllPoints(m_ptr, nSize, pts);
	}

	private static native int mzPath_AddNewSegment(long path, int type);

	private static native int mzPath_AddPoint(long path, long pt);

	private static native int mzPath_AddPoint_ByXY(long path, double x, double y);

	private static native long mzPath_Create();

	private static native long mzPath_CreateI(int nMaxSize);

	private static native double mzPath_GetLength(long path);

	private static native double mzPath_GetLengthEx(long path, int index);

	private static native int mzPath_GetPoint(long path, int index, long pt);

	private static native int mzPath_GetPointCount(long path);

	private static native double[] mzPath_GetPoints(long path);

	private static native int mzPath_GetSegIndexByPtIndex(long path, int index);

	private static native long mzPath_GetSegmentByIndex(long path, int index);

	private static native long mzPath_GetSegmentByPtIndex(long path, int index);

	private static native int mzPath_GetSegmentCount(long path);

	private static native int mzPath_InsertPoint(long path, int index, long pt);

	private static native int mzPath_IsAvailable(long path);

	private static native int mzPath_IsClosed(long path);

	private static native int mzPath_RemovePoint(long path, int index);

	private native boolean mzPath_ReplaceAllPoints(long path, int nSize, double[] pts);

	private static native void mzPath_Reverse(long path);

	private static native int mzPath_Simply(long path);

	private static native long mzPath_ToRing(long path);

	private static native int mzPath_UpdatePoint(long path, int index, long newPnt);
}
