/*
 * One unit of tile loading run on a thread pool. run_try drops the work when the tile's request ID
 * no longer matches the layer's newest request ID. Otherwise it asks the tile source for a
 * drawable and tells the listener the outcome: error for null, finished for a drawable. The tile
 * layer must be set through setTileLayer before the work runs, since run_try reads its last
 * request ID.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

import android.content.Context;
import android.view.View;

import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.MZLog;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.map.CacheCanvas;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileLayer;

public class MzTileLoadWork extends MzRunnable {

    private final MzTileBean tile;

    private final MzTileSource tileSource;

    private final MzTileCache tileCache;

    private final int requestID;

    private MzTileLayer tileLayer;

    private final MzTileLoadListener listener;

    private final boolean allowLoadFromNet;

    private final CacheCanvas cacheCanvas;

    public MzTileLoadWork(MzTileBean tile, MzTileSource tileSource, MzTileCache tileCache, int requestID,
                          MzTileLoadListener listener, boolean allowLoadFromNet, CacheCanvas cacheCanvas) {
        super(null);
        this.tile = tile;
        this.tileSource = tileSource;
        this.tileCache = tileCache;
        this.requestID = requestID;
        this.listener = listener;
        this.allowLoadFromNet = allowLoadFromNet;
        this.cacheCanvas = cacheCanvas;
    }

    public MzTileLayer getTileLayer() {
        return tileLayer;
    }

    public void setTileLayer(MzTileLayer tileLayer) {
        this.tileLayer = tileLayer;
    }

    @Override
    public void run_try(Context context) throws Exception {
        // When the layer's counter has moved past the tile's stamp, for example tile 4 against
        // newest 5, the work returns without loading and without calling the listener.
        int id = tile.getRequestID();
        int newestId = tileLayer.getLastRequestID().get();
        if (id != newestId) {
            return;
        }
        // hdpi is always passed as false here.
        CacheableBitmapDrawable drawable = tileSource.getDrawableFromTile(tileCache, tile, false, allowLoadFromNet);
        if (drawable == null) {
            listener.onTileLoadError(this);
            MZLog.MZStabilityLog("获取瓦片失败" + tile.getCacheKey());
        } else {
            listener.onTileLoadFinished(tile);
        }
    }

    @Override
    public boolean onError(Exception e, Context context, View view) {
        return true;
    }
}
