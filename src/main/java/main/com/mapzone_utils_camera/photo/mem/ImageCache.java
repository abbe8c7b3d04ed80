package main.com.mapzone_utils_camera.photo.mem;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Memory cache of decoded pictures (thumbnails of the photo grid and viewers), keyed by the
 * picture's path. One cache per activity is kept in a headless retained fragment, so it outlives
 * a configuration change.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    /**
     * Size of the memory cache: a share of the memory the app may use.
     */
    public static class ImageCacheParams {
        private float memCacheSizePercent = 0.1f;

        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            this.memCacheSizePercent = percent;
        }

        int getMemCacheSizeKb() {
            return Math.round(memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final LruCache<String, Bitmap> memoryCache;

    private ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, params.getMemCacheSizeKb())) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /**
     * The cache kept for this fragment manager's activity, made on first use.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        RetainFragment retainFragment = null;
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment instanceof RetainFragment) {
                retainFragment = (RetainFragment) fragment;
            } else {
                retainFragment = new RetainFragment();
                fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
            }
            if (retainFragment.cache != null) {
                return retainFragment.cache;
            }
        }
        ImageCache cache = new ImageCache(params);
        if (retainFragment != null) {
            retainFragment.cache = cache;
        }
        return cache;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        memoryCache.put(key, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            memoryCache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    /**
     * Headless fragment that keeps the cache across activity re-creation.
     */
    public static class RetainFragment extends Fragment {
        private ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
