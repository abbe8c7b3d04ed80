/*
 * Builds and serves an in-memory picture of one feature class for map drawing, selection and
 * snapping. rendererQueryUseObjectPool borrows a pooled workspace and runs a renderer query. For
 * each feature it thins the geometry, transforms it and clips it into a new
 * GeometryDrawablesCache, plus a LabelDrawablesCache when labels are on. SetDrawableCacheDataRow
 * then loads attribute rows and assigns symbols. The new caches are swapped in under
 * lockCacheObject, which draw, drawSelections, mapSelect, mapSelectOne and both snap methods also
 * hold, so those readers never meet a cache halfway through replacement. Until a query completes,
 * the caches are empty and nothing is drawn.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzLabelPosition;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.ITable;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.PartsInLabel;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawablesCache;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.LabelDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.LabelDrawablesCache;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.SimpleFeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueFeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.IdentifySymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * [全图层要素缓存]
 */
public class FeatureLayer extends VectorLayer{
    /**
     * Shared by every feature in rendererQueryUseObjectPool to place label points; created once in
     * the constructor and never replaced here.
     */
    private mzLabelPosition labelPosition;
    private ILabel label;
    /**
     * Kept only for callers through its getter and setter; nothing in this class reads it.
     */
    private String uniqueValueField = "";
    /**
     * Default 255; stored and returned as given, with no range check.
     */
    private int featureAlpha = 255;

    /**
     * The layer always reports itself as projectable, whatever its feature class.
     */
    @Override
    public boolean getProjectable() {
        return true;
    }

    /**
     * Built in the constructor to match the feature class geometry; setFeatureRenderer casts it to
     * a point, polygon or polyline symbol, so a replacement passed to setSelectSymbol must keep
     * that concrete type.
     */
    private ISymbol selectSymbol;
    private String layerName;//图层名
    private IFeatureClass featureClass;
    private ISymbol highLightSymbol;
    //要素渲染
    private FeatureRenderer featureRenderer;
    /**
     * Filled lazily by initRenderWorkspace; rendererQueryUseObjectPool borrows its workspace from
     * the shared pool instead.
     */
    private IFeatureWorkspace rendererWorkspaceOwnedByLayer;


    /**
     * Naming, selection and merge symbols all derive from the feature class, so a null
     * featureClass fails here with a NullPointerException.
     */
    public FeatureLayer(IFeatureClass featureClass) {
        super();
        this.layerName = featureClass.getAliasName();
        this.featureClass = featureClass;
        selectSymbol = SymbolUtils.createSelectSymbol(featureClass);
        highLightSymbol = SymbolUtils.createMergeSymbol(featureClass);
        labelPosition = new mzLabelPosition();
    }

    /**
     * Runs the main constructor first, then replaces the alias-based name with the given one.
     */
    public FeatureLayer(IFeatureClass featureClass, String layerName) {
        this(featureClass);
        this.layerName = layerName;
    }

    public IFeatureClass getFeatureClass() {
        return featureClass;
    }

    public void setFeatureClass(IFeatureClass featureClass) {
        this.featureClass = featureClass;
    }

    /**
     * Returns null when there is no feature class or when it is not backed by an ITable.
     */
    public Table getTable() {
        if (null == featureClass) {
            return null;
        }

        if (featureClass instanceof ITable) {
            return ((ITable)featureClass).getTable();
        }

        return null;
    }

    /**
     * Creates the renderer lazily on first use and caches it in the field. Only single point,
     * polyline and polygon classes get a default; multi-part and unknown types leave the field
     * null, and null is returned.
     */
    public FeatureRenderer getFeatureRenderer() {
        if (null != featureRenderer) {
            return this.featureRenderer;
        }

        GeometryType geoType = featureClass.getGeometryType();
        ISymbol defaultSymbol = null;
        switch (geoType) {
            case GeometryTypePoint:
                defaultSymbol = SymbolUtils.createDefaultPointSymbol();
                break;
            case GeometryTypePolyline:
                defaultSymbol = SymbolUtils.createDefaultLineSymbol();
                break;
            case GeometryTypePolygon:
                defaultSymbol = SymbolUtils.createDefaultPolygonSymbol();
                break;
            default:
                break;
        }
        if (null != defaultSymbol) {
            // 唯一值符号化方式
            UniqueValueFeatureRender temp = new UniqueValueFeatureRender("");
            // A renderer with an empty field name and only a default item paints every feature
            // with the same default symbol.
            temp.setDefaultRendererItem("", defaultSymbol);
            this.featureRenderer = temp;
        }

        return this.featureRenderer;
    }

