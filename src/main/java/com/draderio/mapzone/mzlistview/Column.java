/*
 * Describes one list column: the table and field it shows, its title, width and weight, its title
 * and value styles, and the default YN state its cells fall back to. If no title is given, the
 * constructor derives one from the field's metadata through DataManager, falling back to the raw
 * field name. getStructField and isDictionary query DataManager on every call, so they reflect the
 * tables loaded at that moment.
 */
package com.draderio.mapzone.mzlistview;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

/**
 * @ClassName: Column
 * @Description: 控制列信息以及样式信息
 */
public class Column {
    /**
     * Only stored and returned in this class.
     */
    private int index;
    private float width = 0;
    /**
     * Weight defaults to 1, and every constructor without a weight argument also passes 1.
     */
    private float weight = 1;
    private String title;
    private String tableName;
    private String field;
    /**
     * Starts as the shared default styles; see setTitleStyle and setValueStyle.
     */
    private CellStyle titleStyle = CellStyle.DEFAULT_TITLE_STYLE;
    private CellStyle valueStyle = CellStyle.DEFAULT_VALUE_STYLE;
    /**
     * Cells with no state of their own use this value.
     */
    private int YNState = Cell.YNSTATE_NORMAL;
    /**
     * 列的附加标记
     */
    private String valueTag;

    public Column(String title, String tableName, String field) {
        this(title, tableName, field, 1, Cell.YNSTATE_NORMAL);
    }

    public Column(String tableName, String field) {
        // The empty title makes the main constructor derive the title from the field.
        this("", tableName, field, 1, Cell.YNSTATE_NORMAL);
    }

    public Column(String title, String tableName, String field, int YNState) {
        this(title, tableName, field, 1, YNState);
    }

    public Column(String title, String tableName, String field, float weight) {
        this(title, tableName, field, weight, Cell.YNSTATE_NORMAL);
    }

    public Column(String title, String tableName, String field, float weight, int YNState) {
        this.title = title;
        // The title is resolved before tableName and field are assigned, which is why getTile
        // takes them as parameters instead of reading the fields.
        if (TextUtils.isEmpty(title)) {// 如果不传入title,获取字段的别名
            this.title = getTile(tableName, field);
        }
        this.tableName = tableName;
        this.field = field;
        this.YNState = YNState;
        this.weight = weight;
    }

    /**
     * Example: with an empty table name it returns the field name. If the table or the field is
     * not found, it also returns the field name. Otherwise it returns the struct field's
     * toString().
     */
    private String getTile(String tableName, String field) {
        if (TextUtils.isEmpty(tableName)) {
            return field;
        }
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table == null) {
            return field;
        }
        StructField structField = table.getStructField(field);
        if (structField != null) {
            return structField.toString();
        }
        return field;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public CellStyle getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(CellStyle titleStyle) {
        // A null style is ignored and the current style is kept.
        if (titleStyle != null) {
            this.titleStyle = titleStyle;
        }
    }

    public CellStyle getValueStyle() {
        return valueStyle;
    }

    public void setValueStyle(CellStyle valueStyle) {
        if (valueStyle != null) {
            this.valueStyle = valueStyle;
        }
    }

    public int getYNState() {
        return YNState;
    }

    public void setYNState(int YNState) {
        this.YNState = YNState;
    }

    public boolean isDictionary() {
        StructField structField = getStructField();
        // Returns false, without failing, when the table or the field cannot be found.
        return structField != null && structField.hasDictionary();
    }

    public void setValueTag(String tag) {
        this.valueTag = tag;
    }

    public String getValueTag() {
        return valueTag;
    }

    public StructField getStructField() {
        // Returns null when no table with this name is loaded; the field lookup result is passed
        // through as is.
        Table tableByName = DataManager.getInstance().getTableByName(this.tableName);
        if (tableByName != null) {
            return tableByName.getStructField(field);
        }
        return null;
    }
}
