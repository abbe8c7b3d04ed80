/*
 * Supplies the root directory where offline tiles are stored.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

/**
 * 在线瓦片的设置：离线瓦片的根目录
 */
public interface MzTileSettingCallback {
    String getTileOfflineRootPath();
}
