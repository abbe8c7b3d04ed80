/*
 * Schedules tile loads and reacts to their completion. requestTile wraps a tile in an
 * MzTileLoadWork carrying the current source, the shared tile cache and a network-permission flag,
 * then hands it to a thread pool; the work later calls onTileLoadFinished, which releases the
 * tile's cache key and asks the map to redraw that tile. The static working list, shared by every
 * provider, stops the rid overload from queueing a second load for a key already in progress.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.map.CacheCanvas;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileNotificationHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzThreadPoolExecutor;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.ConfigurablePriorityThreadFactory;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.NetworkAvailabilityCheck;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MzTileProvider implements MzTileLoadListener {

    protected final MzTileCache tileCache;

    protected final List<MzTileBean> mUnaccessibleTiles;

    public MzTileSource tileSource;

    private final MzTileNotificationHandler notificationHandler;

    private MzThreadPoolExecutor webExecutor = TileLayerManager.getTitleThreadPoolExecutor();

    /**
     * Shared by all providers for non-web layers: 8 fixed threads and an effectively unbounded
     * queue, so the discard-oldest handler only comes into play once the pool is shut down.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 8, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new ConfigurablePriorityThreadFactory(5, "本地影像"),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    private final MapControl mapControl;

    private final Context context;

    public MzTileProvider(MzTileSource tileSource,
                          MzTileNotificationHandler notificationHandler, MapControl mapControl) {
        mUnaccessibleTiles = new ArrayList<>();
        this.tileCache = MzTileCache.getInstance();
        this.tileSource = tileSource;
        this.notificationHandler = notificationHandler;
        this.mapControl = mapControl;
        this.context = mapControl.getContext();

        this.mNetworkAvailabilityCheck = new NetworkAvailabilityCheck(context);
    }

    public void setTileSource(MzTileSource tileSource) {
        mUnaccessibleTiles.clear();
        // Locks on the outgoing source, detaches it, then swaps; work items already built keep
        // their own reference to the old source.
        synchronized (this.tileSource) {
            this.tileSource.detach();
            this.tileSource = tileSource;
        }
    }

    private AtomicInteger requestID = new AtomicInteger(0);

    public void requestTile(final MzTileBean tile, CacheCanvas cacheCanvas, int rid, Handler handler) {
        if (tile == null) {
            return;
        }
        // The task and its network check are built before the duplicate test, so a duplicate call
        // still creates them.
        MzTileLoadWork task = new MzTileLoadWork(tile, tileSource, tileCache, rid, this,
                checkNetworkIsAllowedDownload(), cacheCanvas);

        boolean contains;
        // Testing and adding inside one lock means two threads asking for the same cache key
        // cannot both submit it; the key stays until onTileLoadFinished removes it.
        synchronized (working) {
            contains = working.contains(tile.getCacheKey());
            if (!contains) {
                working.add(tile.getCacheKey());
            }
        }
        if (contains) {
            return;
        }

        webExecutor.execute(task);
    }

    public void resizeCacheMemory(int sizeKb) {
        tileCache.resizeCacheMemory(sizeKb);
    }

    public Drawable getTileDrawableFromMemory(MzTileBean tile) {
        if (tile == null) {
            return null;
        }

        // The drawable is returned whatever its state; it is only marked as in use when its bitmap
        // is valid and not expired.
        Drawable d = tileCache.getMzTileFromMemory(tile);
        if (d instanceof CacheableBitmapDrawable) {
            CacheableBitmapDrawable cd = (CacheableBitmapDrawable) d;
            if (cd != null && cd.isBitmapValid() && !cd.isExpired()) {
                cd.setBeingUsed(true);
            }
        }
        return d;
    }

    public void requestTile(MzTileBean tile, CacheCanvas cacheCanvas, MzTileLayer tileLayer) {
        if (tile == null) {
            return;
        }
        MzTileLoadWork task = new MzTileLoadWork(
                tile, tileSource, tileCache, requestID.get(), this, checkNetworkIsAllowedDownload(), cacheCanvas
        );
        task.setTileLayer(tileLayer);
        // Web layers go to the web pool from TileLayerManager, all others to the static local
        // pool; this overload does not consult the working list.
        if (tileLayer instanceof MzWebTileLayer) {
            webExecutor.execute(task);
        } else {
            executor.execute(task);
        }
    }

    @Override
    public void onTileLoadFinished(MzTileBean tile) {
        synchronized (working) {
            working.remove(tile.getCacheKey());
        }
        // Refreshing under the MapControl lock serializes redraws coming from the worker threads.
        synchronized (mapControl) {
            mapControl.getGeoMap().refreshTile(tile);
        }
    }

    @Override
    public void onTileLoadError(MzTileLoadWork tile) {

    }

    private static final List<String> working = new LinkedList<>();

    /** 判断是否可获取网络瓦片 */
    private boolean checkNetworkIsAllowedDownload() {
        // The default is 2 when the key is unset. Example: setting 1 allows download on a
        // TYPE_WIFI connection but not on any other connected type; setting 3 never allows it; a
        // connected type of -1 blocks every setting; values outside 1 to 5 return false.
        int setting = MapzoneConfig.getInstance().getIntValue("loadWebtileType", 2);
        int networkType = mNetworkAvailabilityCheck.getConnectedType();

        if (setting == 3 || networkType == -1) {
            return false;
        }

        if (setting == 2 || setting == 5) {
            return true;
        }

        if (setting == 1 || setting == 4) {
            return networkType == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    private NetworkAvailabilityCheck mNetworkAvailabilityCheck;
}