    /**
     * Stores the renderer, then derives the selection look from the renderer's default symbol, but
     * only for a UniqueValueFeatureRender. For any other renderer type the selection symbol is
     * left as it was.
     */
    public void setFeatureRenderer(FeatureRenderer featureRenderer) {
        this.featureRenderer = featureRenderer;

        if (featureClass.getGeometryType().equals(GeometryType.GeometryTypePoint)
                ||
                featureClass.getGeometryType().equals(GeometryType.GeometryTypeMultiPoint)) {

            // ClassCastException here if selectSymbol has been swapped for a non-point symbol
            // through setSelectSymbol.
            SimplePointSymbol pointSelectSymbol = (SimplePointSymbol) selectSymbol;

            if (featureRenderer instanceof UniqueValueFeatureRender) {

                UniqueValueFeatureRender ufr = (UniqueValueFeatureRender) featureRenderer;
                ISymbol symbol = ufr.getDefaultRendererItem().getSymbol();
                SimplePointSymbol simpleS;
                if (symbol instanceof SimplePointSymbol) {
                    simpleS = (SimplePointSymbol) symbol;
                } else {
                    // Used when the default item holds some other symbol type, so the selection
                    // sizing always has a point symbol to read.
                    simpleS = (SimplePointSymbol) SymbolUtils.createDefaultPointSymbol();
                }
                pointSelectSymbol.setBorderColor(simpleS.getBorderColor());
                // SVG markers get a larger focus ring than other shapes. With a 2 mm default
                // symbol, the focus becomes 3.2 mm for SVG and 2.2 mm for any other shape.
                if (simpleS.getPointSymbolShapeType().equals("SVG")) {

                    pointSelectSymbol.setFocusSizeInMM(simpleS.getSizeInMM() * 1.6f);

                } else {
                    pointSelectSymbol.setFocusSizeInMM(simpleS.getSizeInMM() * 1.1f);
                }
                // The selection symbol's body and border are zeroed, so only the focus outline is
                // drawn over the normal symbol.
                pointSelectSymbol.setSizeInMM(0);
                pointSelectSymbol.setBorderWidthToMM(0);
                pointSelectSymbol.setShapeType(simpleS.getPointSymbolShapeType());
                pointSelectSymbol.setFocus(true);
            }

        } else if (featureClass.getGeometryType().equals(GeometryType.GeometryTypePolygon)
                ||
                featureClass.getGeometryType().equals(GeometryType.GeometryTypeMultiPolygon)) {

            SimplePolygonSymbol polygonSelectSymbol = (SimplePolygonSymbol) selectSymbol;

            if (featureRenderer instanceof UniqueValueFeatureRender) {
                UniqueValueFeatureRender ufr = (UniqueValueFeatureRender) featureRenderer;
                ISymbol symbol = ufr.getDefaultRendererItem().getSymbol();
                SimplePolygonSymbol simpleS;
                if (symbol instanceof SimplePolygonSymbol) {
                    simpleS = (SimplePolygonSymbol) symbol;
                } else {
                    simpleS = (SimplePolygonSymbol) SymbolUtils.createDefaultPolygonSymbol();
                }
                // The border is widened by 0.2 mm over the default, e.g. 0.5 becomes 0.7, and the
                // fill is made opaque.
                polygonSelectSymbol.setBorderMMWidth(simpleS.getBorderWidth() + 0.2f);
                polygonSelectSymbol.setAlpha(255);
            }

        } else if (featureClass.getGeometryType().equals(GeometryType.GeometryTypeMultiPolyline)
                ||
                featureClass.getGeometryType().equals(GeometryType.GeometryTypePolyline)) {

            SimplePolylineSymbol polylineSelectSymbol = (SimplePolylineSymbol) selectSymbol;
            if (featureRenderer instanceof UniqueValueFeatureRender) {
                UniqueValueFeatureRender ufr = (UniqueValueFeatureRender) featureRenderer;
                ISymbol symbol = ufr.getDefaultRendererItem().getSymbol();
                SimplePolylineSymbol simpleS;
                if (symbol instanceof SimplePolylineSymbol) {
                    simpleS = (SimplePolylineSymbol) symbol;
                } else {
                    simpleS = (SimplePolylineSymbol) SymbolUtils.createDefaultLineSymbol();
                }
                // The selection line is four times the default line width, e.g. 0.5 becomes 2.0,
                // with a border 0.2 wider than the default.
                polylineSelectSymbol.setLineWidthToMM(simpleS.getLineWidth() * 4.0f);
                polylineSelectSymbol.setBorderWidthToMM(simpleS.getBorderWidth() + 0.2f);
            }

        }
    }

