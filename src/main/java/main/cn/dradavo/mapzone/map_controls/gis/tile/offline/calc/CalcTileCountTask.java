/*
 * Counts the tiles of one offline download task and writes each tile into that task's tile store,
 * reusing the polygon walk of LoopTileTask. Its listener gives each tile a sequential id, stores
 * tiles as they are found and sums their number. When the walk ends, it flushes the store, logs
 * the elapsed time and reports the total to the OnCalcFinishListen.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.TaskTilesDataHelper;

public class CalcTileCountTask extends LoopTileTask {

    private final TaskTilesDataHelper taskTilesDataHelper;
    private final AtomicLong tileCount;
    private final long startTime;
    private MzOfflineDownloadTask task;
    private OnCalcFinishListen tileCountListen;
    /**
     * Source of sequential tile ids, reset to zero by onBeforeRun so every run numbers its tiles
     * from 1.
     */
    private AtomicLong tileId = new AtomicLong();
    private LoopListen loopListen = new LoopListen() {
        @Override
        public boolean onHitTileBound(TilesIndexBound bound) {
            long tiles = bound.getTileCount();
            taskTilesDataHelper.addAll(boundToTileList(bound));
            tileCount.addAndGet(tiles);
            // Returning true tells LoopTileTask this bound was handled here, so it does not build
            // its own list of id-less tiles.
            return true;
        }

        @Override
        public void onHitTiles(List<TileIndex> tiles) {
            for (TileIndex tileIndex : tiles) {
                // Tiles from per-tile intersect tests arrive without ids and are numbered before
                // storing; incrementAndGet keeps ids unique across pool threads.
                tileIndex.id = tileId.incrementAndGet();
            }
            tileCount.addAndGet(tiles.size());
            taskTilesDataHelper.addAll(tiles);
        }

        @Override
        public boolean onLoopFinish(long taskId) {
            taskTilesDataHelper.insertFinish();
            // Elapsed time counts from construction, so it includes any wait in the pool queue.
            long time = System.currentTimeMillis() - startTime;
            long count = tileCount.get();
            GISLog.i("offline", "计算瓦片耗时：" + time + " , 瓦片数量：" + count);
            if (tileCountListen != null) {
                tileCountListen.onCalcTileCountFinish(task.getId(), count);
            }
            return false;
        }

        @Override
        public void onBeforeRun() {
            tileId.set(0);
        }

        /**
         * 把bound范围内的全部瓦片转换为瓦片列表，
         *
         * @param bound 全部包含在多边形内的瓦片范围
         */
        private ArrayList<TileIndex> boundToTileList(TilesIndexBound bound) {
            ArrayList<TileIndex> tileIndices = new ArrayList<>();
            int level = bound.level;
            for (int x = bound.minTileX; x <= bound.maxTileX; x++) {
                for (int y = bound.minTileY; y <= bound.maxTileY; y++) {
                    // For example, a bound of columns 3 to 4 and rows 7 to 8 yields four tiles
                    // with the next four ids, column by column.
                    TileIndex tileIndex = new TileIndex(tileId.incrementAndGet(), level, x, y);
                    tileIndices.add(tileIndex);
                }
            }
            return tileIndices;
        }
    };

    public CalcTileCountTask(MzOfflineDownloadTask task, ThreadPoolExecutor executor, OnCalcFinishListen tileCountListen) {
        // An instance field cannot be used in the super(...) arguments, so the listener is
        // installed right after the superclass constructor returns.
        super(task, executor, null);
        super.setLoopListen(loopListen);
        this.task = task;
        this.tileCount = new AtomicLong(0);
        this.startTime = System.currentTimeMillis();
        this.tileCountListen = tileCountListen;
        this.taskTilesDataHelper = MzOfflineTaskManager.getInstance().getTaskDataBase(task);
    }

    @Override
    public MzOfflineDownloadTask getTask() {
        return task;
    }

    public interface OnCalcFinishListen {
        boolean onCalcTileCountFinish(long taskId, long tileCount);
    }

}
