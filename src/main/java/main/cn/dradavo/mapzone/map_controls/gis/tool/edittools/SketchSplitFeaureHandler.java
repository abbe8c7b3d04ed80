/*
 * Splits one feature with a line drawn in the sketch and records the edit as one undoable
 * operation. afterSketchFinished builds a line from the sketch points and cuts the target geometry
 * with it. It writes the largest piece by area or length straight onto the source row and turns
 * every other piece into a new row in the same table with the source attributes. A clone of the
 * row keeps the pre-split geometry, which serves as the operation's before-state and restores the
 * row if a business check fails. beforeSketchFinish must run first, and reset afterwards aims the
 * handler at the row's new geometry.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.SplitOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图斑拆分
 */

public class SketchSplitFeaureHandler implements ISketchHandler {


    //用于接收拆分后面积（或长度）最大的几何要素，这一块赋给原来的datarow
    private IGeometry newGeometry = null;
    //新拆分出来的要素集合
    private List<DataRow> newRows;
    /**
     * Map whose undo/redo manager runs the split; it is also handed to SplitOperation.
     */
    private MapControl mapControl;
    private SketchGeometryType sketchGeometryType;
    /**
     * Geometry that is cut; after each reset it is the source row's current geometry.
     */
    private IGeometry geo;
    /**
     * Edited in place: the largest piece is set on this row before the operation is built.
     */
    private DataRow originalDataRow;
    /**
     * Clone holding the pre-split geometry, put back on the source row when a check fails.
     */
    private DataRow oldDataRow;
    private String[] newObjectId;
    private SkecthEvent.SketchResultExtraInfo resultExtraInfo;

    /**
     * The snapshot is taken at construction so that even the first finish can roll the row back.
     */
    public SketchSplitFeaureHandler(MapControl mapControl, DataRow originalDataRow,
                                    IGeometry geo, SketchGeometryType sketchGeometryType) {
        this.mapControl = mapControl;
        this.originalDataRow = originalDataRow;
        this.oldDataRow = originalDataRow.cloneThis();
        this.oldDataRow.setGeometry(originalDataRow.getGeometry());
        this.sketchGeometryType = sketchGeometryType;
        this.geo = geo;
    }

    @Override
    public SketchGeometryType getSketchGeometryType() {
        return sketchGeometryType;
    }

    @Override
    public boolean beforePointCollect(List<GeoPoint> points, GeoPoint gp) {
        return false;
    }

    @Override
    public void afterPointCollected(List<GeoPoint> points, GeoPoint gp) {

    }

    @Override
    public boolean beforeSketchUndo(List<GeoPoint> points) {
        return false;
    }

    @Override
    public boolean afterSketchUndo(List<GeoPoint> points) {
        // After a sketch undo or redo, geo and the snapshot are resynced with the row's current
        // geometry.
        reset();
        return false;
    }

    @Override
    public boolean beforeSketchRedo(List<GeoPoint> points) {
        return false;
    }

    @Override
    public boolean afterSketchRedo(List<GeoPoint> points) {
        reset();
        return false;
    }

    @Override
    public boolean beforeSketchFinish(List<GeoPoint> points) {
        // Must run before afterSketchFinished, whose piece handling adds to newRows, which reset
        // leaves null.
        newGeometry = null;
        newRows = new ArrayList<>();
        return true;
    }

