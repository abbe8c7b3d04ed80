/*
 * Finds the tiles of a task's download bounds that touch the task's polygon, using a shared thread
 * pool and recursive halving. run_try submits one job per bound. A job halves a large bound,
 * reports halves wholly inside the polygon at once, resubmits halves that cross its edge and drops
 * halves outside. A small bound is tested tile by tile. runTaskCount counts pending jobs, and the
 * decrement that brings it to zero calls onLoopFinish. isRunning is the stop flag every job reads,
 * and lock ties that flag to job submission.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

import android.content.Context;
import android.view.View;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzSpatialAnylize;
import com.calvira.dradavo.error.MzRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;

public class LoopTileTask extends MzRunnable {

    private MzOfflineDownloadTask task;
    private ThreadPoolExecutor executorService;
    /**
     * Subclasses may install this after construction with setLoopListen; every use checks it for
     * null.
     */
    protected LoopListen loopListen;
    // 正在执行的任务数
    private final AtomicLong runTaskCount;
    private final mzGeometry geometry;
    private final TileSchema schema;
    private final int srid;
    /**
     * Taken from the geometry and passed to every containment and intersection test.
     */
    private final double dTolerance;

    /**
     * Volatile so jobs on pool threads see a stop without taking the lock.
     */
    private volatile boolean isRunning = false;
    private Object lock = new Object();

    public LoopTileTask(MzOfflineDownloadTask task, ThreadPoolExecutor executorService, LoopListen loopListen) {
        super(null);
        this.task = task;
        this.executorService = executorService;
        mzGeometry internalObject = (mzGeometry) task.getGeometry().getInternalObject();
        this.geometry = internalObject;
        this.schema = task.getSchema();
        this.srid = task.getSchema().getCoordinateSystem().getSrid();
        this.dTolerance = this.geometry.getTolerance();
        this.runTaskCount = new AtomicLong(0);
        this.loopListen = loopListen;
    }

    public void setLoopListen(LoopListen loopListen) {
        this.loopListen = loopListen;
    }

    public abstract static class LoopListen {
        /**
         * 瓦片包含至多边形内时回调
         */
        public boolean onHitTileBound(TilesIndexBound bound) {
            return false;
        }

        /**
         * 瓦片与多边形的相交时回调
         */
        public abstract void onHitTiles(List<TileIndex> indexBounds);

        /**
         * 轮询结束时回调
         */
        public abstract boolean onLoopFinish(long taskId);

        public abstract void onBeforeRun();
    }

    @Override
    public void run_try(Context applicationContext) throws Exception {
        if (loopListen != null) {
            loopListen.onBeforeRun();
        }
        setState(true);
        // Held while the bounds are queued, so a job that finishes early cannot report the finish.
        runTaskCount.incrementAndGet();
        List<TilesIndexBound> downloadBound = task.getDownloadBound();
        for (TilesIndexBound bound : downloadBound) {
            calcTileBoundCount(bound);
        }
        // With an empty bound list the count goes from 1 back to 0 here, so the finish is reported
        // on this thread.
        if (runTaskCount.decrementAndGet() <= 0) {
            if (loopListen != null) {
                loopListen.onLoopFinish(task.getId());
            }
            isRunning = false;
        }
    }

    private void setState(boolean state) {
        synchronized (lock) {
            this.isRunning = state;
        }
    }

    public void calcTileBoundCount(TilesIndexBound bound) {
        // Checking and submitting under one lock keeps a stop from landing between them. The
        // counter is raised before execute, so the new job is counted before it can finish.
        synchronized (lock) {
            if (isRunning) {
                runTaskCount.incrementAndGet();
                executorService.execute(new CalcTileBoundTask(bound));
            }
        }
    }

    /**
     * @param bound 全部瓦片至多边形内时
     */
    private void addBoundCount(TilesIndexBound bound) {
        // A listener returning true has taken the whole bound; otherwise every tile in it is
        // listed without an id and passed to onHitTiles.
        if (loopListen != null && loopListen.onHitTileBound(bound)) {
            return;
        }
        ArrayList<TileIndex> tileIndices = new ArrayList<>();
        int level = bound.level;
        for (int x = bound.minTileX; x <= bound.maxTileX; x++) {
            for (int y = bound.minTileY; y <= bound.maxTileY; y++) {
                TileIndex tileIndex = new TileIndex(level, x, y);
                tileIndices.add(tileIndex);
            }
        }
        if (tileIndices.size() > 0) {
            if (this.loopListen != null) {
                this.loopListen.onHitTiles(tileIndices);
            }
        }
    }

    private mzEnvelope getMzEnvelope(TilesIndexBound bound) {
        // resolution is one tile's width in map units at this level; the per-tile loop below uses
        // minX plus resolution as a tile's right edge.
        double resolution = schema.getWidthPerTile(bound.level, schema.getTileSize());
        double minX = schema.getXOfTile(bound.minTileX, resolution);
        // The box reaches one resolution step past the last column and one step below the last
        // row, so it covers whole tiles. The top of the first row goes second and the bottom of
        // the last row fourth, the same order the per-tile loop uses.
        double maxX = schema.getXOfTile(bound.maxTileX, resolution) + resolution;
        double maxY = schema.getYOfTile(bound.maxTileY, resolution) - resolution;
        double minY = schema.getYOfTile(bound.minTileY, resolution);
        mzEnvelope mzEnvelope = new mzEnvelope(minX, minY, maxX, maxY);
        mzEnvelope.setSrid(srid);
        return mzEnvelope;
    }

    // Bound切割
    private class CalcTileBoundTask extends MzRunnable {
        private TilesIndexBound bound;

        public CalcTileBoundTask(TilesIndexBound bound) {
            super(null);
            this.bound = bound;
        }

        @Override
        public void run_try(Context applicationContext) throws Exception {
            if (isSplit(bound)) {
                List<TilesIndexBound> splitBounds = splitBound(bound);
                for (TilesIndexBound splitBound : splitBounds) {
                    if (!isRunning) {
                        return;
                    }
                    mzEnvelope envelope = getMzEnvelope(splitBound);
                    // Contained halves are reported whole without per-tile tests, crossing halves
                    // become new jobs, and halves wholly outside are dropped.
                    if (mzSpatialAnylize.IsContains(geometry, envelope, dTolerance)) {
                        addBoundCount(splitBound);
                    } else if (mzSpatialAnylize.IsIntersect(geometry, envelope, dTolerance)) {
                        calcTileBoundCount(splitBound);
                    }
                }
                // This job releases its own count only after queuing its crossing halves, so the
                // counter cannot reach zero while their work is still pending.
                decrementTaskCount();
            } else {
                // bound区域小的时候，逐个判断瓦片是否与多边形相交
                if (!isRunning) {
                    return;
                }
                ArrayList<TileIndex> tileIndices = new ArrayList<>();
                int level = bound.level;
                double resolution = schema.getWidthPerTile(bound.level, schema.getTileSize());
                for (int x = bound.minTileX; x <= bound.maxTileX; x++) {
                    double minX = schema.getXOfTile(x, resolution);
                    double maxX = minX + resolution;
                    for (int y = bound.minTileY; y <= bound.maxTileY; y++) {
                        // A job that sees the flag cleared returns without reporting its tiles or
                        // releasing its count.
                        if (!isRunning) {
                            return;
                        }
                        double maxY = schema.getYOfTile(y, resolution);
                        double minY = maxY - resolution;
                        mzEnvelope mzEnvelope = new mzEnvelope(minX, maxY, maxX, minY);
                        mzEnvelope.setSrid(srid);
                        if (mzSpatialAnylize.IsIntersect(geometry, mzEnvelope, dTolerance)) {
                            TileIndex tileIndex = new TileIndex(level, x, y);
                            tileIndices.add(tileIndex);
                        }
                    }
                }
                if (isRunning) {
                    if (tileIndices.size() > 0 && loopListen != null) {
                        loopListen.onHitTiles(tileIndices);
                    }
                    decrementTaskCount();
                }
            }
        }

        private void decrementTaskCount() {
            // The atomic decrement lets only the job that brings the count to zero report the
            // finish. Clearing isRunning then makes calcTileBoundCount refuse new jobs.
            if (runTaskCount.decrementAndGet() <= 0) {
                if (loopListen != null) {
                    loopListen.onLoopFinish(task.getId());
                }
                isRunning = false;
            }
        }

        @Override
        public boolean onError(Exception e, Context applicationContext, View messageView) {
            return true;
        }
    }

    public MzOfflineDownloadTask getTask() {
        return task;
    }

    public void stop() {
        // Clearing the flag blocks further submissions and makes running jobs return at their next
        // check.
        setState(false);
    }

    private List<TilesIndexBound> splitBound(TilesIndexBound bound) {
        List<TilesIndexBound> bounds = new ArrayList<>();
        TilesIndexBound bound1 = bound.clone();
        TilesIndexBound bound2 = bound.clone();
        // Splits across the wider side, x on a tie, at the integer midpoint. For example, columns
        // 0 to 9 give mid 4 and halves 0 to 4 and 5 to 9.
        if (bound.getWidth() >= bound.getHeight()) {
            int minTileX = bound.minTileX;
            int maxTileX = bound.maxTileX;
            int mid = (minTileX + maxTileX) / 2;
            bound1.maxTileX = mid;
            bound2.minTileX = mid + 1;
        } else {
            int minTileY = bound.minTileY;
            int maxTileY = bound.maxTileY;
            int mid = (minTileY + maxTileY) / 2;
            bound1.maxTileY = mid;
            bound2.minTileY = mid + 1;
        }
        bounds.add(bound1);
        bounds.add(bound2);
        return bounds;
    }

    private boolean isSplit(TilesIndexBound bound) {
        // Bounds with a tile count of at least 8 are halved; smaller ones are tested tile by tile.
        return bound.getTileCount() >= 8;
    }

    @Override
    public boolean onError(Exception e, Context applicationContext, View messageView) {
        return true;
    }

}
