package main.com.mapzone_utils_camera.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;

/**
 * Static helpers of the older camera, video and photo screens: screen and device orientation,
 * bitmap decoding, turning and text marks, fades, storing a taken picture, and reading back the
 * information a stored picture carries at its end (see EncryptedMessage).
 */
public class CameraUtil {
    private static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * The device orientation rounded to 0/90/180/270, kept at the previous value near a border.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * The rotation of the screen in degrees.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The bitmap turned by degrees (the same bitmap when 0 or null).
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The JPEG in data decoded at about reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromFile(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    /**
     * A copy of the bitmap with the text written at its lower right corner.
     */
    public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text, int color) {
        Bitmap.Config config = bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
        Bitmap result = bitmap.copy(config, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(Math.max(12, result.getWidth() / 30f));
        String content = text == null ? "" : text;
        Rect bounds = new Rect();
        paint.getTextBounds(content, 0, content.length(), bounds);
        float margin = 10 * context.getResources().getDisplayMetrics().density;
        canvas.drawText(content, result.getWidth() - bounds.width() - margin, result.getHeight() - margin, paint);
        return result;
    }

    public static void fadeIn(View v) {
        if (v == null || v.getVisibility() == View.VISIBLE) {
            return;
        }
        v.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(400);
        v.startAnimation(animation);
    }

    public static void fadeOut(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(400);
        v.startAnimation(animation);
        v.setVisibility(View.GONE);
    }

    /**
     * Stores a taken picture with its information (see com.lorvetec.camera.util.CameraUtil).
     */
    public static void savePictureFile(byte[] data, String path, Location location, String tableName, String mzguid) {
        com.lorvetec.camera.util.CameraUtil.getInstance().savePictureFile(data, path, location, tableName, mzguid);
    }

    /**
     * The information block at the end of a stored picture, null when the file has none.
     */
    public static byte[] getEncryptedMessages(String path) throws IOException {
        return AdjunctUtil.getEncryptedMessages(path);
    }

    /**
     * The MD5 of a file's content as 32 hex digits, null when it can't be read.
     */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills the adjunct's location, time, md5 and custom information from the information block at
     * the end of its file; an adjunct whose file has none keeps its values.
     */
    public static void analysisExtraData(AbstractAdjunct adjunct) {
        if (adjunct == null || adjunct.getPath() == null) {
            return;
        }
        try {
            byte[] buffer = getEncryptedMessages(adjunct.getPath());
            if (buffer == null || buffer.length < EncryptedMessage.ADJUCNT_GENERAL_EXTRA_SIZE) {
                return;
            }
            EncryptedMessage message = EncryptedMessage.valueOf(buffer);
            if (!"mapzone.".equals(message.getMapzone())) {
                return;
            }
            adjunct.setxCoor(message.getLon());
            adjunct.setyCoor(message.getLat());
            adjunct.setTime(message.getDateTime());
            adjunct.setDataTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(message.getDateTime())));
            adjunct.setTimeForShow(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(message.getDateTime())));
            adjunct.setMd5(message.getMd5());
            adjunct.setCustomInfo(AdjunctUtil.parseCustomInfo(message.getCustomInfo()));
        } catch (Exception e) {
            // a file with a broken block is listed without its information
        }
    }
}
