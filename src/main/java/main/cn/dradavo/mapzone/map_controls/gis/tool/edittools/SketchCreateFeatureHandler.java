/*
 * Turns the points of a finished sketch into a new feature row in the chosen layer and records it
 * as an undoable step. The constructor fixes the map control, the geometry type and the target
 * layer. The point list is used only in afterSketchFinished, which hands it to an add-row
 * operation. The other hooks return constant answers, and beforeSketchFinish is the only one that
 * returns true.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AddDataRowOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class SketchCreateFeatureHandler implements ISketchHandler {

    private OperationGroup operationGroup;

    //地图引用 
    private MapControl mapControl;
    //绘制面,线,点--操作
    public SketchGeometryType sketchGeometryType;
    //要素
    private FeatureLayer featureLayer;

    public SketchCreateFeatureHandler(MapControl mapControl, SketchGeometryType sketchGeometryType, FeatureLayer featureLayer) {
        this.mapControl = mapControl;
        this.sketchGeometryType = sketchGeometryType;
        this.featureLayer = featureLayer;
    }

    /**
     * Returns the layer that new rows are added to, exactly as it was given to the constructor.
     */
    public FeatureLayer getCurrentFeatrureLayer() {
        return this.featureLayer;
    }

    @Override
    public SketchGeometryType getSketchGeometryType() {
        return sketchGeometryType;
    }

    @Override
    public boolean beforePointCollect(List<GeoPoint> geoPointList, GeoPoint geoPoint) {
        return false;
    }

    @Override
    public void afterPointCollected(List<GeoPoint> geoPointList, GeoPoint geoPoint) {

    }

    @Override
    public boolean beforeSketchUndo(List<GeoPoint> geoPointList) {
        return false;
    }

    @Override
    public boolean afterSketchUndo(List<GeoPoint> geoPointList) {
        return false;
    }

    @Override
    public boolean beforeSketchRedo(List<GeoPoint> geoPointList) {
        return false;
    }

    @Override
    public boolean afterSketchRedo(List<GeoPoint> geoPointList) {
        return false;
    }

    @Override
    public boolean beforeSketchFinish(List<GeoPoint> geoPointList) {
        return true;
    }

    @Override
    public int afterSketchFinished(List<GeoPoint> geoPointList) {
        // Starts at 0, so if the operation throws before it produces a result, the caller gets 0
        // once the error has been logged.
        int draw_layer_result = 0;
        try {
            // A fresh group on each finish keeps each created feature a separate undo entry; the
            // operation is built with the group it later joins.
            operationGroup = new OperationGroup();
            AddDataRowOperation operation = new AddDataRowOperation(this.mapControl, geoPointList, this.featureLayer,
                    this.sketchGeometryType, this.operationGroup);
            draw_layer_result = operation.createDataRowLayer();
            // A non-success code skips the undo/redo manager, so nothing is recorded. If
            // doOperation itself throws, the success code already returned by createDataRowLayer
            // is still the value returned.
            if (draw_layer_result == SketchResultType.SketchSuccessfull.getValue()) {
                operationGroup.addOperation(operation);
                this.mapControl.getGeoMap().getUndoRedoManager().doOperation(this.operationGroup);
            }
        } catch (Exception e) {
            // Exceptions are logged through the map control and not rethrown, so the sketch tool
            // sees only the returned code.
            MapControl.saveError(e);
        }
        return draw_layer_result;
    }

    @Override
    public boolean beforeSketchCancel(List<GeoPoint> geoPointList) {
        return false;
    }

    @Override
    public boolean afterSketchCanceled(List<GeoPoint> geoPointList) {
        return false;
    }

    @Override
    public void drawSketchDecorator(List<GeoPoint> geoPointList) {

    }

    @Override
    public MeasureType getMeasureType() {
        return null;
    }

    @Override
    public Object getSketchResultExtraInfo() {
        return null;
    }

    @Override
    public Object getSketchTarget() {
        return null;
    }

    @Override
    public boolean beforeSketchReverse(List<GeoPoint> geoPointList) {
        return false;
    }

    @Override
    public boolean afterSketchReverse(List<GeoPoint> geoPointList) {
        return false;
    }

}
