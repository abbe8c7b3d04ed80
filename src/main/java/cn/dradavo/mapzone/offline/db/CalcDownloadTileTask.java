/*
 * Worker that takes tile bounds from a shared BoundCache, tests them against the task geometry and
 * hands the covered tiles to a TileCache for the saving thread. A bound at least 3 by 3 is cut
 * into a 3 by 3 grid. A sub-bound inside the geometry is kept whole, one crossing its edge is
 * queued again, and one outside it is dropped. Smaller bounds are tested tile by tile. The static
 * runSize counts running workers, and the last one to finish marks the TileCache ended.
 */
package cn.dradavo.mapzone.offline.db;

import android.content.Context;
import android.util.Log;

import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzSpatialAnylize;
import com.calvira.dradavo.error.MzRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;

public class CalcDownloadTileTask extends MzRunnable {
    private BoundCache boundCache;
    private TileCache tileCache;
    private final mzGeometry geometry;
    private final TileSchema schema;
    private final int srid;
    private final double dTolerance;
    private final MzOfflineDownloadTask task;
    /**
     * Static counter shared by every instance; it must hold an AtomicInteger before the first
     * run_try, and when it drops to zero the tile cache is marked ended.
     */
    public static AtomicInteger runSize ;
    /**
     * Batch being filled by this worker; when full it is replaced, not cleared, because the full
     * one now sits in the tile cache queue.
     */
    private TileCache.TileArray tiles;
    /**
     * Tiles per TileArray batch, and also the tile count from which a contained bound is passed on
     * whole as a TileBound instead of tile by tile.
     */
    private static int GROUP_SIZE = 1000;

    public CalcDownloadTileTask(MzOfflineDownloadTask task, BoundCache boundCache, TileCache tileCache) {
        super(null);
        this.boundCache = boundCache;
        this.tileCache = tileCache;
        this.tiles = new TileCache.TileArray(GROUP_SIZE);
        this.geometry = (mzGeometry) task.getGeometry().getInternalObject();
        this.schema = task.getSchema();
        this.srid = task.getSchema().getCoordinateSystem().getSrid();
        this.dTolerance = geometry.getTolerance();
        this.task = task;
    }

    @Override
    public void run_try(Context context) throws Exception {
        runSize.incrementAndGet();
        while (task.isDownloading()){
            // Null means the bound cache has ended. Asking for the next bound also counts the
            // previous one finished, so sub-bounds must be requeued before this call, as this loop
            // does, or the cache could end while work remains.
            TilesIndexBound calcBound = boundCache.getBound();
            if (calcBound == null){
                break;
            }
            if(isSplit(calcBound)){//宽高都不小于3时拆分
                List<TilesIndexBound> splitBounds = splitBound(calcBound);
                for (TilesIndexBound tempBound : splitBounds){
                    mzEnvelope mzEnvelope = getMzEnvelope(tempBound);
                    // A contained sub-bound needs no further tests; every tile in it is kept.
                    boolean isContains = mzSpatialAnylize.IsContains(geometry, mzEnvelope, dTolerance);
                    if (isContains){//包含再添加到下载缓存中去
                        addTileByBound(tempBound);
                    } else {
                        boolean isIntersect = mzSpatialAnylize.IsIntersect(geometry, mzEnvelope, dTolerance);
                        if (isIntersect){
                            // A sub-bound that crosses the geometry edge goes back to be split
                            // again or tested tile by tile; one that neither contains nor touches
                            // the geometry is dropped here with all its tiles.
                            boundCache.addBound(tempBound);
                        }
                    }
                }
            } else {
                int level = calcBound.level;
                double resolutionAtCurLevel = schema.getWidthPerTile(calcBound.level, schema.getTileSize());
                // Each tile's envelope spans one resolution step right of its left edge from
                // getXOfTile and one step below its top edge from getYOfTile.
                for (int x = calcBound.minTileX; x <= calcBound.maxTileX; x++) {
                    double xMin = schema.getXOfTile(x, resolutionAtCurLevel);
                    double xMax = xMin + resolutionAtCurLevel;
                    for (int y = calcBound.minTileY; y <= calcBound.maxTileY; y++) {
                        double yMax = schema.getYOfTile(y, resolutionAtCurLevel);
                        double yMin = yMax - resolutionAtCurLevel;
                        mzEnvelope mzEnvelope = new mzEnvelope(xMin, yMax, xMax, yMin);
                        mzEnvelope.setSrid(srid);
                        boolean isIntersect = mzSpatialAnylize.IsIntersect(geometry, mzEnvelope, dTolerance);
                        if (isIntersect){
                            addTile(x, y, level);
                        }
                    }
                }
            }
        }
        // Done before the count drops, so no batch is queued behind the end marker that setAddEnd
        // adds, where the consumer would never reach it.
        tileCache.addTiles(tiles);
        if (runSize.decrementAndGet() == 0) {
            Log.i("TAG", "所有计算瓦片任务结束。");
            tileCache.setAddEnd(true);
        }
    }

