/*
 * Describes one filter on a field: its type, field name, display name, display width and the
 * chosen value. Which members hold the value depends on type: a date-range filter uses startDate
 * and endDate, while the other types use the DictionaryItem list. isEmpty and clear follow that
 * split. switchData is stored separately, and neither isEmpty nor clear reads or changes it.
 */
package com.lorvetec.common.bean;

import com.lorvetec.common.dictionary.DictionaryItem;

import java.util.Date;
import java.util.List;

/**
 * 过滤项
 *
 */
public class FilterItem {

    /**
     * 字典过滤的filter类型标志
     */
    public static final int FILTER_TYPE_DICTIONARY = 0;

    /**
     * 开关过滤的filter类型标志
     */
    public static final int FILTER_TYPE_SWITCH = 1;

    /**
     * 日期过滤的filter类型标志
     */
    public static final int FILTER_TYPE_DATE_RANG = 2;

    /**
     * 自定义过滤的filter类型标志
     */
    public static final int FILTER_TYPE_CUSTOM = 3;


    /**
     * 数据类型
     */
    private int type;

    /**
     * 过滤字段名
     */
    private String field;

    /**
     * 过滤字段的名称
     */
    private String name;

    /**
     * 过滤字段所能制定的值
     */
    private List<DictionaryItem> values;

    /**
     * 开关过滤数据
     */
    private SwitchData switchData;

    /**
     * 过滤项显示宽度
     */
    private int viewWidth;

    /**
     * 起始日期
     */
    private Date startDate;

    /**
     * 截止日期
     */
    private Date endDate;

    /**
     * 自动过滤类
     *
     * @param type 类型
     * @param field 字段
     * @param name 标题
     */
    public FilterItem(int type, String field, String name) {
        // A viewWidth of 0 is used when no width is given.
        this(type, field, name, 0);
    }


    public FilterItem(int type, String field, String name, int viewWidth) {
        this.type = type;
        this.field = field;
        this.name = name;
        this.viewWidth = viewWidth;
    }

    public boolean isEmpty(){
        // A date-range filter counts as set as soon as startDate is set; endDate is not checked,
        // so a start with no end is not empty.
        if(this.type == FILTER_TYPE_DATE_RANG){
            return this.startDate == null;
        } else {
            // Every other type, switch included, is empty when the list is null or has no entries.
            return values == null || values.isEmpty();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DictionaryItem> getValue() {
        return values;
    }

    public void setValue(List<DictionaryItem> values) {
        this.values = values;
    }

    public SwitchData getSwitchData() {
        return switchData;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Both ends are set together; passing null for startDate makes a date-range filter empty
     * again.
     */
    public void setDate(Date startDate, Date endDate){
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void setSwitchData(SwitchData switchData) {
        this.switchData = switchData;
    }

    /**
     * Resets the chosen values and dates only; type, field, name, width and switchData stay as
     * they were.
     */
    public void clear(){
        this.values = null;
        this.startDate = null;
        this.endDate = null;
    }
}