    @Override
    public int afterSketchFinished(List<GeoPoint> points) {

        // A cut line needs at least two points; fewer, or a null list, is reported as an invalid
        // line.
        if (points == null || points.size() < 2) {
            return SketchResultType.SketchLineInvalid.getValue();
        }

        // The line takes the coordinate system of the first sketched point.
        GeoLine line = new GeoLine(points.get(0).getCoordinateSystem());
        line.addPoints(points);

        // A self-crossing sketch line is rejected before any cut is tried.
        if (!line.isSimple()) {
            return SketchResultType.SketchLineInvalid.getValue();
        }

        List<IGeometry> temp = null;


        // 多部件线先拆成单部件，再逐个切割
        if (geo instanceof GeoLine || geo instanceof GeoMultiLine) {
            // A simple line target is cut in one call. Otherwise it is split into single parts;
            // only the parts the line touches are cut, and the rest are kept whole. One failed
            // part cut rejects the split before the row is changed.
            if (!geo.isSimple()) {
                temp = new ArrayList<IGeometry>();
                List<IGeometry> tempList = SpatialAnylize.Simplify(geo);// 转换为单部件几何集合
                for (IGeometry templeGeo : tempList) {
                    if (SpatialAnylize.IsIntersect(templeGeo, line)) { // 如果相交则进行剪切
                        List<IGeometry> curTemp = SpatialAnylize.Cut(templeGeo, line);
                        if (curTemp == null) {
                            return SketchResultType.SketchLineInvalid.getValue();
                        } else {
                            temp.addAll(curTemp);
                        }
                    } else {
                        temp.add(templeGeo); // 不相交的直接加入集合
                    }
                }
            } else {
                temp = SpatialAnylize.Cut(geo, line);
            }
        } else {
            // Targets that are not lines, such as polygons, are cut in one call.
            temp = SpatialAnylize.Cut(geo, line);
        }

        //最大的多边形，并赋值到原来的数据
        double maxArea = 0;
        double maxLength = 0;
        // Both maxima are computed because the pieces may be polygons or lines; each helper gives
        // 0 when none of its kinds are present.
        if (temp != null) {
            maxArea = getMaxArea(temp);
            maxLength = getMaxLength((temp));


            // Inside this loop, geo is the current piece and hides the field of the same name.
            for (IGeometry geo : temp) {

                if (geo instanceof GeoPolygon) {
                    GeoPolygon gp = (GeoPolygon) geo;
                    createResultDataRow(maxArea, gp, gp.getAreaEx(ZoneType.ZoneType3));
                }
                // 多面
                if (geo instanceof GeoMultiPolygon) {
                    GeoMultiPolygon mu = (GeoMultiPolygon) geo;
                    createResultDataRow(maxArea, mu, mu.getAreaEx(ZoneType.ZoneType3));
                }
                // 线
                if (geo instanceof GeoLine) {
                    GeoLine gl = (GeoLine) geo;
                    createLineResultDataRow(maxLength, gl, gl.getLength());
                }
                if (geo instanceof GeoMultiLine) {
                    GeoMultiLine ml = (GeoMultiLine) geo;
                    createLineResultDataRow(maxLength, ml, ml.getLength());
                }

            }

        } else {
            // A failed cut is reported as an invalid line; the row has not been changed yet.
            return SketchResultType.SketchLineInvalid.getValue();
        }
        // The snapshot's geometry is the before-state, because the source row already holds the
        // largest piece.
        SplitOperation operation = new SplitOperation(mapControl, originalDataRow, newRows, newGeometry, (IGeometry) oldDataRow.getGeometry(), this);
        if (!operation.beforeEditOperation()) {
            // createResultDataRow has already changed the row, so its pre-split geometry is put
            // back before returning.
            originalDataRow.setGeometry(oldDataRow.getGeometry());
            return SketchResultType.SketchBusinessCheckError.getValue();
        }
        if (!operation.beforeEditOperation2()) {
            originalDataRow.setGeometry(oldDataRow.getGeometry());
            return SketchResultType.SketchBusinessCheckError.getValue();
        }

        // Running the operation through the undo/redo manager lets the split be undone.
        mapControl.getGeoMap().getUndoRedoManager().doOperation(operation);
        // The ids are read only after the operation has run.
        setNewObjectId();
        // Resyncs geo and the snapshot with the row's new geometry, so a later split cuts the kept
        // piece.
        reset();

        return SketchResultType.SketchSuccessfull.getValue();
    }

    @Override
    public void drawSketchDecorator(List<GeoPoint> points) {

    }

    /**
     * The source row's attributes are copied by reparsing their text, without pk_uid and mzguid.
     * If parsing fails, the error is saved and the row's own object is returned unchanged.
     */
    private JSONObject getOriginalJson() {
        JSONObject jsonObject = originalDataRow.getJSON();
        try {
            jsonObject = new JSONObject(jsonObject.toString());
            jsonObject.remove("pk_uid");
            jsonObject.remove("mzguid");
        } catch (JSONException e) {
            MapControl.saveError(e);
        }
        return jsonObject;
    }

