/*
 * Describes a grouped sum query over one table and turns it into SQLite text. Callers set the
 * table name, group fields, sum fields, an optional raw WHERE filter and the subtotal flag, then
 * call getSql. getSql builds an inner grouped query and, when isShowSum is set, appends one
 * subtotal query per trailing group level, joined by UNION ALL. It wraps all of this in an outer
 * query that groups and sums again and orders by the group fields. The private builders read the
 * instance fields directly, so the SQL reflects whatever the lists hold when getSql runs.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.text.TextUtils;

import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分组统计
 */
public class GroupingInfo implements Serializable {

	//	物理表名
	private String tableName;

	//	分组字段
	private ArrayList<String> groupFields = new ArrayList<String>();

	//	统计字段
	private ArrayList<String> sumFields = new ArrayList<String>();

	//	查询条件
	private String queryFilter = "";

	//	是否用列统计
	private boolean isShowSum = false;

	//	临时表名
	private static final String TEMP_TABLE_NAME = "TEMP";

	//	合计前缀
	private String STR_SUM = "'" + "合计" + "'";

	/**
	 * A null list keeps the fresh empty list, so the builders never meet a null list. A null
	 * filter is tolerated because every filter check goes through TextUtils.isEmpty.
	 */
	public GroupingInfo(String tableName, ArrayList<String> groupFields, ArrayList<String> sumFields, String queryFilter,
			boolean isShowSum) {
		this.tableName = tableName;
		if (groupFields != null)
			this.groupFields = groupFields;
		if (sumFields != null)
			this.sumFields = sumFields;
		this.queryFilter = queryFilter;
		this.isShowSum = isShowSum;
	}

	public GroupingInfo() {
		this("", null, null, "", false);
	}

	public GroupingInfo(String tableName) {
		this(tableName, null, null, "", false);
	}

	public GroupingInfo(String tableName, ArrayList<String> groupFields, ArrayList<String> sumFields) {
		this(tableName, groupFields, sumFields, "", false);
	}

