/*
 * Checks that no other record in the rule's table has the same value in this field, optionally
 * only among records sharing the values of listed grade fields. The rule content names those
 * fields. validate builds a SELECT from them and the row, runs it through the table's data
 * provider, and passes when the only hit is the row itself. The error text names the fields by
 * their StructField text.
 */
package com.draderio.mapzone.mzform.valuerule;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 唯一值规则
 * 实现值的唯一判断
 */
public class UniqueValueRule extends ValueRule
{
	public UniqueValueRule(String tableName, String fieldName, String ruleContent, String errorInfo, int handleErrorType)
	{
		super(tableName, fieldName, ruleContent, errorInfo, handleErrorType);
		initGradeFile(ruleContent);
	}

	/**
	 * 等级字段集合
	 */
	private List<String> gradeFields = new ArrayList<String>();

	/**
	 * 从规则字符串中提取等级字段。
	 * <p><p>当有相同的等级字段时，唯一值有效。如当值(value)在相同等级字段下的名称(name)存在唯一，则验证通过，否则验证失败</p>
	 * @param ruleContent 规则内容字符串
	 */
	private void initGradeFile(String ruleContent)
	{
		String content = ruleContent.trim();
		// Blank content leaves the list empty, so uniqueness is checked over the whole table.
		if(content.isEmpty())
			return;
		List<String> fields = new ArrayList<String>();
		//将字符串拆分，并提取相关的字段名
		String[] arrays = content.split(",");
		for(String item : arrays)
		{
			fields.add(item.trim());
		}
		gradeFields = fields;
	}

	@Override
	public Result validate(DataRow dataRow, String value)
	{
		// Without a row there is no grade value or id to compare, so the check passes.
		if(dataRow == null)
		{
			return new Result(this, true);
		}
		//取得表名，查询语句中表名需用方括号括起。
		String tableName = getTableName();
		StringBuilder msSb = new StringBuilder();
		msSb.append("SELECT * FROM ");
		// A name that already holds a bracket is used as given.
		if(tableName.indexOf('[') < 0)
			msSb.append("[").append(tableName).append("]");
		else
			msSb.append(tableName);
		msSb.append(" WHERE ");
		msSb.append(getWhere(dataRow, value));
		//执行语句
		boolean result = false;
		RecordSet rs = DataManager.getInstance().getTableByName(tableName).getDataProvider().rawQuery(msSb.toString());
		// No hit passes. One hit passes only when its id is this row's, so re-saving an unchanged
		// record is allowed. Two or more hits always fail.
		if(rs.size() <= 0)
		{
			result = true;
		}
		else if(rs.size() == 1)
		{
			if(rs.get(0).getId().equals(dataRow.getId()))
			{
				result = true;
			}
		}
		return new Result(this, result);
	}

	/**
	 * 获取验证重复时的查询条件语句。
	 * <p><p>语句样式为：(等级字段1)='(等级字段值1)' AND [(等级字段2)='(等级字段值2)'...] AND (验证字段)='(value)'
	 */
	private String getWhere(DataRow dataRow, String value)
	{
		String fieldName = getFieldName();
		StringBuilder sb = new StringBuilder();
		for(String gradeField : gradeFields)
		{
			// The checked field is skipped here because its own condition is appended last with
			// the new value.
			if(gradeField.equalsIgnoreCase(fieldName)) 
				continue;
			sb.append(gradeField);
			sb.append("='");
			// For example, grades County,Town with field Name give County='x' AND Town='y' AND
			// Name='v', using the row's grade values; a null grade value becomes the text null.
			sb.append(escapeValue(dataRow.getValue(gradeField)));
			sb.append("' AND ");
		}
		sb.append(getFieldName());
		sb.append("='");
		sb.append(escapeValue(value));
		sb.append("'");
		return sb.toString();
	}

	/**
	 * 转义查询条件中的字符串值（单引号加倍）
	 */
	private static String escapeValue(Object value)
	{
		// Doubling quotes keeps a value like O'Neil inside its literal as O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	protected String getDefaultErrorInfo()
	{
		return new StringBuilder(getParentStr()).append(getFieldAliasName()).append("不允许相同").toString();
	}

	private String getFieldAliasName()
	{
		String fieldName = getFieldName();
		Table table = DataManager.getInstance().getTableByName(getTableName());
		if(table != null)
		{
			StructField sf = table.getStructField(getFieldName());
			if(sf != null)
				fieldName = sf.toString();
		}
		return fieldName;
	}

	public String getParentStr()
	{
		StringBuilder parentSb = new StringBuilder();
		if(!gradeFields.isEmpty())
		{
			Table table = DataManager.getInstance().getTableByName(getTableName());
			for(String gradeField : gradeFields)
			{
				if(parentSb.length() > 0) 
					parentSb.append(",");
				if(table != null)
				{
					StructField sf = table.getStructField(gradeField);
					if(sf != null)
						gradeField = sf.toString();
					parentSb.append(gradeField);
				}
				else
				{
					parentSb.append(gradeField);
				}
			}
		}
		// For example, grades A and B give 在相同的A,B下， before the field name, and no grades give an
		// empty prefix.
		return parentSb.length() <= 0 ? parentSb.toString() : new StringBuilder("在相同的").append(parentSb.toString()).append("下，").toString();
	}

	@Override
	protected String getTypeName()
	{
		return "唯一";
	}

}
