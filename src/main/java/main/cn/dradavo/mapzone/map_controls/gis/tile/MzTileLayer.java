/*
 * Works out which tiles cover the current view at the level that matches the map resolution, asks
 * the tile provider to load any that are not in memory, and paints the ones already in memory onto
 * the tile cache canvas. Both requestTile and drawTile build their tile list through getTiles,
 * which walks the index bound the schema returns for the view. requestTile first stores the
 * request ID in lastRequestID and stamps every tile with it, then hands each missing tile to the
 * provider. When no tile is missing, it refreshes the map's tile cache right away. Subclasses must
 * set mapControl, tileSchema and tileProvider, then call initData.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.CacheCanvas;
import main.cn.dradavo.mapzone.map_controls.gis.tile.provider.MzTileProvider;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 切片图层：按视图范围与分辨率算出要显示的瓦片，缺的向瓦片提供者请求，已有的画到切片缓存上
 */
public abstract class MzTileLayer extends ILayer {

    /**
     * Used by requestTile to refresh the tile cache when nothing is missing, so it must be set
     * before a request runs with a provider.
     */
    protected MapControl mapControl;
    protected TileSchema tileSchema;
    protected MzTileNotificationHandler notificationHandler;
    protected MzTileProvider tileProvider;
    /**
     * 最近一次请求的序号；序号不同的加载任务作废
     */
    private final AtomicInteger lastRequestID = new AtomicInteger(0);

    /**
     * Puts the request ID back to 0; subclass constructors call it once their fields are in place.
     */
    protected void initData() {
        lastRequestID.set(0);
    }

    public TileSchema getTileSchema() {
        return tileSchema;
    }

    public MzTileProvider getTileProvider() {
        return tileProvider;
    }

    public AtomicInteger getLastRequestID() {
        return lastRequestID;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        // Returns null while no schema is set.
        return tileSchema == null ? null : tileSchema.getCoordinateSystem();
    }

    /**
     * 视图中要显示的瓦片
     */
    protected List<MzTileBean> getTiles(MapViewTransform transform) {
        List<MzTileBean> tiles = new ArrayList<MzTileBean>();
        // Without a schema, a transform or a positive resolution there is nothing to enumerate, so
        // callers get an empty list and loop over nothing.
        if (tileSchema == null || transform == null || transform.getResolutionInMapUnit() <= 0) {
            return tiles;
        }
        int level = tileSchema.getLevelByResolution(transform.getResolutionInMapUnit());
        Envelope bound = transform.getViewBound();
        Envelope layerBound = getEnvelope();
        // The view is only rejected when the layer has an envelope; a null envelope, as web layers
        // return, lets every view through.
        if (layerBound != null && !layerBound.intersect(bound)) {
            return tiles;
        }
        TilesIndexBound indexBound = tileSchema.getTilesIndexBound(level, bound.getXMin(), bound.getXMax(),
                bound.getYMin(), bound.getYMax());
        // Rows go in the outer loop and columns in the inner one, and both ends are included:
        // columns 3..4 with rows 7..8 give (3,7), (4,7), (3,8), (4,8).
        for (int y = indexBound.minTileY; y <= indexBound.maxTileY; y++) {
            for (int x = indexBound.minTileX; x <= indexBound.maxTileX; x++) {
                tiles.add(new MzTileBean(sourceKey, level, x, y));
            }
        }
        return tiles;
    }

    /**
     * 请求视图中缺少的瓦片；加载完成后由地图重绘切片缓存，不缺瓦片时即刻重绘
     */
    public void requestTile(MapViewTransform transform, int requestID, CacheCanvas cacheCanvas) {
        if (tileProvider == null) {
            return;
        }
        // The ID is stored before any tile is handed out, so loads stamped with an older ID can be
        // told apart from this request.
        lastRequestID.set(requestID);
        // Stays true when the tile list is empty, so a view with no tiles still triggers a
        // refresh.
        boolean inMemory = true;
        for (MzTileBean tile : getTiles(transform)) {
            tile.setRequestID(requestID);
            // Only tiles missing from memory go to the provider; a single missing tile is enough
            // to clear inMemory.
            if (tileProvider.getTileDrawableFromMemory(tile) == null) {
                inMemory = false;
                tileProvider.requestTile(tile, cacheCanvas, this);
            }
        }
        // 瓦片都已在内存时没有加载完成来重绘（如缩放回到看过的级别），直接重绘切片缓存
        if (inMemory) {
            mapControl.getGeoMap().refreshTile(null);
        }
    }

    /**
     * 把内存中已有的视图内瓦片画到切片缓存上
     *
     * @param intersectRect 缓存中已由上一帧平移得到的区域（完全落在其中的瓦片不必再画）
     */
    public void drawTile(CacheCanvas cacheCanvas, Rect intersectRect) {
        if (tileProvider == null || cacheCanvas == null || !getLayerVisible()) {
            return;
        }
        MapViewTransform transform = cacheCanvas.getTransform();
        Canvas canvas = cacheCanvas.getCanvas();
        if (transform == null || canvas == null) {
            return;
        }
        for (MzTileBean tile : getTiles(transform)) {
            Rect rect = getTileScreenRect(transform, tile);
            // A null or empty intersectRect means every tile is drawn; otherwise tiles lying
            // wholly inside the region carried over from the last frame are skipped.
            if (intersectRect != null && !intersectRect.isEmpty() && intersectRect.contains(rect)) {
                continue;
            }
            Drawable drawable = tileProvider.getTileDrawableFromMemory(tile);
            // Tiles that are not loaded yet are left blank here and get painted on a later redraw.
            if (drawable != null) {
                drawable.setBounds(rect);
                drawable.draw(canvas);
            }
        }
    }

    /**
     * 瓦片在视图中的像素范围
     */
    protected Rect getTileScreenRect(MapViewTransform transform, MzTileBean tile) {
        TileCoord coord = tileSchema.getTileCoord(tile.getLevel(), tile.getX(), tile.getY());
        // The tile's left-bottom and right-top corners go in as x,y pairs, and min/max puts the
        // rectangle upright whichever way the y axis flips: pts {10.4, 265.6, 266.2, 9.8} round to
        // Rect(10, 10, 266, 266).
        float[] pts = transform.mapPoints2ScreenPoints(new double[]{coord.left, coord.bottom, coord.right, coord.top});
        return new Rect(Math.round(Math.min(pts[0], pts[2])), Math.round(Math.min(pts[1], pts[3])),
                Math.round(Math.max(pts[0], pts[2])), Math.round(Math.max(pts[1], pts[3])));
    }
}
