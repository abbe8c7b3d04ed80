/*
 * One tile to download, given by level, column and row, plus a long id that the three-argument
 * constructor sets to 0.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

/**
 * 待下载的一张瓦片：编号、级别与行列号
 */
public class TileIndex {
    public long id;
    public int level;
    public int x;
    public int y;

    public TileIndex(int level, int x, int y) {
        this(0, level, x, y);
    }

    public TileIndex(long id, int level, int x, int y) {
        this.id = id;
        this.level = level;
        this.x = x;
        this.y = y;
    }
}
