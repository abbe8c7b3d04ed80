/*
 * Tests one tile before download and returns a boolean verdict.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;

/**
 * 下载前的瓦片过滤
 */
public interface ITileFilter {
    boolean filter(MzTileBean tile);
}
