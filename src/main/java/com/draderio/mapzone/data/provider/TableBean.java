/*
 * Describes one registered table for the data layer. It combines values from a table row with the
 * tree and code-table fields of that table's registration row, plus the ids of the providers
 * serving its data and its metadata.
 */
package com.draderio.mapzone.data.provider;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;

public class TableBean {
	/**
	 * 组名
	 */
	public String groupName="";
	
	/**
	 * 表名
	 */
	public String tableName="";
	
	/**
	 * 表别名
	 */
	public String tableAliasName="";
	
	
	
	
	/**
	 * 表ID
	 */
	public String tableId="";
	/**
	 * 树字段
	 */
	public String treeTableField="";
	
	/**
	 * 代码表字段
	 */
	public String codeTableField="";
	
	/**
	 * 数据处理者
	 */
	public String dataProviderId="";
	
	/**
	 * 元数据处理者
	 */
	public String metaProviderId="";

	/**
	 * Set only by the constructor. The string fields start as empty strings, but the constructor
	 * overwrites them with whatever is passed, null included.
	 */
	public DataTypes.TableType tableType;
	
	public TableBean(DataTypes.TableType tableType, String groupName, String tableName, String tableId, String treeTableField, String codeTableField,
			String dataProviderId, String metaProviderId,String tableAliasName) {
		super();
		this.tableType = tableType;
		this.groupName = groupName;
		this.tableName = tableName;
		this.tableId = tableId;
		this.treeTableField = treeTableField;
		this.codeTableField = codeTableField;
		this.dataProviderId = dataProviderId;
		this.metaProviderId = metaProviderId;
		this.tableAliasName = tableAliasName;
	}
	
	/**
	 * Takes the data provider id from the row's s_connectionid column and uses metaId as the
	 * metadata provider. The group name comes from i_groupname, and the tree and code-table fields
	 * come from the registration row.
	 */
	public static TableBean createFrom(DataTypes.TableType tableType, DataRow dataRow,DataRow dataRowdatareg,String metaId) {
		TableBean tableBean = new TableBean(tableType, 
				dataRow.getValue("i_groupname"),
				dataRow.getValue("s_tablename"),
				dataRow.getValue("s_tableid"),
				dataRowdatareg.getValue("s_treetablefield") ,
				dataRowdatareg.getValue("s_codetablefield") , 
				dataRow.getValue("s_connectionid"),
				metaId ,
				dataRow.getValue("s_tablealiasname"));
		return tableBean;
	}
	
	/**
	 * Unlike the other factory, the caller supplies both provider ids. Here s_tablename and
	 * s_tableid pass through toString(), so a null value in either throws a NullPointerException
	 * instead of being stored.
	 */
	public static TableBean createFrom(DataTypes.TableType tableType, DataRow dataRow,DataRow dataRowdatareg, String connectionId,String zdbId) {
		TableBean tableBean = new TableBean(tableType,
				dataRow.getValue("i_groupname"),
				dataRow.getValue("s_tablename").toString(),
				dataRow.getValue("s_tableid").toString(),
				dataRowdatareg.getValue("s_treetablefield"),
				dataRowdatareg.getValue("s_codetablefield"),
				connectionId,
				zdbId,
				dataRow.getValue("s_tablealiasname")
				);
		return tableBean;
	}
}
