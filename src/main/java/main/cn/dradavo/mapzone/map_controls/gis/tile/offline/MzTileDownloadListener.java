/*
 * Reports that one tile's download work ended, passing the work, the tile and a success flag.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;

/**
 * 一张瓦片下载完成（成功或失败）的监听
 */
public interface MzTileDownloadListener {
    void onFinish(MzTileDownloadWork request, MzTileBean tile, boolean isSuccess);
}
