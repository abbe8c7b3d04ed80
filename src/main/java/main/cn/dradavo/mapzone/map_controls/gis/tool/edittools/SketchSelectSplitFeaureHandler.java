/*
 * Splits each selected feature with one cutting geometry given at construction, not with the
 * sketched points, and records the edits as one undoable group. For every row, SpatialAnylize.Cut
 * yields pieces. The first piece with the largest area (polygons) or length (lines) goes onto a
 * working clone of that row, and every other piece becomes a new row in the same table with the
 * source attributes. beforeSketchFinish must run before afterSketchFinished, because reset leaves
 * newRows null. reset rebuilds the working clones from the source rows after a successful finish
 * and after a sketch undo or redo.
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
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.SelectSplitOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图斑拆分，可使用选中要素拆分几何要素
 */

public class SketchSelectSplitFeaureHandler implements ISketchHandler {


    //用于接收拆分后面积（或长度）最大的几何要素，这一块赋给原来的datarow
    private IGeometry newGeometry = null;
    //新拆分出来的要素集合
    private List<DataRow> newRows;
    /**
     * Map whose undo/redo manager runs the operation group; it is also handed to each
     * SelectSplitOperation.
     */
    private MapControl mapControl;
    private SketchGeometryType sketchGeometryType;
    /**
     * This is the list object passed to the constructor, so reset clears and refills the caller's
     * list in place with each source row's geometry.
     */
    private List<IGeometry> geo;
    /**
     * Cutting geometry applied to every selected row; afterSketchFinished never reads the sketched
     * points.
     */
    private IGeometry splitGeo;
    /**
     * Source rows, index-aligned with oldDataRow; each row's geometry is handed to its operation
     * as the pre-split geometry.
     */
    private List<DataRow> originalDataRow;
    /**
     * Working clones that receive the largest piece, so the source rows' geometry is left as it
     * was while pieces are assigned.
     */
    private List<DataRow> oldDataRow;
    private String[] newObjectId;
    private SkecthEvent.SketchResultExtraInfo resultExtraInfo;
    /**
     * Rebuilt on each finish and holds one SelectSplitOperation for each row whose cut succeeded.
     */
    OperationGroup operationGroup;

    /**
     * Clones are added in the order of originalDataRow, which afterSketchFinished relies on to
     * pair the two lists by index.
     */
    public SketchSelectSplitFeaureHandler(MapControl mapControl, List<DataRow> originalDataRow,
                                          List<IGeometry> geo, SketchGeometryType sketchGeometryType, IGeometry splitGeo) {
        this.mapControl = mapControl;
        this.originalDataRow = originalDataRow;
        this.oldDataRow = new ArrayList<>();
        for (DataRow row : originalDataRow) {
            DataRow d = row.cloneThis();
            // The clone gets the source row's geometry explicitly, so the cut starts from that
            // shape.
            d.setGeometry(row.getGeometry());
            this.oldDataRow.add(d);
        }

        this.sketchGeometryType = sketchGeometryType;
        this.geo = geo;
        this.splitGeo = splitGeo;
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
        // A sketch undo or redo discards the working clones and rebuilds them from the source
        // rows.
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
        // Starts each finish with no kept piece and an empty list; createResultDataRow adds to
        // newRows, which would otherwise still be null after reset.
        newGeometry = null;
        newRows = new ArrayList<>();
        return true;
    }

