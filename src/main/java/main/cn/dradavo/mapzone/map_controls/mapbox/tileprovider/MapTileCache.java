/*
 * Gives the folder for on-disk tile caching: a subfolder mztiles of the app's cache directory.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider;

import android.content.Context;

import java.io.File;

/**
 * 浏览地图时缓存下来的瓦片的磁盘位置
 */
public class MapTileCache {
    private static final String DISK_CACHE_DIR = "mztiles";

    /**
     * 瓦片磁盘缓存目录（应用缓存目录下）
     */
    public static File getDiskCachePath(Context context) {
        // Only builds the path; the folder is not created here.
        return new File(context.getCacheDir(), DISK_CACHE_DIR);
    }
}
