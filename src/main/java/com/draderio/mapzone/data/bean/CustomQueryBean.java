/*
 * Describes a user-defined query on one table: the fields to query with their entered values, plus
 * an optional list of result strings. From those fields it builds SQL condition text. getFieldSQL
 * joins exact matches with "and", and getFuzzySearchSQL joins LIKE matches of one search text with
 * "or"; both double single quotes in values. getFieldAliasName resolves each field's alias through
 * the Table obtained from DataManager. hasNotEmptyValue checks that every field has a value.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

public class CustomQueryBean {
    private String tableName ;
    /**
     * Not set by either constructor; only the setter fills it.
     */
    private String tableAliasName;//图层别名
    private String customQueryName;
    private String customQueryType;
    private List<CustomQueryFieldBean> queryFieldBeanList;
    private List<String> queryResultList;

    public CustomQueryBean() {
    }

    public CustomQueryBean(String tableName, String customQueryName, String customQueryType, List<CustomQueryFieldBean> queryFieldBeanList, List<String> queryResultList) {
        this.tableName = tableName;
        this.customQueryName = customQueryName;
        this.customQueryType = customQueryType;
        this.queryFieldBeanList = queryFieldBeanList;
        this.queryResultList = queryResultList;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getCustomQueryName() {
        return customQueryName;
    }

    public void setCustomQueryName(String customQueryName) {
        this.customQueryName = customQueryName;
    }

    public String getCustomQueryType() {
        return customQueryType;
    }

    public void setCustomQueryType(String customQueryType) {
        this.customQueryType = customQueryType;
    }

    public List<CustomQueryFieldBean> getQueryFieldBeanList() {
        return queryFieldBeanList;
    }

    public void setQueryFieldBeanList(List<CustomQueryFieldBean> queryFieldBeanList) {
        this.queryFieldBeanList = queryFieldBeanList;
    }

    public List<String> getQueryResultList() {
        return queryResultList;
    }

    public void setQueryResultList(List<String> queryResultList) {
        this.queryResultList = queryResultList;
    }

    public String getTableAliasName() {
        return tableAliasName;
    }

    public void setTableAliasName(String tableAliasName) {
        this.tableAliasName = tableAliasName;
    }

    /**
     * True only when the list is non-empty and every entry is non-null with a non-empty value. The
     * loop stops at the first failing entry, so the count falls short of the size. For example,
     * with three fields where the second value is "", nCount ends at 1 and the result is false.
     */
    public boolean hasNotEmptyValue() {
        int nCount = 0;
        boolean bResult = false;
        if (queryFieldBeanList != null && queryFieldBeanList.size() > 0) {
            for (CustomQueryFieldBean customQueryFieldBean : queryFieldBeanList) {
                if (customQueryFieldBean == null) {
                    bResult = false;
                    break;
                }
                if (TextUtils.isEmpty(customQueryFieldBean.getQueryFieldValue())) {
                    bResult = false;
                    break;
                } else {
                    nCount++;
                }
            }
            // This count comparison is the only place that sets the result to true.
            if (nCount == queryFieldBeanList.size()) {
                bResult = true;
            }
        } else {
            bResult = false;
        }
        return bResult;
    }

    /**
     * Builds exact-match conditions. For example, fields A="x" and B="o'k" give A = 'x' and B =
     * 'o''k'. A null or empty list gives "". Field names are inserted as they are.
     */
    public String getFieldSQL() {
        String sql = "";
        if (queryFieldBeanList == null || queryFieldBeanList.size() == 0) {
            return sql;
        }
        for (int i = 0; i < queryFieldBeanList.size(); i++) {
            CustomQueryFieldBean queryFieldBean = queryFieldBeanList.get(i);
            String item = queryFieldBean.getQueryField() + " = " + "'" + escapeSqlValue(queryFieldBean.getQueryFieldValue()) + "'";
            // item always contains " = ", so it is never empty, and the separator depends only on
            // the index.
            if (i != 0 && !TextUtils.isEmpty(item)) {
                sql += " and ";
            }
            sql += item;
        }
        return sql;
    }

    /**
     * Unlike getFieldSQL, this has no null check, so queryFieldBeanList must be set first. Content
     * "ab" over fields A and B gives A like '%ab%' or B like '%ab%'. Only quotes are doubled, so %
     * and _ inside content keep their LIKE meaning.
     */
    public String getFuzzySearchSQL(String content) {
        String sql = "";
        for (int i = 0; i < queryFieldBeanList.size(); i++) {
            CustomQueryFieldBean queryFieldBean = queryFieldBeanList.get(i);
            String item = queryFieldBean.getQueryField() + " like " + "'%" + escapeSqlValue(content) + "%'";
            if (i != 0 && !TextUtils.isEmpty(item)) {
                sql += " or ";
            }
            sql += item;
        }
        return sql;
    }

    //转义单引号，避免值破坏 SQL 字符串字面量
    private static String escapeSqlValue(String value) {
        // For example, "o'k" becomes "o''k". null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Joins the alias names of the query fields with commas. It returns "" when there are no
     * fields or the table is not found. Each field name must resolve through getStructField, since
     * its result is dereferenced directly.
     */
    public String getFieldAliasName() {
        String strFieldAliasName = "";
        if (queryFieldBeanList == null || queryFieldBeanList.size() == 0) {
            return strFieldAliasName;
        }
        Table table = DataManager.getInstance().getTable(getTableName());
        if (table == null) {
            return "";
        }
        for (int i = 0; i < queryFieldBeanList.size(); i++) {
            String fieldName = queryFieldBeanList.get(i).getQueryField();
            String item = table.getStructField(fieldName).sFieldAliasName;
            // A comma is added only before a non-empty alias. For example, aliases "A", "", "C"
            // give "A,C".
            if (i != 0 && !TextUtils.isEmpty(item)) {
                strFieldAliasName += ",";
            }
            strFieldAliasName += item;
        }
        return strFieldAliasName;
    }
}