    @Override
    public int afterSketchFinished(List<GeoPoint> points) {

        // An empty selection is reported as a business check error, and no operation is recorded.
        if (oldDataRow == null || oldDataRow.size() == 0) {
            return SketchResultType.SketchBusinessCheckError.getValue();
        }

        //可能选中图斑很多,修改事务可能也很多，单撤销的时候可以放在一起
        operationGroup = new OperationGroup();
        DataRow lastRow = null;
        List<DataRow> lastRows = null;
        // i indexes both oldDataRow and originalDataRow, so both lists must keep the same order.
        for (int i = 0; i < oldDataRow.size(); i++) {
            // Cleared for each row so the first-maximum rule in createResultDataRow applies to
            // each row separately.
            newGeometry = null;
            DataRow dataRow = oldDataRow.get(i);
            IGeometry line = (IGeometry) dataRow.getGeometry();
            // A null result means the cut failed; that row is skipped and adds no operation.
            List<IGeometry> temp = SpatialAnylize.Cut(line, splitGeo);

            //最大的多边形，并赋值到原来的数据
            double maxArea = 0;
            double maxLength = 0;
            if (temp != null) {
                // Both maxima are computed because the pieces may be polygons or lines; each
                // helper only counts its own kinds and gives 0 when there are none.
                maxArea = getMaxArea(temp);
                maxLength = getMaxLength((temp));


                for (IGeometry geo : temp) {

                    if (geo instanceof GeoPolygon) {
                        GeoPolygon gp = (GeoPolygon) geo;
                        createResultDataRow(dataRow, maxArea, gp, gp.getAreaEx(ZoneType.ZoneType3));
                    }
                    // 多面
                    if (geo instanceof GeoMultiPolygon) {
                        GeoMultiPolygon mu = (GeoMultiPolygon) geo;
                        createResultDataRow(dataRow, maxArea, mu, mu.getAreaEx(ZoneType.ZoneType3));
                    }
                    // 线
                    if (geo instanceof GeoLine) {
                        GeoLine gl = (GeoLine) geo;
                        createLineResultDataRow(dataRow, maxLength, gl, gl.getLength());
                    }
                    if (geo instanceof GeoMultiLine) {
                        GeoMultiLine ml = (GeoMultiLine) geo;
                        createLineResultDataRow(dataRow, maxLength, ml, ml.getLength());
                    }

                }

            } else {
                // 切割失败的图斑跳过
                continue;
            }
            // One operation gets the clone holding the largest piece, this row's new rows, the
            // kept piece, and the source row's geometry as the before-state.
            SelectSplitOperation operation = new SelectSplitOperation(mapControl, dataRow, newRows, newGeometry, (IGeometry) originalDataRow.get(i).getGeometry(), this);
            // A failed check returns before doOperation, so nothing from this finish is applied,
            // not even operations already in the group.
            if (!operation.beforeEditOperation()) {
                return SketchResultType.SketchBusinessCheckError.getValue();
            }
            if (!operation.beforeEditOperation2()) {
                return SketchResultType.SketchBusinessCheckError.getValue();
            }

            operationGroup.addOperation(operation);
            lastRow = dataRow;
            lastRows = newRows;
            // A fresh list is needed because the operation just built holds the current list, and
            // the next row's pieces must not be added to it.
            newRows = new ArrayList<>();
        }
        // The group runs once; if every cut failed, it is still passed, with no operations in it.
        mapControl.getGeoMap().getUndoRedoManager().doOperation(operationGroup);
        // The new rows get their ids when doOperation saves them; the last split feature is reported.
        if (lastRow != null) {
            // The loop left newRows as an empty list, so the last split row's list is put back for
            // setNewObjectId to read.
            newRows = lastRows;
            setNewObjectId(lastRow);
        }

        // Rebuilds the clones from the source rows and leaves newRows null until the next
        // beforeSketchFinish.
        reset();

        return SketchResultType.SketchSuccessfull.getValue();
    }

    @Override
    public void drawSketchDecorator(List<GeoPoint> points) {

    }

    /**
     * The attributes are copied by reparsing their text, so removing pk_uid and mzguid leaves the
     * row's own JSON alone. If parsing fails, the error is saved and the row's own object is
     * returned with both keys still present.
     */
    private JSONObject getOriginalJson(DataRow dataRow) {
        JSONObject jsonObject = dataRow.getJSON();
        try {
            jsonObject = new JSONObject(jsonObject.toString());
            jsonObject.remove("pk_uid");
            jsonObject.remove("mzguid");
        } catch (JSONException e) {
            MapControl.saveError(e);
        }
        return jsonObject;
    }

    /**
     * The first piece whose area equals the maximum becomes the row's geometry, and a clone of it is
     * kept in newGeometry. Every other piece becomes a new row in the same table with the source
     * attributes.
     */
    private void createResultDataRow(DataRow dataRow, double maxArea, IGeometry geometry, double drawArea) {
        // Example: pieces of area 30, 50 and 50 give maxArea 50. The first 50 goes onto the row,
        // and the second 50 and the 30 become new rows.
        if (drawArea == maxArea && newGeometry == null) {
            dataRow.setGeometry(geometry);
            newGeometry = geometry.Clone();
        } else {
            DataRow d = new DataRow(dataRow.getTableName());
            d.setJSON(getOriginalJson(dataRow));
            d.setGeometry(geometry);
            newRows.add(d);
        }
    }

    /**
     * Line counterpart of createResultDataRow: callers pass the maximum length as maxArea, and the
     * first piece of that length stays on the row.
     */
    private void createLineResultDataRow(DataRow dataRow, double maxArea, IGeometry geometry, double drawArea) {
        if (drawArea == maxArea && newGeometry == null) {
            dataRow.setGeometry(geometry);
            newGeometry = geometry.Clone();
        } else {
            DataRow d = new DataRow(dataRow.getTableName());
            d.setJSON(getOriginalJson(dataRow));
            d.setGeometry(geometry);
            newRows.add(d);
        }
    }

    /**
     * The order of originalDataRow is reused, so geo and oldDataRow stay index-aligned with it.
     */
    private void reset() {

        newRows = null;
        geo.clear();
        oldDataRow.clear();
        for (DataRow row : originalDataRow) {
            geo.add((IGeometry) row.getGeometry());
            DataRow d = row.cloneThis();
            d.setGeometry(row.getGeometry());
            oldDataRow.add(d);
        }
    }

    private void setNewObjectId(DataRow dataRow) {
        //0 保存的是原图斑的mzguid，1原图斑id，后面放新拆分出来的图斑id
        newObjectId = new String[newRows.size() + 2];
        newObjectId[0] = dataRow.getValue("mzguid");
        newObjectId[1] = dataRow.getId();
        int i = 2;
        for (DataRow row : newRows) {
            newObjectId[i] = row.getId();
            i++;
        }
        // A new info object is created each time, so a caller sees only the latest split.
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
     * Largest area in ZoneType3 among polygon and multipolygon pieces. Line pieces are ignored,
     * and 0 is returned when there are none.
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
     * Largest length among line and multiline pieces; polygon pieces are ignored, so the result is
     * 0 when the cut yielded only polygons.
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