    public void setSelectSymbol(ISymbol symbol) {
        selectSymbol = symbol;
    }

    /**
     * Synchronized so that concurrent first callers open the workspace only once; later calls find
     * the field set and do nothing.
     */
    private synchronized void initRenderWorkspace() {
        if (null == rendererWorkspaceOwnedByLayer) {
            String sourcePath = featureClass.getWorkspace().getSourcePath();
            rendererWorkspaceOwnedByLayer = new ZDBWorkspace();
            rendererWorkspaceOwnedByLayer.open(sourcePath);
        }
    }


    /**
     * Guards every read and replacement of geometryDrawablesCache and labelDrawablesCache in the
     * methods that synchronize on it.
     */
    private final Object lockCacheObject = new Object();

    private GeometryDrawablesCache geometryDrawablesCache = new GeometryDrawablesCache();
    private LabelDrawablesCache labelDrawablesCache = new LabelDrawablesCache();

    /**
     * Cancellation is polled on every 5th feature (idx 5, 10, 15, ...), not on every one.
     */
    private static final int CANCEL_TEST_BETWEEN_REQUEST_FEATURES_COUNT = 5;

    /**
     * 构建rendererQuery缓存区容器，执行rendererQuery查询，并将结果转为本地缓存区
     */
    public void rendererQueryUseObjectPool(QueryFilter filter, ICancel cancel, CoordinateSystem displayCS, MapViewTransform mapViewTransform, int taskId) {
        // The borrowed workspace must go back to the pool on every exit: a null cursor,
        // cancellation, a RuntimeException and normal completion each return it before leaving.
        // All work goes into fresh caches, so drawing keeps using the old ones until the swap at
        // the end.
        IFeatureWorkspace rendererWs = borrowFeatureWorkspaceFromPool(featureClass.getWorkspace().getSourcePath());
        IFeatureCursor cursor = null;
        GeometryDrawablesCache newCache = new GeometryDrawablesCache();
        LabelDrawablesCache newLabelCache = new LabelDrawablesCache();
        try {
        IFeatureClass rendererFc = rendererWs.getFeatureClass(featureClass.getName());
        final long start1 = System.currentTimeMillis();
        // The query runs on the pooled workspace's own copy of the feature class, found by name,
        // not on featureClass itself.
        cursor = rendererFc.rendererQuery(filter, cancel);
        if (null != cursor) {
            MZLog.MZStabilityLog("图层要素查询完成：本次查询的任务id为" + taskId + "  图层为：" + getName() + "  开始对要素进行处理");
        } else {
            returnFeatureWorkspaceToPool(rendererWs);
            return;
        }

        int idx = 0;
        // Collects the ids of all kept features as "id1,id2,...," for the attribute query in
        // SetDrawableCacheDataRow.
        final StringBuilder sb = new StringBuilder();

        Envelope envServiceCS = filter.getEnvelope();

        // The transform is cloned so that this cache keeps the clip border it was built for, even
        // as the live view moves on.
        newCache.setCacheClipBoder(mapViewTransform.clone());

        // Geometries are converted from the layer's coordinate system into the coordinate system
        // of the query envelope, so clipping below compares like with like.
        GeoTransformer geoTrans = CoordinateSystem.getTransformer(featureClass.getCoordinateSystem(), envServiceCS.getCoordinateSystem());

        final long start = System.currentTimeMillis();

        while (!cursor.IsEOF()) {
            ++idx;
            // On cancel, both the cache now on screen and the half-built one are disposed under
            // the lock. A cancelled query therefore leaves the layer empty until a later query
            // completes.
            if (idx % CANCEL_TEST_BETWEEN_REQUEST_FEATURES_COUNT == 0 && null != cancel && cancel.isCanceled()) {
                synchronized (lockCacheObject){
                    dispon(geometryDrawablesCache, labelDrawablesCache);
                    dispon(newCache, newLabelCache);
                }
                cursor.close();
                returnFeatureWorkspaceToPool(rendererWs);

                return;
            }

            IGeometry g = cursor.getGeometry();
            String uid = cursor.GetID();
            if (null != g) {

                // Thinning runs on the untransformed geometry, using the filter resolution and a
                // fixed threshold of 2.5.
                extractGeometry(g, filter.getResolution(), 2.5);

                mzLabelPosition labelPosition = getLabelPosition();
                GeoPoint gp = null;
                // The label point comes from the whole, unclipped geometry in its source
                // coordinates, and is copied into its own GeoPoint.
                if (getLabelVisible() && getiLabel() != null) {
                    GeoPoint gtemp = GeometryUtils.getLabelPoint(g, labelPosition);
                    gp = new GeoPoint(gtemp.getCoordinateSystem(), gtemp.getX(), gtemp.getY());
                }
                geoTrans.transform(g);
                // Clipping yields a new geometry (points are cloned), so the queried geometry's
                // native memory can be freed right after. A null result means nothing is left
                // inside the envelope, and the feature is dropped.
                IGeometry tempG = clipGeometry(g, envServiceCS);
                //释放查询得到的geometry非托管内存
                ((mzGeometry) g.getInternalObject()).dispose();
                if (null != tempG) {
                    GeometryDrawable drawable = new GeometryDrawable(this, uid, tempG, displayCS);
                    if (null != gp) {
                        // The label shares the layer-wide partsInLabel and the current label
                        // definition; its text is filled in later by buildLabel.
                        LabelDrawable labelDrawable = new LabelDrawable(this, partsInLabel, uid, tempG, label);
                        labelDrawable.setLabelPoint(gp);
                        newLabelCache.add(labelDrawable);
                    }
                    newCache.add(drawable);
                    // Only features that survive clipping are listed, so attributes are fetched
                    // just for drawables that exist.
                    sb.append(uid);
                    sb.append(",");
                }
            }
            cursor.MoveNext();
        }

        cursor.close();
        cursor = null;

        MZLog.MZStabilityLog("图层要素处理完成：本次查询的任务id为" + taskId + "  图层为：" + getName() + "  处理" + newCache.getSize() + "个要素");
        // Attributes and symbols are attached before the swap, so a cache is fully symbolised
        // before any draw can see it.
        SetDrawableCacheDataRow(sb, newCache, newLabelCache, rendererWs.getDataProvider());
        } catch (RuntimeException e) {
            if (null != cursor) {
                cursor.close();
            }
            returnFeatureWorkspaceToPool(rendererWs);
            throw e;
        }

        returnFeatureWorkspaceToPool(rendererWs);

        // Swapping under the lock means draw and selection see either the complete old cache or
        // the complete new one. The old geometries are disposed here.
        synchronized (lockCacheObject){
            dispon(geometryDrawablesCache, labelDrawablesCache);
            geometryDrawablesCache = newCache;
            labelDrawablesCache = newLabelCache;
        }
    }