    private void addTile(int x, int y, int level) {
        tiles.addTile(x,y,level);
        if (tiles.isFull()){
            tileCache.addTiles(tiles);
            this.tiles = new TileCache.TileArray(GROUP_SIZE);
        }
    }

    private void addTileByBound(TilesIndexBound bound) {
        // For example, a contained 40 by 30 sub-bound holds 1200 tiles and goes as one TileBound,
        // while a 20 by 30 one (600 tiles) is expanded into the batch.
        if (bound.getTileCount() >= GROUP_SIZE ) {
            tileCache.addTiles(new TileCache.TileBound(bound));
        } else {
            final int level = bound.level;
            for (int x = bound.minTileX; x <= bound.maxTileX; x++) {
                for (int y = bound.minTileY; y <= bound.maxTileY; y++) {
                    addTile(x, y, level);
                }
            }
        }
    }

    /**
     * Cuts a bound into a 3 by 3 grid; each outer third gets count / 3 tiles and the middle one
     * also gets the remainder. For minTileX 0 and maxTileX 9, widthCount 10 gives columns 0–2, 3–6
     * and 7–9, and rows are cut the same way. With at least 3 tiles per side the nine parts are
     * disjoint and cover the input.
     */
    private List<TilesIndexBound> splitBound(TilesIndexBound bound) {
        List<TilesIndexBound> bounds = new ArrayList<>(9);
        final int level = bound.level;
        final int curMinX = bound.minTileX;
        final int curMinY = bound.minTileY;
        final int curMaxX = bound.maxTileX;
        final int curMaxY = bound.maxTileY;
        final int widthCount = curMaxX - curMinX + 1;
        final int heightCount = curMaxY - curMinY + 1;
        final int xInterval1 = widthCount / 3;
        final int xInterval2 = widthCount / 3;
        final int minX = curMinX;
        final int maxX = minX + xInterval1;
        final int minX2 = maxX;
        final int maxX2 = minX2 + xInterval2 + widthCount % 3;
        final int minX3 = maxX2;
        final int maxX3 = curMaxX;

        final int yInterval1 = heightCount / 3;
        final int yInterval2 = heightCount / 3;
        final int minY = curMinY;
        final int maxY = minY + yInterval1;
        final int minY2 = maxY;
        final int maxY2 = minY2 + yInterval2 + heightCount % 3;
        final int minY3 = maxY2;
        final int maxY3 = curMaxY;

        bounds.add(new TilesIndexBound(level, minX, maxX - 1, minY, maxY - 1));
        bounds.add(new TilesIndexBound(level, minX, maxX - 1, minY2, maxY2 - 1));
        bounds.add(new TilesIndexBound(level, minX, maxX - 1, minY3, maxY3));
        bounds.add(new TilesIndexBound(level, minX2, maxX2 - 1, minY, maxY - 1));
        bounds.add(new TilesIndexBound(level, minX2, maxX2 - 1, minY2, maxY2 - 1));
        bounds.add(new TilesIndexBound(level, minX2, maxX2 - 1, minY3, maxY3));
        bounds.add(new TilesIndexBound(level, minX3, maxX3, minY, maxY - 1));
        bounds.add(new TilesIndexBound(level, minX3, maxX3, minY2, maxY2 - 1));
        bounds.add(new TilesIndexBound(level, minX3, maxX3, minY3, maxY3));
        return bounds;
    }

    /**
     * 判断是否需要拆分计算
     */
    private boolean isSplit(TilesIndexBound bound) {
        return bound.getWidth() >= 3 && bound.getHeight() >= 3;
    }

    /**
     * Outer envelope of a whole bound: left edge of minTileX, right edge of maxTileX, top edge of
     * minTileY and bottom edge of maxTileY. Arguments go in the same order as the per-tile
     * envelope in run_try.
     */
    private mzEnvelope getMzEnvelope(TilesIndexBound bound){
        double resolutionAtCurLevel = schema.getWidthPerTile(bound.level, schema.getTileSize());
        double minX = schema.getXOfTile(bound.minTileX, resolutionAtCurLevel);
        double maxX = schema.getXOfTile(bound.maxTileX, resolutionAtCurLevel) + resolutionAtCurLevel;
        double minY = schema.getYOfTile(bound.maxTileY, resolutionAtCurLevel) - resolutionAtCurLevel;
        double maxY = schema.getYOfTile(bound.minTileY, resolutionAtCurLevel);
        mzEnvelope mzEnvelope = new mzEnvelope(minX, maxY, maxX, minY);
        mzEnvelope.setSrid(srid);
        return mzEnvelope;
    }
}
