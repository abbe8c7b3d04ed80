/*
 * Base for tile sources that hold the URL and source key given at construction. Subclasses supply
 * naming, detaching and the loading of one tile's drawable through a tile cache, with flags for
 * high-density output and for whether the network may be used.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;

/**
 * 瓦片源：由瓦片取得图片
 */
public abstract class MzTileSource {
    protected String url;
    protected String sourceKey;

    public MzTileSource(String url, String sourceKey) {
        this.url = url;
        this.sourceKey = sourceKey;
    }

    public String getUrl() {
        return url;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public abstract MzTileSource setName(String name);

    public abstract void detach();

    public abstract CacheableBitmapDrawable getDrawableFromTile(MzTileCache mapTileCache, MzTileBean tile,
                                                                boolean isHdpi, boolean allowLoadFromNet);
}
