/*
 * Hooks a sketch tool calls around each step of drawing a geometry: collecting a point, undo,
 * redo, finish, cancel and reverse. Each step has a before and an after call that receives the
 * current point list. Before-hooks return booleans, the after-finish hook returns an int result
 * code, and the after-collect hook returns nothing. The handler also supplies the geometry type, a
 * measure type, extra result info, the sketch target and a hook to draw decorations.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;

/**
 * 勾绘的处理：采点、撤销、重做、完成、取消、反向前后的回调，以及勾绘的类型与目标
 */
public interface ISketchHandler {
    SketchGeometryType getSketchGeometryType();

    boolean beforePointCollect(List<GeoPoint> geoPointList, GeoPoint geoPoint);

    void afterPointCollected(List<GeoPoint> geoPointList, GeoPoint geoPoint);

    boolean beforeSketchUndo(List<GeoPoint> geoPointList);

    boolean afterSketchUndo(List<GeoPoint> geoPointList);

    boolean beforeSketchRedo(List<GeoPoint> geoPointList);

    boolean afterSketchRedo(List<GeoPoint> geoPointList);

    boolean beforeSketchFinish(List<GeoPoint> geoPointList);

    /**
     * @return 勾绘结果码（SketchResultType 的值）
     */
    int afterSketchFinished(List<GeoPoint> geoPointList);

    boolean beforeSketchCancel(List<GeoPoint> geoPointList);

    boolean afterSketchCanceled(List<GeoPoint> geoPointList);

    boolean beforeSketchReverse(List<GeoPoint> geoPointList);

    boolean afterSketchReverse(List<GeoPoint> geoPointList);

    void drawSketchDecorator(List<GeoPoint> geoPointList);

    MeasureType getMeasureType();

    Object getSketchResultExtraInfo();

    Object getSketchTarget();
}
