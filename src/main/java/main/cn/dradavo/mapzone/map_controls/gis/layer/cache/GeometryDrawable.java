/*
 * Holds one feature's geometry, converted into a given coordinate system, together with the symbol
 * used to draw it, so a layer can draw it, hit-test it and snap to it. The constructor fixes the
 * geometry and its envelope. matchSymbol must run before draw, because draw uses the symbol that
 * matchSymbol picks from the layer's renderer. Snapping walks the packed vertex arrays of the
 * library geometry behind the wrapper: snap tests which vertices fall inside an envelope, while
 * the static accurateSnap tests a feature's vertices against one point. Both return the first hit
 * as a SnapInfo, or null.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.cache;

import android.graphics.Canvas;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzMultiLineString;
import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.draderio.mapzone.data.core.DataRow;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SnapInfo;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.SimpleFeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueFeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class GeometryDrawable {
    
    /**
     * Symbol chosen by matchSymbol. It is null until one of the matchSymbol overloads has run, and
     * draw dereferences it.
     */
    private ISymbol pSymbol;
    
    /**
     * The feature geometry, passed to a transformer in the constructor when its coordinate system
     * differs from the requested one. Snapping and drawing read it.
     */
    private IGeometry geometry;
    
    /**
     * Bounds of geometry, read once in the constructor after any transform. snap uses it as a
     * cheap reject before scanning vertices, so it is not refreshed if the geometry changes later.
     */
    private Envelope geoEnvelope;
    
    /**
     * Feature id. draw parses it as an int for polygon geometries, and GeometryDrawablesCache
     * looks drawables up by it.
     */
    private String objectId;
    
    /**
     * Owning layer. matchSymbol reads its renderer and alpha, and it is passed into each SnapInfo
     * built by snap.
     */
    private final FeatureLayer featureLayer;
    
    /**
     * Stores the passed geometry object, not a copy, and runs it through a transformer when needed
     * before caching its envelope.
     */
    public GeometryDrawable(final FeatureLayer featureLayer, final String objectId, final IGeometry geometry,
            final CoordinateSystem coordinateSystem) {
        this.geometry = geometry;
        this.featureLayer = featureLayer;
        this.objectId = objectId;
        CoordinateSystem featureCoordinateSystem = this.geometry.getCoordinateSystem();
        // The test is by reference, so a different CoordinateSystem object describing the same
        // system still goes through a transformer.
        if (featureCoordinateSystem != coordinateSystem) {
            // The transformer's return value is unused. The envelope on the next line is read from
            // the same geometry object after transform has run on it.
            CoordinateSystem.getTransformer(featureCoordinateSystem, coordinateSystem).transform(this.geometry);
            geoEnvelope = this.geometry.getEnvelope();
        } else {
            // When the systems are the same object, no transform runs and the envelope is taken as
            // is.
            geoEnvelope = this.geometry.getEnvelope();
        }
    }

    /**
     * Finds the first vertex that SnapInfo.snapPointEqual matches against snapPoint and wraps it
     * in a SnapInfo with a part index. The part index is the path index for multi lines, the
     * polygon index for multi polygons (for outer and inner rings alike), and 0 for the other
     * types. Returns null when the feature has no geometry, nothing matches, or the type code is
     * not one handled below. Unlike snap, no envelope check runs first.
     */
    public static SnapInfo accurateSnap(FeatureLayer featureLayer, IFeature feature, GeoPoint snapPoint) {
        String objectId = feature.getId();

        // The result point is tagged with the snap point's coordinate system, while its x and y
        // are the feature's raw vertex values.
        CoordinateSystem coordinateSystem = snapPoint.getCoordinateSystem();

        IGeometry geometry = feature.getGeometry();

        if (geometry == null) {
            return null;
        }

        // Reaches the library geometry to get its packed vertex arrays. Each case below casts it
        // to the subtype that matches its type code.
        mzGeometry geo = ((mzGeometry) geometry.getInternalObject());

        // Passed to every snapPointEqual call. It is true when the snap point's system is
        // geographic.
        boolean isGeoPoint = coordinateSystem.isGeographicCoordinateSystem();

        switch (geo.getGeometryType()) {
            case 3: { // line
                // GetPoints yields x and y interleaved. For [10,20, 30,40, 50,60] the loop visits
                // (10,20), (30,40) and (50,60). A trailing odd value would be skipped because the
                // bound is length / 2.
                double[] pXYs = ((mzPath) geo).GetPoints();

                for (int i = 0; i < pXYs.length / 2; i++) {

                    // Vertices are tested in array order and the first match returns, so when
                    // several vertices match, the earliest one wins.
                    if (SnapInfo.snapPointEqual(isGeoPoint, snapPoint.getX(), snapPoint.getY(),
                            pXYs[i * 2], pXYs[i * 2 + 1])) {

                        GeoPoint snapInGeoPoint =
                                new GeoPoint(coordinateSystem, pXYs[i * 2], pXYs[i * 2 + 1]);

                        // A single line is one part, so the part index is 0.
                        SnapInfo snapInfo = new SnapInfo(featureLayer, objectId, snapInGeoPoint, 0);
                        return snapInfo;
                    }
                }

                break;
            }
            case 5: { // multi line
                mzMultiLineString mzmultiline = (com.lorvetec.api.geometry.mzMultiLineString) geo;

                int mzpartCount = mzmultiline.getPathCount();

                for (int j = 0; j < mzpartCount; j++) {
                    mzPath pPath = mzmultiline.GetPath(j);

                    double[] mzpXYs = pPath.GetPoints();

                    for (int i = 0; i < mzpXYs.length / 2; i++) {

                        if (SnapInfo.snapPointEqual(isGeoPoint, snapPoint.getX(), snapPoint.getY(),
                                mzpXYs[i * 2], mzpXYs[i * 2 + 1])) {

                            GeoPoint snapInGeoPoint =
                                    new GeoPoint(coordinateSystem, mzpXYs[i * 2], mzpXYs[i * 2 + 1]);

                            // The part index is the path j the vertex was found in. For example, a
                            // hit in the second path gives 1.
                            SnapInfo snapInfo =
                                    new SnapInfo(featureLayer, objectId, snapInGeoPoint, j);
                            return snapInfo;
                        }
                    }
                }

                break;
            }
            case 7: { // multi polygon

                mzMultiPolygon mzMultiPolygon = (com.lorvetec.api.geometry.mzMultiPolygon) geo;

                int polygonCount = mzMultiPolygon.getPolygonCount();

                for (int j = 0; j < polygonCount; j++) {

                    mzPolygon pPolygon = mzMultiPolygon.GetPolygon(j);

                    // Each polygon's exterior ring is scanned before its inner rings, and polygon
                    // j is finished before polygon j + 1 starts.
                    mzPath exteriorRing = pPolygon.GetExteriorRing();

                    double[] pXYs = exteriorRing.GetPoints();

                    for (int i = 0; i < pXYs.length / 2; i++) {

                        if (SnapInfo.snapPointEqual(isGeoPoint, snapPoint.getX(), snapPoint.getY(),
                                pXYs[i * 2], pXYs[i * 2 + 1])) {

                            GeoPoint snapInGeoPoint =
                                    new GeoPoint(coordinateSystem, pXYs[i * 2], pXYs[i * 2 + 1]);

                            SnapInfo snapInfo =
                                    new SnapInfo(featureLayer, objectId, snapInGeoPoint, j);
                            return snapInfo;
                        }
                    }

                    // The inner rings of polygon j are checked next, still before moving on to the
                    // next polygon.
                    int i = pPolygon.getInnerRingCount();
                    for (int k = 0; k < i; k++) {
                        mzPath pInnerRing = pPolygon.GetInnerRing(k);
                        double[] pInXYs = pInnerRing.GetPoints();
                        for (int l = 0; l < pInXYs.length / 2; l++) {

                            if (SnapInfo.snapPointEqual(isGeoPoint, snapPoint.getX(), snapPoint.getY(),
                                    pInXYs[l * 2], pInXYs[l * 2 + 1])) {

                                GeoPoint snapInGeoPoint =
                                        new GeoPoint(coordinateSystem, pInXYs[l * 2],
                                                pInXYs[l * 2 + 1]);

                                // An inner-ring hit reports the polygon index j, the same as an
                                // exterior hit, so the SnapInfo does not say which ring matched.
                                SnapInfo snapInfo =
                                        new SnapInfo(featureLayer, objectId, snapInGeoPoint, j);
                                return snapInfo;
                            }
                        }
                    }
                }

                break;
            }
            case 1: { // point
                // A point feature has one vertex, so a single comparison decides the result.
                mzPoint mzPoint = (com.lorvetec.api.geometry.mzPoint) geo;

                if (SnapInfo.snapPointEqual(isGeoPoint, mzPoint.getX(), mzPoint.getY(),
                        snapPoint.getX(), snapPoint.getY())) {

                    GeoPoint snapInGeoPoint =
                            new GeoPoint(coordinateSystem, mzPoint.getX(), mzPoint.getY());

                    SnapInfo snapInfo = new SnapInfo(featureLayer, objectId, snapInGeoPoint, 0);
                    return snapInfo;
                }

                break;
            }
            case 6: { // polygon
                mzPolygon mzPolygon = (com.lorvetec.api.geometry.mzPolygon) geo;

                // The exterior ring is checked first, then the inner rings. Any hit in a single
                // polygon reports part 0.
                mzPath exteriorRing = mzPolygon.GetExteriorRing();

                double[] pXYs = exteriorRing.GetPoints();

                for (int i = 0; i < pXYs.length / 2; i++) {

                    if (SnapInfo.snapPointEqual(isGeoPoint, snapPoint.getX(), snapPoint.getY(),
                            pXYs[i * 2], pXYs[i * 2 + 1])) {

                        GeoPoint snapInGeoPoint =
                                new GeoPoint(coordinateSystem, pXYs[i * 2], pXYs[i * 2 + 1]);

                        SnapInfo snapInfo = new SnapInfo(featureLayer, objectId, snapInGeoPoint, 0);
                        return snapInfo;
                    }
                }

                int mzinnerRingCount = mzPolygon.getInnerRingCount();
                for (int j = 0; j < mzinnerRingCount; j++) {
                    mzPath mzinnerRing = mzPolygon.GetInnerRing(j);
                    double[] mzpInXYs = mzinnerRing.GetPoints();
                    for (int k = 0; k < mzpInXYs.length / 2; k++) {

                        if (SnapInfo.snapPointEqual(isGeoPoint, snapPoint.getX(), snapPoint.getY(),
                                mzpInXYs[k * 2], mzpInXYs[k * 2 + 1])) {

                            GeoPoint snapInGeoPoint =
                                    new GeoPoint(coordinateSystem, mzpInXYs[k * 2],
                                            mzpInXYs[k * 2 + 1]);

                            SnapInfo snapInfo = new SnapInfo(featureLayer, objectId, snapInGeoPoint, 0);
                            return snapInfo;
                        }
                    }
                }

                break;
            }
        }

        // Reached when nothing matches, and for type codes not listed in the switch.
        return null;
    }

    /**
     * Draws the geometry with the symbol set by matchSymbol, which must have run first. For
     * GeoPolygon and GeoMultiPolygon, the geometry is first stamped with objectId as an int, so
     * objectId must be a decimal integer string or Integer.parseInt throws NumberFormatException.
     * The symbol is then cast to SimplePolygonSymbol and given both transforms. Other geometries
     * go through the three-argument ISymbol.draw with m only.
     */
    public void draw(Canvas pCanvas, MapViewTransform viewTransform, MapViewTransform m) {

        if (geometry instanceof GeoPolygon) {

            ((GeoPolygon) geometry).setId(Integer.parseInt(objectId));

            ((SimplePolygonSymbol) pSymbol).draw(geometry, pCanvas, viewTransform, m);
        } else if (geometry instanceof GeoMultiPolygon) {
            ((GeoMultiPolygon) geometry).setId(Integer.parseInt(objectId));

            ((SimplePolygonSymbol) pSymbol).draw(geometry, pCanvas, viewTransform, m);
        } else {
            pSymbol.draw(geometry, pCanvas, m);

        }

    }

    public IGeometry getGeometry() {
        return this.geometry;
    }

    public String getId() {
        return objectId;
    }

    /**
     * Draws with a caller-supplied symbol and leaves pSymbol unchanged. A SimplePolygonSymbol gets
     * both transforms; any other symbol gets only m.
     */
    public void drawSelect(ISymbol pSymbol, Canvas pCanvas, MapViewTransform viewTransform,
            MapViewTransform m) {
        if (pSymbol instanceof SimplePolygonSymbol) {
            ((SimplePolygonSymbol) pSymbol).draw(geometry, pCanvas, viewTransform, m);
        } else {
            pSymbol.draw(geometry, pCanvas, m);
        }
    }

    /**
     * Always uses the three-argument draw, with viewTransform as the only transform.
     */
    public void drawSelect(ISymbol pSymbol, Canvas pCanvas, MapViewTransform viewTransform) {

        pSymbol.draw(geometry, pCanvas, viewTransform);
    }

    /**
     * Tests the geometry itself through SpatialAnylize.IsIntersect, not the cached geoEnvelope.
     */
    public boolean isIntersect(Envelope Rect) {

        return SpatialAnylize.IsIntersect(geometry, Rect);
    }

    /**
     * Picks the symbol from the layer's current renderer: both unique renderers look it up by the
     * row, and the simple renderer returns its single symbol. With any other renderer type,
     * pSymbol keeps whatever it held before.
     */
    public void matchSymbol(DataRow row) {
        FeatureRenderer featureRenderer = featureLayer.getFeatureRenderer();

        if (featureRenderer instanceof UniqueFeatureRenderer) {
            pSymbol = ((UniqueFeatureRenderer) featureRenderer).getSymbol(row);
        } else if (featureRenderer instanceof UniqueValueFeatureRender) {
            pSymbol = ((UniqueValueFeatureRender) featureRenderer).getSymbol(row);
        } else if (featureRenderer instanceof SimpleFeatureRenderer) {
            pSymbol = ((SimpleFeatureRenderer) featureRenderer).getSymbol();
        }
        // When SymbolUtils.isFil is true, the symbol takes the layer's feature alpha; otherwise it
        // takes alpha 0. setAlpha is called on the object the renderer returned, not on a copy
        // made here.
        pSymbol.setAlpha(SymbolUtils.isFil ? featureLayer.getFeatureAlpha() : 0);

    }

    /**
     * Uses the given symbol as is, then applies the same alpha rule as the row-based overload.
     */
    public void matchSymbol(ISymbol symbol) {
        pSymbol = symbol;
        pSymbol.setAlpha(SymbolUtils.isFil ? featureLayer.getFeatureAlpha() : 0);

    }

    /**
     * Returns the first vertex lying inside envlp, or null. The cached envelope test skips the
     * vertex scan for geometries whose bounds miss envlp entirely.
     */
    public SnapInfo snap(Envelope envlp) {
        if (!envlp.intersect(geoEnvelope)) {
            return null;
        }

        // The internal object is cast to mzGeometry, and snapInGeometry casts it further by type
        // code.
        SnapInfo snapInfo =
                snapInGeometry((com.lorvetec.api.geometry.mzGeometry) geometry.getInternalObject(), envlp);
        return snapInfo;
    }

    /**
     * Follows the same ring and part order as accurateSnap, with the same part indices. Here a
     * vertex matches when envelope.contain accepts it, and the result point carries this
     * geometry's coordinate system. Example: with an envelope spanning x 0 to 10 and y 0 to 10,
     * the line [12,3, 4,5, 6,7] returns (4,5) with part 0.
     */
    private SnapInfo snapInGeometry(mzGeometry mzGeometry, Envelope envelope) {

        switch (mzGeometry.getGeometryType()) {
            case 3: { // line
                double[] pXYs = ((mzPath) mzGeometry).GetPoints();

                for (int i = 0; i < pXYs.length / 2; i++) {

                    if (envelope.contain(pXYs[i * 2], pXYs[i * 2 + 1])) {

                        GeoPoint snapInGeoPoint =
                                new GeoPoint(this.geometry.getCoordinateSystem(), pXYs[i * 2],
                                        pXYs[i * 2 + 1]);

                        SnapInfo snapInfo = new SnapInfo(featureLayer, objectId, snapInGeoPoint, 0);
                        return snapInfo;
                    }
                }

                break;
            }
            case 5: { // multi line

                mzMultiLineString mzmultiline = (com.lorvetec.api.geometry.mzMultiLineString) mzGeometry;

                int mzpartCount = mzmultiline.getPathCount();

                for (int j = 0; j < mzpartCount; j++) {
                    mzPath pPath = mzmultiline.GetPath(j);

                    double[] mzpXYs = pPath.GetPoints();

                    for (int i = 0; i < mzpXYs.length / 2; i++) {

                        if (envelope.contain(mzpXYs[i * 2], mzpXYs[i * 2 + 1])) {

                            GeoPoint snapInGeoPoint =
                                    new GeoPoint(this.geometry.getCoordinateSystem(),
                                            mzpXYs[i * 2], mzpXYs[i * 2 + 1]);

                            // The part index counts paths. For example, a hit in the third path
                            // reports 2.
                            SnapInfo snapInfo =
                                    new SnapInfo(featureLayer, objectId, snapInGeoPoint, j);
                            return snapInfo;
                        }
                    }
                }

                break;
            }
            case 7: { // multi polygon

                mzMultiPolygon mzMultiPolygon = (com.lorvetec.api.geometry.mzMultiPolygon) mzGeometry;

                int polygonCount = mzMultiPolygon.getPolygonCount();

                for (int j = 0; j < polygonCount; j++) {

                    mzPolygon pPolygon = mzMultiPolygon.GetPolygon(j);

                    mzPath exteriorRing = pPolygon.GetExteriorRing();

                    double[] pXYs = exteriorRing.GetPoints();

                    for (int i = 0; i < pXYs.length / 2; i++) {

                        if (envelope.contain(pXYs[i * 2], pXYs[i * 2 + 1])) {

                            GeoPoint snapInGeoPoint =
                                    new GeoPoint(this.geometry.getCoordinateSystem(), pXYs[i * 2],
                                            pXYs[i * 2 + 1]);

                            // This is an exterior-ring hit, and it reports polygon index j.
                            SnapInfo snapInfo =
                                    new SnapInfo(featureLayer, objectId, snapInGeoPoint, j);
                            return snapInfo;
                        }
                    }

                    int i = pPolygon.getInnerRingCount();
                    for (int k = 0; k < i; k++) {
                        mzPath pInnerRing = pPolygon.GetInnerRing(k);
                        double[] pInXYs = pInnerRing.GetPoints();
                        for (int l = 0; l < pInXYs.length / 2; l++) {

                            if (envelope.contain(pInXYs[l * 2], pInXYs[l * 2 + 1])) {

                                GeoPoint snapInGeoPoint =
                                        new GeoPoint(this.geometry.getCoordinateSystem(),
                                                pInXYs[l * 2], pInXYs[l * 2 + 1]);

                                // Here an inner-ring hit of a multi polygon reports the polygon
                                // index j, not the ring index k.
                                SnapInfo snapInfo =
                                        new SnapInfo(featureLayer, objectId, snapInGeoPoint, j);
                                return snapInfo;
                            }
                        }
                    }
                }

                break;
            }
            case 1: { // point
                mzPoint mzPoint = (com.lorvetec.api.geometry.mzPoint) mzGeometry;
                if (envelope.contain(mzPoint.getX(), mzPoint.getY())) {
                    GeoPoint geoPoint =
                            new GeoPoint(this.geometry.getCoordinateSystem(), mzPoint.getX(),
                                    mzPoint.getY());

                    SnapInfo snapInfo = new SnapInfo(featureLayer, objectId, geoPoint, 0);
                    return snapInfo;
                }

                break;
            }
            case 6: { // polygon
                mzPolygon mzPolygon = (com.lorvetec.api.geometry.mzPolygon) mzGeometry;

                mzPath exteriorRing = mzPolygon.GetExteriorRing();

                double[] pXYs = exteriorRing.GetPoints();

                for (int i = 0; i < pXYs.length / 2; i++) {

                    if (envelope.contain(pXYs[i * 2], pXYs[i * 2 + 1])) {

                        GeoPoint snapInGeoPoint =
                                new GeoPoint(this.geometry.getCoordinateSystem(), pXYs[i * 2],
                                        pXYs[i * 2 + 1]);

                        // For a single polygon, every ring hit, exterior or inner, reports part 0.
                        SnapInfo snapInfo = new SnapInfo(featureLayer, objectId, snapInGeoPoint, 0);
                        return snapInfo;
                    }
                }

                int mzinnerRingCount = mzPolygon.getInnerRingCount();
                for (int j = 0; j < mzinnerRingCount; j++) {
                    mzPath mzinnerRing = mzPolygon.GetInnerRing(j);
                    double[] mzpInXYs = mzinnerRing.GetPoints();
                    for (int k = 0; k < mzpInXYs.length / 2; k++) {

                        if (envelope.contain(mzpInXYs[k * 2], mzpInXYs[k * 2 + 1])) {

                            GeoPoint snapInGeoPoint =
                                    new GeoPoint(this.geometry.getCoordinateSystem(),
                                            mzpInXYs[k * 2], mzpInXYs[k * 2 + 1]);

                            SnapInfo snapInfo = new SnapInfo(featureLayer, objectId, snapInGeoPoint, 0);
                            return snapInfo;
                        }
                    }
                }

                break;
            }
        }

        // Reached when no vertex lies inside the envelope, or for an unhandled type code.
        return null;
    }

}
