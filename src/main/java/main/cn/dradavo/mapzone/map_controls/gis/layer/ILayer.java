/*
 * Abstract base for map layers that holds a source key, a name, on/off flags for the layer, its
 * labels and edit display, and optional scale ranges for the layer and for its labels. From a
 * MapViewTransform it decides whether the layer or its labels should draw at the current view.
 * Subclasses supply the extent, coordinate system, projectability, selectability and the draw
 * routine. Each visibility check runs in a fixed order: the on/off flag, then the scale range
 * against the view's map scale, then a coordinate-system test. A range bound of zero leaves that
 * side of the range open.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

import android.graphics.Canvas;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 图层接口类
 */
public abstract class ILayer {

    protected String sourceKey;

    public String getSourceKey()
    {
        return sourceKey;
    }

    protected void setSourceKey(String sourceKey)
    {
        this.sourceKey = sourceKey;
    }

    // 获取图层边界
    public abstract Envelope getEnvelope();

    public abstract CoordinateSystem getCoordinateSystem();

    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 以给点视图的形式，检查图层是否可见
     *
     * @return 是否可用
     */
    public boolean getLayerVisibleByMVTForm(MapViewTransform mapViewTransform) {
        // The on/off flag short-circuits the rest, so the view's map scale and coordinate system
        // are never read for a layer that is switched off.
        if (!getLayerVisible()) {
            return false;
        }

        if (!betweenVisibleScale(mapViewTransform, minVisibleScale, maxVisibleScale)) {
            return false;
        }

        if (!calcCoordinateSystemMatch(mapViewTransform)) {
            return false;
        }

        return true;
    }


    /**
     * 以给定视图的形式，检查标签是否可见
     *
     * @return 是否可见
     */
    public boolean getLabelVisibleByMVTForm(MapViewTransform mapViewTransform) {
        // A label can show only where the layer itself would show at this view, so the layer flag,
        // the layer scale range and the coordinate test all apply before the label's own range is
        // checked.
        if (!getLayerVisible()) {
            return false;
        }

        if (!getLabelVisible()) {
            return false;
        }

        boolean visibleScaleTmp = getLayerVisibleByMVTForm(mapViewTransform);
        if (!visibleScaleTmp) {
            return false;
        }

        // 未设置标签比例尺时沿用图层可见性
        if (!(minLabelVisibleScale == 0 && maxLabelVisibleScale == 0)) {
            // A label range that is set replaces the already-true layer result, so it can only
            // narrow visibility. For example, with an open layer range and a label min of 20000
            // and max of 0, a map scale of 10000 shows labels and 30000 hides them.
            visibleScaleTmp = betweenVisibleScale(mapViewTransform, minLabelVisibleScale,
                    maxLabelVisibleScale);
        }

        if (!visibleScaleTmp) {
            return false;
        }

        if (!calcCoordinateSystemMatch(mapViewTransform)) {
            return false;
        }
        return true;

    }

    /**
     * The min argument is the upper limit on the view's map scale and the max argument is the
     * lower limit, so the layer shows while max <= mapScale <= min. For example, min 50000 and max
     * 1000 pass at 10000 but fail at 100000 and at 500.
     */
    private boolean betweenVisibleScale(MapViewTransform mapViewTransform, double minVisibleScale2,
                                        double maxVisibleScale2) {
        double mapScale = mapViewTransform.getMapScale();

        // Both bounds at zero means no range is set, so every scale passes.
        if (minVisibleScale2 == 0 && maxVisibleScale2 == 0) {
            return true;
        } else if (minVisibleScale2 == 0 && maxVisibleScale2 != 0 && maxVisibleScale2 <= mapScale) {
            return true;
        } else if (minVisibleScale2 != 0 && maxVisibleScale2 == 0 && minVisibleScale2 >= mapScale) {
            return true;
        } else if (minVisibleScale2 != 0 && maxVisibleScale2 != 0 && minVisibleScale2 >= mapScale && maxVisibleScale2 <= mapScale) {
            return true;
        }
        return false;
    }

    public abstract boolean getProjectable();


    // 图层绘制
    public abstract void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel cancel);


    public boolean getLayerVisible() {
        return layerVisible;
    }

    public boolean getLabelVisible() {
        return labelVisible;
    }

    public void setLayerVisible(boolean visible) {
        layerVisible = visible;
    }

    public void setLabelVisible(boolean visible) {
        labelVisible = visible;
    }


    // 判断图层是否可见
    private boolean layerVisible = true;

    // 标签是否可见
    private boolean labelVisible = true;

    private boolean isEditVisible = false;

    public boolean isEditVisible() {
        return isEditVisible;
    }

    public void setEditVisible(boolean isEditVisible) {
        this.isEditVisible = isEditVisible;
    }

    // 图层可见比例尺
    private double minVisibleScale = 0;
    private double maxVisibleScale = 0;

    // 标签可见比例尺
    private double minLabelVisibleScale = 0;
    private double maxLabelVisibleScale = 0;

    /**
     * 判断可见性 请在使用坐标系之前进行判断
     *
     * @param mapViewTransform 视图对象
     * @return boolean
     */
    private boolean calcCoordinateSystemMatch(MapViewTransform mapViewTransform) {
        // A layer with no coordinate system passes at any view.
        CoordinateSystem cs = getCoordinateSystem();
        if (cs == null) {
            return true;
        }
        CoordinateSystem mapCoordinateSystem = mapViewTransform.getCoordinateSystem();
        if (cs.equals(mapCoordinateSystem)) {
            return true;
        }
        // A system that differs from the view's is still accepted when the subclass reports the
        // layer as projectable.
        if (getProjectable()) {
            return true;
        }
        return false;
    }


    public abstract void setIsSelectable(boolean isSelectable);

    public abstract boolean isSelectable();

    /**
     * Here the result is always true and setEditable stores nothing; VectorLayer overrides both
     * with a stored flag.
     */
    public boolean isEditable() {
        return true;
    }

    public void setEditable(boolean editable) {

    }

    public double getMinVisibleScale() {
        return minVisibleScale;
    }

    public void setMinVisibleScale(double minVisibleScale) {
        this.minVisibleScale = minVisibleScale;
    }

    public double getMaxVisibleScale() {
        return maxVisibleScale;
    }

    public void setMaxVisibleScale(double maxVisibleScale) {
        this.maxVisibleScale = maxVisibleScale;
    }

    public double getMinLabelVisibleScale() {
        return minLabelVisibleScale;
    }

    public void setMinLabelVisibleScale(double minLabelVisibleScale) {
        this.minLabelVisibleScale = minLabelVisibleScale;
    }

    public double getMaxLabelVisibleScale() {
        return maxLabelVisibleScale;
    }

    public void setMaxLabelVisibleScale(double maxLabelVisibleScale) {
        this.maxLabelVisibleScale = maxLabelVisibleScale;
    }
}
