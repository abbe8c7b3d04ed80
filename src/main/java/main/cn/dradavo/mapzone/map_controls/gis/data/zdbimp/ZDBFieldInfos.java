/*
 * Adapts a native field list to IFieldInfos, converting between ZDBFieldInfo wrappers and native
 * field objects on each add and lookup.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import com.lorvetec.api.spatialdatabase.mzFieldInfo;
import com.lorvetec.api.spatialdatabase.mzFieldInfos;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfo;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfos;

public class ZDBFieldInfos extends IFieldInfos
{
	private mzFieldInfos m_mzFieldInfos;

	public ZDBFieldInfos()
	{
		m_mzFieldInfos = new mzFieldInfos();
	}

	public ZDBFieldInfos(mzFieldInfos fieldinfos)
	{
		m_mzFieldInfos = fieldinfos;
	}

	public void addFieldInfo(IFieldInfo ffieldinfo)
	{
		// Only ZDBFieldInfo instances can be added; any other IFieldInfo makes the cast throw.
		mzFieldInfo fInfo = ((ZDBFieldInfo) ffieldinfo).getInternalFieldInfo();
		m_mzFieldInfos.AddFieldInfo(fInfo);
	}

	public int getFieldInfoCount()
	{
		return m_mzFieldInfos.GetFieldInfoCount();
	}

	public IFieldInfo getFieldInfoByIndex(int nIndex)
	{
		mzFieldInfo fInfo = m_mzFieldInfos.GetFieldInfoByIndex(nIndex);
		// A new wrapper is made on every call, so two lookups of one index give distinct wrapper
		// objects.
		return new ZDBFieldInfo(fInfo);
	}
	
	public mzFieldInfos getInnerFieldInfos()
	{
		return m_mzFieldInfos;
	}

}
