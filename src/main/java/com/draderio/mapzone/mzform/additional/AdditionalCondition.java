/*
 * Builds SQL text fragments for the FL_ADDITIONAL table. A ConditionBuilder creates one
 * AdditionalCondition, and each setter call appends a column condition to conditionStorage and the
 * raw value to interimStorage, both in call order. When the builder is done, getUpdateFields joins
 * the stored conditions with commas for an UPDATE set clause, and getWhereFields joins them with "
 * and " for a WHERE clause. Callers pick the joiner that fits, so a builder meant for a set clause
 * should hold only the columns to write. String values are embedded with their single quotes
 * doubled by escape.
 */
package com.draderio.mapzone.mzform.additional;

import java.util.ArrayList;
import java.util.List;

/**
 * <h4>简述</h4>
 * <li> FL_ADDITIONAL 表操作条件构建
 *
 */
public class AdditionalCondition {
    /**
     * 输入参数结果缓存,用以获取数组格式where参数
     */
    private List<String> interimStorage = new ArrayList<>();

    /**
     * 条件构建缓存
     */
    private List<String> conditionStorage = new ArrayList<>();

    /**
     * where参数
     */
    private String[] whereArgs;

    /**
     * 条件
     */
    private StringBuilder whereCause;

    /**
     * 转义字符串中的单引号，用于拼接SQL字符串常量
     */
    static String escape(String value) {
        // Doubles each single quote so the value can sit inside '...'; for example O'Neil becomes
        // O''Neil. A null input gives null, and string concatenation then writes the text null
        // between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Replaces any earlier clause with a fresh, empty builder and stores it in the field, so
     * getWhereCause returns it afterwards.
     */
    private StringBuilder initializeWhereCause(){
        whereCause = new StringBuilder();
        return whereCause;
    }

    /**
     * 获取where参数
     * @return
     */
    private String[] getWhereArgs(){
        // Copies the raw values in the order the setters added them, so index i matches the i-th
        // condition; gives null instead of an empty array when nothing was set.
        int listSize = interimStorage.size();
        if (listSize == 0)
            return null;
        whereArgs = new String[listSize];
        for (int i = 0; i < listSize; i++) {
            whereArgs[i] = interimStorage.get(i);
        }
        return whereArgs;
    }

    /**
     * 获取更新字段
     * @return
     */
    public String getUpdateFields(){
        // Comma-joined for an UPDATE set list: ["MZGPSX=1.5", "MZGPSY=2.0"] gives
        // "MZGPSX=1.5,MZGPSY=2.0". Gives null when no setter was called.
        int listSize = conditionStorage.size();
        if (listSize == 0)
            return null;
        StringBuilder  sb=new StringBuilder();
        for (int i = 0; i < listSize; i++) {
            if (i != listSize - 1){
                sb.append(conditionStorage.get(i) + ",");
            }else{
                sb.append(conditionStorage.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * 获取where字段
     * @return
     */
    public String getWhereFields(){
        // Same stored conditions joined with " and ": ["MZTABNAME='T'", "MZMAINGUID='G'"] gives
        // "MZTABNAME='T' and MZMAINGUID='G'". Gives null when empty.
        int listSize = conditionStorage.size();
        if (listSize == 0)
            return null;
        StringBuilder  sb=new StringBuilder();
        for (int i = 0; i < listSize; i++) {
            if (i != listSize - 1){
                sb.append(conditionStorage.get(i) + " and ");
            }else{
                sb.append(conditionStorage.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * 获取条件
     * @return
     */
    public StringBuilder getWhereCause(){
        // Stays null until initializeWhereCause has run.
        return whereCause;
    }

    /** 条件配置器，用于生成条件，并将条件构建为规定好的对象 */
    public static class ConditionBuilder{
        /**
         * Each builder owns exactly one condition object, and every setter writes into that same
         * instance.
         */
        private AdditionalCondition condition;

        public ConditionBuilder() {
            condition = new AdditionalCondition();
        }
        /**
         * 设置表名
         * @param tableName
         * @return
         */
        public ConditionBuilder setTableName(String tableName){
            // String columns are quoted and escaped; calling the same setter twice adds a second
            // entry and does not replace the first.
            String condition_field = "MZTABNAME='" + escape(tableName) + "'";
            condition.conditionStorage.add(condition_field);
            condition.interimStorage.add(tableName);
            return this;
        }

        /**
         * 设置数据GUID
         * @param mzguid
         * @return
         */
        public ConditionBuilder setMZGUID(String mzguid){
            String condition_field = "MZMAINGUID='" + escape(mzguid) + "'";
            condition.conditionStorage.add(condition_field);
            condition.interimStorage.add(mzguid);
            return this;
        }

        /**
         * 设置GPS x坐标
         * @param gpsx
         * @return
         */
        public ConditionBuilder setGPSX(double gpsx){
            // Numeric columns are written unquoted using Java's default number-to-text form, so
            // 1.5 becomes MZGPSX=1.5.
            String condition_field = "MZGPSX=" + gpsx + "";
            condition.conditionStorage.add(condition_field);
            condition.interimStorage.add(gpsx + "");
            return this;
        }

        /**
         * 设置GPS y坐标
         * @param gpsy
         * @return
         */
        public ConditionBuilder setGPSY(double gpsy){
            String condition_field = "MZGPSY=" + gpsy + "";
            condition.conditionStorage.add(condition_field);
            condition.interimStorage.add(gpsy + "");
            return this;
        }
        /**
         * 设置投影x坐标
         * @param projX
         * @return
         */
        public ConditionBuilder setPROJX(double projX){
            String condition_field = "MZPROJX=" + projX + "";
            condition.conditionStorage.add(condition_field);
            condition.interimStorage.add(projX + "");
            return this;
        }
        /**
         * 设置投影y坐标
         * @param projY
         * @return
         */
        public ConditionBuilder setPROJY(double projY){
            String condition_field = "MZPROJY=" + projY + "";
            condition.conditionStorage.add(condition_field);
            condition.interimStorage.add(projY + "");
            return this;
        }

        /**
         * 添加投影系统
         * @param projection
         * @return
         */
        public ConditionBuilder setProjection(int projection){
            String condition_field = "MZPROJECTION=" + projection + "";
            condition.conditionStorage.add(condition_field);
            condition.interimStorage.add(projection + "");
            return this;
        }

        /**
         * 添加投影参数
         * @param ProjectParam
         * @return
         */
        public ConditionBuilder setProjectParam(String ProjectParam){
            String condition_field = "MZPROJECTPARAM='" + escape(ProjectParam) + "'";
            condition.conditionStorage.add(condition_field);
            condition.interimStorage.add(ProjectParam);
            return this;
        }

        /**
         * 获取构建预定义表达式
         * @return
         */
        public AdditionalCondition getCondition(){
            // Hands back the live instance, so later setter calls still change what it returns.
            return condition;
        }

        /**
         * 构建条件字符串前的预处理，目前只判断是否为空，不为空则添加 " and "
         * @return
         */
        private StringBuilder pretreatment(){
            // On the first call it creates an empty clause; on later calls it appends " and " so
            // the next condition can be added after the existing text.
            StringBuilder whereCase;
            whereCase = condition.getWhereCause();
            if (whereCase == null){
                whereCase = condition.initializeWhereCause();
            }else{
                whereCase.append(" and ");
            }
            return whereCase;
        }
    }
}
