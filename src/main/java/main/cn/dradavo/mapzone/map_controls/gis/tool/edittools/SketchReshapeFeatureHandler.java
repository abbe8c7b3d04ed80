/*
 * Turns a finished sketch line into a reshape of one polygon feature, plus any other features of
 * the edit layer that SketchPretreatment.getGeoSet adds, and records the change as one undoable
 * operation. When the sketch completes, executeReshape checks the line. reshapeWithTopology then
 * merges the line into the polygon set through SpatialAnylize, clips the results against topology
 * layers, and saveSimpleConcatenatePolygon writes the results into existing rows. The fields
 * relevantRows, newGeometrys and oldGeometrys collect rows and their new and old geometries across
 * these steps and are handed to a ReshapeOperation, after which reset gives the handler fresh
 * lists. The ids of the original feature and of the created rows go into the sketch result extra
 * info, and are rebuilt when the operation is undone or redone.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.ReshapeOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SketchReshapeFeatureHandler implements ISketchHandler {
    private MapControl mapControl;
    /**
     * Overwritten on each reshape with a clone of originalDataRow that carries the pre-reshape
     * geometry; ReshapeOperation receives it as the before state.
     */
    private DataRow oldDataRow;// 原始的要素记录，用于撤销恢复时保存信息
    private DataRow originalDataRow;// 原始的要素记录
    /**
     * Replaced by the reshaped geometry when the original feature's result is saved, restored from
     * a clone when a business check fails, and set again by the operation's undo/redo callback.
     */
    private IGeometry geoPolygon;// 原始的几何
    private SketchGeometryType sketchGeometryType;
    private ILayer editLayer;
    // 获取编辑要素的结果附加信息
    private SkecthEvent.SketchResultExtraInfo resultExtraInfo;
    /**
     * Layout: index 0 holds the original row's mzguid, index 1 its id, and indexes from 2 hold one
     * id per created row in disputeRows order, so two created rows give a length of 4.
     */
    private String[] newObjectId;
    /**
     * IS_ORIGINAL_DATA is both the mzguid slot in newObjectId and the 0 that createResultDataRowA
     * returns for the original feature; IS_NEW_DATA is what it returns for another feature whose
     * geometry was replaced.
     */
    private final int IS_ORIGINAL_DATA = 0;
    private final int IS_NEW_DATA = 2;

    /**
     * Rows to write; the geometry each row should get sits at the same position in newGeometrys,
     * and oldGeometrys receives the previous geometry of updated and emptied rows.
     */
    private List<DataRow> relevantRows = new ArrayList<>();
    private List<IGeometry> newGeometrys = new ArrayList<>();
    private List<IGeometry> oldGeometrys = new ArrayList<>();
    /**
     * Rows created for result polygons that match no selected feature; it is reassigned on each
     * reshape, so a list captured by an earlier operation is not changed.
     */
    private List<DataRow> disputeRows = new ArrayList<>();
    /**
     * Snapshots of existing rows, with their stored geometry, taken before
     * saveSimpleConcatenatePolygon changes them; they are passed to beforeEditOperation2 and
     * cleared at the start of each save.
     */
    List<DataRow> affectedDataRowsModifyBefore = new ArrayList<>();

    /**
     * geoPolygon is the geometry being reshaped and is kept in step with originalDataRow's
     * geometry through reshape, rollback and undo/redo.
     */
    public SketchReshapeFeatureHandler(MapControl mapControl, ILayer editLayer, DataRow originalDataRow, IGeometry geoPolygon,
                                       SketchGeometryType sketchGeometryType) {
        this.mapControl = mapControl;
        this.originalDataRow = originalDataRow;
        this.sketchGeometryType = sketchGeometryType;
        this.geoPolygon = geoPolygon;
        this.editLayer = editLayer;
    }

    /**
     * The collection, undo, redo, cancel and reverse hooks do no work here; only sketch completion
     * triggers the reshape.
     */
    @Override
    public boolean beforePointCollect(List<GeoPoint> existGeoPoints, GeoPoint newCollectedGeoPoint) {
        return false;
    }

    @Override
    public void afterPointCollected(List<GeoPoint> existGeoPoints, GeoPoint newCollectedGeoPoint) {
    }

    /**
     * Lets every sketch finish; the line itself is validated in executeReshape.
     */
    @Override
    public boolean beforeSketchFinish(List<GeoPoint> geoPoints) {
        return true;
    }

    @Override
    public int afterSketchFinished(List<GeoPoint> geoPoints) {
        // Any exception from the reshape is saved, the half-filled lists are dropped, and 0 is
        // returned.
        try {
            return this.executeReshape(geoPoints);
        } catch (Exception ex) {
            MapControl.saveError(ex);
            reset();
        }
        return 0;
    }

    @Override
    public boolean beforeSketchUndo(List<GeoPoint> existGeoPoints) {
        return false;
    }

    @Override
    public boolean afterSketchUndo(List<GeoPoint> existGeoPoints) {
        return false;
    }

    @Override
    public boolean beforeSketchRedo(List<GeoPoint> existGeoPoints) {
        return false;
    }

    @Override
    public boolean afterSketchRedo(List<GeoPoint> existGeoPoints) {
        return false;
    }

    @Override
    public boolean beforeSketchCancel(List<GeoPoint> existGeoPoints) {
        return false;
    }

    @Override
    public boolean afterSketchCanceled(List<GeoPoint> existGeoPoints) {
        return false;
    }

    @Override
    public boolean beforeSketchReverse(List<GeoPoint> existGeoPoints) {
        return false;
    }

    @Override
    public boolean afterSketchReverse(List<GeoPoint> existGeoPoints) {
        return false;
    }

    @Override
    public void drawSketchDecorator(List<GeoPoint> existGeoPoints) {
    }

    @Override
    public Object getSketchTarget() {
        return null;
    }

    @Override
    public MeasureType getMeasureType() {
        return null;
    }

    @Override
    public SketchGeometryType getSketchGeometryType() {
        return this.sketchGeometryType;
    }

    /**
     * Linear search over the selected ids; each Integer is unboxed for the comparison.
     */
    private boolean IsExistPolygonID(int ID, List<Integer> selected) {
        for (int j = 0; j < selected.size(); j++) {
            if (ID == selected.get(j)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each entry is read as a pair whose element 0 is an old polygon id and element 1 its
     * replacement. The first match's replacement is returned, or -1 if none matches; for [[5, 9]]
     * and polygonID 5 the result is 9.
     */
    private int getPolygonIDFromDisputeList(int polygonID, List<ArrayList> disputeList) {
        for (int i = 0; i < disputeList.size(); i++) {
            List<Object> dispute = disputeList.get(i);
            int oldID = (Integer) dispute.get(0);
            if (oldID == polygonID) {
                return (int) dispute.get(1);
            }
        }
        return -1;
    }

    private int executeReshape(List<GeoPoint> geoPoints) {
        int returnResult = SketchResultType.SketchLineInvalid.getValue();
        // At least two points are needed to form a line.
        if (geoPoints == null || geoPoints.size() <= 1)
            return SketchResultType.SketchLineInvalid.getValue();

        // The line takes the coordinate system of the first point.
        GeoLine geoLine = new GeoLine(geoPoints.get(0).getCoordinateSystem());
        geoLine.addPoints(geoPoints);

        //判断geoLine是否合法
        if (!geoLine.isSimple()) {
            return SketchResultType.SketchLineInvalid.getValue();
        }

        // A clone of the current polygon is kept so it can be put back if a business check fails,
        // because the reshape may replace geoPolygon and originalDataRow's geometry.
        IGeometry oldGeometry = geoPolygon.Clone();
        this.oldDataRow = this.originalDataRow.cloneThis();
        this.oldDataRow.setGeometry(this.geoPolygon);

        //开始拼接面
        returnResult = reshapeWithTopology(geoLine);

        if (returnResult == SketchResultType.SketchSuccessfull.getValue()) {
            // The collected rows are taken out of the fields and re-added one by one, so that each
            // row's simplified geometry replaces the one collected.
            List<DataRow> newDataRow = new ArrayList<>();
            List<IGeometry> newGeometrys = new ArrayList<>();
            newDataRow.addAll(relevantRows);
            newGeometrys.addAll(this.newGeometrys);
            relevantRows.clear();
            this.newGeometrys.clear();
            for (int i = 0; i < newDataRow.size(); i++) {
                DataRow dataRow = newDataRow.get(i);

                //优化面Y形记录
                List<IGeometry> geos = SpatialAnylize.simplify((IGeometry) dataRow.getGeometry());
                dataRow.setGeometry(geos.get(0));
                this.relevantRows.add(dataRow);
                this.newGeometrys.add(geos.get(0));//放的就是geos.get(0)
                if (geos.size() <= 1)
                    continue;
                // Each further piece becomes a new row with a copy of this row's attributes minus
                // pk_uid and mzguid. For example, a result split into 3 pieces yields the updated
                // row plus 2 new rows.
                for (int j = 1; j < geos.size(); j++) {
                    DataRow newRecord = new DataRow(originalDataRow.getTableName());
                    JSONObject newJson = dataRow.getJSON();// 获得新记录的JSON
                    try {
                        // The round trip through a string lets the removals leave dataRow's own
                        // JSON untouched.
                        newJson = new JSONObject(newJson.toString());
                        newJson.remove("pk_uid");//去除主键，插入新记录
                        newJson.remove("mzguid");
                    } catch (JSONException ex) {
                        MapControl.saveError(ex);
                    }
                    newRecord.setJSON(newJson);
                    newRecord.setGeometry(geos.get(j));
                    this.relevantRows.add(newRecord);
                    this.newGeometrys.add(geos.get(j));//加须修改的几何集
                }
            }

            // oldDataRow holds the original row with its pre-reshape geometry.
            final List<DataRow> operationDisputeRows = this.disputeRows;
            ReshapeOperation reshapeOperation = new ReshapeOperation(this.mapControl, this.oldDataRow,
                    this.originalDataRow, (IGeometry) oldDataRow.getGeometry(), this.relevantRows, this.newGeometrys,
                    this.oldGeometrys) {
                @Override
                public void afterReshapeUndoRedo(IGeometry geoPolygon, int state) {
                    SketchReshapeFeatureHandler.this.geoPolygon = geoPolygon;// 在重做与撤销的时候，设置sketch捕获的几何
                    SketchReshapeFeatureHandler.this.originalDataRow.setGeometry(SketchReshapeFeatureHandler.this.geoPolygon);
                    // A new array sized for this operation's dispute rows is stored in resultExtraInfo.
                    if (state == 1) {// 只有undo_redo的时候
                        // Rebuilds the id array with the same layout as setNewObjectId.
                        SketchReshapeFeatureHandler.this.newObjectId = new String[operationDisputeRows.size() + 2];
                        SketchReshapeFeatureHandler.this.getSketchResultExtraInfo()
                                .setSketchResultExtraInfo(SketchReshapeFeatureHandler.this.newObjectId);
                        SketchReshapeFeatureHandler.this.newObjectId[IS_ORIGINAL_DATA] = SketchReshapeFeatureHandler.this.originalDataRow
                                .getValue("mzguid");// 原始记录mzguid
                        SketchReshapeFeatureHandler.this.newObjectId[1] = SketchReshapeFeatureHandler.this.originalDataRow.getId();// 原始记录id
                        int index = 2;
                        for (DataRow dataRow : operationDisputeRows) {
                            SketchReshapeFeatureHandler.this.newObjectId[index] = dataRow.getId();
                            index++;
                        }

                        // Posts only if the extra info already carries a what value; see
                        // postUpdateAdjunct.
                        SketchReshapeFeatureHandler.this.postUpdateAdjunct(SketchReshapeFeatureHandler.this.resultExtraInfo);
                    }
                }
            };
            // A failed business check rolls the polygon and originalDataRow back to the
            // pre-reshape clone, since saving may already have replaced them, and drops the
            // collected lists; nothing reaches the undo/redo manager.
            if (!reshapeOperation.beforeEditOperation()) {
                geoPolygon = oldGeometry;
                this.originalDataRow.setGeometry(geoPolygon);
                reset();
                return SketchResultType.SketchBusinessCheckError.getValue();
            }
            // The second check receives the snapshots of existing rows taken before they were
            // changed.
            if (!reshapeOperation.beforeEditOperation2(affectedDataRowsModifyBefore)) {
                geoPolygon = oldGeometry;
                this.originalDataRow.setGeometry(geoPolygon);
                reset();
                return SketchResultType.SketchBusinessCheckError.getValue();
            }

            // Running the operation through the manager makes the reshape undoable. Ids are
            // collected only afterwards, and reset then gives the handler new lists without
            // altering the ones the operation holds.
            this.mapControl.getGeoMap().getUndoRedoManager().doOperation(reshapeOperation);
            setNewObjectId();
            reset();
        }
        return returnResult;
    }

    /**
     * Follows the same flow as reshapeWithTopology, but with only the original polygon as input,
     * no topology clipping, and no emptying of absorbed features or creation of new rows, so only
     * the original feature gets a new geometry.
     */
    private int reshapeWithDisableTopology(GeoLine geoLine) {
        List<IGeometry> geometries = new ArrayList<>();
        List<Integer> selectedIDs = new ArrayList<>();

        //存放原始面要素
        geometries.add(this.geoPolygon);
        int oldID = Integer.parseInt(this.originalDataRow.getId());
        selectedIDs.add(oldID);

        List<IGeometry> newGeometries = new ArrayList<>();
        List<Integer> newCreatedPolygonIDs = new ArrayList<>();
        //开始拼接面
        SpatialAnylize.ConcatenatePolygon(geoLine, geometries, selectedIDs, newGeometries, newCreatedPolygonIDs, new ArrayList<>());

        if (newGeometries.size() == 0)
            return SketchResultType.SketchLineInvalid.getValue();

        if (isBeyoundBoundary(newGeometries))
            return SketchResultType.SketchBeyondBoundary.getValue();

        saveSimpleConcatenatePolygon(oldID, geometries, selectedIDs, newGeometries, newCreatedPolygonIDs);
        return SketchResultType.SketchSuccessfull.getValue();
    }

    private int reshapeWithTopology(GeoLine geoLine) {
        // 存放选中的面要素记录几何，以及dataRow的id
        List<IGeometry> geometries = new ArrayList<>();
        List<Integer> selectedIDs = new ArrayList<>();

        //存放原始面要素
        geometries.add(this.geoPolygon);
        // getId is parsed as an int; a non-numeric id throws NumberFormatException, which
        // afterSketchFinished catches.
        int oldID = Integer.parseInt(this.originalDataRow.getId());
        selectedIDs.add(oldID);

        //获取拼接面的topo
        SketchPretreatment.getGeoSet((FeatureLayer) this.editLayer, geoLine, geometries, selectedIDs, oldID);

        List<IGeometry> newGeometries = new ArrayList<>();
        List<Integer> newCreatedPolygonIDs = new ArrayList<>();
        //开始拼接面
        SpatialAnylize.ConcatenatePolygon(geoLine, geometries, selectedIDs, newGeometries, newCreatedPolygonIDs, new ArrayList<>());

        // No result means the line reshaped nothing.
        if (newGeometries.size() == 0)
            return SketchResultType.SketchLineInvalid.getValue();

        // The boundary is checked before any row is written.
        if (isBeyoundBoundary(newGeometries))
            return SketchResultType.SketchBeyondBoundary.getValue();

        //获取拼接面topo关联层
        List<String> topoDTList = SketchPretreatment.getTopologyToOtL(
                DataManager.getInstance().getTableByName(this.originalDataRow.getTableName()));
        if (topoDTList.size() > 0) {
            // 复制一个ArrayList
            List<IGeometry> temp = new ArrayList<>();
            List<IGeometry> tempY = new ArrayList<>();
            // Ids of results that survive clipping; a result clipped away drops out with its id.
            List<Integer> keptIDs = new ArrayList<>();
            temp.addAll(newGeometries);
            // 清空newGeometries
            newGeometries.clear();
            // Each result is differenced against every topology layer in turn; a table with no
            // layer on the map is skipped.
            for (int i = 0; i < temp.size(); i++) {
                //新建一个simpPolygonGeormetries，用于保存优化结果，几何的重置不能基于list
                List<IGeometry> simpPolygonGeometries = new ArrayList<>();
                IGeometry newMultiPolyGon = temp.get(i);
                //将与拖动结果有拓扑关系的面要素挨个进行拓扑关系破坏计算
                for (String otL : topoDTList) {
                    // 层
                    FeatureLayer fl = this.mapControl.getGeoMap().getFeatureLayerByTableName(otL);
                    if (fl == null)
                        continue;
                    //计算拓扑面与另外一个面是否有关系，有破坏执行破坏操作，无破坏不操作
                    newMultiPolyGon = SketchPretreatment.PolygonTopoDifferenceByEnv(newMultiPolyGon, fl);
                }
                // A null result means the polygon was clipped away entirely, so both it and its id
                // are dropped.
                if (newMultiPolyGon != null) {
                    if (i < newCreatedPolygonIDs.size())
                        keptIDs.add(newCreatedPolygonIDs.get(i));
                    simpPolygonGeometries.addAll(SpatialAnylize.simplify(newMultiPolyGon));
                    // The first simplified piece keeps the result's position, and extra pieces
                    // wait in tempY to be appended after all first pieces, so the leading entries
                    // still line up with keptIDs. Example: results A(id 5) and B(id 7); A is
                    // clipped to null and B simplifies to B1, B2, giving newGeometries [B1, B2]
                    // and ids [7]. B1 updates 7 and B2 becomes a new row.
                    for (int j = 0; j < simpPolygonGeometries.size(); j++) {
                        if (j == 0) {
                            newGeometries.add(simpPolygonGeometries.get(j));
                        } else {
                            tempY.add(simpPolygonGeometries.get(j));
                        }
                    }
                }
            }
            newGeometries.addAll(tempY);
            newCreatedPolygonIDs.clear();
            newCreatedPolygonIDs.addAll(keptIDs);
            // If everything is clipped away, the reshape is reported as a topology error.
            if (newGeometries.size() == 0) {
                return SketchResultType.SketchTOPOLOGYError.getValue();
            }
        }
        // Writes the new geometry into selected features that received a result, before the
        // absorbed and new rows are collected below.
        saveSimpleConcatenatePolygon(oldID, geometries, selectedIDs, newGeometries, newCreatedPolygonIDs);

        Table tb =((FeatureLayer) this.editLayer).getTable();

        // A selected feature with no result id was absorbed by the reshape. Its row is queried by
        // pk_uid, its old geometry is kept in oldGeometrys, and its geometry is set to null, with
        // null recorded as its new geometry.
        for (Integer selectID : selectedIDs) {
            int i = selectID;
            boolean isFound = false;
            for (int newCreate : newCreatedPolygonIDs) {
                if (i == newCreate) {
                    isFound = true;
                    break;
                }
            }
            if (isFound) continue;
            RecordSet updateRows = tb.Query("*", "pk_uid=" + String.valueOf(i));
            DataRow updateRow = updateRows.get(0);
            oldGeometrys.add((IGeometry) updateRow.getGeometry());
            updateRow.setGeometry(null);//置空
            relevantRows.add(updateRow);
            this.newGeometrys.add(null);
        }

        // A fresh list, so a previous operation's captured dispute list stays as it was.
        disputeRows = new ArrayList<>();
        for (int i = 0; i < newGeometries.size(); i++) {
            // A result whose id is a selected feature was already handled by
            // saveSimpleConcatenatePolygon. A result with any other id becomes a new row carrying
            // the original feature's attributes without pk_uid and mzguid.
            if (i < newCreatedPolygonIDs.size()) {
                if (IsExistPolygonID(newCreatedPolygonIDs.get(i), selectedIDs)) {
                    continue;
                }
                IGeometry tempPolygon = newGeometries.get(i);
                this.newGeometrys.add(tempPolygon);//加须修改的几何集
                DataRow newRecord = new DataRow(this.originalDataRow.getTableName());
                JSONObject newJson = this.getOriginalJson();
                newRecord.setJSON(newJson);
                newRecord.setGeometry(tempPolygon);
                this.relevantRows.add(newRecord);
                disputeRows.add(newRecord);
                continue;
            }

            // Results beyond the id list, such as extra pieces from simplification, become new
            // rows in the same way.
            IGeometry tempPolygon = newGeometries.get(i);
            newGeometrys.add(tempPolygon);//加须修改的几何集
            DataRow newRecord = new DataRow(originalDataRow.getTableName());
            JSONObject newJson = this.getOriginalJson();
            newRecord.setJSON(newJson);
            newRecord.setGeometry(tempPolygon);
            relevantRows.add(newRecord);
            disputeRows.add(newRecord);
        }
        return SketchResultType.SketchSuccessfull.getValue();
    }

    /**
     * For each result id that is a selected feature, loads its row, snapshots it and hands the
     * result geometry to createResultDataRowA. Other features go into the three parallel lists,
     * while the original feature is updated in place on originalDataRow and geoPolygon.
     */
    private void saveSimpleConcatenatePolygon(int oldID, List<IGeometry> geometries, List<Integer> selectedIDs,
                                              List<IGeometry> newMultiPolygons, List<Integer> newCreatedPolygonIDs) {
        affectedDataRowsModifyBefore.clear();
        int dataCount = newCreatedPolygonIDs.size();
        Table tb =((FeatureLayer) this.editLayer).getTable();
        for (int i = 0; i < dataCount; i++) {
            int itemID = newCreatedPolygonIDs.get(i);
            if (IsExistPolygonID(itemID, selectedIDs)) {
                RecordSet updateRows = tb.Query("*", "pk_uid=" + String.valueOf(itemID));
                DataRow updateRow = updateRows.get(0);
                DataRow beforeRow = updateRow.cloneThis();
                beforeRow.setGeometry((IGeometry) updateRow.getGeometry());
                affectedDataRowsModifyBefore.add(beforeRow);
                IGeometry tempPolygon = newMultiPolygons.get(i);
                // A result that is neither GeoPolygon nor GeoMultiPolygon leaves -1, so the row is
                // snapshotted but not changed.
                int returnValue = -1;
                if (tempPolygon instanceof GeoPolygon) {
                    returnValue = createResultDataRowA(updateRow, oldID, (GeoPolygon) tempPolygon, itemID);
                }
                if (tempPolygon instanceof GeoMultiPolygon) {
                    returnValue = createResultDataRowA(updateRow, oldID, (GeoMultiPolygon) tempPolygon, itemID);
                }
                if (returnValue == IS_NEW_DATA) {
                    relevantRows.add(updateRow);
                    newGeometrys.add(tempPolygon);
                    // The old geometry is taken from the input list at this id's position in
                    // selectedIDs.
                    int idx = getIndex(itemID, selectedIDs);
                    IGeometry updateGem = geometries.get(idx);
                    oldGeometrys.add(updateGem);
                }
            }
        }
    }

    /**
     * With no border layer there is no boundary to leave. Border polygons that getGeoSet finds for
     * the original feature's geometry are collected; if that call fails, the results count as out
     * of bounds, and otherwise any one result outside them fails the whole reshape.
     */
    private boolean isBeyoundBoundary(List<IGeometry> newMultiPolygons) {
        FeatureLayer border = SketchPretreatment.getAttributedLayer((FeatureLayer) editLayer, mapControl);
        if (border == null)
            return false;
        List<IGeometry> polygon = new ArrayList<>();
        boolean envSuccess = SketchPretreatment.getGeoSet(border, (IGeometry) originalDataRow.getGeometry(), polygon,
                new ArrayList<>(), -1);
        if (!envSuccess)
            return true;

        for (IGeometry geometry : newMultiPolygons) {
            if (SketchPretreatment.isBeyoundBoundary(geometry, polygon))
                return true;
        }

        return false;
    }

    /**
     * Unions geoMgis into every collected row whose id equals oldID and writes the union into
     * newGeometrys at the same position, which relies on relevantRows and newGeometrys being
     * index-aligned.
     */
    private void updateRelevantRows(int oldID, IGeometry geoMgis) {
        if (relevantRows.size() == 0)
            return;

        int i = 0;
        for (DataRow dataRow : relevantRows) {
            if (dataRow.getId().equals("" + oldID)) {
                IGeometry union = SpatialAnylize.Union((IGeometry) dataRow.getGeometry(), geoMgis);
                dataRow.setGeometry(union);
                newGeometrys.set(i, union);
            }
            i++;
        }
    }

    /**
     * Returns the position of the first occurrence of mInt, or -1; saveSimpleConcatenatePolygon
     * calls it only for ids already found in the list.
     */
    private int getIndex(int mInt, List<Integer> source) {
        int result = -1;
        for (int i = 0; i < source.size(); i++) {
            if (mInt == source.get(i)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * For the original feature (itemID equals oldID), the before state is copied into oldDataRow
     * first while geoPolygon still holds the old shape, then originalDataRow and geoPolygon take
     * the new geometry and 0 is returned. Any other feature gets the geometry on updateRow, and
     * IS_NEW_DATA is returned.
     */
    private int createResultDataRowA(DataRow updateRow, int oldID, IGeometry geoMgis, int itemID) {
        int returnResult = 0;
        if (oldID == itemID) {
            this.oldDataRow = this.originalDataRow.cloneThis();
            this.oldDataRow.setGeometry(this.geoPolygon);

            this.originalDataRow.setGeometry(geoMgis);
            this.geoPolygon = geoMgis;
        } else {
            updateRow.setGeometry(geoMgis);
            returnResult = IS_NEW_DATA;
        }
        return returnResult;
    }

    /**
     * 设置创建的新要素id
     */
    private void setNewObjectId() {
        // Runs after the operation, so ids are read from the rows as they are then; for example,
        // one created row gives [mzguid, original id, new id].
        int idSize = this.disputeRows.size() + 2;// 2是原始数据的信息
        int index = 2;
        this.newObjectId = new String[idSize];
        this.newObjectId[IS_ORIGINAL_DATA] = this.originalDataRow.getValue("mzguid");
        this.newObjectId[1] = this.originalDataRow.getId();// 原始要素的id
        for (DataRow dataRow : this.disputeRows) {
            this.newObjectId[index] = dataRow.getId();
            index++;
        }

        this.resultExtraInfo = this.getSketchResultExtraInfo();
        this.resultExtraInfo.setSketchResultExtraInfo(this.newObjectId);
    }

    /**
     * 业务层为添加数据的要素的id
     */
    @Override
    public SkecthEvent.SketchResultExtraInfo getSketchResultExtraInfo() {
        // Created lazily on first request and reused afterwards, so the undo/redo callback and
        // setNewObjectId write into the same object.
        if (this.resultExtraInfo == null) {
            this.resultExtraInfo = new SkecthEvent.SketchResultExtraInfo();
        }
        return this.resultExtraInfo;
    }

    /**
     * Only posts when what has been set elsewhere; what is then overwritten with "redo" and the
     * info is sent as a SkecthEvent on the default EventBus.
     */
    private void postUpdateAdjunct(SkecthEvent.SketchResultExtraInfo resultExtraInfo) {
        if (resultExtraInfo.what == null) {
            return;
        }
        resultExtraInfo.what = "redo";
        SkecthEvent skecthEvent = new SkecthEvent(10);
        skecthEvent.setSketchResultExtraInfo(resultExtraInfo);
        EventBus.getDefault().post(skecthEvent);
    }

    /**
     * Returns a copy of the original row's attributes made through a string round trip, with
     * pk_uid and mzguid removed; if parsing fails, the error is saved and the row's own JSON
     * object is returned as is.
     */
    private JSONObject getOriginalJson() {
        JSONObject newJson = this.originalDataRow.getJSON();// 获得新记录的JSON

        try {
            newJson = new JSONObject(newJson.toString());
            newJson.remove("pk_uid");//去除主键，插入新记录
            newJson.remove("mzguid");
        } catch (JSONException e) {
            MapControl.saveError(e);
        }
        return newJson;
    }

    /**
     * Assigns fresh lists instead of clearing them, so lists already handed to a ReshapeOperation
     * are left as they are; disputeRows and affectedDataRowsModifyBefore are renewed elsewhere.
     */
    private void reset() {
        this.relevantRows = new ArrayList<>();
        this.newGeometrys = new ArrayList<>();
        this.oldGeometrys = new ArrayList<>();
    }

}