    /**
     * Frees the native memory of each cached geometry, then empties both caches. The label cache
     * is cleared without any disposal of its own.
     */
    private void dispon(GeometryDrawablesCache oldGeometryCache, LabelDrawablesCache oldLabelCache){
        if (null == oldGeometryCache) return;

        int cache = oldGeometryCache.getSize();

        for (int i = 0; i < cache; i++) {
            ((mzGeometry)oldGeometryCache.get(i).getGeometry().getInternalObject()).dispose();
        }
        oldGeometryCache.clear();
        oldLabelCache.clear();
    }

    /**
     * Blocks in the pool's lockObject keyed by source path; the returned workspace is held
     * exclusively until returnFeatureWorkspaceToPool.
     */
    private IFeatureWorkspace borrowFeatureWorkspaceFromPool(String sourcePath) {

        GISLog.d("GISLog", this, "[" + getName() + "]", "lockObject Begin");

        IFeatureWorkspace rendererWs = (IFeatureWorkspace) BaseObjectPool.getDefault().lockObject(sourcePath);

        GISLog.d("GISLog", this, "[" + getName() + "]", "lockObject sucess:" + rendererWs.getDBHandle());

        return rendererWs;
    }

    private void returnFeatureWorkspaceToPool(IFeatureWorkspace rendererWs) {
        BaseObjectPool.getDefault().unlockObject(rendererWs.getSourcePath(), rendererWs);
    }

    /**
     * One instance shared by all label drawables of this layer; setiLabel resets it whenever the
     * label definition changes.
     */
    private PartsInLabel partsInLabel = new PartsInLabel();

