/*
 * A cell menu entry holding a title and a data key; style and menuId are read here but never
 * assigned in this class, so they stay null.
 */
package com.lorvetec.common.formview.bean;

public class CellMenu{
    private String title;
    private String style;
    private String dataKey;
    private String menuId;

    public String getTitle() {
        return title;
    }

    public CellMenu(String title) {
        this.title = title;
    }

    public String getStyle() {
        return style;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getDataKey() {
        return  dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }
}
