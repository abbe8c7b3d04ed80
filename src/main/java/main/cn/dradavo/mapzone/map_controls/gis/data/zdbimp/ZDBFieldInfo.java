/*
 * Exposes one native field description through the IFieldInfo API; every getter and setter reads
 * or writes the wrapped mzFieldInfo directly, so changes are seen by anything that holds the same
 * native object.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import com.lorvetec.api.spatialdatabase.mzFieldInfo;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfo;

public class ZDBFieldInfo extends IFieldInfo
{
	private mzFieldInfo m_mzFieldInfo;

	public ZDBFieldInfo()
	{
		// The no-argument form starts from a fresh native field description, which is filled
		// through the setters and can later be added to a field list.
		m_mzFieldInfo = new mzFieldInfo();
	}

	public ZDBFieldInfo(mzFieldInfo fieldinfo)
	{
		m_mzFieldInfo = fieldinfo;
	}

	public String getFieldName()
	{
		return m_mzFieldInfo.GetFieldName();
	}

	public void setFieldName(String fieldName)
	{
		m_mzFieldInfo.SetFieldName(fieldName);
	}

	public String getFieldAliasName()
	{
		return m_mzFieldInfo.GetFieldAliasName();
	}
	
	public void setFieldAliasName(String strAliasName)
	{
		m_mzFieldInfo.SetFieldAliasName(strAliasName);
	}

	public void setFieldType(int ftype)
	{
		m_mzFieldInfo.SetFieldType(ftype);
	}

	public int getFieldType()
	{
		return m_mzFieldInfo.GetFieldType();
	}
	
	public void setFieldSize(int ftype)
	{
		m_mzFieldInfo.SetFieldSize(ftype);
	}

	public int getFieldSize()
	{
		return m_mzFieldInfo.GetFieldSize();
	}
	
	public void setPrecision(int ftype)
	{
		m_mzFieldInfo.SetPrecision(ftype);
	}
	
	public int getPrecision()
	{
		return m_mzFieldInfo.GetPrecision();
	}
	
	public boolean isEditable()
	{
		return m_mzFieldInfo.IsEditable();
	}
	
	public void setIsEditable( boolean val)
	{
		m_mzFieldInfo.SetIsEditable(val);
	}

	public mzFieldInfo getInternalFieldInfo()
	{
		// Returns the wrapped object itself; ZDBFieldInfos.addFieldInfo uses it to add this field
		// to a native field list.
		return m_mzFieldInfo;
	}

}
