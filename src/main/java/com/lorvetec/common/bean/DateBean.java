/*
 * A plain holder for one row of a calendar list, with type and state codes the list reads to lay
 * out and mark each row.
 */
package com.lorvetec.common.bean;

import java.util.Date;

/**
 * One item of the calendar list: a month title or a day (an empty day is a placeholder).
 */
public class DateBean {
    /**
     * Row kinds: a day cell or a month heading; a new bean starts as a day.
     */
    public static final int item_type_day = 1;
    public static final int item_type_month = 2;

    /**
     * Marks for a date range: begin, end and selected, with NORMAL as the default of a new bean.
     */
    public static final int ITEM_STATE_NORMAL = 0;
    public static final int ITEM_STATE_BEGIN_DATE = 1;
    public static final int ITEM_STATE_END_DATE = 2;
    public static final int ITEM_STATE_SELECTED = 3;

    private int itemType = item_type_day;
    private int itemState = ITEM_STATE_NORMAL;
    private Date date;
    private String day;
    private String monthStr;
    private boolean currentDayFlag;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemState() {
        return itemState;
    }

    public void setItemState(int itemState) {
        this.itemState = itemState;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonthStr() {
        return monthStr;
    }

    public void setMonthStr(String monthStr) {
        this.monthStr = monthStr;
    }

    public boolean isCurrentDayFlag() {
        return currentDayFlag;
    }

    public void setCurrentDayFlag(boolean currentDayFlag) {
        this.currentDayFlag = currentDayFlag;
    }
}
