/*
 * Records one undoable edit to a sketch's point list: appending points, taking back the last
 * sketched point, or reversing the point order. Each instance comes from a static factory that
 * fixes its sub-operation; doOperation, undo and redo then dispatch on it, and any exception is
 * handed to MapControl.saveError instead of being thrown. Added or removed points go both into the
 * caller's sketchPoints list and into the static frontSketchPoints list that all instances share,
 * while reversal touches only sketchPoints. After changes the map may be refreshed and scrolled to
 * the last point, and when a measure type is set a measurement event is posted.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

public class SketchOperation implements IOperation {
    private MapControl mapControl;
    private List<GeoPoint> addedPoints;
    /**
     * Shared by every instance; createRollbackSubOp reads its last element, so it must be
     * non-empty when a rollback is created.
     */
    public static List<GeoPoint> frontSketchPoints = new ArrayList<>();

    /**
     * The caller's list, changed in place, so the caller sees every add, removal and reversal.
     */
    private List<GeoPoint> sketchPoints;

    /**
     * Holds one of the three SubOp_ constants; any other value makes doOperation, undo and redo do
     * nothing.
     */
    private int subOp;

    private static final int SubOp_AddPoint = 1;
    private static final int SubOp_Reverse = 2;
    private static final int SubOp_Rollback = 3;
    /**
     * Null unless setMeasureType is called, and only then do point-count changes post a
     * measurement event.
     */
    private MeasureType measureType;


    private SketchOperation(int subOp, List<GeoPoint> sketchPoints, MapControl mapControl) {
        super();
        this.subOp = subOp;
        this.mapControl = mapControl;
        this.sketchPoints = sketchPoints;
    }

    /**
     * Wraps a single point; nothing is added to any list until doOperation runs.
     */
    public static SketchOperation createAddPointSubOp(GeoPoint currentPoint, List<GeoPoint> sketchPoints, MapControl mapControl) {

        SketchOperation operation = new SketchOperation(SubOp_AddPoint, sketchPoints, mapControl);
        operation.addedPoints = new ArrayList<GeoPoint>();
        operation.addedPoints.add(currentPoint);

        return operation;
    }

    /**
     * Copies the given points into a fresh list, so later changes to points do not alter what this
     * operation adds or removes.
     */
    public static SketchOperation createAddPointsSubOp(List<GeoPoint> points, List<GeoPoint> sketchPoints, MapControl mapControl) {

        SketchOperation operation = new SketchOperation(SubOp_AddPoint, sketchPoints, mapControl);
        operation.addedPoints = new ArrayList<GeoPoint>();
        operation.addedPoints.addAll(points);
        return operation;
    }

    public static SketchOperation createReverseSubOp(List<GeoPoint> sketchPoints, MapControl mapControl) {

        return new SketchOperation(SubOp_Reverse, sketchPoints, mapControl);
    }

    /**
     * Rollback is the add step run backwards: it captures the last entry of frontSketchPoints now,
     * removes it on doOperation and redo, and appends it again on undo. With an empty
     * frontSketchPoints the get call throws here.
     */
    public static SketchOperation createRollbackSubOp(List<GeoPoint> sketchPoints, MapControl mapControl) {
        SketchOperation operation = new SketchOperation(SubOp_Rollback, sketchPoints, mapControl);
        operation.addedPoints = new ArrayList<GeoPoint>();
        operation.addedPoints.add(frontSketchPoints.get(frontSketchPoints.size() - 1));
        return operation;
    }

    /**
     * Returns this so it can be chained onto a factory call.
     */
    public SketchOperation setMeasureType(MeasureType mesaureType) {
        this.measureType = mesaureType;
        return this;
    }

    @Override
    public void doOperation() {

        try {
            switch (subOp) {
                case SubOp_AddPoint:
                    SubOp_AddPoint_Do();
                    break;

                // Rollback reuses the add helpers with roles swapped, so its forward step removes
                // the captured point.
                case SubOp_Rollback:
                    SubOp_AddPoint_Undo();
                    break;
                case SubOp_Reverse:
                    SubOp_Reverse_Do();
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }

    @Override
    public void undo() {

        try {
            switch (subOp) {
                case SubOp_AddPoint:
                    SubOp_AddPoint_Undo();
                    break;
                case SubOp_Rollback:
                    SubOp_AddPoint_Do();
                    break;
                case SubOp_Reverse:
                    SubOp_Reverse_Undo();
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            MapControl.saveError(e);
        }

    }

    @Override
    public void redo() {

        try {
            // AddPoint redo goes through doOperation again and then refreshes; rollback redo
            // removes its point once more.
            switch (subOp) {
                case SubOp_AddPoint:
                    SubOp_AddPoint_Redo();
                    break;
                case SubOp_Rollback:
                    SubOp_AddPoint_Undo();
                    break;
                case SubOp_Reverse:
                    SubOp_Reverse_Redo();
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            MapControl.saveError(e);
        }
    }


    private void SubOp_AddPoint_Do() {

        // Appends to both lists in the same order; this step posts the measurement event but does
        // not refresh the map.
        sketchPoints.addAll(addedPoints);
        frontSketchPoints.addAll(addedPoints);
        postPointCountChanageEvent();
    }

    private void SubOp_AddPoint_Undo() {

        // removeAll drops every element equal to one of addedPoints, not only the most recent one,
        // so an equal point sketched earlier is removed as well.
        sketchPoints.removeAll(addedPoints);
        frontSketchPoints.removeAll(addedPoints);

        checkSketchPoints();
        postPointCountChanageEvent();
    }

    private void SubOp_AddPoint_Redo() {

        // Re-runs the forward step, which for AddPoint appends addedPoints again, then refreshes
        // the map and shows the last point, which doOperation alone does not do.
        doOperation();

        checkSketchPoints();
    }

    private void SubOp_Reverse_Do() {

        // Reversal is its own inverse, so do, undo and redo make the same call; frontSketchPoints
        // keeps its order.
        Collections.reverse(this.sketchPoints);
        checkSketchPoints();
    }

    private void SubOp_Reverse_Undo() {

        Collections.reverse(this.sketchPoints);
        checkSketchPoints();
    }

    private void SubOp_Reverse_Redo() {

        Collections.reverse(this.sketchPoints);
        checkSketchPoints();
    }

    private void checkSketchPoints() {

        // Refreshes first, then keeps the newest point in view; an empty list only refreshes.
        mapControl.refreshByCache();

        if (sketchPoints.size() > 0) {
            mapControl.ensurePointInMap(sketchPoints.get(sketchPoints.size() - 1));
        }
    }

    private void postPointCountChanageEvent() {
        if (measureType != null) {
            SkecthEvent sketchEvent = new SkecthEvent(9);
            int pointCount = this.sketchPoints == null ? 0 : this.sketchPoints.size();
            // The shape counts as closed only for area measurement with at least three points:
            // three points measuring area give true, while three points measuring length or two
            // points measuring area give false.
            boolean isFinished = pointCount > 2 && measureType == MeasureType.MeasureArea;
            double len = SketchTool.mesaureLength(this.sketchPoints, isFinished);
            double measureArea = SketchTool.mesaureArea(this.sketchPoints);
            // Event content is length, area, then the point count stored as a double.
            double[] eventContent = {len, measureArea, pointCount};
            sketchEvent.eventContent = eventContent;
            EventBus.getDefault().post(sketchEvent);
        }
    }
}
