/*
 * Wraps a native mzHitInfo and passes each query straight through to it, keeping no state of its
 * own.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.utils;

import com.lorvetec.api.geometry.mzHitInfo;

public class HitInfo {
	/**
	 * The native hit record; every getter reads from it.
	 */
	private mzHitInfo m_mzHitInfo;

	public HitInfo(mzHitInfo hitInfo) {
		m_mzHitInfo = hitInfo;
	}

	/**
	 * 检测到的点在样在线或多边形的顶点上
	 * 
	 * @return 如果检测到的点在样在线或多边形的顶点上则返回true,否则返回false
	 */
	public boolean isAtPoint() {
		return m_mzHitInfo.IsAtPoint();
	}

	/**
	 * 检测到的点在线或多边形的某一条线或某一环上的哪个些点上
	 * 
	 * @return 检测到的点的索引
	 */
	public int getPointIndex() {
		return m_mzHitInfo.GetPointIndex();
	}

	/**
	 * 检测到的点在样在线或多边形的某一条线或某一环上
	 * 
	 * @return 检测到的点线ｐａｔｈ或ｒｉｎｇ的索引
	 */
	public int getPathIndex() {
		return m_mzHitInfo.GetPathIndex();
	}

	/**
	 * 检测到的点在样在多线面的某一个些多边形上
	 * 
	 * @return 检测到的点在多边形的某一个些多边形上时，返回该多边形的索引
	 */
	public int getPolygonIndex() {
		return m_mzHitInfo.GetPolygonIndex();
	}
}
