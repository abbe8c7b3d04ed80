/*
 * A process-wide pair of thumbnail loaders, both sized to 100 dp in pixels: one decodes photos as
 * square crops and one takes a frame from a video. Each loader gets its memory cache from
 * ImageCache with no fragment manager, so the caches belong to this instance and not to any
 * activity. close() clears both caches and drops the instance, so the next getInstance builds a
 * new one.
 */
package main.com.mapzone_utils_camera.photo.mem;

import android.content.Context;
import android.widget.ImageView;

/**
 * One picture loader for the forms' and events' adjunct thumbnails: loadImg for photos,
 * loadVideoImg for a frame of a video. close() drops the cache and the loader.
 */
public class ImageCacheManager {
    private static final int THUMB_SIZE_DP = 100;
    private static ImageCacheManager instance;
    private final ImageFetcher photoFetcher;
    private final ImageWorker videoFetcher;

    private ImageCacheManager(Context context) {
        // For example, at density 2.0 the thumbnails are 200 x 200 pixels.
        int size = (int) (THUMB_SIZE_DP * context.getResources().getDisplayMetrics().density);
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams();
        params.setMemCacheSizePercent(0.125f);
        photoFetcher = new ImageFetcher(context, size);
        // Mode 2 crops a centered square from the decoded picture, so each thumbnail fills its
        // square.
        photoFetcher.DECODE_MODE = 2;
        final int thumbSize = size;
        videoFetcher = new ImageWorker(context) {
            @Override
            protected android.graphics.Bitmap processBitmap(Object data) {
                return ImageFetcher.videoThumbnail(String.valueOf(data), thumbSize, thumbSize);
            }
        };
        // With a null fragment manager ImageCache makes a fresh cache on each call. The two
        // loaders therefore have separate caches, each sized at 12.5% of the maximum heap.
        photoFetcher.addImageCache(null, params);
        videoFetcher.addImageCache(null, params);
    }

    public static synchronized ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept because the static instance outlives single screens.
            instance = new ImageCacheManager(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    public void loadImg(String path, ImageView imageView) {
        photoFetcher.loadImage(path, imageView);
    }

    public void loadVideoImg(String path, ImageView imageView) {
        videoFetcher.loadImage(path, imageView);
    }

    public void close() {
        photoFetcher.close();
        videoFetcher.close();
        synchronized (ImageCacheManager.class) {
            instance = null;
        }
    }
}
