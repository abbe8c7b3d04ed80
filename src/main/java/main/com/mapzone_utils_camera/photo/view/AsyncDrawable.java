/*
 * A bitmap drawable that also remembers, through a weak reference, the ImageWorker task loading
 * it; getBitmapWorkerTask returns null once that task has been garbage-collected, so the drawable
 * does not keep the task alive.
 */
package main.com.mapzone_utils_camera.photo.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

import main.com.mapzone_utils_camera.photo.mem.ImageWorker;

public class AsyncDrawable extends BitmapDrawable {
	private final WeakReference<ImageWorker.BitmapWorkerTask> bitmapWorkerTaskReference;

	public AsyncDrawable(Resources res, Bitmap bitmap, ImageWorker.BitmapWorkerTask bitmapWorkerTask) {
		super(res, bitmap);
		bitmapWorkerTaskReference = new WeakReference<ImageWorker.BitmapWorkerTask>(bitmapWorkerTask);
	}

	public ImageWorker.BitmapWorkerTask getBitmapWorkerTask() {
		return bitmapWorkerTaskReference.get();
	}
}
