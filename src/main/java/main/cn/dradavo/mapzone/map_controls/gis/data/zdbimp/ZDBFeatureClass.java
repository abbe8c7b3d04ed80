/*
 * Adapts a vector dataset from the native spatial library to the app's feature-class and table
 * interfaces, so the map renderer and the attribute-table layer work on the same data. Rendering
 * goes through rendererQuery, which moves the display extent into the dataset's coordinate system,
 * builds a bounded query and wraps the native cursor in a ZDBFeatureCursor. Geometry and DataRow
 * writes first bring incoming geometry into the class's coordinate system, then copy attributes by
 * field name while skipping the geometry column, then write to the dataset. Row inserts, updates
 * and deletes each end with a WAL checkpoint on the workspace database.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import android.text.TextUtils;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.spatialdatabase.mzDatasetVector;
import com.lorvetec.api.spatialdatabase.mzFeature;
import com.lorvetec.api.spatialdatabase.mzFeatureCursor;
import com.lorvetec.api.spatialdatabase.mzFieldInfos;
import com.lorvetec.api.spatialdatabase.mzQueryDef;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.UniNativeDB;
import com.draderio.mapzone.utils.DBUtil;
import com.calvira.dradavo.utils.MZLog;

import java.util.Iterator;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfos;
import main.cn.dradavo.mapzone.map_controls.gis.data.ITable;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.data.WorkspaceType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;

public class ZDBFeatureClass implements IFeatureClass, ITable {

    private mzDatasetVector datasetVector;
    private CoordinateSystem coordSystem;
    private String name;
    /**
     * Extra filter set through setWhereClause; when non-empty, createQueryDef combines it with
     * each render query's own clause.
     */
    private String whereClause;
    private IFieldInfos fieldInfos;
    /**
     * Key column for row ids: its presence in a row's JSON decides whether insertDataRow keeps the
     * caller's id, and an insert without an id writes the new feature id back into it.
     */
    private static final String PK_UID_FIELD = "pk_uid";
    /**
     * Name of the dataset's geometry column, read once in the constructor; attribute copies
     * compare field names to it case-insensitively and skip a match, so the shape is set only
     * through SetGeometry.
     */
    private String GEOMETRY_FIELD = "";

    public ZDBFeatureClass(ZDBWorkspace workspace, mzDatasetVector datasetVector) {
        this.zdbWorkspace = workspace;
        this.datasetVector = datasetVector;
        // The SRID is turned into a CoordinateSystem once; every later geometry write and envelope
        // uses this object until setCoordinateSystem replaces it.
        coordSystem = CoordinateSystem.create(datasetVector.GetSrid());
        name = datasetVector.GetName();
        GEOMETRY_FIELD = datasetVector.GetGeometryFieldName();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAliasName() {
        String aliasName = datasetVector.GetAlias();
        // Only a null alias falls back to the dataset name; an empty alias is returned as is.
        return aliasName == null ? name : aliasName;
    }

    @Override
    public Envelope GetEnvelope() {
        mzEnvelope extent = datasetVector.GetBounds();
        // Envelope takes x min, x max, y min, y max in that order, and the result is tagged with
        // the class's coordinate system.
        return new Envelope(coordSystem, extent.getXMin(), extent.getXMax(), extent.getYMin(), extent.getYMax());
    }

    @Override
    public IFeatureCursor rendererQuery(QueryFilter filter, ICancel cancel) {
        Envelope fMapDisplayExtent = filter.getEnvelope();
        // The requested extent may be in the map's display system, so it is converted into the
        // dataset's system before its corners become the query bounds.
        Envelope envelope = CoordinateSystem.transform(fMapDisplayExtent.getCoordinateSystem(),
                coordSystem, fMapDisplayExtent);
        double xMin = envelope.getXMin();
        double xMax = envelope.getXMax();
        double yMax = envelope.getYMax();
        double yMin = envelope.getYMin();
        double rendererGeometryResolution = filter.getResolution();
        mzQueryDef queryDef = createQueryDef(xMin, xMax, yMax, yMin, rendererGeometryResolution,
                filter.getQueryFields(), filter.getWhereClause());
        mzFeatureCursor featureCursor = datasetVector.DisplayQuery(queryDef, rendererGeometryResolution);

        if (featureCursor == null) {
            return null;
        }

        // Cancellation is checked only after the native query has run; a cancelled request closes
        // the native cursor here, because no wrapper will own it, and returns null just as a
        // failed query does.
        if(cancel!=null && cancel.isCanceled())
        {
        	featureCursor.Close();
        	return null;
        }
        // The returned cursor owns the native cursor and the caller must close it;
        // filter.getFields() is handed on to it.
        return new ZDBFeatureCursor(this, featureCursor, filter.getFields());

    }

    private mzQueryDef createQueryDef(double xMin, double xMax, double yMax, double yMin,
                                      double rendererGeometryResolution, String queryFields, String whereClause) {
        mzQueryDef queryDef = new mzQueryDef();
        // queryFields must not be null, since equals and compareTo are called on it.
        if (queryFields.equals("")) {
            queryDef.SetQueryOption(1);//返回全部字段数据
        }
        String strWhere;
        // When both clauses are non-empty they are joined with and, e.g. filter "TYPE=1" and class
        // clause "OWNER='A'" give "TYPE=1 and OWNER='A'"; otherwise whichever one is non-empty is
        // used, and if neither is, no filter is set.
        if(!TextUtils.isEmpty(whereClause) && !TextUtils.isEmpty(this.whereClause)){
            strWhere = whereClause + " and "+this.whereClause;
        }else{
            strWhere = TextUtils.isEmpty(whereClause) ? this.whereClause : whereClause;
        }

        if(!TextUtils.isEmpty(strWhere)){
            queryDef.SetQueryFilter(strWhere);
        }
        queryDef.SetQueryType(1);
        mzEnvelope bounds = new mzEnvelope();
        bounds.setXMin(xMin);
        bounds.setYMin(yMin);
        bounds.setXMax(xMax);
        bounds.setYMax(yMax);
        queryDef.SetQueryBounds(bounds);

        // Names are split on commas without trimming, so "NAME,AREA" adds NAME and AREA, while
        // "NAME, AREA" adds " AREA" with a leading space.
        if (queryFields.compareTo("") != 0) {
            String[] fields = queryFields.split(",");
            int fieldCount = fields.length;
            for (int i = 0; i < fields.length; i++) {
                queryDef.AddQueryField(fields[i]);
            }
        }

        return queryDef;
    }

    /**
     * Builds a bounded query that returns only the single attribute attrKey for features inside
     * the given extent.
     */
    private mzQueryDef createAttriQueryDef(String attrKey, double xMin, double xMax, double yMax, double yMin,
                                           double rendererGeometryResolution) {
        mzQueryDef queryDef = new mzQueryDef();
        queryDef.SetQueryType(1);
        queryDef.SetQueryOption(2);//只返回指定字段数据
        queryDef.AddQueryField(attrKey);

        mzEnvelope bounds = new mzEnvelope();
        bounds.setXMin(xMin);
        bounds.setYMin(yMin);
        bounds.setXMax(xMax);
        bounds.setYMax(yMax);
        queryDef.SetQueryBounds(bounds);

        return queryDef;
    }

    @Override
    public GeometryType getGeometryType() {
        // Maps the dataset's type code to GeometryType; only codes 1, 2, 3 and 5 have cases, and
        // any other code, 4 included, yields GeometryTypeUnknown.
        switch (datasetVector.GetType()) {
            case 1:
                return GeometryType.GeometryTypePoint;
            case 2:
                return GeometryType.GeometryTypeMultiPoint;
            case 3:
                return GeometryType.GeometryTypePolyline;
            case 5:
                return GeometryType.GeometryTypePolygon;
            default:
                break;
        }
        return GeometryType.GeometryTypeUnknown;
    }

    public mzDatasetVector getDatasetVector() {
        return datasetVector;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return coordSystem;
    }

    @Override
    public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
        // Only the in-memory system changes: later envelopes and transforms of incoming geometry
        // use the new one, while the dataset's stored SRID is not touched.
        this.coordSystem = coordinateSystem;
    }

    @Override
    public boolean addFeature(IFeature feature) {
        // The feature must be a ZDBFeature or the cast throws; a -1 result from AddFeature counts
        // as failure.
        mzFeature pmzFeature = ((ZDBFeature) feature).getInternalFeature();
        boolean bSuccess = datasetVector.AddFeature(pmzFeature) != -1;
        return bSuccess;
    }

    @Override
    public boolean updateFeature(IFeature feature) {
        mzFeature pmzFeature = ((ZDBFeature) feature).getInternalFeature();
        boolean bSuccess = datasetVector.UpdateFeature(pmzFeature);
        return bSuccess;
    }

    @Override
    public WorkspaceType getWorkspaceType() {
        return WorkspaceType.WorkspaceZDB;
    }

    @Override
    public Table getTable() {
        // Tables are looked up by dataset name in the shared DataManager; on every call a found
        // table is linked back to this class, and null is returned when no table is registered.
        Table table = DataManager.getInstance().getTable(name);
        if (table != null) {
            table.setFeatureClass(this);
        }
        return table;
    }

    @Override
    public IGeometry getGeometry(String id) {
        // The id must parse as an int, otherwise NumberFormatException propagates.
        mzFeature feature = datasetVector.GetFeature(Integer.parseInt(id));

        return new ZDBFeature(this, feature).getGeometry();
    }

    @Override
    public String insertGeometry(Object geometry) {
        IGeometry igeometry = ((IGeometry) geometry);
        if (igeometry == null) {
            return null;
        }
        CoordinateSystem srcCoord = igeometry.getCoordinateSystem();
        CoordinateSystem targetCoord = coordSystem;
        // Systems are compared by reference, so a geometry whose system is a different but equal
        // object still goes through the transformer; the native geometry is read only after the
        // transform has run on it.
        if (srcCoord != targetCoord) {
            CoordinateSystem.getTransformer(srcCoord, targetCoord).transform(igeometry);
        }
        mzGeometry pmzGeometry = (mzGeometry) igeometry.getInternalObject();
        mzFeature feature = new mzFeature();
        feature.SetGeometry(pmzGeometry);
        // The new feature holds geometry only; the returned id is AddFeature's result as text, so
        // a -1 comes back as "-1".
        int id = datasetVector.AddFeature(feature);
        return String.valueOf(id);
    }

    @Override
    public boolean updateGeometry(String id, Object geometry) {
        IGeometry igeometry = ((IGeometry) geometry);
        // Unlike insertGeometry, this method has no null check, so geometry must be non-null.
        CoordinateSystem srcCoord = igeometry.getCoordinateSystem();
        CoordinateSystem targetCoord = coordSystem;
        if (srcCoord != targetCoord) {
            CoordinateSystem.getTransformer(srcCoord, targetCoord).transform(igeometry);
        }
        mzGeometry pmzGeometry = (mzGeometry) igeometry.getInternalObject();
        return datasetVector.UpdateGeometry(Integer.parseInt(id), pmzGeometry);
    }

    @Override
    public boolean deleteGeometry(String id) {
        return datasetVector.DeleteFeature(Integer.parseInt(id));
    }

    /**
     * Inserts with the row's own id: the geometry and every field except the geometry column are
     * copied and the id is set on the feature. The row's id is returned, and AddFeature's result
     * is only logged.
     */
    private String insertDataRowByKeepID(DataRow row) {
        mzFeature feature = new mzFeature();

        String id = row.getId();

        IGeometry igeometry = (IGeometry) row.getGeometry();
        if (igeometry != null) {
            CoordinateSystem srcCoord = igeometry.getCoordinateSystem();
            CoordinateSystem targetCoord = coordSystem;
            if (srcCoord != targetCoord) {
                CoordinateSystem.getTransformer(srcCoord, targetCoord).transform(igeometry);
            }
            mzGeometry feGeo = null;
            if (igeometry != null) {
                feGeo = (mzGeometry) igeometry.getInternalObject();
            }
            if (feGeo != null) {
                feature.SetGeometry(feGeo);
            }
        }

        int i = 0;
        for (i = 0; i < row.getFieldCount(); i++) {
            String fieldName = row.getFieldName(i);
            // A name containing "[" loses its first and last character, e.g. "[AREA]" becomes
            // "AREA", and the stripped name is also used to read the value from the row.
            if (fieldName.contains("[")) {
                fieldName = fieldName.substring(1, fieldName.length() - 1);
            }
            if (fieldName.compareToIgnoreCase(GEOMETRY_FIELD) == 0)//赋值字段	 是形状字段 不进行处理
            {
                continue;
            }
            feature.SetValueString(fieldName,
                    row.getValue(fieldName));
        }
        // row.getId() must parse as an int; the parsed value becomes the stored feature id.
        feature.SetID(Integer.parseInt(row.getId()));

        MZLog.MZStabilityLog("新建图形表记录，添加内容：" + row.getJSON().toString());
        MZLog.MZStabilityLog("新建图形表记录，添加返回的FeatureID：" + datasetVector.AddFeature(feature));

        return id;
    }

    /**
     * Inserts without an id: the dataset assigns one, which is returned and also stored in the
     * row's pk_uid, so the caller's row now names the new feature.
     */
    private String insertDataRowByNoID(DataRow row) {
        mzFeature feature = new mzFeature();

        IGeometry igeometry = (IGeometry) row.getGeometry();
        if (igeometry != null) {
            CoordinateSystem srcCoord = igeometry.getCoordinateSystem();
            CoordinateSystem targetCoord = coordSystem;
            if (srcCoord != targetCoord) {
                CoordinateSystem.getTransformer(srcCoord, targetCoord).transform(igeometry);
            }
            mzGeometry feGeo = null;
            if (igeometry != null) {
                feGeo = (mzGeometry) igeometry.getInternalObject();
            }
            if (feGeo != null) {
                feature.SetGeometry(feGeo);
            }
        }

        int i = 0;
        for (i = 0; i < row.getFieldCount(); i++) {
            String fieldName = row.getFieldName(i);
            if (fieldName.contains("[")) {
                fieldName = fieldName.substring(1, fieldName.length() - 1);
            }
            if (fieldName.compareToIgnoreCase(GEOMETRY_FIELD) == 0)//赋值字段	 是形状字段 不进行处理
            {
                continue;
            }
            feature.SetValueString(fieldName,
                    row.getValue(fieldName));
        }

        MZLog.MZStabilityLog("新建图形表记录，添加内容：" + row.getJSON().toString());

        int nID = datasetVector.AddFeature(feature);

        MZLog.MZStabilityLog("新建图形表记录，添加返回的FeatureID：" + nID);


        String id = String.valueOf(nID);
        row.setValue(PK_UID_FIELD, id);
        return id;
    }

    public String getGeometryField() {
        return GEOMETRY_FIELD;
    }

    @Override
    public String insertDataRow(DataRow row) {
        // Keeping the id needs both a pk_uid key in the JSON and a non-empty row id; a row that
        // has pk_uid but an empty id takes the no-id path.
        String keepID = row.getJSON().has(PK_UID_FIELD) && !row.getId().equals("") ? "true" : "false";
        String id = "";
        if (keepID.equals("true")) {
            id = insertDataRowByKeepID(row);
        } else {
            id = insertDataRowByNoID(row);
        }
        // Runs after both insert paths, so the write is checkpointed whichever path was taken.
        walCheckpoint();
        return id;
    }

    /**
     * Opens a UniNativeDB over the workspace's native handle and asks DBUtil to checkpoint its
     * write-ahead log; each row insert, update and delete calls it after writing.
     */
    private void walCheckpoint(){
        long dbHandle = getWorkspace().getDBHandle();
        UniNativeDB nativeDB = new UniNativeDB(dbHandle);
        DBUtil.walCheckpoint(nativeDB);
    }

    @Override
    public boolean updateDataRow(DataRow row) {
        mzFeature feature = new mzFeature();

        IGeometry igeometry = (IGeometry) row.getGeometry();
        if (igeometry != null) {
            CoordinateSystem srcCoord = igeometry.getCoordinateSystem();
            CoordinateSystem targetCoord = coordSystem;
            if (srcCoord != targetCoord) {
                CoordinateSystem.getTransformer(srcCoord, targetCoord).transform(igeometry);
            }
            mzGeometry feGeo = null;
            if (igeometry != null) {
                feGeo = (mzGeometry) igeometry.getInternalObject();
            }
            String fid = row.getId();
            if (feGeo != null) {

                feature.SetGeometry(feGeo);
            }
        }

        // Unlike the insert paths, an update walks the JSON keys rather than the row's field list
        // and writes each name in upper case, e.g. key "area" is stored to AREA while its value is
        // read with "area".
        Iterator iter = row.getJSON().keys();
        while (iter.hasNext()) {
            String fieldName = (String) iter.next();
            if (fieldName.contains("[")) {
                fieldName = fieldName.substring(1, fieldName.length() - 1);
            }
            if (fieldName.compareToIgnoreCase(GEOMETRY_FIELD) == 0)//赋值字段	 是形状字段 不进行处理
            {
                continue;
            }
            feature.SetValueString(fieldName.toUpperCase(),
                    row.getValue(fieldName));
        }
        // The feature id picks which stored feature is updated, so row.getId() must parse as an
        // int.
        feature.SetID(Integer.parseInt(row.getId()));

        MZLog.MZStabilityLog("图形表更新内容：" + row.getJSON().toString());
        boolean bResult = datasetVector.UpdateFeature(feature);
        walCheckpoint();
        return bResult;

    }

    @Override
    public boolean deleteDataRow(DataRow row) {
        String id = row.getId();

        MZLog.MZStabilityLog("图形表删除时的内容：" + row.getJSON().toString());
        // The row's id must parse as an int; the checkpoint runs whether or not the delete
        // succeeded.
        boolean bResult = datasetVector.DeleteFeature(Integer.parseInt(id));
        walCheckpoint();
        return bResult;

    }

    @Override
    public IFieldInfos getFieldInfos() {
        // The wrapper is built on the first call and cached, so later calls return the same
        // ZDBFieldInfos.
        if (fieldInfos == null) {
            mzFieldInfos pmzFieldInfos = datasetVector.GetFieldInfos();
            fieldInfos = new ZDBFieldInfos(pmzFieldInfos);
        }
        return fieldInfos;
    }

    @Override
    public IFeature createFeature() {
        return null;
    }

    @Override
    public boolean deleteFeature(IFeature feature) {
        return false;
    }

    /**
     * Workspace passed to the constructor; walCheckpoint takes the database handle from it.
     */
    private final ZDBWorkspace zdbWorkspace;

    @Override
    public IFeatureWorkspace getWorkspace() {
        return zdbWorkspace;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }
}
