/*
 * Loads tiles from a local tile schema rather than the network: getDrawableFromTile reads the
 * bitmap for the tile's x, y and level from the schema, puts it in the given cache's memory layer
 * and returns the cached drawable. The hdpi and network flags are ignored, and any exception is
 * passed to MapControl.saveError, with null returned.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

import android.graphics.Bitmap;
import android.util.Log;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.tile.LocalTileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MzLocalTileSource extends MzTileSource {

    /**
     * Declared as TileSchema, but the constructor only ever assigns a LocalTileSchema, which is
     * what lets the cast in getDrawableFromTile hold.
     */
    TileSchema tileSchem;

    public MzLocalTileSource(LocalTileSchema tileSchem, String tileSourceName, String url) {
        super(tileSourceName, url);
        this.tileSchem = tileSchem;
    }

    public TileSchema getTileSchem() {
        return tileSchem;
    }

    @Override
    public MzTileSource setName(String name) {
        return null;
    }

    @Override
    public void detach() {

    }

    @Override
    public CacheableBitmapDrawable getDrawableFromTile(MzTileCache mapTileCache, MzTileBean tile, boolean isHdpi, boolean allowLoadFromNet) {
        Log.i("MzLocalTileSource",
                String.format("绘制【本地】瓦片level = %d, x = %d, y = %d", tile.level, tile.x, tile.y));
        try {
            LocalTileSchema myTileSchem = (LocalTileSchema) tileSchem;
            Bitmap bmp = myTileSchem.getBitmapByIndex(tile.getX(), tile.getY(), tile.getLevel());
            return mapTileCache.putTileInMemoryCache(tile, bmp);
        } catch (Exception e) {
            MapControl.saveError(e);
        }
        return null;
    }

}
