/*
 * Holds a relation between two tables whose fields are linked by a comma-separated list of
 * "fieldA=fieldB" pairs. The left side of each pair names a tableA field and the right side a
 * tableB field. Each method splits relationParameter again on "," and then "=", trimming names
 * through getFieldNoTrim, to build a filter for tableB, a join condition, per-side field lists or
 * per-side key values. Every pair used by the filter, field-list and value methods needs an "=",
 * or indexing the second half fails.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

public class TableRelation {
	private String tableA;
	private String tableB;
	private String relationParameter;
	private String relationType;
    private String relationStrength;


    /**
     * The rule argument becomes relationType, property becomes relationParameter and kind becomes
     * relationStrength; the relation name is not stored.
     */
    public TableRelation(String table_relation_name, String table_relation_rule, String table_a, String table_b,
                         String table_relation_property, String table_relation_kind) {
		this.tableA = table_a;
		this.tableB = table_b;
		this.relationParameter = table_relation_property;
		this.relationType = table_relation_rule;
		this.relationStrength = table_relation_kind;
	}

	public String getTableA() {
		return this.tableA;
	}

	public String getTableB() {
		return this.tableB;
	}

	/**
	 * 产生查询表B的过滤语句
	 *
	 * @return
	 */
	public String createQueryRelationFilter(DataRow sourceRow) {
		String fieldA_n, fieldA;
		StringBuilder filter = new StringBuilder();
		// For "ID=PID, CODE=C" and a row with ID 5, the result is "PID=" followed by 5 as given by
		// getValueWithCommas, then " AND " and the C condition. The tableB side is not trimmed, so
		// " C" keeps its leading space.
		String[] params = relationParameter.split(",");
		for (int i = 0; i < params.length; i++) {
			String[] paramPair = params[i].split("=");//获取字段关联对
			fieldA = paramPair[0];
            fieldA = getFieldNoTrim(fieldA);
			fieldA_n = sourceRow.getValueWithCommas(fieldA); // 获取关联字段上的值
			if (filter.length() > 0) {
				filter.append(" AND ");
			}
			filter.append(paramPair[1] + "=" + fieldA_n);
		}
		return filter.toString();
	}

	/**
	 * 获取关联关系类型
	 *
	 * @return
	 */
	public String getRelationType() {
		return this.relationType;
	}

	/**
	 * 获取关联关系表A参数
	 *
	 * @return
	 */
	public String getRelationParameterA() {
		// Trimmed tableA names joined by commas; for "ID=PID, CODE=C" the result is "ID,CODE". The
		// tableB variant below gives "PID,C".
		String value = "";
		String[] params = relationParameter.split(",");
		for (int i = 0; i < params.length; i++) {
			String[] paramPair = params[i].split("=");
			if (i == params.length - 1) {
				value += getFieldNoTrim(paramPair[0]);
			} else {
				value += getFieldNoTrim(paramPair[0]) + ",";
			}
		}
		return value;
	}

    /**
     * 获取关联关系表B参数
     *
     * @return
     */
    public String getRelationParameterB() {
        String value = "";
        String[] params = relationParameter.split(",");
        for (int i = 0; i < params.length; i++) {
            String[] paramPair = params[i].split("=");
            if (i == params.length - 1) {
                value += getFieldNoTrim(paramPair[1]);
            } else {
                value += getFieldNoTrim(paramPair[1]) + ",";
            }
        }
        return value;
    }
	/**
	 * 取关联表上TableA主键参数的值
	 *
	 * @return
	 */
	public String getRelationParameterValue(DataRow row) {
		// Reads each tableA field from the row and joins the values with commas, for example
		// "5,x". If any value is empty, the whole result is "".
		String value = "";
		String[] params = relationParameter.split(",");
		for (int i = 0; i < params.length; i++) {
			String[] paramPair = params[i].split("=");
			if(TextUtils.isEmpty(row.getValue(getFieldNoTrim(paramPair[0]))))
				return "";
			if (i == params.length - 1) {
				value += row.getValue(getFieldNoTrim(paramPair[0]));
			} else {
				value += row.getValue(getFieldNoTrim(paramPair[0])) + ",";
			}
		}
		return value;
	}

    /**
     * 取关联表上TableB主键参数的值
     *
     * @return
     */
    public String getRelationParameterValueToTableB(DataRow row) {
        // Mirrors the tableA version but reads the tableB field names from the row; one empty
        // value again yields "".
        String value = "";
        String[] params = relationParameter.split(",");
        for (int i = 0; i < params.length; i++) {
            String[] paramPair = params[i].split("=");
            if(TextUtils.isEmpty(row.getValue(getFieldNoTrim(paramPair[1]))))
                return "";
            if (i == params.length - 1) {
                value += row.getValue(getFieldNoTrim(paramPair[1]));
            } else {
                value += row.getValue(getFieldNoTrim(paramPair[1])) + ",";
            }
        }
        return value;
    }

	/**
	 * 表关联的SQL语句，用于生成语句
	 */
	public String getSqlRelation() {
		// Pairs without "=" are skipped. For tables a and b with "ID=PID,CODE=C" the result is
		// "a.ID=b.PID AND a.CODE=b.C".
		boolean firstPairs = true;//第一字段对
		StringBuilder sqlRelsation = new StringBuilder();
		String[] params = relationParameter.split(",");//以字段对拆分属性信息
		for (String param : params) {
			String[] paramPair = param.split("=");//标识字段关联对
			if (paramPair.length > 1) {
				if (!firstPairs) {
					sqlRelsation.append(" AND ");
				}
				sqlRelsation.append(tableA);
				sqlRelsation.append('.');
				sqlRelsation.append(getFieldNoTrim(paramPair[0]));
				sqlRelsation.append('=');
				sqlRelsation.append(tableB);
				sqlRelsation.append('.');
				sqlRelsation.append(getFieldNoTrim(paramPair[1]));
			}
			firstPairs = false;
		}
		return sqlRelsation.toString();
	}

	/**
	 * Returns null or empty input unchanged and trims everything else.
	 */
	public String getFieldNoTrim(String field) {
		if(TextUtils.isEmpty(field))
			return field;
		return field.trim();
	}
}
