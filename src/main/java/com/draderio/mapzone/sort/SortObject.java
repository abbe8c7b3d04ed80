/*
 * A serializable sort entry that carries a field name, a display alias and an ascending or
 * descending order flag. It is passed between screens inside intents and edited in place by the
 * list adapters.
 */
package com.draderio.mapzone.sort;

import java.io.Serializable;

public class SortObject implements Serializable {

    private static final long serialVersionUID = 4698959264211798655L;

    //    是否是数字字段
    private boolean isNumber = false;
    /**
     * Starts as ORDER_BY_ASC, and toggle only ever swaps it between the two constants.
     */
    private int orderByType = 0;
    public static final int ORDER_BY_ASC = 0;
    public static final int ORDER_BY_DESC = 1;

    //    空字段标志
    public static final String EMPTY_NAME = "空";


    private String name;
    private String aliasName;

    public SortObject(String name, String aliasName) {
        this.name = name;
        this.aliasName = aliasName;
    }

    public void setNames(String name, String aliasName) {
        this.name = name;
        this.aliasName = aliasName;
    }

    public String getName() {
        return name;
    }

    public String getAliasName() {
        return aliasName;
    }

    public boolean isNumber() {
        return isNumber;
    }

    public void setNumber(boolean number) {
        isNumber = number;
    }

    public boolean isASC() {
        return orderByType == ORDER_BY_ASC;
    }

    public boolean isDESC() {
        return orderByType == ORDER_BY_DESC;
    }

    public boolean isEmpty() {
        // A null name, a blank name and the EMPTY_NAME placeholder all count as empty, which is
        // how the activity drops unused rows.
        return name == null || name.length() < 1 || EMPTY_NAME.equals(name);
    }

    @Override
    public String toString() {
        // The alias wins when it is non-empty: ("code", "") shows "code", while ("code", "Code")
        // shows "Code".
        if (aliasName != null && aliasName.length() >= 1) {
            return aliasName;
        }
        return name;
    }

    public void toggle() {
        if (orderByType == ORDER_BY_ASC) {
            orderByType = ORDER_BY_DESC;
        } else {
            orderByType = ORDER_BY_ASC;
        }
    }
}
