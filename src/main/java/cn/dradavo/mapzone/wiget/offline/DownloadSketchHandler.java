/*
 * Sketch handler whose only choice is the shape to sketch: it reports a simple polygon. It gives
 * no measure type, sketch target or extra result info (each is null). Every before- and after-
 * hook takes no action on the point list, and returns false or 0, or nothing for the void ones, so
 * any checks or side effects around collecting, finishing, undoing, redoing, canceling or
 * reversing the sketch are left to whatever drives the handler.
 */
package cn.dradavo.mapzone.wiget.offline;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.ISketchHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;

public class DownloadSketchHandler implements ISketchHandler {
    @Override
    public MeasureType getMeasureType() {
        return null;
    }

    @Override
    public SketchGeometryType getSketchGeometryType() {
        // The one value the sketch tool takes from this handler: the sketch is a simple polygon.
        return SketchGeometryType.SketchSimplePolygon;
    }

    @Override
    public void afterPointCollected(List<GeoPoint> list, GeoPoint geoPoint) {

    }

    @Override
    public int afterSketchFinished(List<GeoPoint> list) {
        return 0;
    }

    @Override
    public boolean afterSketchUndo(List<GeoPoint> list) {
        return false;
    }

    @Override
    public boolean afterSketchRedo(List<GeoPoint> list) {
        return false;
    }

    @Override
    public boolean afterSketchCanceled(List<GeoPoint> list) {
        return false;
    }

    @Override
    public boolean afterSketchReverse(List<GeoPoint> list) {
        return false;
    }

    @Override
    public boolean beforePointCollect(List<GeoPoint> list, GeoPoint geoPoint) {
        return false;
    }

    @Override
    public boolean beforeSketchFinish(List<GeoPoint> list) {
        return false;
    }

    @Override
    public boolean beforeSketchUndo(List<GeoPoint> list) {
        return false;
    }

    @Override
    public boolean beforeSketchRedo(List<GeoPoint> list) {
        return false;
    }

    @Override
    public boolean beforeSketchCancel(List<GeoPoint> list) {
        return false;
    }

    @Override
    public boolean beforeSketchReverse(List<GeoPoint> list) {
        return false;
    }

    @Override
    public void drawSketchDecorator(List<GeoPoint> list) {

    }

    @Override
    public Object getSketchTarget() {
        return null;
    }

    @Override
    public Object getSketchResultExtraInfo() {
        return null;
    }
}
