/*
 * Receives the result of a tile load: the tile on success, or the failed load work on error.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;

/**
 * 瓦片加载结果的监听
 */
public interface MzTileLoadListener {
    void onTileLoadFinished(MzTileBean tile);

    void onTileLoadError(MzTileLoadWork tile);
}
