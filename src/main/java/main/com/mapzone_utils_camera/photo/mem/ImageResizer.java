/*
 * Decodes picture files at about the size they are shown. decodeSampledBitmapFromFile reads only
 * the bounds first, picks a power-of-two sample size with calculateInSampleSize, and then decodes
 * the shrunken bitmap. decodeFile adds an optional centered square crop chosen by DECODE_MODE.
 * getOvalBitmap uses the same decode to draw a round thumbnail. mImageWidth and mImageHeight, set
 * through setImageSize, are the target for every decode that processBitmap makes.
 */
package main.com.mapzone_utils_camera.photo.mem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ThumbnailUtils;

/**
 * Decodes pictures from files at about the size they are shown.
 */
public class ImageResizer extends ImageWorker {
    /**
     * 1: the picture scaled down to fit the size; 2: a square thumbnail cut from its middle.
     */
    public int DECODE_MODE = 1;
    protected int mImageWidth;
    protected int mImageHeight;

    public ImageResizer(Context context, int imageSize) {
        super(context);
        setImageSize(imageSize);
    }

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    public void setImageSize(int size) {
        setImageSize(size, size);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        return decodeFile(String.valueOf(data));
    }

    /**
     * In mode 2 with a positive width, the sampled bitmap is cropped to exactly mImageWidth x
     * mImageHeight. Otherwise it is returned at its sampled size, which is no smaller than the
     * target unless the file itself is smaller.
     */
    protected Bitmap decodeFile(String path) {
        Bitmap bitmap = decodeSampledBitmapFromFile(path, mImageWidth, mImageHeight);
        if (bitmap != null && DECODE_MODE == 2 && mImageWidth > 0) {
            Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, mImageWidth, mImageHeight);
            if (thumb != null) {
                return thumb;
            }
        }
        return bitmap;
    }

    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * Doubles the sample size while halving once more would still leave both sides at least the
     * requested size. For a 4000 x 3000 photo and 200 x 200, the size goes 2, 4, then 8; at 16 the
     * height of 187 falls short, so the result is 8, which decodes about 500 x 375. A non-positive
     * request keeps 1, which means full size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * A round thumbnail of the picture at path, width pixels across; null when it can't be read.
     */
    public static Bitmap getOvalBitmap(int width, String path) {
        if (width <= 0 || path == null) {
            return null;
        }
        Bitmap source = decodeSampledBitmapFromFile(path, width, width);
        if (source == null) {
            return null;
        }
        // The centered square is scaled to width and drawn through a shader inside the oval, so
        // pixels outside the circle stay transparent in the ARGB_8888 output.
        Bitmap square = ThumbnailUtils.extractThumbnail(source, width, width);
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawOval(0, 0, width, width, paint);
        return output;
    }
}
