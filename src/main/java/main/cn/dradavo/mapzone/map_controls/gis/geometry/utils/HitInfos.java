/*
 * Wraps a native mzHitInfos result set, giving counts and wrapping entries as HitInfo.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.utils;

import com.lorvetec.api.geometry.mzHitInfo;
import com.lorvetec.api.geometry.mzHitInfos;

public class HitInfos {
	private mzHitInfos m_HitInfos;
	
	/**
	 * Starts from a new, empty native result set.
	 */
	public HitInfos() {
		m_HitInfos=new mzHitInfos();
	}
	
	public HitInfos(mzHitInfos hitInfos) {
		m_HitInfos=hitInfos;
	}
	
	/**
	 * 获取测试结果结构中包含的测试信息结构条数
	 * 
	 * @return 测试信息结构的条数，没有测试结果结构时返回0
	 */
	public int getHitInfoCount() {
		// Returns 0 when the wrapped object is null rather than calling into it.
		return m_HitInfos==null?0:m_HitInfos.GetHitInfoCount();
	}
	
	/**
	 * 获取测试结果结构中指定索引的测试信息结构
	 * 
	 * @param index 测试信息的索引号
	 * @return 包装该测试信息结构的HitInfo
	 */
	public HitInfo getHitInfo(int index) {
		// Each call wraps the entry at index in a new HitInfo.
		mzHitInfo info=m_HitInfos.GetHitInfo(index);
		return new HitInfo(info);
	}
	
	/**
	 * 获取击中的测量结果数量
	 * 
	 * @return N>0表示存在有效的点选测量信息，没有测试结果结构时返回0
	 */
	public int getHitedCount() {
		// Counts hits found, unlike getHitInfoCount, which counts stored entries; also 0 for a
		// null wrapped object.
		return m_HitInfos==null?0:m_HitInfos.GetHitedCount();
	}
}
