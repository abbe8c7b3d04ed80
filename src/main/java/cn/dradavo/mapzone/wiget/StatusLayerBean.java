/*
 * Plain holder for one layer row, with no logic. Each field has a getter, and every field except
 * locked also has a setter. Fields start at Java defaults: null for names and the geometry type,
 * and false for every switch.
 */
package cn.dradavo.mapzone.wiget;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;

/**
 * A layer's row in the layer lists: its name, table, geometry type and its visible, selectable,
 * editable and label switches.
 */
public class StatusLayerBean {
    private String name;
    private String tableName;
    /**
     * This is kept separately from tableName; each is set by its own setter.
     */
    private String geometryLayerName;
    private GeometryType geometryType;
    private boolean visible;
    /**
     * The selectable switch, read through isSelect.
     */
    private boolean select;
    private boolean editable;
    private boolean labelVisible;
    /**
     * No setter or other code in this class changes it from its default of false.
     */
    private boolean locked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getGeometryLayerName() {
        return geometryLayerName;
    }

    public void setGeometryLayerName(String geometryLayerName) {
        this.geometryLayerName = geometryLayerName;
    }

    public GeometryType getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isLabelVisible() {
        return labelVisible;
    }

    public void setLabelVisible(boolean labelVisible) {
        this.labelVisible = labelVisible;
    }

    /** A locked row's switches can't be changed. */
    public boolean isLocked() {
        return locked;
    }
}
