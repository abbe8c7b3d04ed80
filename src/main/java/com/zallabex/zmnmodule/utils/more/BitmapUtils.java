/*
 * Prepares a head image: the EXIF rotation of a photo file, turning a bitmap by an angle of that
 * form, and cutting the centre square into a circle with transparent corners.
 */
package com.zallabex.zmnmodule.utils.more;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Picture helpers for the user's head image.
 */
public class BitmapUtils {

    /** The rotation that the photo's EXIF orientation asks for, in degrees. */
    public static int readPictureDegree(String path) {
        try {
            // Reading the file can throw IOException; that case is logged and treated as no
            // rotation.
            ExifInterface exif = new ExifInterface(path);
            // A missing tag counts as normal; flipped and other orientations also fall to 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A null bitmap or an angle of 0 returns the same instance. Otherwise a new filtered bitmap is
     * made, with width and height swapped for 90 or 270; e.g. 400x300 turned by 90 gives 300x400.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap == null || angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The centre square of the picture cut to a circle. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // The side is the shorter edge, and the crop is centred on the longer one; e.g. 400x300
        // gives size 300, left 50 and top 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The opaque circle is drawn first; SRC_IN then keeps the picture only where the circle
        // is, leaving the corners transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