    /// <summary>
    /// 构建rendererQuery返回数据的属性，并根据符号化字段设置geometryDrawable对应的symbol
    /// </summary>
    /// <param name="sb">要素id拼接</param>
    /// <param name="newCache">geometryDrawable缓存区</param>
    private void SetDrawableCacheDataRow(final StringBuilder sb, GeometryDrawablesCache newCache, LabelDrawablesCache newLabelCache, final IDataProvider iDataProvider) {
        // No kept features means no query; the drawables then keep whatever symbols they were
        // built with.
        if (sb.length() == 0) return;
        List<String> valueTags = null;
        if (null == featureRenderer) {
            // A null renderer is created lazily through getFeatureRenderer, which sets the field
            // read right after.
            valueTags = null != getFeatureRenderer() ? featureRenderer.getAllValueTags() : null;
        } else {
            valueTags = featureRenderer.getAllValueTags();
        }
        String fields = "";
        if (null != valueTags) {
            for (int i = 0; i < valueTags.size(); i++) {
                // Value tags are joined with commas, e.g. [type, class] becomes "type,class,".
                fields += valueTags.get(i);
                fields += ",";
            }
        }

        Table table = getTable();
        String labelFields = (null != label && sb.length() > 0)?label.getFields(true):"";
        String[] labelFieldArray = labelFields.split(",");
        String realLabelFields = "";

        for (String labelField : labelFieldArray){
            // Label fields may be written as "[name]". The brackets are removed only to check that
            // the column exists, and the original spelling is what goes into the query.
            String labelTrimField= labelField.replace("[", "").replace("]", "");
            if (null != table.getStructField(labelTrimField)){
                realLabelFields += labelField + ",";
            }
        }
        // pk_uid is always fetched last, because rows are matched back to drawables by it.
        fields = fields + realLabelFields + "pk_uid";
        String filterWhere ="";
        if (sb.length() > 0){
            filterWhere = "pk_uid in (";
            // The trailing comma is cut off, e.g. "12,15," gives "pk_uid in (12,15)".
            filterWhere += sb.substring(0, sb.length() - 1);
            filterWhere += ")";
        }else {
            filterWhere = "pk_uid in (" + ")";
        }

        List<DataRow> dataRows = null;
        // The pooled workspace's data provider is used when one is given; otherwise the table
        // queries through its own default.
        if (null != iDataProvider && null != table) {
            dataRows = table.Query(iDataProvider, fields, filterWhere).getDataRows();
        } else {
            dataRows = table.Query(fields, filterWhere).getDataRows();
        }

        Map<Object, DataRow> uidDataRowMap = new HashMap<>();
        for (int i = 0; i < dataRows.size(); i++) {
            DataRow dataRow = dataRows.get(i);
            // Rows are keyed by their pk_uid value; a repeated pk_uid keeps the last row.
            uidDataRowMap.put(dataRow.getValue("pk_uid"), dataRow);
        }

        final long start = System.currentTimeMillis();

        for (int i = 0; i < newLabelCache.getSize(); i++) {
            LabelDrawable temp = newLabelCache.get(i);
            DataRow dataRow = uidDataRowMap.get(temp.getId());
            if (null != dataRow) {
                // Labels without a matching row are left unbuilt.
                temp.buildLabel(dataRow);
            }
        }


        int num = newCache.getSize();

        // A simple renderer, or a unique-value renderer marked simple, gives every drawable one
        // symbol. The other branches pick each symbol from the feature's row, which is null when
        // no row matched.
        if (featureRenderer instanceof SimpleFeatureRenderer) {
            SimpleFeatureRenderer temp = (SimpleFeatureRenderer) featureRenderer;
            ISymbol symbol = temp.getSymbol();
            for (int i = 0; i < num; i++) {
                GeometryDrawable geometryDrawable = newCache.get(i);
                geometryDrawable.matchSymbol(symbol);

            }
        } else if (featureRenderer instanceof UniqueFeatureRenderer) {
            for (int i = 0; i < num; i++) {
                GeometryDrawable geometryDrawable = newCache.get(i);
                DataRow row = uidDataRowMap.get(geometryDrawable.getId());
                geometryDrawable.matchSymbol(row);
            }
        } else if (featureRenderer instanceof UniqueValueFeatureRender) {
            if (((UniqueValueFeatureRender) featureRenderer).isSimpleRenderer()) {
                ISymbol symbol = ((UniqueValueFeatureRender) featureRenderer).getDefaultRendererItem().getSymbol();
                for (int i = 0; i < num; i++) {
                    GeometryDrawable geometryDrawable = newCache.get(i);
                    geometryDrawable.matchSymbol(symbol);
                }
            } else {
                for (int i = 0; i < num; i++) {
                    GeometryDrawable geometryDrawable = newCache.get(i);
                    DataRow row = uidDataRowMap.get(geometryDrawable.getId());
                    geometryDrawable.matchSymbol(row);
                }
            }
        }
    }

