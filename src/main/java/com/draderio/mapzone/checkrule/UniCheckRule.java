/*
 * Describes one data check rule and runs it as SQL. executeCheck builds a query that joins the
 * rule's table to a main table through DataManager table relations, restricts it by a caller
 * filter, drops ignored record ids, and keeps the rows that meet the condition but fail the
 * expected result. Ignored ids and the execute flag live in the DataCheckHelper singleton under
 * the rule id, so setId must be called before those lookups mean anything. Failing ids are kept in
 * a serializable list, while the matching rows are transient and are lost when the rule is
 * serialized, for example when it is passed through an Intent.
 */
package com.draderio.mapzone.checkrule;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.TableRelation;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 检查规则
 *
 */
public class UniCheckRule implements Serializable {

    private int index;//序号
    private String name;// 名称
    private String tableName;//表名称
    private String logicCondition;// 条件语句
    private String logicResult;// 核对结论
    private String showFields;//需要显示的字段
    /**
     * Key into DataCheckHelper for this rule's ignore list and execute flag. The constructor does
     * not set it, so it stays 0 until setId is called.
     */
    private int id;
    /**
     * Rows from the last executeCheck. Because the field is transient, a deserialized copy has
     * null here even when errorDataIds is filled.
     */
    transient private ArrayList<DataRow> errorList;

