/*
 * One level's inclusive column and row range, with counts derived from it; clone copies the five
 * ints.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

/**
 * 某一级别上一片矩形范围内的瓦片行列号（首尾都含）
 */
public class TilesIndexBound implements Cloneable {
    public int level;
    public int minTileX;
    public int maxTileX;
    public int minTileY;
    public int maxTileY;

    public TilesIndexBound(int level, int minTileX, int maxTileX, int minTileY, int maxTileY) {
        this.level = level;
        this.minTileX = minTileX;
        this.maxTileX = maxTileX;
        this.minTileY = minTileY;
        this.maxTileY = maxTileY;
    }

    /**
     * 列数
     */
    public int getWidth() {
        // Adds 1 because both ends are included: columns 3 to 5 make 3 columns.
        return maxTileX - minTileX + 1;
    }

    /**
     * 行数
     */
    public int getHeight() {
        return maxTileY - minTileY + 1;
    }

    public long getTileCount() {
        // Widens to long before multiplying, so 50000 × 50000 gives 2.5 billion instead of
        // overflowing int.
        return (long) getWidth() * getHeight();
    }

    @Override
    public TilesIndexBound clone() {
        return new TilesIndexBound(level, minTileX, maxTileX, minTileY, maxTileY);
    }
}
