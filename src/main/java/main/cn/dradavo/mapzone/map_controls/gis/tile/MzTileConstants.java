package main.cn.dradavo.mapzone.map_controls.gis.tile;

/**
 * 瓦片的常量
 */
public interface MzTileConstants {
    /**
     * 瓦片请求完成的消息
     */
    int TILE_REQUEST_COMPLETE = 0;
}
