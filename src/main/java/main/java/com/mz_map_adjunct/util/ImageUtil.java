/*
 * Decodes bitmaps in two passes to limit memory. A bounds-only decode fills outWidth and
 * outHeight, a sample size is computed from them, and the real decode runs with that size in
 * RGB_565. decodeBitmapFromResource uses the power-of-two setInSampleSize with caller-given
 * bounds, while getBitmap uses the ratio-based calSampleSize against a fixed 2000×2000 target.
 */
package main.java.com.mz_map_adjunct.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 照片的加载
 */
public class ImageUtil {


    public static Bitmap decodeBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // 调用存图时的缩放比例
        options.inSampleSize = 1;
        options.inSampleSize = setInSampleSize(options, reqWidth, reqHeight);
        //获取解析图片图片像素数
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Must be cleared before the second decode, otherwise it would again read only bounds and
        // return no bitmap.
        options.inJustDecodeBounds = false;
        //加载图片
        bitmap = BitmapFactory.decodeResource(res, resId, options);
        return bitmap;
    }

    /**
     * Rounds each ratio and takes the smaller, so the less-oversized side decides; the result need
     * not be a power of two. E.g. 4000×3000 to 2000×2000 gives round(2.0)=2 and round(1.5)=2, so
     * 2. For 5000×2500, round(2.5)=3 and round(1.25)=1, so 1.
     */
    public static int calSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //声明压缩比例
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        //比较得出并运算出压缩比例
        if (width > reqWidth || height > reqHeight) {
            int widthSize = Math.round((float) width / reqWidth);
            int heightSize = Math.round((float) height / reqHeight);
            inSampleSize = Math.min(widthSize, heightSize);
        }
        return inSampleSize;
    }

    public static int setInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        // Doubles while both halved sides stay at or above the request. E.g. 4000×3000 with
        // 1000×1000 has halves of 2000 and 1500; at 1, both pass, so it becomes 2. At 2,
        // 1500/2=750 fails, so the result is 2 and the image decodes at about 2000×1500.
        if (height > reqHeight || width > reqHeight) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /**
     * 加载Bitmap
     *
     * @param path path
     * @return BITMAP
     */
    public static Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 调用存图时的缩放比例
        options.inSampleSize = 1;
        // Fixed bound; calSampleSize keeps 1 unless a side exceeds 2000 pixels.
        int reqWidth = 2000;
        int reqHeight = 2000;
        //计算缩放比例
        options.inSampleSize = calSampleSize(options, reqWidth, reqHeight);
        //获取解析图片图片像素数
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        //加载图片
        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }
}
