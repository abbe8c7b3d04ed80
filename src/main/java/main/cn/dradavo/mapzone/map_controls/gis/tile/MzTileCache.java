/*
 * Process-wide tile image cache with two tiers: an LruCache in memory measured in kilobytes and,
 * when enabled, PNG files on disk. init must run before getInstance returns anything. Later init
 * calls are ignored until close clears the instance. putTileBitmap fills memory and then disk.
 * getMzTileFromDisk checks memory first and, on a miss, promotes a decoded file back into memory.
 * Entries whose bitmap was recycled are dropped on lookup.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTileCache;

/**
 * 瓦片图片缓存（全局一份）：内存中按字节数限量，磁盘上以文件存放（MapTileCache 的目录下，键.png）
 */
public class MzTileCache {
    private static MzTileCache instance;

    private final Resources resources;
    private final File diskDir;
    private final boolean diskCacheEnabled;
    private final long diskCacheSize;
    private LruCache<String, CacheableBitmapDrawable> memoryCache;

    private MzTileCache(Context context, long diskCacheSize, boolean diskCacheEnabled) {
        this.resources = context.getResources();
        this.diskDir = MapTileCache.getDiskCachePath(context);
        this.diskCacheSize = diskCacheSize;
        this.diskCacheEnabled = diskCacheEnabled;
        // The memory budget is an eighth of the heap limit in KB, capped at 64 MB. A 256 MB heap
        // gives 32768 KB, while a 1 GB heap is capped at 65536 KB.
        this.memoryCache = createMemoryCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8 / 1024, 64 * 1024));
    }

    /**
     * @param diskCacheSize   磁盘缓存上限（字节）
     * @param diskCacheEnabled 是否写磁盘缓存
     */
    public static synchronized void init(Context context, long diskCacheSize, boolean diskCacheEnabled) {
        if (instance == null) {
            // The application context is kept when available, so the singleton does not hold an
            // activity.
            instance = new MzTileCache(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    diskCacheSize, diskCacheEnabled);
        }
    }

    public static synchronized MzTileCache getInstance() {
        return instance;
    }

    private static LruCache<String, CacheableBitmapDrawable> createMemoryCache(int sizeKb) {
        // The size is clamped to at least 1 because LruCache rejects a non-positive maximum.
        return new LruCache<String, CacheableBitmapDrawable>(Math.max(sizeKb, 1)) {
            @Override
            protected int sizeOf(String key, CacheableBitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // Each entry weighs its bitmap's byte count in KB, with a minimum of 1. A 256x256
                // ARGB_8888 tile is 262144 bytes, so it weighs 256.
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * 重设内存缓存大小（KB），已缓存的保留在新上限之内
     */
    public synchronized void resizeCacheMemory(int sizeKb) {
        // Shrinking evicts least recently used entries until the total fits within the new limit.
        memoryCache.resize(Math.max(sizeKb, 1));
    }

    public CacheableBitmapDrawable getMzTileFromMemory(MzTileBean tile) {
        CacheableBitmapDrawable drawable = memoryCache.get(tile.getCacheKey());
        // A recycled bitmap cannot be drawn, so the entry is removed and the caller sees a miss.
        if (drawable != null && !drawable.isBitmapValid()) {
            memoryCache.remove(tile.getCacheKey());
            return null;
        }
        return drawable;
    }

    public CacheableBitmapDrawable putTileInMemoryCache(MzTileBean tile, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Expiry 0 marks the entry as never expiring. Putting an existing key replaces the older
        // drawable.
        CacheableBitmapDrawable drawable = new CacheableBitmapDrawable(tile.getCacheKey(), resources, bitmap, 0);
        memoryCache.put(tile.getCacheKey(), drawable);
        return drawable;
    }

    /**
     * 放入内存缓存，并写入磁盘缓存
     */
    public CacheableBitmapDrawable putTileBitmap(MzTileBean tile, Bitmap bitmap) {
        CacheableBitmapDrawable drawable = putTileInMemoryCache(tile, bitmap);
        if (drawable != null && diskCacheEnabled) {
            File file = getDiskFile(tile);
            File parent = file.getParentFile();
            // The disk write is skipped when the directory cannot be created or when the tree
            // already holds diskCacheSize bytes or more. The check walks the whole tree before
            // each write, so the file written last can take usage past the limit.
            if (parent != null && (parent.exists() || parent.mkdirs()) && getDiskUsed(diskDir) < diskCacheSize) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    // The file is deleted when writing fails.
                    file.delete();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return drawable;
    }

    public CacheableBitmapDrawable getMzTileFromDisk(MzTileBean tile) {
        CacheableBitmapDrawable drawable = getMzTileFromMemory(tile);
        // With disk caching disabled, a memory miss returns null without touching the file system.
        if (drawable != null || !diskCacheEnabled) {
            return drawable;
        }
        File file = getDiskFile(tile);
        if (!file.isFile()) {
            return null;
        }
        // decodeFile returns null for an unreadable file, and putTileInMemoryCache passes that
        // null through.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return putTileInMemoryCache(tile, bitmap);
    }

    private File getDiskFile(MzTileBean tile) {
        // Characters other than letters, digits, underscore, slash, hyphen and dot become
        // underscores, so the key's slashes still form subdirectories. For example, the key
        // osm:a/3/5/2 maps to osm_a/3/5/2.png.
        return new File(diskDir, tile.getCacheKey().replaceAll("[^0-9A-Za-z_/\\-.]", "_") + ".png");
    }

    private static long getDiskUsed(File dir) {
        // Recursive total of file bytes under dir. A missing or unreadable directory counts as 0.
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getDiskUsed(f) : f.length();
            }
        }
        return size;
    }

    /**
     * 释放内存缓存；之后须重新 init
     */
    public void close() {
        // Locks on the class, the same monitor used by init and getInstance, so clearing cannot
        // interleave with a new init. Only the current instance clears the static reference.
        synchronized (MzTileCache.class) {
            memoryCache.evictAll();
            if (instance == this) {
                instance = null;
            }
        }
    }
}
