/*
 * Loads pictures into ImageViews on a shared pool of two background threads. loadImage first tries
 * the memory cache. On a miss it cancels any task still loading other data into the same view,
 * attaches an AsyncDrawable that holds the new task and the loading bitmap, and queues the task.
 * The task calls the subclass's processBitmap, stores the result in the cache, and posts to the
 * main thread, where the bitmap is set only if the view still holds this very task. The view is
 * held weakly, so a pending load does not keep it alive.
 */
package main.com.mapzone_utils_camera.photo.mem;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import main.com.mapzone_utils_camera.photo.view.AsyncDrawable;

/**
 * Loads a picture into an ImageView off the main thread: the view shows the loading image until
 * the bitmap is decoded (by the subclass's processBitmap), then the bitmap. A view reused for
 * other data cancels the old load. Decoded bitmaps go into the ImageCache when one is added.
 */
public abstract class ImageWorker {
    /**
     * The pool is static, so every loader in the process shares these two threads, and a slow
     * decode in one delays the others.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    protected final Resources mResources;
    protected final Context mContext;
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected ImageWorker(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    /**
     * Key of the data in the cache (its path).
     */
    protected String getCacheKey(Object data) {
        return String.valueOf(data);
    }

    /**
     * Decodes the bitmap of the data; runs on a worker thread.
     */
    protected abstract Bitmap processBitmap(Object data);

    public void loadImage(Object data, ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        // A cache hit is set at once on the calling thread, and no task is made.
        Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(getCacheKey(data));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(data, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
            // The AsyncDrawable ties the task to the view, and later calls find it through
            // getBitmapWorkerTask.
            imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
            EXECUTOR.execute(task);
        }
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    /**
     * Without this call nothing is cached, and every load decodes again. A null fragment manager
     * gives a fresh cache that no activity retains.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    /**
     * After close the worker still loads pictures but no longer caches them.
     */
    public void close() {
        clearCache();
        mImageCache = null;
    }

    /**
     * Returns true when a new task should start: either the view has no task, or its task loads
     * different data and has now been cancelled. Data is compared with equals, so two equal path
     * strings count as the same data.
     */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (task.data != null && task.data.equals(data)) {
                return false;
            }
            task.cancel();
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Decodes one picture for one view.
     */
    public class BitmapWorkerTask implements Runnable {
        private final Object data;
        private final WeakReference<ImageView> imageViewReference;
        private volatile boolean cancelled;

        public BitmapWorkerTask(Object data, ImageView imageView) {
            this.data = data;
            this.imageViewReference = new WeakReference<>(imageView);
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            // A task cancelled while still queued skips the decode. One cancelled during the
            // decode still decodes and caches; it is only kept from being shown.
            if (cancelled) {
                return;
            }
            final Bitmap bitmap = processBitmap(data);
            // The field is read once into a local because close() may set it to null from another
            // thread in the meantime.
            final ImageCache cache = mImageCache;
            if (bitmap != null && cache != null) {
                cache.addBitmapToCache(getCacheKey(data), bitmap);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = imageViewReference.get();
                    // cancelled is volatile, so a cancel made on the main thread after the decode
                    // is seen here.
                    if (cancelled || bitmap == null || imageView == null) {
                        return;
                    }
                    // This identity check keeps a stale result from overwriting a view that has
                    // since been reused for other data.
                    if (getBitmapWorkerTask(imageView) == BitmapWorkerTask.this) {
                        imageView.setImageDrawable(new BitmapDrawable(mResources, bitmap));
                    }
                }
            });
        }
    }
}
