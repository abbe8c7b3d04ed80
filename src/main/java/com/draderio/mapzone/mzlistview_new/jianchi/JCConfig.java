/*
 * Holds the table and field names and the filter values that one tally page needs, and builds the
 * column list and WHERE clause used to query it. BaseJianChiActivity clones one instance per type
 * and sets typeValue on each copy. Serializable, so it can be stored in a Bundle.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;

import java.io.Serializable;

/**
 * 检尺的配置信息 --Fragment配置参数
 */
public class JCConfig implements Serializable {

	/**
	 * 表名称
	 */
	private String tableName;
	/**
	 * 树种  字段
	 */
	private String treeSpeciesField;
	/**
	 * 径阶  字段
	 */
	private String diameterClassField;
	/**
	 * 株数  字段
	 */
	private String strainsField;
	/**
	 * 类型  字段
	 */
	private String typeField;
	/**
	 * 小班MZGUID  字段
	 */
	private String xbMzguidField;
	/**
	 * The value compared with typeField in getQueryFilter; the activity sets it separately on each
	 * fragment's copy.
	 */
	private String typeValue;
	/**
	 * 外键字段
	 */
	private String foreignKeyField;
	/**
	 * 外键值
	 */
	private String foreignKeyValue;
	
	/**
	 * 小班MZGUID  值
	 */
	private String xbMzguidValue;

	public JCConfig(String tableName, String treeSpeciesField,
			String diameterClassField, String strainsField) {
		super();
		this.tableName = tableName;
		this.treeSpeciesField = treeSpeciesField;
		this.diameterClassField = diameterClassField;
		this.strainsField = strainsField;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTreeSpeciesField() {
		return treeSpeciesField;
	}

	public void setTreeSpeciesField(String treeSpeciesField) {
		this.treeSpeciesField = treeSpeciesField;
	}

	public String getDiameterClassField() {
		return diameterClassField;
	}

	public void setDiameterClassField(String diameterClassField) {
		this.diameterClassField = diameterClassField;
	}

	public String getStrainsField() {
		return strainsField;
	}

	public void setStrainsField(String strainsField) {
		this.strainsField = strainsField;
	}

	public String getForeignKeyField() {
		return foreignKeyField;
	}

	public void setForeignKeyField(String foreignKeyField) {
		this.foreignKeyField = foreignKeyField;
	}

	public String getForeignKeyValue() {
		return foreignKeyValue;
	}

	public void setForeignKeyValue(String foreignKeyValue) {
		this.foreignKeyValue = foreignKeyValue;
	}
	
	public void setForeignKeyFieldAndValue(String foreignKeyField,
			String foreignKeyValue) {
		this.setForeignKeyField(foreignKeyField);
		this.setForeignKeyValue(foreignKeyValue);
	}
	

	/**
	 * Puts the key column first, then species, diameter class and count, joined with commas.
	 * "PK_UID" is used only when the table is not registered; otherwise the table's auto-increment
	 * field is used. For example, key ID with fields SZ, JJ and ZS gives "ID,SZ,JJ,ZS".
	 */
	public String getQueryFields() {
		Table table = DataManager.getInstance().getTable(tableName);
		String keyFieldName = "PK_UID";
		if (table != null) {
			keyFieldName = table.getAutoIncrementField();
		}
		return keyFieldName + "," + treeSpeciesField + "," + diameterClassField
				+ "," + strainsField;
	}

	public String getTypeField() {
		return typeField;
	}

	public void setTypeField(String typeField) {
		this.typeField = typeField;
	}

	public void setTypeFieldAndValue(String typeField,
			String typeValue) {
		this.setTypeField(typeField);
		this.setTypeValue(typeValue);
	}
	
	public String getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}
	
	public String getXbMzguidField() {
		return xbMzguidField;
	}

	public void setXbMzguidFieldAndValue(String xbMzguidField,
			String xbMzguidValue) {
		this.setXbMzguidField(xbMzguidField);
		this.setXbMzguidValue(xbMzguidValue);
	}
	

	public void setXbMzguidField(String xbMzguidField) {
		this.xbMzguidField = xbMzguidField;
	}

	public String getXbMzguidValue() {
		return xbMzguidValue;
	}

	public void setXbMzguidValue(String xbMzguidValue) {
		this.xbMzguidValue = xbMzguidValue;
	}
	
	/**
	 * The foreign-key condition is always present; the type condition is added only when typeField
	 * is non-empty. For example, XBID/7 with LX/2 gives XBID='7' AND LX='2'.
	 */
	public String getQueryFilter() {
		String filter = foreignKeyField + "='" + foreignKeyValue + "'";
		
		if (!TextUtils.isEmpty(typeField)) {
			filter += " AND " + typeField  + "='" + typeValue + "'" ;
		}
		
		return filter;
	}

	@Override
	public JCConfig clone() {
		JCConfig config = new JCConfig(tableName, treeSpeciesField,
				diameterClassField, strainsField);
		config.setForeignKeyFieldAndValue(foreignKeyField, foreignKeyValue);
		config.setTypeFieldAndValue(typeField, typeValue);
		config.setXbMzguidFieldAndValue(xbMzguidField, xbMzguidValue);
		return config;
	}
}
