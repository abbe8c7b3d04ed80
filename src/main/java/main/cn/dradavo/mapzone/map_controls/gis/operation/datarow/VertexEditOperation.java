/*
 * Keeps undoable edits to an in-memory vertex list: appending one point or reversing the list
 * order. Factories set the sub-operation, stored as a string constant, along with the list to act
 * on; doOperation, undo and redo switch on that string, and any exception goes to
 * MapControl.saveError. The caller's list is changed in place, and nothing is refreshed or posted.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.transaction.IOperation;

import java.util.Collections;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class VertexEditOperation implements IOperation {

    /**
     * Set only by createAddPointSubOp.
     */
    private GeoPoint currentPoint;

    private List<GeoPoint> sketchPoints;

    /**
     * Holds SubOp_AddPoint or SubOp_Reverse, set through the private constructor by the factories.
     */
    private String subOp;

    private VertexEditOperation(String subOp) {
        super();
        this.subOp = subOp;
    }

    public static VertexEditOperation createAddPointSubOp(GeoPoint currentPoint, List<GeoPoint> sketchPoints) {
        VertexEditOperation operation = new VertexEditOperation(SubOp_AddPoint);
        operation.sketchPoints = sketchPoints;
        operation.currentPoint = currentPoint;
        return operation;
    }

    /**
     * currentPoint stays null, since reversal needs no point.
     */
    public static VertexEditOperation createReverseSubOp(List<GeoPoint> sketchPoints) {
        VertexEditOperation operation = new VertexEditOperation(SubOp_Reverse);
        operation.sketchPoints = sketchPoints;
        return operation;
    }

    /**
     * These values are matched in the string switches, so they must stay distinct.
     */
    public static final String SubOp_AddPoint = "AddPoint";
    public static final String SubOp_Reverse = "reverse";

    @Override
    public void doOperation() {

        try {
            switch (subOp) {
                case SubOp_AddPoint:
                    SubOp_AddPoint_Do();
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
            switch (subOp) {
                case SubOp_AddPoint:
                    SubOp_AddPoint_Redo();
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

        // Appends at the end, which is where undo removes from.
        sketchPoints.add(currentPoint);
    }

    private void SubOp_AddPoint_Undo() {

        // Removes the last element rather than looking for currentPoint, so undo relies on no
        // other point having been appended after this one; on an empty list the removal throws and
        // the error goes to saveError.
        sketchPoints.remove(sketchPoints.size() - 1);
    }

    private void SubOp_AddPoint_Redo() {

        // Redo repeats the forward step and appends currentPoint again.
        doOperation();
    }

    private void SubOp_Reverse_Do() {

        // Reversal is its own inverse, so the three reverse steps are identical.
        Collections.reverse(this.sketchPoints);
    }

    private void SubOp_Reverse_Undo() {

        Collections.reverse(this.sketchPoints);
    }

    private void SubOp_Reverse_Redo() {

        Collections.reverse(this.sketchPoints);
    }
}
