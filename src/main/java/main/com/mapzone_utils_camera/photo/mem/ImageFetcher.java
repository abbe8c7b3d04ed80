/*
 * Chooses how the loader turns its data into a bitmap. A VideoBean gives a frame of its video, any
 * other AbstractAdjunct gives a picture decoded from its path, and anything else is read as a file
 * path through its string form. Adjuncts are cached under their path, so an adjunct and the same
 * path as a string share one cache entry.
 */
package main.com.mapzone_utils_camera.photo.mem;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.VideoBean;

/**
 * Fetches the pictures of the photo grid and viewers: a photo from its file, a video by a frame
 * of it.
 */
public class ImageFetcher extends ImageResizer {

    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    @Override
    protected String getCacheKey(Object data) {
        if (data instanceof AbstractAdjunct) {
            return ((AbstractAdjunct) data).getPath();
        }
        return super.getCacheKey(data);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // This check comes first so that a video is never handed to the image decoder.
        if (data instanceof VideoBean) {
            return videoThumbnail(((VideoBean) data).getPath(), mImageWidth, mImageHeight);
        }
        if (data instanceof AbstractAdjunct) {
            return decodeFile(((AbstractAdjunct) data).getPath());
        }
        return decodeFile(String.valueOf(data));
    }

    /**
     * Takes the mini-kind frame of the video and crops and scales it to width x height when both
     * are positive. Otherwise it returns the frame as taken, and null when no frame can be made.
     */
    static Bitmap videoThumbnail(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame != null && width > 0 && height > 0) {
            return ThumbnailUtils.extractThumbnail(frame, width, height);
        }
        return frame;
    }
}