    private void createResultDataRow(double maxArea, IGeometry geometry, double drawArea) {
        // There is no first-only check: each piece equal to the maximum is set on the row in turn.
        // With pieces of 40, 60 and 60, the second 60 ends up on the row and only the 40 becomes a
        // new row.
        if (drawArea == maxArea) {
            originalDataRow.setGeometry(geometry);
            // newGeometry refers to the piece itself, not a copy.
            newGeometry = geometry;
        } else {
            DataRow d = new DataRow(originalDataRow.getTableName());
            d.setJSON(getOriginalJson());
            d.setGeometry(geometry);
            newRows.add(d);
        }
    }

    /**
     * Line counterpart of createResultDataRow: callers pass the maximum length as maxArea.
     */
    private void createLineResultDataRow(double maxArea, IGeometry geometry, double drawArea) {
        if (drawArea == maxArea) {
            originalDataRow.setGeometry(geometry);
            newGeometry = geometry;
        } else {
            DataRow d = new DataRow(originalDataRow.getTableName());
            d.setJSON(getOriginalJson());
            d.setGeometry(geometry);
            newRows.add(d);
        }
    }

    /**
     * geo and a fresh snapshot both point at the row's current geometry, and newRows is cleared
     * for the next beforeSketchFinish.
     */
    private void reset() {

        newRows = null;
        geo = (IGeometry) originalDataRow.getGeometry();
        oldDataRow = originalDataRow.cloneThis();
        oldDataRow.setGeometry(geo);
    }

    private void setNewObjectId() {
        //0 保存的是原图斑的mzguid，1原图斑id，后面放新拆分出来的图斑id
        newObjectId = new String[newRows.size() + 2];
        newObjectId[0] = originalDataRow.getValue("mzguid");
        newObjectId[1] = originalDataRow.getId();
        int i = 2;
        for (DataRow row : newRows) {
            newObjectId[i] = row.getId();
            i++;
        }
        // A new info object is created on each success, so a caller sees only the latest split.
        resultExtraInfo = new SkecthEvent.SketchResultExtraInfo();
        resultExtraInfo.setSketchResultExtraInfo(newObjectId);
    }

    @Override
    public boolean beforeSketchReverse(List<GeoPoint> points) {
        return false;
    }

    @Override
    public boolean afterSketchReverse(List<GeoPoint> points) {
        return false;
    }

    @Override
    public boolean beforeSketchCancel(List<GeoPoint> points) {
        return false;
    }

    @Override
    public boolean afterSketchCanceled(List<GeoPoint> points) {
        return false;
    }

    @Override
    public MeasureType getMeasureType() {
        return null;
    }

    @Override
    public Object getSketchTarget() {
        return null;
    }

    /**
     * Largest ZoneType3 area among polygon and multipolygon pieces; 0 is returned when there are
     * none.
     */
    private double getMaxArea(List<IGeometry> temp) {
        double area = 0;
        for (IGeometry geo : temp) {
            // 多面
            if (geo instanceof GeoMultiPolygon) {
                GeoMultiPolygon mu = (GeoMultiPolygon) geo;
                if (mu.getAreaEx(ZoneType.ZoneType3) > area) {
                    area = mu.getAreaEx(ZoneType.ZoneType3);
                }
            }
            if (geo instanceof GeoPolygon) {
                GeoPolygon gp = (GeoPolygon) geo;
                if (gp.getAreaEx(ZoneType.ZoneType3) > area) {
                    area = gp.getAreaEx(ZoneType.ZoneType3);
                }
            }
        }
        return area;
    }

    /**
     * Largest length among line and multiline pieces; 0 is returned when the cut yielded only
     * polygons.
     */
    private double getMaxLength(List<IGeometry> temp) {
        double area = 0;
        for (IGeometry geo : temp) {
            // 线
            if (geo instanceof GeoLine) {
                GeoLine gl = (GeoLine) geo;
                if (gl.getLength() > area) {
                    area = gl.getLength();
                }
            }
            if (geo instanceof GeoMultiLine) {
                GeoMultiLine ml = (GeoMultiLine) geo;
                if (ml.getLength() > area) {
                    area = ml.getLength();
                }
            }
        }
        return area;
    }

    @Override
    public Object getSketchResultExtraInfo() {

        // Gives an empty info object before any successful split, so callers never receive null.
        if (resultExtraInfo == null) {
            resultExtraInfo = new SkecthEvent.SketchResultExtraInfo();
        }
        return resultExtraInfo;
    }
}
