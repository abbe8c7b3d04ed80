/*
 * A BitmapDrawable tagged with its cache key, an optional absolute expiry time and a flag saying
 * whether it is currently being drawn. MzTileCache creates these with expiry 0.
 */
package main.cn.dradavo.mapzone.map_controls.bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 缓存中的一张图片：记下是否正被绘制使用，过期时间到后视为过期
 */
public class CacheableBitmapDrawable extends BitmapDrawable {
    private final String url;
    private final long expirationTime;
    /**
     * Volatile, so a write on one thread is seen by reads on other threads without a lock.
     */
    private volatile boolean beingUsed;

    /**
     * @param expirationTime 过期时刻（毫秒），小于等于0表示永不过期
     */
    public CacheableBitmapDrawable(String url, Resources resources, Bitmap bitmap, long expirationTime) {
        super(resources, bitmap);
        this.url = url;
        this.expirationTime = expirationTime;
    }

    public String getUrl() {
        return url;
    }

    /**
     * False when the bitmap is missing or already recycled. The tile cache drops such entries when
     * it looks them up.
     */
    public boolean isBitmapValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Example: with expiry 1000, the drawable counts as expired once the clock passes 1000 ms.
     * With 0 or a negative value it never expires.
     */
    public boolean isExpired() {
        return expirationTime > 0 && System.currentTimeMillis() > expirationTime;
    }

    public boolean isBeingUsed() {
        return beingUsed;
    }

    public void setBeingUsed(boolean beingUsed) {
        this.beingUsed = beingUsed;
    }
}