    /**
     * 按分辨率抽稀线、面要素
     *
     * @param threshold  :容差点
     */
    private void extractGeometry(IGeometry geo, double resolution, double threshold) {
        // Only line and polygon types are thinned, in place on the given geometry; point,
        // multipoint and unknown geometries pass through untouched.
        GeometryType geometryType = geo.getGeometryType();
        switch (geometryType) {
            case GeometryTypePolyline:
                GeometryUtils.extractPolyline(geo, resolution, threshold);
                break;
            case GeometryTypePolygon:
                GeometryUtils.extractPolygon(geo, resolution, threshold);
                break;
            case GeometryTypeMultiPolyline:
                GeometryUtils.extractMultiPolyline(geo, resolution, threshold);
                break;
            case GeometryTypeMultiPolygon:
                GeometryUtils.extractMultiPolygon(geo, resolution, threshold);
                break;
            case GeometryTypePoint:
            case GeometryTypeUnknown:
            case GeometryTypeMultiPoint:
                //nothing;
                break;
        }
    }

    /**
     * Returns a new geometry in every handled case. A clip can yield null when nothing lies inside
     * the envelope, and the caller treats that as "skip this feature".
     */
    private IGeometry clipGeometry(IGeometry g, Envelope e) {
        IGeometry tempG = null;
        GeometryType geometryType = g.getGeometryType();
        switch (geometryType) {
            case GeometryTypePoint:
            case GeometryTypeUnknown:
            case GeometryTypeMultiPoint:
                tempG = g.Clone();
                break;
            case GeometryTypePolyline:
                tempG = GeometryUtils.clipLine(g, e);
                break;
            case GeometryTypePolygon:
                tempG = GeometryUtils.clipPolygon(g, e);
                break;
            case GeometryTypeMultiPolyline:
                tempG = GeometryUtils.clipMultiLine(g, e);
                break;
            case GeometryTypeMultiPolygon:
                tempG = GeometryUtils.clipMultiPolygon(g, e);
                break;
        }
        return tempG;
    }

    /**
     * Synchronizes on the layer object rather than lockCacheObject, so it does not wait for a
     * cache swap in progress.
     */
    public synchronized GeometryDrawablesCache getGeometryDrawablesCache() {
        return geometryDrawablesCache;
    }

    public LabelDrawablesCache getLabelDrawablesCache() {
        return labelDrawablesCache;
    }

    @Override
    public List<MapSelectedObject> mapSelect(List<String> objectID) {
        return super.mapSelect(objectID);
    }

    /**
     * Empties selectFeatures and walks the current geometry cache; no features are added back in
     * this method.
     */
    public void selectInCache(Envelope region) {
        selectFeatures.clear();
        int cache = geometryDrawablesCache.getSize();

        for (int i = 0; i < cache; i++) {
            geometryDrawablesCache.get(i);
            IGeometry geometry = geometryDrawablesCache.get(i).getGeometry();
        }
    }

