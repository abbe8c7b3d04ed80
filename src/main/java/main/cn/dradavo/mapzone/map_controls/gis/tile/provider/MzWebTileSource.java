/*
 * Fetches map tiles over HTTP(S) from a URL template, with the disk cache and an offline tile
 * folder as fallbacks. When the template is set, its scheme is switched to match mEnableSSL. For
 * each tile, the {z}, {x}, {y}, {2x} and {mask} placeholders are filled, with the mask taken from
 * the login state in LoginSet. getDrawableFromTile picks the order of sources from the load
 * setting, network first or local first, and getBitmapFromURL downloads, rewrites an existing
 * offline file, decodes and caches each bitmap.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.bean.ITileBusiness;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileNetworkUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileSettingCallback;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MzWebTileSource extends MzTileSource {

    private static final Locale MAPBOX_LOCALE = Locale.US;

    private static final String TAG = "MzWebTileSource";
    /**
     * Counts getBitmapFromURL calls in progress: incremented on entry, decremented on every exit
     * path.
     */
    private AtomicInteger activeThreads = new AtomicInteger(0);
    protected boolean mEnableSSL = false;

    private final MzTileSettingCallback tileSettingCallback;

    private final MapControl mapControl;

    public MzWebTileSource(MapControl mapControl, String name, String url, MzTileSettingCallback tileSettingCallback,
                           boolean mEnableSSL) {
        super(url, name);
        this.tileSettingCallback = tileSettingCallback;

        this.mapControl = mapControl;
        initialize(name, url, mEnableSSL);
    }

    @Override
    public MzTileSource setName(String name) {
        return this;
    }

    public MzTileSource setURL(String url) {
        if (url.contains(String.format(MAPBOX_LOCALE, "http%s://", mEnableSSL ? "" : "s"))) {
            this.url = url.replace(String.format(MAPBOX_LOCALE, "http%s://", mEnableSSL ? "" : "s"),
                    String.format(MAPBOX_LOCALE, "http%s://", mEnableSSL ? "s" : ""));
        } else {
            this.url = url;
        }
        return this;
    }

    protected void initialize(String name, String url, boolean mEnableSSL) {
        this.mEnableSSL = mEnableSSL;
        setURL(url);
    }

    /**
     * Returns at most one URL, or null when the filled template is empty; callers treat null as a
     * failed tile.
     */
    public String[] getTileURLs(MzTileBean tile, boolean hdpi) {
        String tileUrl = getTileURL(tile, hdpi);
        if (!TextUtils.isEmpty(tileUrl)) {
            return new String[]{tileUrl};
        }
        return null;
    }

    public String getTileURL(MzTileBean tile, boolean hdpi) {
        return parseUrlForTile(this.url, tile, hdpi);
    }

    protected String parseUrlForTile(String url, MzTileBean tile, boolean hdpi) {
        // For the two keys named here, everything from the first "&tk=" to the end of the URL is
        // taken as the old token. It is replaced by "&tk=" plus the current TIANDITU_TOKEN when
        // the two differ, so the token parameter is expected to come last. Nothing changes when
        // the URL has no "&tk=" or the current token is empty.
        if (TileLayerManager.TIANDITU_SAT_WGS1984_KEY.equals(sourceKey)
                || TileLayerManager.TIANDITU_SAT_WGS1984_LABEL_KEY.equals(sourceKey)) {
            if (url.contains("&tk=") && (!TextUtils.isEmpty(TileLayerManager.TIANDITU_TOKEN))) {
                String newTdtToken = "&tk=" + TileLayerManager.TIANDITU_TOKEN;
                int index = url.indexOf("&tk=");
                int length = url.length();
                String oldTdtToken = url.substring(index, length);
                if (!newTdtToken.equals(oldTdtToken)) {
                    Log.e("newTdtToken", "token replaced");
                    url = url.replace(oldTdtToken, newTdtToken);
                }

            }
        }

        String mask = getCode();
        return url.replace("{z}", String.valueOf(tile.getLevel())).replace("{x}", String.valueOf(tile.getX()))
                .replace("{y}", String.valueOf(tile.getY())).replace("{2x}", hdpi ? "@2x" : "").replace("{mask}", mask);
    }

    /**
     * Priority order: the working range code when isUseWorkingRange is set; otherwise the user
     * login's code when isTileLoginInvalid is set; otherwise the tile login's code. A login that
     * is not logged in, or a null code, gives an empty string, so the replace never inserts
     * "null".
     */
    private String getCode() {
        String zqCode;
        if (LoginSet.isUseWorkingRange) {
            zqCode = LoginSet.workingRangeCode;
        } else if (LoginSet.isTileLoginInvalid) {
            zqCode = LoginSet.userLogin.isLogin() ? LoginSet.userLogin.getLoginInfo().getZqcode() : "";
        } else {
            zqCode = LoginSet.tileLogin.isLogin() ? LoginSet.tileLogin.getLoginInfo().getZqcode() : "";
        }

        return zqCode == null ? "" : zqCode;

    }

    private static final Paint compositePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Draws layer over dest at its origin and returns dest itself, so dest must be mutable for the
     * Canvas constructor to accept it. Since getTileURLs yields at most one URL, this runs only
     * when a subclass returns several.
     */
    private Bitmap compositeBitmaps(Bitmap layer, Bitmap dest) {
        Canvas compositeCanvas = new Canvas(dest);
        compositeCanvas.drawBitmap(layer, 0, 0, compositePaint);
        return dest;
    }

    @Override
    public CacheableBitmapDrawable getDrawableFromTile(MzTileCache mapTileCache, MzTileBean tile, boolean hdpi, boolean allowLoadFromNet) {
        //根据瓦片图层加载方式决策
        ITileBusiness tileBusiness = mapControl.getTileLayerManager().getTileBusiness();
        // Taken from the tile business per source key when one exists, otherwise from the global
        // config with default 1.
        int setting = (tileBusiness != null) ? tileBusiness.getLoadWebTileType(this.sourceKey)
                : MapzoneConfig.getInstance().getIntValue("loadWebtileType", 1);
        // Settings 4 and 5 try the network first, then fall back to the disk cache and then the
        // offline file; every other value goes disk cache, offline file, network. For example,
        // setting 5 with allowLoadFromNet false goes straight to the disk cache.
        if (setting == 4 || setting == 5) {
            if (allowLoadFromNet) {
                String[] urls = getTileURLs(tile, hdpi);
                if (urls == null) {
                    MZLog.MZStabilityLog("瓦片" + tile.getCacheKey() + "url为空");
                    return null;
                }
                Bitmap bitmap = null;
                for (String url : urls) {
                    GISLog.sysLog("", "MzWebTileSource url = { " + url + " }");
                    Bitmap loadingBitmap;
                    // The offline path is root path, source key and the tile's relative path;
                    // getBitmapFromURL rewrites it only when a file already exists there.
                    String targetName = tileSettingCallback.getTileOfflineRootPath() + File.separator
                            + this.sourceKey + File.separator + tile.getRelativePath();
                    loadingBitmap = getBitmapFromURL(tile, url, mapTileCache, targetName);
                    if (loadingBitmap != null) {
                        if (bitmap == null) {
                            bitmap = loadingBitmap;
                        } else {
                            bitmap = compositeBitmaps(loadingBitmap, bitmap);
                        }
                    }
                }
                CacheableBitmapDrawable ret = null;
                if (bitmap != null) {
                    // The composed bitmap is stored here after getBitmapFromURL already stored
                    // each download; a null result falls through to the local sources.
                    ret = mapTileCache.putTileBitmap(tile, bitmap);
                }
                if (ret != null) {
                    return ret;
                }
            }

            // 从缓存加载瓦片
            CacheableBitmapDrawable ret;
            ret = mapTileCache.getMzTileFromDisk(tile);
            if (ret != null) {
                return ret;
            }

            //从离线镜像加载瓦片
            String targetName = tileSettingCallback.getTileOfflineRootPath() + File.separator + this.sourceKey
                    + File.separator + tile.getRelativePath();
            File tileImage = new File(targetName);
            // A decoded offline file goes only into the memory cache, not through putTileBitmap.
            if (tileImage.exists() && tileImage.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(targetName);
                if (bitmap != null) {
                    return mapTileCache.putTileInMemoryCache(tile, bitmap);
                }
            }
            // ret is null here, so the network-first path returns null when all three sources
            // fail.
            return ret;
        } else {
            CacheableBitmapDrawable ret;
            long t1 = System.currentTimeMillis();
            ret = mapTileCache.getMzTileFromDisk(tile);
            if (ret != null) {
                GISLog.sysLog("",
                        "Refresh Track MzWebTileSource-CacheableBitmapDrawable. getTileFromDisk time = "
                                + (System.currentTimeMillis() - t1));
                return ret;
            }
            //从离线镜像加载瓦片
            String targetName = tileSettingCallback.getTileOfflineRootPath() + File.separator + this.sourceKey
                    + File.separator + tile.getRelativePath();
            File tileImage = new File(targetName);
            if (tileImage.exists() && tileImage.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(targetName);
                if (bitmap != null) {
                    return mapTileCache.putTileInMemoryCache(tile, bitmap);
                }
            }
            // The network is tried only after both local sources miss, and only when the caller
            // allowed it.
            if (!allowLoadFromNet) {
                return null;
            }

            String[] urls = getTileURLs(tile, hdpi);
            if (urls == null) {
                MZLog.MZStabilityLog("瓦片" + tile.getCacheKey() + "url为空");
                return null;
            }
            Bitmap bitmap = null;
            for (String u : urls) {
                GISLog.sysLog("", "MzWebTileSource url = { " + u + " }");
                Log.e("getDrawableFromTile",u);
                Bitmap pictureBitmap;
                // Passing the offline target lets an existing offline file be refreshed with the
                // downloaded bytes.
                pictureBitmap = getBitmapFromURL(tile, u, mapTileCache, targetName);
                if (pictureBitmap != null) {
                    if (bitmap == null) {
                        bitmap = pictureBitmap;
                    } else {
                        bitmap = compositeBitmaps(pictureBitmap, bitmap);
                    }
                }
            }

            CacheableBitmapDrawable ret2 = null;
            if (bitmap != null) {
                ret2 = mapTileCache.putTileBitmap(tile, bitmap);
            }
            if (ret2 == null) {
                return ret;
            }
            return ret2;
        }

    }

    public Bitmap getBitmapFromURL(MzTileBean tile, String url, MzTileCache mapTileCache, String targetPath) {
        // Incremented before the empty-URL check, so that early return decrements by hand; every
        // later exit decrements in the finally block.
        activeThreads.incrementAndGet();

        if (TextUtils.isEmpty(url)) {
            activeThreads.decrementAndGet();
            return null;
        }
        try {
            // do download
            URL tileUrl = new URL(url);
            byte[] bytes = MzTileNetworkUtils.getTileStream(tileUrl);
            if (bytes == null) {
                MZLog.MZStabilityLog("下载瓦片" + tile.getCacheKey() + "失败 url:" + url);
                return null;
            }

            // Only an already existing target file is replaced with the downloaded data
            File file = new File(targetPath);
            if (file.exists()) {
                // The existing file is deleted and rewritten from the in-memory bytes in 8192-byte
                // chunks until read returns no more bytes.
                file.delete();

                InputStream tempIn = null;
                FileOutputStream fileout = null;
                try {
                    tempIn = new ByteArrayInputStream(bytes);
                    fileout = new FileOutputStream(file);
                    int length = -1;
                    byte[] b = new byte[8192];
                    while ((length = tempIn.read(b, 0, b.length)) > 0) {
                        fileout.write(b, 0, length);
                    }
                    fileout.flush();
                    fileout.close();
                    tempIn.close();
                } finally {
                    if (fileout != null) {
                        fileout.close();
                    }
                    if (tempIn != null) {
                        tempIn.close();
                    }
                }
            }

            // Decoding uses the downloaded bytes, not the file, so it works whether or not a file
            // was written.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                mapTileCache.putTileBitmap(tile, bitmap);

                // Adds the bitmap size in kilobytes: a 256 by 256 ARGB_8888 tile has 1024 row
                // bytes, so 1024 × 256 / 1024 adds 256.
                GeoMap.bitmapCountSize += bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            } else {
                MZLog.MZStabilityLog("瓦片" + tile.getCacheKey() + "失败转换bitmap失败");
            }

            return bitmap;
        } catch (final Throwable e) {
            Log.e(TAG, "Error downloading MzTileBean: " + url + ":" + e);
        } finally {
            activeThreads.decrementAndGet();
        }
        return null;
    }

    public void setOfflineEnabled(boolean mOfflineEnabled) {
        this.offlineEnabled = mOfflineEnabled;
    }

    private boolean offlineEnabled = true;

    @Override
    public void detach() {

    }

}
