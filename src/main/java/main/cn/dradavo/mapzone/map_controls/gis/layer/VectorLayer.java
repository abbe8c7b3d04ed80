/*
 * Base for vector layers that keeps selection and highlight state for the map to draw. Each
 * feature id is held twice, once in a map used for quick lookup and once in an ordered list, and
 * every mutator here keeps the two in step. Hiding the layer or turning off selectability clears
 * the selection. Hit testing, label picking and the geometry of snapping are left to subclasses.
 * The snapping hooks return false or an empty path unless they are overridden.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 矢量图层基类
 */
public abstract class VectorLayer extends ILayer {

    /**
     * Stays in step with selectFeatures: an id is in this list exactly when it is a key there, in
     * the order it was selected.
     */
    protected ArrayList<MapSelectedObject> selectedObjects = new ArrayList<>();

    /**
     * 地图绘制使用的选择对象集合
     */
    protected Map<String, String> selectFeatures = new HashMap<>();

    /**
     * 高亮显示要素数组
     */
    protected ArrayList<String> highLightObjects = new ArrayList<>();

    /**
     * 地图绘制使用标注对象集合
     */
    protected Map<String, String> highLightFeatures = new HashMap<>();

    /**
     * The result reports whether anything was selected before clearing, so callers can tell
     * whether a redraw is needed.
     */
    public boolean clearSelections() {
        boolean selected = (selectFeatures.size() > 0) || (selectedObjects.size() > 0);
        selectFeatures.clear();
        selectedObjects.clear();
        return selected;
    }

    public void clearHighlights() {
        highLightFeatures.clear();
        highLightObjects.clear();
    }

    /**
     * Returns the layer's own list rather than a copy, so later selections and clears show through
     * to the caller.
     */
    public ArrayList<MapSelectedObject> getSelections(){
        return selectedObjects;
    }

    public void select(String featureId) {
        // The map lookup keeps an id from being added twice; selecting an id that is already
        // selected changes nothing.
        if (!selectFeatures.containsKey(featureId)){
            selectFeatures.put(featureId,featureId);
            selectedObjects.add(new MapSelectedObject(this, featureId));
        }
    }

    public void deSelect(String featureId) {
        if (selectFeatures.containsKey(featureId)) {
            selectFeatures.remove(featureId);
            int i = -1;
            for (MapSelectedObject object: selectedObjects){
                i++;
                if (object.getId().equals(featureId)){
                    // The break is required, because removing from the list and then continuing
                    // the for-each loop would throw a ConcurrentModificationException. Only the
                    // first entry with a matching id is removed, and the no-duplicate rule in
                    // select makes that the only one.
                    selectedObjects.remove(i);
                    break;
                }
            }
        }
    }

    public ArrayList<String> getHighLightObjects() {
        return highLightObjects;
    }

    public void setHighLight(String featureId) {
        // Uses the same pairing as selection: highLightFeatures is the lookup and highLightObjects
        // keeps the order.
        if (!highLightFeatures.containsKey(featureId)){
            highLightFeatures.put(featureId,featureId);
            highLightObjects.add(featureId);
        }
    }

    public void setUnHighLight(String featureId) {
        if (highLightFeatures.containsKey(featureId)) {
            highLightFeatures.remove(featureId);
            int i = -1;
            for (String feature: highLightObjects){
                i++;
                if (feature.equals(featureId)){
                    highLightObjects.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 地图单击选择/放大镜选择一个矢量对象
     *
     * @param screenPointF 客户端点
     * @return 所属图层对象
     */
    public abstract MapSelectedObject mapSelectOne(Envelope screenPointF);

    @Override
    public void setLayerVisible(boolean visible) {
        super.setLayerVisible(visible);
        // Hiding the layer drops its selection so hidden features stay unselected; showing it
        // restores nothing.
        if (!visible) {
            clearSelections();
        }
    }

    /**
     * 默认可被选中
     */
    private boolean isSelectable = true;

    /**
     * 地图单击选择/放大镜选择一组矢量对象
     *
     * @param screenRectF  客户端矩形
     * @param selectMode 选择模式
     * @return 所属图层对象
     */
    public abstract List<MapSelectedObject> mapSelect(Envelope screenRectF, SelectMode selectMode);


    @Override
    public void setIsSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
        // Turning selection off clears any current selection.
        if (!isSelectable) {
            clearSelections();
        }
    }


    @Override
    public boolean isSelectable() {
        return isSelectable;
    }

    /**
     * 地图标注单选标注要素，geo坐标下可点要素的最小外接矩形
     *
     * @return 所属图层对象
     */
    public abstract MapSelectedObject labelHitTest(PointF pointF);

    /**
     * 按要素ID列表选择多个要素
     */
    public List<MapSelectedObject> mapSelect(List<String> selectList) {
        // Ids already selected are skipped by select. The returned list is the live selection,
        // which also holds anything selected earlier.
        for (int i = 0; i < selectList.size(); i++) {
            String id = selectList.get(i);
            select(id);
        }
        return selectedObjects;
    }

    /**
     * 标注单选标注要素
     *
     * @return 所属图层对象
     */
    public abstract MapSelectedObject mapLabelSelectOne(PointF pointF);


    // 是否可编辑
    private boolean isEditable = true;

    /**
     * 设置图层是否可编辑
     *
     * @param editable 是否可编辑
     */
    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    /**
     * 图层是否可编辑
     */
    public boolean isEditable() {
        return isEditable;
    }

    //region 捕捉相关

    /**
     * 是否为顶点捕捉 默认顶点捕捉
     * 以<b>geo</b>坐标检索
     */
    protected boolean isSnapVertex = true;

    /**
     * 判断图层的捕捉是否可用
     *
     * @return 可用或者不可用
     */
    public boolean isSnapEnabled() {
        // Returns the vertex-snap flag directly, so snapping counts as enabled exactly when vertex
        // snapping is on.
        return isSnapVertex;
    }

    /**
     * 只进行粗略搜索，对零散点进行快速的捕捉搜索，以获取候选结果
     * 以<b>geo</b>坐标检索
     *
     * @param rectF       捕捉framework
     * @param snapList    快照list
     * @return Boolean
     */
    public  boolean snap(Envelope rectF, List<SnapInfo> snapList){
        // The base returns false without touching snapList; subclasses that can snap override this
        // to add candidates.
        return false;
    }

    /**
     * 对候选结果进行精细的计算快照
     * 以<b>geo</b>坐标检索
     *
     * @param geoPoint     捕捉的点
     * @param snapList     快照list
     * @param coordinateSystem  坐标系统
     * @return Boolean
     */
    public boolean accurateSnap(GeoPoint geoPoint, List<SnapInfo> snapList, CoordinateSystem coordinateSystem){
        // The base returns false without refining anything.
        return false;
    }

    /**
     * 寻路算法，以<b>geo</b>坐标检索
     *
     * @param vertian1  结点一
     * @param vertian2  结点二
     * @return GeoPoint list 需要移动的点集的geo
     */

    public List<GeoPoint> pathFind(GeoPoint vertian1, GeoPoint vertian2) {

        // The base returns an empty list, so callers get no path unless a subclass overrides this.
        return new ArrayList<>();
    }
    //endregion
}