	public GroupingInfo(String tableName, ArrayList<String> groupFields, ArrayList<String> sumFields,
			String queryFilter) {
		this(tableName, groupFields, sumFields, queryFilter, false);
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getQueryFilter() {
		return queryFilter;
	}

	public boolean isShowSum() {
		return isShowSum;
	}

	public void setShowSum(boolean isShowSum) {
		this.isShowSum = isShowSum;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes alter later SQL.
	 */
	public ArrayList<String> getGroupFields() {
		return groupFields;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * 添加一个分组字段
	 *
	 * @param groupingField
	 */
	public void addGroupingField(String groupingField) {
		groupFields.add(groupingField);
	}

	/**
	 * remove a group field
	 * @param groupingField
	 * @return true if the field is remove successfully
	 */
	public boolean removeGroupingField(String groupingField) {
		return groupFields.remove(groupingField);
	}

	/**
	 * 设置分组字段数组
	 *
	 * @param groupFields
	 */
	public void setGroupFields(ArrayList<String> groupFields) {
		this.groupFields = groupFields;
	}

	/**
	 * 添加一个统计字段
	 *
	 * @param sumField
	 */
	public void addSumField(String sumField) {
		sumFields.add(sumField);
	}

	public ArrayList<String> getSumFields() {
		return sumFields;
	}

	/**
	 * 设置统计字段数组
	 *
	 * @param sumFields
	 */
	public void setSumFields(ArrayList<String> sumFields) {
		this.sumFields = sumFields;
	}

	public void setQueryFilter(String filter) {
		queryFilter = filter;
	}

	/**
	 * 设置 ‘合计’前缀
	 *
	 * @param str_sum
	 */
	public void setSTR_SUM(String str_sum) {
		// The label is inserted into the SQL verbatim, so a replacement must already be a quoted
		// SQL literal like the default.
		STR_SUM = str_sum;
	}

	/**
	 * Example for groups A,B and sum S with subtotals: SELECT A,B, SUM(S) AS S FROM (grouped rows
	 * UNION ALL subtotal rows), then GROUP BY on A and B with each key wrapped in the
	 * null-to-empty CASE, then ORDER BY A ASC,B ASC.
	 */
	public String getSql() {
		MZLog.MZStabilityLog("");
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ").append(getQueryFields()).append(" FROM (").append(getFromData()).append(")")
				.append(getGroupBy()).append(getOrderBy());
		return sql.toString();
	}

	private String getFromData() {
		MZLog.MZStabilityLog("");
		String orderData = getOrderData();
		// Without subtotals, the derived table holds only the per-group rows.
		return isShowSum ? orderData + getSumSql() : orderData;
	}

	/**
	 * getOrderData:获取需要排序的数据
	 *
	 * @return　String
	 */
	private String getOrderData() {
		MZLog.MZStabilityLog("");
		StringBuffer orderDataSql = new StringBuffer();
		orderDataSql.append("SELECT ");
		orderDataSql.append(getQueryFields());
		orderDataSql.append(" FROM ");
		orderDataSql.append("[");
		orderDataSql.append(tableName);
		orderDataSql.append("]");
		// The filter is spliced in as written, so it must be a valid SQLite condition on the
		// physical table.
		if (!TextUtils.isEmpty(queryFilter))
			orderDataSql.append(" WHERE " + queryFilter);
		orderDataSql.append(getGroupBy());

		return orderDataSql.toString();
	}

	/**
	 * getGroupBy:获取分组
	 *
	 * @return　String
	 */
	private String getGroupBy() {
		MZLog.MZStabilityLog("");
		// With no group fields there is no GROUP BY, and the SUM columns aggregate the whole table
		// into one row.
		if (groupFields.isEmpty())
			return "";
		StringBuffer groupbySql = new StringBuffer();
		//如果groupField为null时，group by无法分组，用case语句，如果为null将其变为空。
		groupbySql.append(" GROUP BY ");
		for (int i = 0; i < groupFields.size(); i++) {
			String field = groupFields.get(i);
			if (i != 0)
				groupbySql.append(",");
			groupbySql.append("(CASE");
			groupbySql.append(" WHEN ");
			groupbySql.append(field);
			groupbySql.append(" ISNULL THEN '' ELSE ");
			groupbySql.append(field);
			groupbySql.append(" END)");
		}
		return groupbySql.toString();
	}

	/**
	 * getOrderBy:获取排序语句
	 *
	 * @return　String
	 */
	private String getOrderBy() {
		MZLog.MZStabilityLog("");
		if (groupFields.isEmpty())
			return "";
		StringBuffer orderBy = new StringBuffer();
		orderBy.append(" ORDER BY ");
		int length = groupFields.size();
		for (int i = 0; i < length; i++) {
			orderBy.append(groupFields.get(i));
			orderBy.append(" ASC");
			if (i != length - 1)
				orderBy.append(",");
		}
		return orderBy.toString();
	}

	private String getSumSql() {
		StringBuffer sql = new StringBuffer();

		// Starting at 1, n group fields yield n-1 subtotal levels, and a single group field yields
		// none. Level i replaces the last i group fields with the label.
		for (int i = 1; i < groupFields.size(); i++) {
			sql.append(" UNION ALL ");
			sql.append(getSumSql(i));
		}

		return sql.toString();
	}

	/**
	 * getSumSql() : 分组统计时,添加统计列
	 *
	 * @param groupIndex
	 * @return String
	 */
	private String getSumSql(int groupIndex) {
		MZLog.MZStabilityLog("");
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		int len = groupFields.size();
		// 添加统计状态
		for (int i = 0; i < len; i++) {
			String sumField = groupFields.get(i);
			// Fields from position len-groupIndex onward become the label, aliased to the field
			// name so the UNION columns line up. Example: with groups A,B,C and groupIndex 2 this
			// gives SELECT A, label AS B, label AS C.
			if (len - groupIndex <= i) {
				sql.append(STR_SUM);
				sql.append(" AS ");
			}
			sql.append(sumField);
			// The comma is left out only after the last group field, and only when no sum fields
			// follow.
			if (i != len - 1 || !sumFields.isEmpty())
				sql.append(",");
		}
		len = sumFields.size();
		for (int i = 0; i < len; i++) {
			String sumField = sumFields.get(i);
			sql.append("SUM(");
			sql.append(sumField);
			sql.append(") AS ");
			sql.append(sumField);
			if (i != len - 1)
				sql.append(",");
		}
		sql.append(" FROM ");
		sql.append("[");
		sql.append(tableName);
		sql.append("]");
		if (!TextUtils.isEmpty(queryFilter))
			sql.append(" WHERE " + queryFilter);
		sql.append(" GROUP BY ");
		// Groups by the leading fields that keep real values; in the example above that is A
		// alone.
		len = groupFields.size() - groupIndex;
		for (int i = 0; i < len; i++) {
			String field = groupFields.get(i);
			sql.append("(CASE");
			sql.append(" WHEN ");
			sql.append(field);
			sql.append(" ISNULL THEN '' ELSE ");
			sql.append(field);
			sql.append(" END)");
			if (i != len - 1)
				sql.append(",");
		}
		return sql.toString();
	}

	/**
	 * getQueryFields:获取查询字段
	 *
	 * @return
	 *			　String
	 */
	private String getQueryFields() {
		MZLog.MZStabilityLog("");
		StringBuffer groupBy = new StringBuffer();
		for (String field : groupFields) {
			groupBy.append(",");
			groupBy.append(field);
		}
		for (String field : sumFields) {
			groupBy.append(", SUM(");
			groupBy.append(field);
			groupBy.append(") AS ");
			groupBy.append(field);
		}
		// substring(1) drops the leading comma. With no group fields and no sum fields the buffer
		// is empty, and substring(1) throws StringIndexOutOfBoundsException.
		return groupBy.toString().substring(1);
	}
}