    /**
     * Record ids from the last executeCheck. It is null before any run or when every record is
     * ignored, and an empty list when a run found nothing.
     */
    private ArrayList<String> errorDataIds;
    public UniCheckRule(String name, String tableName, String logicCondition, String logicResult,String showFields) {
        this.name = name;
        // Table names are lowercased here and in setTableName; a null name throws
        // NullPointerException.
        this.tableName = tableName.toLowerCase();
        this.logicCondition = logicCondition;
        this.logicResult = logicResult;
        // An empty or null field list becomes "*", meaning all fields.
        this.showFields = TextUtils.isEmpty(showFields)?"*":showFields;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowFields(String showFields) {
        this.showFields = TextUtils.isEmpty(showFields)?"*":showFields;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName.toLowerCase();
    }

    public String getLogicCondition() {
        return logicCondition;
    }

    public void setLogicCondition(String logicCondition) {
        this.logicCondition = logicCondition;
    }

    public String getLogicResult() {
        return logicResult;
    }

    public void setLogicResult(String logicResult) {
        this.logicResult = logicResult;
    }
    public ArrayList<String> getErrorData(){return this.errorDataIds;}
    /**
     * The ignore string is a comma-wrapped list of quoted ids. For example, ",'a1','b2'," ignores
     * "b2" because it contains ",'b2',". The value "*" ignores every record, and an empty or null
     * string ignores none.
     */
    public boolean isIgnoreCheckRule(String dataId){
        DataCheckHelper dataCheckHelper=DataCheckHelper.getInstance();
        String ignoreDataIds=dataCheckHelper.getCheckRuleIgnoreDatas(this.id);
        if(TextUtils.isEmpty(ignoreDataIds))
            return false;
        if(ignoreDataIds.equals("*"))
            return true;
        else
            return ignoreDataIds.contains(",'" + dataId + "',");
    }
    public boolean isIgnoreAllData(){
        DataCheckHelper dataCheckHelper=DataCheckHelper.getInstance();
        return  dataCheckHelper.isIgnoreAllData(this.id);
    }
    public void setExecute(boolean isExecte){
        DataCheckHelper.getInstance().setCheckRuleIsExecte(this.id,isExecte);
    }

    public String getName() {
        return this.name;
    }

    public String getShowFields(){return this.showFields;}

    public String getTableName() {
        return this.tableName;
    }

    public int getErrorDataSize() {
        return this.errorDataIds==null ?0 : this.errorDataIds.size();
    }

    public ArrayList<DataRow> executeCheck(IDataProvider dataProvider,String mainTableName,String filterStr) {
        // Clearing first means a run that returns early on "*" leaves errorDataIds null, so
        // getErrorDataSize reports 0 and isCheckError reports false.
        errorDataIds =null;
        String ignoreDataIds = DataCheckHelper.getInstance().getCheckRuleIgnoreDatas(this.id);
        if (ignoreDataIds == null) {
            ignoreDataIds = "";
        } else if (ignoreDataIds.equals("*")) {
            return null;
        }
        // 得到关联的sql语句
        String queryClause = getQueryClause(mainTableName, filterStr, this.tableName,ignoreDataIds);

        if (TextUtils.isEmpty(queryClause)) {
            throw new NullPointerException("没有获取到 " + mainTableName + " ," + this.tableName + " 的关联sql语句");
        }

        // The relation query becomes a subquery, and the rule's condition filter is applied to its
        // result rows.
        queryClause = "SELECT * from (" + queryClause + ") where " + getCheckConditionFilter();
        RecordSet recordSet = null;
        try {
            recordSet = dataProvider.rawQuery(queryClause);
        } catch (Exception e) {
            e.printStackTrace();
            // Query failures are rethrown unchecked, so callers get a RuntimeException rather than
            // an empty result.
            throw new RuntimeException(e);
        }
        errorDataIds = new ArrayList<String>();
        ArrayList<DataRow> checkResult = null;
        // With no rows, errorDataIds stays an empty list and the method returns null rather than
        // an empty list.
        if (recordSet != null && recordSet.size() > 0) {
            checkResult = recordSet.getDataRows();
            for (DataRow dataRow : checkResult) {
                errorDataIds.add(dataRow.getId());
            }
        }
        errorList =checkResult;
        return checkResult;

    }

    /**
     * 利用主表名和子表名构造关联查询语句
     *
     * @param mainTableName    主表名
     * @param filterStr        过滤条件
     * @param childTableName 子表名
     * @param ignoreDataIds      忽略数据id
     * @return 关联查询语句
     */
    public String getQueryClause(String mainTableName, String filterStr,
                                 String childTableName, String ignoreDataIds) {

        StringBuilder sb = new StringBuilder();
        List<TableRelation> relations = null;
        // Trims one leading and one trailing comma so that the stored form ,'a1','b2', becomes
        // 'a1','b2', which fits inside NOT IN (...).
        if (!TextUtils.isEmpty(ignoreDataIds)) {
            ignoreDataIds = ignoreDataIds.trim();

            if (ignoreDataIds.startsWith(",")) {
                ignoreDataIds = ignoreDataIds.substring(1);
            }

            if (ignoreDataIds.endsWith(",")) {
                ignoreDataIds = ignoreDataIds.substring(0,
                        ignoreDataIds.length() - 1);
            }
        }
        // When both names are the same table, the result is a plain filtered select on the main
        // table, wrapped in brackets unless the name already contains '['.
        if (mainTableName.equalsIgnoreCase(childTableName)) {
            if (mainTableName.indexOf('[') < 0) {
                mainTableName = "[" + mainTableName + "]";
            }
            sb.append("select * from ");
            sb.append(mainTableName);
            sb.append(" where ");
            sb.append(filterStr);


            if (!TextUtils.isEmpty(ignoreDataIds)) {
                sb.append(" AND ");
                // Ignored ids are excluded through the MZGUID column.
                sb.append("MZGUID");
                sb.append(" NOT IN (");
                sb.append(ignoreDataIds);
                sb.append(") ");
            }
            return sb.toString();

        } else {
            relations = getTableRelation(mainTableName, childTableName);
            // If no relation path exists between the tables, an empty string is returned, which
            // executeCheck turns into a NullPointerException.
            if (ListUtils.isEmpty(relations)) {
                return "";
            }
        }

        sb.append("SELECT ");
        sb.append(childTableName);
        sb.append(".* FROM ");
        // The first relation supplies its tableA, and every relation then adds its tableB, giving
        // a comma join. For relations [A-B, B-C] with child c, this yields SELECT c.* FROM A,B,C
        // WHERE filter AND relAB AND relBC.
        for (int i = 0; i < relations.size(); i++) {
            final TableRelation tableRelation = relations.get(i);
            if (i == 0) {
                sb.append(tableRelation.getTableA());
            }
            sb.append(",");
            sb.append(tableRelation.getTableB());
        }
        sb.append(" WHERE ");
        sb.append(filterStr);
        for (int i = 0; i < relations.size(); i++) {
            final TableRelation tableRelation = relations.get(i);
            sb.append(" AND ");
            sb.append(tableRelation.getSqlRelation());
        }

        if (!TextUtils.isEmpty(ignoreDataIds)) {
            sb.append(" AND ");
            sb.append(childTableName);
            sb.append(".");
            sb.append("MZGUID");
            sb.append(" NOT IN (");
            sb.append(ignoreDataIds);
            sb.append(") ");
        }
        return sb.toString();
    }

    /**
     * 获取表关联信息
     *
     * @param mainTableName    主表名
     * @param childTableName 子表名
     * @return 表关联信息
     */
    private List<TableRelation> getTableRelation(final String mainTableName, String childTableName) {
        final DataManager dataManager = DataManager.getInstance();
        java.util.List<TableRelation> relations = new ArrayList<TableRelation>();
        // 直接获取表关联信息
        TableRelation tableRelation = dataManager.getTableRelation(
                mainTableName, childTableName);
        // 若存在直接关联直接返回
        if (tableRelation != null) {
            relations.add(tableRelation);
            return relations;
        } else {
            // 获取表包含关系集合
            while (!mainTableName.equalsIgnoreCase(childTableName)) {
                // 获取childTableName的父表
                final String prentTableName = dataManager
                        .getParentTableName(childTableName);
                // Without a direct relation, the loop climbs from the child through its parents
                // until it reaches the main table. Each step's relation is inserted at the front,
                // so the list runs from the main table downward; for example, main A and child C
                // with parent B gives [A-B, B-C].
                if (TextUtils.isEmpty(prentTableName)) {
                    // A missing parent before the main table is reached means there is no path,
                    // and null is returned.
                    return null;
                } else {
                    // 添加关联信息
                    relations.add(0, dataManager.getTableRelation(prentTableName,
                            childTableName));
                }
                // 更新childTableName继续向父表查询
                childTableName = prentTableName;
            }
        }


        return relations;
    }

    /**
     * 获取挂接核对规则中过滤条件
     *
     * @return 过滤条件
     */
    private String getCheckConditionFilter() {
        // Builds "( condition ) AND NOT ( result )": a row is an error when it meets the condition
        // but not the expected result. An empty condition becomes 1=1, so an empty condition with
        // result x>0 gives " ( 1=1 ) AND NOT (x>0)". With an empty result, every row that meets
        // the condition is an error.
        StringBuilder sb = new StringBuilder(" ");
        String logicCondition = this.logicCondition;
        if (TextUtils.isEmpty(logicCondition)) {
            logicCondition = " 1=1 ";
        }
        sb.append("(");
        sb.append(logicCondition);
        sb.append(")");


        if (!TextUtils.isEmpty(this.logicResult)) {
            sb.append(" AND NOT (");
            sb.append(this.logicResult);
            sb.append(")");
        }

        return sb.toString();
    }

    /**
     * 返回核对是否出错
     *
     * @return 返回核对是否出错
     */
    public boolean isCheckError() {
        boolean isError = false;
        if (this.errorDataIds != null) {
            isError = this.errorDataIds.size() > 0;
        }
        return isError;
    }

    public void setId( int id){
        this.id=id;
    }

    /**
     * Ignore changes are stored in DataCheckHelper under this rule's id and take effect on the
     * next executeCheck or isIgnoreCheckRule call.
     */
    public void addIgnoreData(String dataId){
        DataCheckHelper.getInstance().checkRuleAddIgnoreData(id,dataId);
    }

    public void removeIgnoreData(String dataId) {
        DataCheckHelper.getInstance().checkRuleRemoveIgnoreData(id,dataId);
    }
    /**
     * Returns the rows from the last run: null before any run, after deserialization, on an
     * all-ignored run, or when nothing failed.
     */
    public List<DataRow> getErrorDataRows(){
        return this.errorList;
    }

}
