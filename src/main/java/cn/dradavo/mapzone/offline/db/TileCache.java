/*
 * Blocking hand-off queue between the tile calculation workers and the saving thread, carrying
 * either tile batches or whole bounds. An empty anonymous container queued by setAddEnd marks the
 * end.
 */
package cn.dradavo.mapzone.offline.db;

import java.util.concurrent.LinkedBlockingQueue;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;

public class TileCache {
    /**
     * End marker, compared by identity. Each cache makes its own, so one cache's marker never ends
     * another.
     */
    private TileContainer TILES_EMPTY = new TileContainer() {
    };
    private LinkedBlockingQueue<TileContainer> tileList;
    /**
     * Once true, getTiles polls instead of blocking, so it returns null as soon as the queue is
     * empty.
     */
    private boolean isAddEnd;

    public TileCache() {
        this.tileList = new LinkedBlockingQueue<>();
    }

    public void addTiles(TileContainer tileArray) {
        try {
            tileList.put(tileArray);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public TileContainer getTiles() {
        TileContainer take = null;
        if (isAddEnd) {
            take = tileList.poll();
        } else {
            try {
                take = tileList.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The marker is turned into null, so callers need to check only one end value.
        return TILES_EMPTY == take ? null : take;
    }

    /**
     * The flag is set before the marker is queued. A consumer already blocked in take wakes on the
     * marker, and later calls stop at an empty queue.
     */
    public void setAddEnd(boolean addEnd) {
        this.isAddEnd = addEnd;
        addTiles(TILES_EMPTY);
    }

    public interface TileContainer {
    }

    public static class TileBound implements TileContainer {
        public int minTileX;
        public int minTileY;
        public int maxTileY;
        public int maxTileX;
        public int level;

        public TileBound(TilesIndexBound bound) {
            this.level = bound.level;
            this.minTileX = bound.minTileX;
            this.maxTileX = bound.maxTileX;
            this.minTileY = bound.minTileY;
            this.maxTileY = bound.maxTileY;
        }
    }

    public static class TileArray implements TileContainer {
        private int[] xArr;
        private int[] yArr;
        private int[] zArr;
        private int index;
        private final int len;

        public TileArray(int len) {
            this.xArr = new int[len];
            this.yArr = new int[len];
            this.zArr = new int[len];
            this.len = len;
            this.index = 0;
        }

        public int[] getXArr() {
            return xArr;
        }

        public int[] getYArr() {
            return yArr;
        }

        public int[] getzArr() {
            return zArr;
        }

        public int getSize() {
            return index;
        }

        /**
         * There is no bounds check here: callers must test isFull after each add, as the
         * calculation task does, or the next add goes past len.
         */
        public void addTile(int x, int y, int z) {
            xArr[index] = x;
            yArr[index] = y;
            zArr[index++] = z;
        }

        public boolean isFull() {
            return index >= len;
        }
    }
}