    /**
     * Holds lockCacheObject for the whole pass, so a query finishing meanwhile waits to swap until
     * drawing ends. Nothing is drawn when the layer is hidden at this transform's scale.
     */
    @Override
    public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel cancel) {
        synchronized (lockCacheObject) {
            if (this.getLayerVisibleByMVTForm(mapViewTransform)) {
                drawViewGeometryCache(geometryDrawablesCache, canvas, mapViewTransform, cancel);
            }
        }
    }

    /**
     * Labels draw under the same lock as geometries, and only when label visibility holds for this
     * transform.
     */
    public void drawLabel(Canvas canvas, MapViewTransform mapViewTransform, ICancel cancel) {
        synchronized (lockCacheObject) {
            if (this.getLabelVisibleByMVTForm(mapViewTransform)) {
                drawViewLabelCache(labelDrawablesCache, canvas, mapViewTransform);
            }
        }
    }

    @Override
    public String getName() {
        return this.layerName;
    }

    private static final int CANCEL_TEST_BETWEEN_DRAW_FEATURES_COUNT = 5;

    /**
     * Each drawable is clipped against the border saved with its cache, not against the current
     * transform. Cancel is checked at i = 0, 5, 10, ..., after that drawable has been drawn.
     */
    private void drawViewGeometryCache(GeometryDrawablesCache cache, Canvas canvas, MapViewTransform transform, ICancel cancel) {
        int cacheSize = cache.getSize();
        for (int i = 0; i < cacheSize; i++) {
            GeometryDrawable d = cache.get(i);
            d.draw(canvas, cache.getCacheClipBoder(), transform);

            if (i % CANCEL_TEST_BETWEEN_DRAW_FEATURES_COUNT == 0) {
                if (null != cancel && cancel.isCanceled()) {
                    return;
                }
            }
        }

    }

    /**
     * Labels draw without any cancel check, so a started pass always draws every label.
     */
    private void drawViewLabelCache(LabelDrawablesCache cache, Canvas canvas, MapViewTransform transform) {
        int cacheSize = cache.getSize();
        for (int i = 0; i < cacheSize; i++) {
            LabelDrawable d = cache.get(i);
            d.draw(canvas, transform);
        }
    }

    /**
     * @DESCRIPTION :获取查询要素字段，为后面取表内字段数据使用
     */
    public String getQueryFields() {
        // Without a label, no extra fields are needed and an empty string is returned.
        if (null == label) {
            return "";
        }
        return label.getFields(false);
    }

    public GeometryType getGeometryType() {
        return featureClass.getGeometryType();
    }


    /**
     * [处理单个要素]
     */
    public void addMapSelectObject(MapSelectedObject s) {
        // The id is used as both key and value in selectFeatures, alongside the full object in
        // selectedObjects.
        selectFeatures.put(s.getId(), s.getId());
        selectedObjects.add(s);
    }


    /**
     * SelectOne clears earlier selections first. For each cached drawable meeting the envelope,
     * SelectNew adds it and SelectXOR toggles it. The shared selectedObjects list is returned, not
     * a copy.
     */
    @Override
    public List<MapSelectedObject> mapSelect(Envelope env, SelectMode mode) {
        if (mode == SelectMode.SelectOne) {
            clearSelections();
        }

        synchronized (lockCacheObject) {
        int cache = geometryDrawablesCache.getSize();

        for (int i = 0; i < cache; i++) {

            GeometryDrawable drawable = geometryDrawablesCache.get(i);

            if (drawable.isIntersect(env)) {
                String id = drawable.getId();

                if (mode == SelectMode.SelectNew) {
                    select(id);
                } else if (mode == SelectMode.SelectXOR) {
                    if (selectFeatures.containsKey(id)) {
                        deSelect(id);
                    } else {
                        select(id);
                    }
                }
            }
        }

        }

        return selectedObjects;
    }

    /**
     * Unlike mapSelect, it clears on SelectNew. It tests label hit areas against a screen point
     * and reads the label cache without taking lockCacheObject.
     */
    public List<MapSelectedObject> mapLabelSelect(PointF point, SelectMode mode) {
        if (mode == SelectMode.SelectNew) {
            clearSelections();
        }

        int cache = labelDrawablesCache.getSize();

        for (int i = 0; i < cache; i++) {
            LabelDrawable drawable = labelDrawablesCache.get(i);
            if (drawable.hitTest(point)) {
                String id = drawable.getId();

                if (mode == SelectMode.SelectNew) {
                    select(id);
                } else if (mode == SelectMode.SelectXOR) {
                    if (selectFeatures.containsKey(id)) {
                        deSelect(id);
                    } else {
                        select(id);
                    }
                }
            }
        }
        return selectedObjects;
    }

    /**
     * [点选模式单个要素选择]
     */
    @Override
    public MapSelectedObject mapSelectOne(Envelope env) {
        // Acts on the first drawable in cache order that meets the envelope. If that feature was
        // already selected it is deselected, and the returned object has a null layer to signal
        // this. Null means nothing was hit.
        synchronized (lockCacheObject) {
            int cache = geometryDrawablesCache.getSize();
            for (int i = 0; i < cache; i++) {
                GeometryDrawable drawable = geometryDrawablesCache.get(i);
                if (drawable.isIntersect(env)) {
                    if (selectFeatures.containsKey(drawable.getId())) {
                        deSelect(drawable.getId());
                        return new MapSelectedObject(null, drawable.getId());
                    } else {
                        return  new MapSelectedObject(this, drawable.getId());
                    }
                }
            }
            return null;
        }
    }


    /**
     * [点选模式单个标注选择]
     */
    @Override
    public MapSelectedObject mapLabelSelectOne(PointF point) {

        // labelHitTest already deselects a selected hit. The check here deselects again only if
        // the id is still in selectFeatures after that.
        MapSelectedObject selectedObject = labelHitTest(point);
        if (null != selectedObject && selectFeatures.containsKey(selectedObject.getId())){
            deSelect(selectedObject.getId());
            return new MapSelectedObject(null, selectedObject.getId());
        }
        return selectedObject;
    }


    /**
     * Returns the first label in cache order whose hit area holds the point, toggling off an
     * existing selection in the same way as mapSelectOne.
     */
    @Override
    public MapSelectedObject labelHitTest(PointF point) {
        int cache = labelDrawablesCache.getSize();
        for (int i = 0; i < cache; i++) {
            LabelDrawable drawable = labelDrawablesCache.get(i);
            if (drawable.hitTest(point)) {
                if (selectFeatures.containsKey(drawable.getId())) {
                    deSelect(drawable.getId());
                    return new MapSelectedObject(null, drawable.getId());
                } else {
                    return  new MapSelectedObject(this, drawable.getId());
                }
            }
        }
        return null;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return featureClass.getCoordinateSystem();
    }


    /**
     * @RETURN :ILabel
     * @DESCRIPTION :获取图层标签实例
     */
    public ILabel getiLabel() {
        return label;
    }

    /**
     * @DESCRIPTION :设置图层标签实例并重置标签分段
     */
    public void setiLabel(ILabel label) {
        // partsInLabel is reset so that label drawables built by the next query start from the new
        // definition.
        this.label = label;
        partsInLabel.reset();
    }


    public void drawSelections(Canvas canvas, MapViewTransform mapViewTransform) {
        synchronized (lockCacheObject) {
            drawViewGeometryCacheSelections(geometryDrawablesCache, canvas, mapViewTransform);
        }
    }

    /**
     * A feature both selected and highlighted is drawn twice: first with the selection symbol,
     * then with the identify symbol on top.
     */
    private void drawViewGeometryCacheSelections(GeometryDrawablesCache cache, Canvas canvas, MapViewTransform transform) {
        int cacheSize = cache.getSize();
        for (int i = 0; i < cacheSize; i++) {
            GeometryDrawable d = cache.get(i);

            if (selectFeatures.containsKey(d.getId())) {
                d.drawSelect(selectSymbol, canvas, cache.getCacheClipBoder(), transform);
            }

            if (highLightFeatures.containsKey(d.getId())) {
                d.drawSelect(identifySymbol, canvas, cache.getCacheClipBoder(), transform);
            }


        }
    }

    @Override
    public Envelope getEnvelope() {
        // A layer with no feature class has no extent and returns null.
        if (featureClass == null) {
            return null;
        }
        return featureClass.GetEnvelope();
    }

    public mzLabelPosition getLabelPosition() {
        return labelPosition;
    }

    public String getUniqueValueField() {
        return uniqueValueField;
    }

    public void setUniqueValueField(String uniqueValueField) {
        this.uniqueValueField = uniqueValueField;
    }


    /**
     * Used only for features in highLightFeatures when selections are drawn.
     */
    private IdentifySymbol identifySymbol = new IdentifySymbol();

    /**
     * Checks each drawable in the current cache against the envelope and adds every hit to
     * snapInfos. It returns true only if at least one was added, and false at once when snapping
     * is off.
     */
    @Override
    public boolean snap(Envelope envelope, List<SnapInfo> snapInfos) {

        if (!isSnapEnabled()) return false;

        synchronized (lockCacheObject) {
            int cache = geometryDrawablesCache.getSize();
            int added = 0;
            for (int i = 0; i < cache; i++) {
                GeometryDrawable drawable = geometryDrawablesCache.get(i);
                SnapInfo snapInfo = drawable.snap(envelope);
                if (snapInfo != null) {
                    added++;
                    snapInfos.add(snapInfo);
                }
            }
            return added > 0;
        }
    }

    /**
     * Instead of the cache, it queries the layer's own feature class at the point, after
     * projecting the point into the layer's coordinate system. The query passes no cancel token
     * and runs while lockCacheObject is held, so cache swaps and drawing wait until it ends.
     */
    @Override
    public boolean accurateSnap(GeoPoint point, List<SnapInfo> snapInfos, CoordinateSystem screenDisplayCS) {

        if (!isSnapEnabled()) return false;

        synchronized (lockCacheObject) {
            GeoPoint snapPointOnProvider = new GeoPoint(this.getCoordinateSystem(),0,0);
            CoordinateSystem.projectPoint(point, snapPointOnProvider);
            QueryFilter filter = new QueryFilter("*", "", snapPointOnProvider.getEnvelope(), -1);

            IFeatureCursor cursor = this.getFeatureClass().rendererQuery(filter,null);
            IFeature feature = cursor.getNext();
            int added = 0;
            while (feature != null){
                SnapInfo si = GeometryDrawable.accurateSnap(this, feature, snapPointOnProvider);
                if(si != null){
                    added++;
                    snapInfos.add(si);
                }
                feature = cursor.getNext();
            }
            cursor.close();

            return added > 0;
        }
    }

    /**
     * Always returns a new empty list.
     */
    @Override
    public List<GeoPoint> pathFind(GeoPoint pointStart, GeoPoint pointEnd) {
        return new ArrayList<>();
    }

    public int getFeatureAlpha() {
        return featureAlpha;
    }

    public void setFeatureAlpha(int featureAlpha) {
        this.featureAlpha = featureAlpha;
    }

    public ISymbol getSelectSymbol() {
        return selectSymbol;
    }
}
