package com.lorvetec.api.geometry;

/**
 * @method public addPath 加入一条路径，即一条线到几何结构中.
 * @method public removePath 删除某条路径.
 * @method public getPath 获取第1条路径(线).若没有则返回null.
 * @method public getPath 获取某条路径(线).若没有则返回null.
 * @property pathCount 几何路径(线)的数量.
 * 
 */
public class mzMultiLineString extends mzGeometry {

    public mzMultiLineString(long handle, boolean dispose) {
        super(handle, dispose);
    }

    public mzMultiLineString() {
        // Java requires super first, so the base starts with a zero, non-owning handle that the
        // created native object replaces below.
        super(0, false);
        m_ptr = mzMultiLineString_Create();
        // Set after creation so that dispose releases the native object this constructor made.
        m_bDispose = true;
    }

    /**
     * 加入一条路径，即一条线到几何结构中
     * 
     * @param aLine
     *            ：将要加入的线路径
     * @return 是否成功几何结构中
     */
    public final boolean AddPath(mzPath aLine) {
        // Null is rejected here instead of passing a zero handle to native.
        if (aLine == null)
            return false;

        // Native returns 1 on success; any other value reads as false.
        return mzMultiLineString_AddPath(m_ptr, aLine.GetHandle()) == 1;
    }

    /**
     * 删除某条路径
     * 
     * @param index
     *            : 将要删除路径的index
     * @return 是否删除成功
     */
    public final boolean RemovePath(int index) {
        return mzMultiLineString_RemovePath(m_ptr, index) == 1;
    }

    /**
     * 获取第1条路径(线).
     * 
     * @return mzPath 返回mzPath对象.如果不存在则返回null.
     */
    public final mzPath GetPath() {
        // Same as GetPath(0).
        long ptr = mzMultiLineString_GetPath(m_ptr, 0);
        if (ptr == 0) {
            return null;
        } else {
            // Built with dispose false, so the returned path does not own the handle, which stays
            // part of this geometry.
            return new mzPath(ptr, false);
        }
    }

    /**
     * 获取某条路径(线).
     * 
     * @param  index 某条路径在该几何体上对应的索引（从0开始）
     * @return mzPath 返回请求的路径(线).若不存在则返回null.
     */
    public final mzPath GetPath(int index) {

        // The index is not checked here; a zero handle from native becomes null.
        long ptr = mzMultiLineString_GetPath(m_ptr, index);
        if (ptr == 0) {
            return null;
        } else {
            return new mzPath(ptr, false);
        }
    }

    /**
     * 几何路径(线)的数量
     * 
     * @return 几何路径(线)的数量
     */
    public final int getPathCount() {
        return mzMultiLineString_GetPathCount(m_ptr);
    }

    /**
     * 长度.
     * 
     * @return 所有路径(线)长度之和.
     */
    public final double getLength() {
        return mzMultiLineString_GetLength(m_ptr);
    }

    /**
     * 某路径(线)的长度.
     * 
     * @param index
     *            某路径(线)在该几何体上对应的索引(从0开始).
     * @return 请求的某路径(线)的长度.
     */
    public final double getLengthEx(int index) {
        return mzMultiLineString_GetLengthEx(m_ptr, index);
    }

    private static native int mzMultiLineString_AddPath(long multiLineString, long aLine);

    private static native long mzMultiLineString_Create();

    private static native double mzMultiLineString_GetLength(long multiLineString);

    private static native double mzMultiLineString_GetLengthEx(long multiLineString, int index);

    private static native long mzMultiLineString_GetPath(long multiLineString, int index);

    private static native int mzMultiLineString_GetPathCount(long multiLineString);

    private static native int mzMultiLineString_RemovePath(long multiLineString, int index);
}
