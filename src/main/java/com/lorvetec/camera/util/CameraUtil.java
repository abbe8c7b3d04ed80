/*
 * Picks camera picture, preview and video sizes, sizes the preview SurfaceView to match, and
 * stores captured photos, videos and audio as attachments. A photo goes through savePictureFile.
 * The capture bytes are measured and hashed into an EncryptedMessage, then decoded and optionally
 * watermarked by getBitmap from the table's Struct settings. The image is re-encoded as JPEG or
 * WEBP with the message bytes written after it, tagged with EXIF GPS by setExif, and recorded
 * through AdjunctManager. Videos and audio are not re-encoded: the message bytes are appended to
 * the existing file before the record is added. Static state is shared across calls: the first
 * preview layout size in initWidth/initHeight, the timing mark for printTime, and the last picture
 * size kept in MapzoneConfig; setContext must run on the instance before savePictureFile or
 * getBitmap, since it supplies the Context and the special watermark token list.
 */
package com.lorvetec.camera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import main.com.mapzone_utils_camera.library.util.CameraParamUtil;
import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.photo.activity.MPhotoShowActivity;
import main.com.mapzone_utils_camera.util.EncryptedMessage;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照的工具对象,可以拍照保存照片等操作
 */
public class CameraUtil {

    /**
     * One instance is created on the first getInstance call and returned afterwards; its context
     * and specialFields stay set between captures.
     */
    private static CameraUtil instance;
    public static CameraUtil getInstance() {
        if (instance == null) {
            instance = new CameraUtil();
        }
        return instance;
    }

    /**
     * Target pixel count used by getMinSpaceSize, isOutRange and getMaxValueLessThanPhotoSize;
     * 12,000,000 matches a 4000x3000 size exactly.
     */
    public static int PHOTO_SIZE = 12000000;
    public static int PHOTO_MAX_SIZE = 24000000;
    /**
     * When above zero, calcDefaultPictureSize first looks for the size with the fewest pixels
     * strictly above this count before falling back to PHOTO_SIZE.
     */
    public static int PHOTO_MIN_SIZE = 12000000;
    /**
     * Quality argument given to Bitmap.compress in both the JPEG and the WEBP branch of
     * savePictureFile.
     */
    public static int SAVE_WEBP_QUALITY = 100;
    /* 最后获取的相机参数名称*/
    public static final String LAST_CAMERA_SIZE_WIDTH = "last_camera_size_width";
    /**
     * MapzoneConfig keys written by saveLastCameraSize and read back by calcPictureSize.
     */
    public static final String LAST_CAMERA_SIZE_HEIGHT = "last_camera_size_height";

    //拍照保存类型选择
    public static final int SAVE_PICTURE_TYPE_JPEG = 0;
    /**
     * Values for savePictureType; savePictureFile writes an image only for these two, so any other
     * value skips writing but still runs setExif and the attachment record on the unchanged path.
     */
    public static final int SAVE_PICTURE_TYPE_WEBP = 1;
    //拍照保存类型设置
    public static int savePictureType = SAVE_PICTURE_TYPE_JPEG;

    /**
     * Shared formatter giving a 14-digit year-to-second stamp with no separators, used for the
     * photo's Time value and the attachment timestamps.
     */
    private static SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * 从新计算拍照尺寸
     *
     * @param previewSizes 可用的拍照大小
     * @return 最适合的大小
     */
    public static Camera.Size calcPictureSize(List<Camera.Size> previewSizes, int row, int column) {
        // Reuses the size saved by saveLastCameraSize when the device still offers exactly that
        // width and height; otherwise falls back to calcDefaultPictureSize. A null list returns
        // null.
        if (previewSizes == null) return null;
        int last_width = MapzoneConfig.getInstance().getIntValue(LAST_CAMERA_SIZE_WIDTH, 0);
        int last_height = MapzoneConfig.getInstance().getIntValue(LAST_CAMERA_SIZE_HEIGHT, 0);
        // Both zero means nothing has been saved yet; a single nonzero value still triggers the
        // exact-match search.
        if (last_width != 0 || last_height != 0) {
            for (Camera.Size previewSize : previewSizes) {
                if (previewSize.width == last_width && previewSize.height == last_height) {
                    return previewSize;
                }
            }
        }
        return calcDefaultPictureSize(previewSizes, row, column);
    }

    /**
     * 计算默认拍照尺寸
     *
     * @param sizes 尺寸列表
     * @return 选择相机的默认大小
     */
    private static Camera.Size calcDefaultPictureSize(List<Camera.Size> sizes, int row, int column) {
        // Sorts the caller's list in place; the backward scan in getMaxValueLessThanPhotoSize and
        // the sizes.get(0) fallback both depend on the order this comparator gives.
        Collections.sort(sizes, new CameraParamUtil.CameraSizeComparator());
        Camera.Size lastSize = null;
        // Example: with 12,000,000 as the minimum, 4000x3000 is exactly equal and skipped, while
        // 4160x3120 (12,979,200) qualifies; only when no size exceeds the minimum does the
        // PHOTO_SIZE search below run.
        if (PHOTO_MIN_SIZE > 0) {//需要最小值
            lastSize = getMinVirtualValue(sizes);
        }
        // Expects a non-empty list, since the nearest size found here goes straight to isOutRange.
        // If that size exceeds PHOTO_SIZE by more than 1,000,000 pixels, it is replaced by the
        // last size at or under PHOTO_SIZE in sorted order, or by the first element when none
        // qualifies.
        if (lastSize == null) {
            lastSize = getMinSpaceSize(sizes);
            boolean out = isOutRange(lastSize);
            if (out) {
                lastSize = getMaxValueLessThanPhotoSize(sizes);
                if (lastSize == null) {
                    lastSize = sizes.get(0);
                }
            }
        }
        return lastSize;
    }

    /**
     * Among sizes with strictly more pixels than PHOTO_MIN_SIZE, returns the one closest to it,
     * which is the smallest of them; equal distances keep the earlier size, and null means none is
     * larger.
     */
    private static Camera.Size getMinVirtualValue(List<Camera.Size> sizes) {
        Camera.Size bestSize = null;
        int lastDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width * size.height > PHOTO_MIN_SIZE) {
                int diff = Math.abs(size.width * size.height - PHOTO_MIN_SIZE);
                if (diff < lastDiff) {
                    lastDiff = diff;
                    bestSize = size;
                }
            }
        }
        return bestSize;
    }

    /**
     * Walks the sorted list from its end and returns the first size whose pixel count does not
     * exceed PHOTO_SIZE, or null when every size is larger.
     */
    private static Camera.Size getMaxValueLessThanPhotoSize(List<Camera.Size> sizes) {
        for (int i = sizes.size() - 1; i >= 0; i--) {
            Camera.Size size = sizes.get(i);
            if (size.height * size.width <= PHOTO_SIZE) {
                return size;
            }
        }
        return null;
    }

    /**
     * Example with PHOTO_SIZE 12,000,000: 4608x3456 is 15,925,248, over by 3,925,248, so true;
     * 4160x3120 is over by only 979,200, so false.
     */
    private static boolean isOutRange(Camera.Size size) {
        int value = size.height * size.width;
        if (value > PHOTO_SIZE && value - PHOTO_SIZE > 1000000) {
            return true;
        }
        return false;
    }

    /**
     * Picks the size whose pixel count is nearest PHOTO_SIZE on either side; strict less-than
     * keeps the earlier of two equal distances, and an empty list yields null.
     */
    private static Camera.Size getMinSpaceSize(List<Camera.Size> sizes) {
        Camera.Size bestSize = null;
        int lastDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            //当前的尺寸与需要的尺寸差值
            int diff = Math.abs(size.width * size.height - PHOTO_SIZE);
            if (diff < lastDiff) {
                lastDiff = diff;
                bestSize = size;
            }
        }
        return bestSize;
    }

    /**
     * Persists the chosen size so the next calcPictureSize returns it as long as the camera still
     * lists it.
     */
    public static void saveLastCameraSize(Camera.Size ownPhotoSize) {
        MapzoneConfig.getInstance().putInt(LAST_CAMERA_SIZE_WIDTH, ownPhotoSize.width);
        MapzoneConfig.getInstance().putInt(LAST_CAMERA_SIZE_HEIGHT, ownPhotoSize.height);
    }

    /**
     * 计算预览尺寸
     *
     * @param previewSizes 可用的预览大小
     * @param row          行
     * @param column       列
     * @return 选择最适合数据的预览大小
     */
    public static Camera.Size calcPreviewSize(List<Camera.Size> previewSizes, int row, int column) {
        // The cast keeps the fraction of row/column. The list is then sorted in place by ascending
        // pixel count, and the size whose width/height is closest to this ratio wins.
        // Less-or-equal lets a later, larger size replace an earlier one at the same distance.
        // Example: row 1920 and column 1080 give 1.778; among 640x480 (1.333), 1280x720 and
        // 1920x1080 (both 1.778), 1920x1080 is returned. An empty list returns null.
        double current = (double) row / column;
        //排序使指向从小到大
        Collections.sort(previewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size1, Camera.Size size2) {
                return size1.width * size1.height - size2.width * size2.height;
            }
        });
        Camera.Size bestPreviewSize = null;
        double last = Double.MAX_VALUE;
        for (Camera.Size previewSize : previewSizes) {
            double ratio = (double) previewSize.width / previewSize.height;
            double diff = ratio - current;
            //相差越小大小越大
            if (Math.abs(diff) <= last) {
                last = Math.abs(diff);
                bestPreviewSize = previewSize;
            }
        }
        return bestPreviewSize;
    }


    /**
     * Set by setContext; getBitmap uses it for dp-to-pixel conversion, and savePictureFile casts
     * it to CameraBaseActivity to fetch the data row.
     */
    private Context context;

    /**
     * Also rebuilds specialFields, so it must be called before any watermark is drawn.
     */
    public void setContext(Context context) {
        this.context = context;
        initSpecialField();
    }

    /******************** 初始化信息 ********************/
    private static final double ASPECT_TOLERANCE = 0.1;//宽高比 允许的误差值

    /**
     * 初始化录制视频的尺寸
     *
     * @param supportedVideoSizes camera支持的视频大小
     * @param surfaceView         屏幕预览窗口
     * @return 返回最适合的界面大小
     */
    public static Camera.Size getVideoSize(List<Camera.Size> supportedVideoSizes, final SurfaceView surfaceView) {
        // Takes its target from getLayoutParams, which may substitute the screen size or the first
        // recorded preview size for the view's own values.
        ViewGroup.LayoutParams params = getLayoutParams(surfaceView);

        int width = params.width;
        int height = params.height;

        return getOptimalSize(supportedVideoSizes, width, height);
    }

    /**
     * Sorts the list in place, then tries four passes. First: aspect ratio within 0.1 and height
     * not 10% or more below the target, taking the nearest height. Second: any ratio with height
     * between 90% and 250% of the target, taking the nearest ratio. Third: the first size larger
     * in both dimensions. Last: the final element. Example for 1080x1920: w and h swap to
     * 1920x1080, 1280x720 fails the height test (-33%), and 1920x1080 wins the first pass with
     * distance 0.
     */
    public static Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        Collections.sort(sizes, new CameraParamUtil.CameraSizeComparator());

        // Puts the long side in w so targetRatio compares like size.width / size.height.
        if (w < h) {
            int t = h;
            h = w;
            w = t;
        }

        // Local constant with the same value as the class field ASPECT_TOLERANCE; the field does
        // not control this method.
        final double ASPECT_TOLERANCE = 0.1;
        float targetRatio = (float) w / h;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {

            float ratio = (float) size.width / size.height;

            if (Math.abs(targetRatio - ratio) > ASPECT_TOLERANCE) continue;
            // Uses less-or-equal, so a height exactly 10% short is rejected here but accepted by
            // the less-than test of the second pass.
            if (((size.height * 1.00) - targetHeight) / targetHeight <= (-ASPECT_TOLERANCE)) continue;

            if (Math.abs(targetHeight - size.height) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(targetHeight - size.height);

            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;

            for (Camera.Size size : sizes) {
                if (((size.height * 1.00) - targetHeight) / targetHeight < (-ASPECT_TOLERANCE)) continue;

                // Sizes above 2.5 times the target are skipped; for a target height of 1080 that
                // excludes heights over 2700.
                if (((size.height * 1.00) / targetHeight) > 2.5) continue;

                float r1 = (float) w / h;
                float r2 = (float) size.width / size.height;

                float diff = r1 - r2;
                float temp = diff>0?diff:-diff;

                if (temp < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(temp);
                }

            }
        }

        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                // Must be strictly larger in both dimensions; the first such size in sorted order
                // is taken.
                if (size.height > targetHeight  && size.width > w) {
                    optimalSize = size;
                    break;
                }
            }
        }
        // An empty list reaches here with no candidate and returns null instead of throwing.
        if(optimalSize == null && sizes.size() > 0){
            optimalSize = sizes.get(sizes.size() - 1);
        }
        return optimalSize;
    }

    /**
     * First positive layout size seen by setInitSize. Once set, getLayoutParams reports it for
     * every SurfaceView, so later calculations start from the original view size rather than a
     * view already resized by initPreviewSize. Nothing in this class resets these.
     */
    private static int initWidth;
    private static int initHeight;

    /**
     * 初始化预览尺寸
     *
     * @param surfaceView 预览view
     * @param size        预览大小
     */
    public static void initPreviewSize(final SurfaceView surfaceView, Camera.Size size) {
        // Scales the view's layout params to the preview size's aspect ratio and applies them on
        // the view's thread. Example for a portrait 1080x2160 view and preview 1920x1080:
        // calcViewSize gets 2160 by 1080 and computes scale max(1080/1080, 1920/2160) = 1.0,
        // giving 1920x1080, which is then swapped to 1080 wide by 1920 tall.
        ViewGroup.LayoutParams params = getLayoutParams(surfaceView);
        int width = params.width;
        int height = params.height;
        boolean isLandscape = width > height;
        // Runs after getLayoutParams has replaced negative MATCH_PARENT or WRAP_CONTENT values, so
        // the recorded size is in pixels.
        setInitSize(params);
        final ViewGroup.LayoutParams finalLayoutParams;
        if (isLandscape) {//横屏
            finalLayoutParams = calcViewSize(surfaceView, width, height, size.width, size.height);
        } else {//竖屏
            // In portrait the long side is passed first so it lines up with size.width, then the
            // result is turned back to portrait.
            finalLayoutParams = calcViewSize(surfaceView, height, width, size.width, size.height);
            if (finalLayoutParams.width > finalLayoutParams.height) {//调整为竖屏的参数
                int tmp = finalLayoutParams.width;
                finalLayoutParams.width = finalLayoutParams.height;
                finalLayoutParams.height = tmp;
            }
        }
        // getLayoutParams and calcViewSize already changed the view's own params object; posting
        // setLayoutParams makes the view lay out again with them.
        surfaceView.post(new MzRunnable(surfaceView.getContext()) {
            @Override
            public void run_try(Context context) throws Exception {
                surfaceView.setLayoutParams(finalLayoutParams);

            }
        });
    }


    private static void setInitSize(ViewGroup.LayoutParams params) {
        if (initWidth <= 0 || initHeight <= 0) {
            initWidth = params.width;
            initHeight = params.height;
        }
    }
    //计算view的大小
    public static ViewGroup.LayoutParams calcViewSize(SurfaceView surfaceView, int width, int height, int sizeWidth, int sizeHeight) {
        // Casts to FrameLayout.LayoutParams, so the SurfaceView must sit in a FrameLayout; the
        // returned object is the view's own params, changed in place.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        if (sizeWidth == width && sizeHeight == height) {
            return params;
        }
        // The larger ratio makes the scaled size fit inside width by height while keeping the
        // preview's aspect, and ceil rounds each side up. Example: area 2160x1080 and size
        // 1920x1440 give scale max(1440/1080, 1920/2160) = 1.333, so 1440x1080.
        float scale = Math.max(1.0f * sizeHeight / height, 1.0f * sizeWidth / width);
        int newWidth = (int) Math.ceil(sizeWidth / scale);
        int newHeight = (int) Math.ceil(sizeHeight / scale);
        params.width = newWidth;
        params.height = newHeight;
        return params;
    }

    /**
     * Negative width or height means MATCH_PARENT or WRAP_CONTENT, so the screen's pixel size is
     * used instead; a recorded initial size then overrides both. The view's own params object is
     * modified.
     */
    private static ViewGroup.LayoutParams getLayoutParams(SurfaceView surfaceView) {
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        if(params.width < 0 || params.height < 0){
            DisplayMetrics dm = surfaceView.getContext().getResources().getDisplayMetrics();
            params.width = dm.widthPixels;
            params.height = dm.heightPixels;
        }
        if (initWidth > 0 && initHeight > 0) {
            params.width = initWidth;
            params.height = initHeight;
        }
        return params;
    }

    /**
     * Timing mark for printTime; it starts at 0, so the first reported interval is the whole
     * current epoch time in milliseconds.
     */
    private static long start_time;

    /************************************************** 保存视频 **************************************************/
    public static void saveVideoFile(String fileName,Location location, String tableName,String guid) {
        // Appends the EncryptedMessage bytes, built from location, file hash and the takeVideoInfo
        // config string, then adds an attachment record of type 2 stamped with the current time.
        File file = new File(fileName);
        fileName = file.getAbsolutePath();
        String takeVideoInfo = MapzoneConfig.getInstance().getString("takeVideoInfo");
        // The hash is taken before appendByte, so it covers the recorded media only and not the
        // trailer.
        EncryptedMessage encryptedMessage = new EncryptedMessage(location,
                main.com.mapzone_utils_camera.util.CameraUtil.getFileMD5(new File(fileName)),takeVideoInfo);
        byte[] byteData =  encryptedMessage.getByteData();
        //拼接文件
        appendByte(fileName,byteData);
        saveRecordToAdjunctDB(2,fileName,location, tableName, guid);
    }

    /**
     * Same steps as saveVideoFile, including the takeVideoInfo config string, but records
     * attachment type 3.
     */
    public static void saveAudioFile(String fileName,Location location, String tableName,String guid) {
        File file = new File(fileName);
        fileName = file.getAbsolutePath();
        String takeVideoInfo = MapzoneConfig.getInstance().getString("takeVideoInfo");
        EncryptedMessage encryptedMessage = new EncryptedMessage(location,
                main.com.mapzone_utils_camera.util.CameraUtil.getFileMD5(new File(fileName)),takeVideoInfo);
        byte[] byteData =  encryptedMessage.getByteData();
        //拼接文件
        appendByte(fileName,byteData);
        saveRecordToAdjunctDB(3,fileName,location, tableName, guid);
    }

    /************************************************** 拼接文件 **************************************************/
    public static void appendByte(String fileName, byte[] byteData) {
        // write
        FileOutputStream fos = null;

        try {
            // Append mode puts the bytes after the existing content. Failures are printed and
            // swallowed, so callers go on to add the attachment record either way.
            fos = new FileOutputStream(fileName, true);
            fos.write(byteData);
            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /************************************************** 保存图片 **************************************************/
    public void savePictureFile(byte[] data, String fileName, Location location, String tableName,String mzguid) {

        // Tracks the path actually written, which becomes the .webp name in the WEBP branch; EXIF
        // and the attachment record use it. Failures at any step are logged, not thrown, so the
        // caller cannot tell whether the file or record was written, and fileName is overwritten,
        // not appended.
        String saveFileName = fileName;

        if (data == null) {
            MZLog.MZStabilityLog("拍照 保存照片出错：data = null");
            return;
        }

        MZLog.MZStabilityLog("拍照 开始保存图片：" + fileName);

        FileOutputStream fos = null;

        try {
            // 照片记录时间
            String currentTimeString =DATE_FORMATER.format(new Date());
            //格式化影像信息
            JSONObject adjunctInfo = getAdjunctInfo(fileName,location,
                    MapzoneConfig.getInstance().getString("takePictureInfo"),currentTimeString);
            //影像宽高取自本次拍照数据
            BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
            // A bounds-only decode reads the capture's dimensions without allocating pixels; these
            // values replace the width and height getAdjunctInfo read from the old file.
            sizeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, sizeOptions);
            adjunctInfo.put("ImageWidth", String.valueOf(sizeOptions.outWidth));
            adjunctInfo.put("ImageHeight", String.valueOf(sizeOptions.outHeight));
            //加密信息
            EncryptedMessage encryptedMessage = new EncryptedMessage(location,stringToMD5(data),adjunctInfo.toString());
            byte[] byteData =  encryptedMessage.getByteData();

            MZLog.MZStabilityLog("拍照 data 转成 bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            //获取矢量数据和点位
            if(!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(mzguid)){
                // Reached only with both a table name and a record id, and the context must then
                // be a CameraBaseActivity for the cast to succeed.
                DataRow dataRow = ((CameraBaseActivity) context).getDataRow();
                if (dataRow != null) {
                    MZLog.MZStabilityLog("拍照 添加水印");
                    bitmap = getBitmap(bitmap, location, dataRow);
                }
            }

            printTime("byte数组转图片");

            /**************************** 开始保存图片 ****************************/
            if(savePictureType == SAVE_PICTURE_TYPE_JPEG){//保存成jpeg格式

                MZLog.MZStabilityLog("拍照 照片保存成 jpeg");

                // Image data is written first and the message bytes directly after it, so the file
                // is a complete image followed by the trailer.
                fos = new FileOutputStream(fileName);
                //整合图片
                bitmap.compress(Bitmap.CompressFormat.JPEG, SAVE_WEBP_QUALITY, fos);
                //写入数据
                fos.write(byteData);

                MZLog.MZStabilityLog("拍照 照片保存成功");

            }else if(savePictureType == SAVE_PICTURE_TYPE_WEBP){

                MZLog.MZStabilityLog("拍照 照片保存成 webp");

                // Replaces everything after the last dot with webp, e.g. photo_01.jpg becomes
                // photo_01.webp; a name without a dot makes substring throw, which the catch below
                // logs.
                String tempFileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".webp";
                saveFileName = tempFileName;
                fos = new FileOutputStream(tempFileName);
                //webp模式
                bitmap.compress(Bitmap.CompressFormat.WEBP, SAVE_WEBP_QUALITY, fos);

                //将加密数据写入文件
                fos.write(byteData);

                MZLog.MZStabilityLog("拍照 照片保存成功");
            }
            /**************************** 结束保存图片 ****************************/

            //保存exif信息
            setExif(saveFileName,location);

            // The attachment record that follows uses the seven-argument overload with the same
            // stamp stored as Time in the JSON; that overload has no catch, so its exceptions are
            // logged by the handlers below.
            printTime("设置exif");

            /**************************** 开始保存到矢量数据库 ****************************/
            saveRecordToAdjunctDB(1,saveFileName,location, tableName, mzguid,currentTimeString,adjunctInfo.toString());
            /**************************** 结束保存到矢量数据库 ****************************/

            printTime("保存附件记录");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            MZLog.MZStabilityLog("拍照 照片保存出错：" + android.util.Log.getStackTraceString(e));
        } catch (IOException e) {
            e.printStackTrace();
            MZLog.MZStabilityLog("拍照 照片保存出错：" + android.util.Log.getStackTraceString(e));
        } catch (Exception e) {
            e.printStackTrace();
            MZLog.MZStabilityLog("拍照 照片保存出错：" + android.util.Log.getStackTraceString(e));
        } finally {
            // Only a stream that was opened is flushed and closed; an early failure leaves fos
            // null.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*************** 保存照片信息为adjunctInfo ***************/
    private JSONObject getAdjunctInfo(String fileName,Location location,String takePictureInfo,String time) {
        // Builds the fixed set of keys stored with each photo, using empty strings where no value
        // is known. takePictureInfo must be JSON holding the three angle keys. A JSONException
        // stops the filling, and the object is returned with whatever was put so far, so the angle
        // keys can be absent.
        JSONObject adjunctInfo = new JSONObject();
        try {
            // This reads the size from the file at fileName before savePictureFile writes to that
            // path; savePictureFile then puts the new picture's size in its place.
            String size = MPhotoShowActivity.decodeImgSizeFromFile(fileName);
            adjunctInfo.put("Version", "1");//版本号
            adjunctInfo.put("DeviceType","移动设备");//设备类型
            adjunctInfo.put("DeviceModel", "");//设备型号
            adjunctInfo.put("CMOSWidth","");//CMOS宽
            adjunctInfo.put("CMOSHeight","");//CMOS高
            adjunctInfo.put("FocalLength","");//焦距
            // Expects the size as width x height text, e.g. 4000x3000 gives 4000 and 3000; text
            // containing x that does not split into two parts sets neither key.
            if (!TextUtils.isEmpty(size) && size.contains("x")) {
                String[] data = size.split("x");
                if (data.length == 2) {
                    adjunctInfo.put("ImageWidth",data[0]);//影像宽
                    adjunctInfo.put("ImageHeight",data[1]);//影像高
                }
            } else {
                adjunctInfo.put("ImageWidth","");//影像宽
                adjunctInfo.put("ImageHeight","");//影像高
            }
            if (location != null) {
                adjunctInfo.put("Longitude",location.getLongitude());//经度
                adjunctInfo.put("Latitude",location.getLatitude());//纬度
                adjunctInfo.put("AbsoluteAltitude",location.getAltitude());//绝对高度
            } else {
                adjunctInfo.put("Longitude","");//经度
                adjunctInfo.put("Latitude","");//纬度
                adjunctInfo.put("AbsoluteAltitude","");//绝对高度
            }
            adjunctInfo.put("RelativeAltitude","");//相对高度
            adjunctInfo.put("Time",time);//时间
            JSONObject jsonObject = new JSONObject(takePictureInfo);
            adjunctInfo.put("PitchDegree",jsonObject.getString("俯仰角").trim());//俯仰角
            adjunctInfo.put("RollDegree",jsonObject.getString("横滚角").trim());//横滚角
            adjunctInfo.put("YawDegree",jsonObject.getString("方位角").trim());//方位角
        }catch (JSONException e){
            e.printStackTrace();
        }
        return adjunctInfo;
    }

    /**
     * Returns the bitmap unchanged unless the table's Struct enables a watermark with non-empty
     * content. In the template, [field] tokens become the row's display values and [#name#] tokens
     * become getSpecialFiledValue results. Each line is then drawn at one of nine anchor
     * positions.
     */
    public Bitmap getBitmap(Bitmap bitmap,Location location,DataRow row) {
        String tableName = row.getTableName();
        Table table = DataManager.getInstance().getTable(tableName);
        Struct structInfo = table.getStructInfo();
        // 判断绘制图形
        if (structInfo.getWaterMIsShow()) {
            // 内容
            String cContent = structInfo.getWaterMShowC();
            if (!TextUtils.isEmpty(cContent)) {
                String textLocation = structInfo.getWaterMTLocation();
                //水印文字位置
                if (TextUtils.isEmpty(textLocation)) {
                    // A missing position defaults to 1, top-left; a value outside 1 to 9 leaves
                    // startX and startY at 0.
                    textLocation = "1";
                }
                //水印文字大小
                String szie = structInfo.getWaterMTSize();
                //水印文字颜色
                String color = structInfo.getWaterMTColor();
                //水印文字透明度
                String alpha = structInfo.getWaterMTAlpha();

                //水印边框透明度
                String balpha = structInfo.getWaterMBalpha();
                //水印边框颜色
                String bcolor = structInfo.getWaterMBcolor();

                ArrayList<StructField> fields = structInfo.getStructFields();
                for (int i = 0; i < fields.size(); i++) {
                    String fieldName = fields.get(i).sFieldName;
                    // Every occurrence of the token is replaced with the row's display value for
                    // that field.
                    if(cContent.contains("[" + fieldName + "]")) {
                        cContent = cContent.replace("[" + fieldName + "]", row.getValueName(fieldName));
                    }
                }
                // Tokens without a computed value, which is every name except LON, LAT, TIME and
                // the three angles, are replaced with an empty string.
                for (int i = 0; i < specialFields.size(); i++) {
                    String fieldName = specialFields.get(i);
                    if(cContent.contains("[#" + fieldName + "#]")){
                        String value = getSpecialFiledValue(fieldName, location);
                        cContent = cContent.replace("[#" + fieldName + "#]", value);
                    }
                }

                // Defaults: 12 dp, opaque red, alpha 0. The values are parsed in order inside one
                // try, so a failure keeps whatever was parsed before it. If alpha is never parsed,
                // setAlpha(0) leaves the text fully transparent.
                float textSize = 12;
                int textColor = 0xffff0000;
                float alphaf = 0;

                try {
                    textSize = Float.valueOf(szie);
                    // Color is a decimal integer string; for example -65536 is 0xffff0000, opaque
                    // red.
                    textColor = Integer.valueOf(String.valueOf(color));
                    float i = Float.valueOf(alpha);
                    // Alpha is read as percent transparency: 0 gives 255, 40 gives 60/100*255 =
                    // 153, and any value of 100 or more gives 255.
                    if(i >= 100f){
                        alphaf = 255;
                    }else{
                        alphaf = (100 - i) / 100 * 255;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Size is converted from dp with screen density, e.g. 12 dp at density 3 becomes
                // 36 px.
                Paint paint = getPaint(dp2px(context, textSize), textColor);
                paint.setAlpha((int) alphaf);
                Rect r = new Rect();
                List<String> strlist = null;
                int startX = 0;
                int startY = 0;
                int lineY = 0;
                if (!TextUtils.isEmpty(cContent)) {
                    strlist = Arrays.asList(cContent.split("\n"));
                    // Lines always stack downward from startY, bottom anchors included.
                    // drawTextToBitmap returns a copy, so bitmap is replaced after every line.
                    for (int i = 0; i < strlist.size(); i++) {

                        String item = strlist.get(i);
                        // Bounds are measured per line, so centred and right-aligned positions use
                        // each line's own width and height.
                        paint.getTextBounds(item, 0, item.length(), r);        //r中存放的是包围该字符串的矩形的四个坐标

                        // 水印文字位置
                        if (!TextUtils.isEmpty(textLocation)) {
                            // Top anchors put the first baseline 30 dp down, middle anchors at
                            // (bitmap height + text height) / 2, and bottom anchors 30 dp above
                            // the bottom. Left margins are 24 dp for 1 and 4 and 30 dp for 7;
                            // right margins are 30 dp.
                            if (textLocation.equals("1")) {
                                // 左-上
                                startX = CameraUtil.dp2px(context, 24);
                                startY = CameraUtil.dp2px(context, 30);
                            } else if (textLocation.equals("2")) {
                                // 中-上
                                startX = (bitmap.getWidth() - r.width()) / 2;
                                startY = CameraUtil.dp2px(context, 30);
                            } else if (textLocation.equals("3")) {
                                // 右-上
                                startX = bitmap.getWidth() - r.width() - CameraUtil.dp2px(context, 30);
                                startY = CameraUtil.dp2px(context, 30);
                            } else if (textLocation.equals("4")) {
                                // 左-中
                                startX = CameraUtil.dp2px(context, 24);
                                startY = (bitmap.getHeight() + r.height()) / 2;
                            }  else if (textLocation.equals("5")) {
                                // 中-中
                                startX = (bitmap.getWidth() - r.width()) / 2;
                                startY = (bitmap.getHeight() + r.height()) / 2;
                            } else if (textLocation.equals("6")) {
                                // 右-中
                                startX = bitmap.getWidth() - r.width() - CameraUtil.dp2px(context, 30);
                                startY = (bitmap.getHeight() + r.height()) / 2;
                            } else if (textLocation.equals("7")) {
                                // 左-下
                                startX = CameraUtil.dp2px(context, 30);
                                startY = bitmap.getHeight() - CameraUtil.dp2px(context, 30);
                            } else if (textLocation.equals("8")) {
                                // 中-下
                                startX = (bitmap.getWidth() - r.width()) / 2;
                                startY = bitmap.getHeight() - CameraUtil.dp2px(context, 30);
                            } else if (textLocation.equals("9")) {
                                // 右-下
                                startX = bitmap.getWidth() - r.width() - CameraUtil.dp2px(context, 30);
                                startY = bitmap.getHeight() - CameraUtil.dp2px(context, 30);
                            }

                            // 第一行从起始位置开始，之后每行下移文字高度加10
                            lineY = i == 0 ? startY : lineY + r.height() + 10;

                            // 水印文字
                            bitmap = drawTextToBitmap(context, bitmap, item, paint, r, startX, lineY);
                        }
                    }
                }
            }
        }

        return bitmap;
    }

    private int getColorInt(Integer waterMTColor) {
        int a = waterMTColor & 0xff << 24;
        if (a == 0) {
            a = 0xff000000;
        }

        int R = (waterMTColor & 0xff << 16);

        int G = (waterMTColor & 0xff << 8);

        int B = (waterMTColor & 0xff);

        return a + R + G + B;
    }


    /**
     * Names accepted as [#name#] watermark tokens; rebuilt by initSpecialField on every setContext
     * call.
     */
    private ArrayList<String> specialFields;
    private void initSpecialField() {
        specialFields = new ArrayList<>();
        //拍照信息
        specialFields.add("DeviceType");
        specialFields.add("DeviceModel");
        specialFields.add("CMOSW");
        specialFields.add("CMOSH");
        specialFields.add("WIDTH");
        specialFields.add("HEIGHT");
        specialFields.add("LON");//经度
        specialFields.add("LAT");//纬度
        specialFields.add("AAltitude");//绝对高度
        specialFields.add("RAltitude");//相对高度
        specialFields.add("TIME");//时间
        //影像信息
        specialFields.add("PitchDegree");//俯仰角
        specialFields.add("RollDegree");//横滚角
        specialFields.add("YawDegree");//方位角
        specialFields.add("FocalLength");//焦距
    }

    /**
     * Matches names ignoring case. Coordinates use up to seven decimals with trailing zeros
     * dropped, e.g. 116.5 stays 116.5 and 0.5 gives .5. TIME is the current time as yyyy-MM-dd
     * HH:mm:ss, not the record stamp. Angles come untrimmed from the takePictureInfo config JSON.
     * A null location or an unknown name yields an empty string.
     */
    private String getSpecialFiledValue(String fieldName,Location location) {
        try {
            DecimalFormat decimalFormat = new DecimalFormat(".#######");
            if (fieldName.equalsIgnoreCase("LON")) {//小数点后7位
                return decimalFormat.format(location.getLongitude());
            } else if (fieldName.equalsIgnoreCase("LAT")) {//小数点后7位
                return decimalFormat.format(location.getLatitude());
            } else if (fieldName.equalsIgnoreCase("TIME")) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = simpleDateFormat.format(new Date());
                return time;
            }else if(fieldName.equalsIgnoreCase("PitchDegree")){//俯仰角
                String takePictureInfo = MapzoneConfig.getInstance().getString("takePictureInfo");
                try{
                    JSONObject  jsonObject = new JSONObject(takePictureInfo);
                    return jsonObject.getString("俯仰角");
                }catch (Exception e){
                    e.printStackTrace();
                    return "";
                }
            }else if(fieldName.equalsIgnoreCase("RollDegree")){//横滚角
                String takePictureInfo = MapzoneConfig.getInstance().getString("takePictureInfo");
                try{
                    JSONObject  jsonObject = new JSONObject(takePictureInfo);
                    return jsonObject.getString("横滚角");
                }catch (Exception e){
                    e.printStackTrace();
                    return "";
                }
            }else if(fieldName.equalsIgnoreCase("YawDegree")){//方位角
                String takePictureInfo = MapzoneConfig.getInstance().getString("takePictureInfo");
                try{
                    JSONObject  jsonObject = new JSONObject(takePictureInfo);
                    return jsonObject.getString("方位角");
                }catch (Exception e){
                    e.printStackTrace();
                    return "";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adds one record for the file when it exists, stamped with the current time, and passes an
     * empty list otherwise. The callback does not read the result code and logs by type: 1 photo,
     * 2 video, 3 audio. Exceptions are caught and logged here.
     */
    private static void saveRecordToAdjunctDB(int adjuncType, String fileName, Location location, String tableName,String mzGUID) {
        try {
            MZLog.MZStabilityLog("拍照 开始写入附件数据库：" + fileName);
            // 保存附件路径到数据库
            ArrayList<AdjunctBean> adjuncts = new ArrayList<>();
            File theFile = new File(fileName);
            if (theFile.exists()) {
                // 附件文件夹名
                String adjunctParentDirName = getAdjunctParentDirName(fileName);
                //相对路径
                String adjunctPath = getAdjunctPath(adjunctParentDirName, theFile);
                //附件文件名规则
                String adjunctNameFormat = getAdjunctNameFormat(tableName);

                // 照片记录时间
                String currentTimeString =DATE_FORMATER.format(new Date());
                double dLon = 0;
                double dLat = 0;
                if(location != null){
                    dLon = location.getLongitude();
                    dLat = location.getLatitude();
                }
                AdjunctBean adjunct = new AdjunctBean(adjuncType, MapzoneConfig.getInstance().getDataName(), tableName, mzGUID, adjunctPath, adjunctNameFormat,
                        theFile.getName(), dLon, dLat, currentTimeString);
                adjuncts.add(adjunct);
            }

            AdjunctManager.getInstance().addAdjuncts(adjuncts, new AdjunctManager.AdjunctAddListener() {
                @Override
                public void onAddFinish(int result) {
                    if(adjuncType == 2){
                        android.util.Log.e("TAG", "视频记录添加到数据库成功");
                        MZLog.MZStabilityLog("拍照 视频记录添加到数据库成功");
                    }else if(adjuncType == 1){
                        android.util.Log.e("TAG", "照片记录添加到数据库成功");
                        MZLog.MZStabilityLog("拍照 照片记录添加到数据库成功");
                    }else if(adjuncType == 3){
                        android.util.Log.e("TAG", "音频添加到数据库成功");
                        MZLog.MZStabilityLog("音频 记录添加到数据库成功");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MZLog.MZStabilityLog("拍照 写入附件数据库出错：" + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Builds the same record as the five-argument overload, but takes the timestamp and JSON info
     * from the caller and has no catch, so exceptions reach savePictureFile. Its callback logs
     * only types 1 and 2.
     */
    private static void saveRecordToAdjunctDB(int adjuncType, String fileName, Location location, String tableName,String mzGUID,String timeStamp,String info) {
            // 保存附件路径到数据库
            ArrayList<AdjunctBean> adjuncts = new ArrayList<>();
            File theFile = new File(fileName);
            if (theFile.exists()) {
                // 附件文件夹名
                String adjunctParentDirName = getAdjunctParentDirName(fileName);
                //相对路径
                String adjunctPath = getAdjunctPath(adjunctParentDirName, theFile);
                //附件文件名规则
                String adjunctNameFormat = getAdjunctNameFormat(tableName);

                double dLon = 0;
                double dLat = 0;
                if(location != null){
                    dLon = location.getLongitude();
                    dLat = location.getLatitude();
                }
                AdjunctBean adjunct = new AdjunctBean(adjuncType, MapzoneConfig.getInstance().getDataName(), tableName, mzGUID, adjunctPath, adjunctNameFormat,
                        theFile.getName(), dLon, dLat, timeStamp,info);
                adjuncts.add(adjunct);
            }

            AdjunctManager.getInstance().addAdjuncts(adjuncts, new AdjunctManager.AdjunctAddListener() {
                @Override
                public void onAddFinish(int result) {
                    if(adjuncType == 2){
                        Log.e("TAG", "视频记录添加到数据库成功");
                    }else if(adjuncType == 1){
                        Log.e("TAG", "照片记录添加到数据库成功");
                    }
                }
            });
    }

    /**
     * Removes the folder above the last opened mzmap file from the path and returns the first
     * remaining folder. Example: map /sdcard/proj/a.mzmap and file /sdcard/proj/附件/t/1.jpg leave
     * 附件/t/1.jpg, giving 附件. A path outside that folder keeps its leading slash, which yields an
     * empty name and the default; a remainder with no slash makes substring throw.
     */
    private static String getAdjunctParentDirName(String fullPath) {
        String mzmap_parent = new File(MapzoneConfig.getInstance().getLastMzmapPath()).getParent();
        String dirName = fullPath.replace("//", "/").replace(mzmap_parent + "/", "");
        dirName = dirName.substring(0, dirName.indexOf("/"));
        if (TextUtils.isEmpty(dirName)) {
            dirName = "附件";
        }
        return dirName;
    }

    /**
     * Keeps the default pattern when there is no table name or the table is not found; otherwise
     * uses the table's own expression with _[timestamp] appended.
     */
    private static String getAdjunctNameFormat(String sTabName) {
        String sAdjunctNameFormat = "[mzguid]_[timestamp]";
        if (!TextUtils.isEmpty(sTabName)) {
            Table currentTable = DataManager.getInstance().getTable(sTabName);
            if (currentTable != null) {
                Struct tabStructInfo = currentTable.getStructInfo();
                sAdjunctNameFormat = tabStructInfo.getAttachmentFileNameExpression() + "_[timestamp]";
            }
        }
        return sAdjunctNameFormat;
    }

    //返回附件的相对路径
    private static String getAdjunctPath(String adjunctParentDirName, File theFile) {
        // Continuing the example, removing /sdcard/proj/附件 leaves /t/1.jpg, whose parent /t is
        // returned; a file directly in 附件 gives /.
        String absolutePath = theFile.getAbsolutePath();
        String mzmap_parent = new File(MapzoneConfig.getInstance().getLastMzmapPath()).getParent();
        String relativePath = absolutePath.replace(mzmap_parent + File.separator + adjunctParentDirName, "");
        return new File(relativePath).getParent();
    }

    //获取数据的md5
    public static String stringToMD5(byte[] strObj) {
        // Returns null only when MD5 is unavailable; otherwise the result is the middle 16 of the
        // 32 hex digits, not the full digest.
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // md.digest() 该函数返回值为存放哈希值结果的byte数组
            resultString = hash2md5(md.digest(strObj));
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return resultString;
    }

    /**
     * Each byte becomes two lowercase hex digits, with a leading zero below 0x10, e.g. 0x0a gives
     * 0a. The substring keeps characters 8 to 23, which are bytes 4 through 11.
     */
    private static String hash2md5(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        for (final byte b : bytes) {
            if ((b & 0xff) < 0x10) {
                stringBuilder.append("0");
            }
            stringBuilder.append(Integer.toHexString(b & 0xff));
        }
        String md5 = stringBuilder.toString();
        return md5.substring(8, 24);
    }

    /**
     * Errors are logged and not thrown, so savePictureFile still adds the attachment record when
     * EXIF writing fails.
     */
    public static void setExif(String fileName, Location location) {
        MZLog.MZStabilityLog("拍照 照片写入明文信息");
        double dLon = 0;
        double dLat = 0;
        try {
            if(location != null){
                dLon = location.getLongitude();
                dLat = location.getLatitude();
            }
            // This sets only longitude, latitude (with their hemispheres) and artist, and
            // saveAttributes rewrites the file at fileName. A null location writes 0,0.
            ExifInterface exif = new ExifInterface(fileName);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, convert(dLon));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, convert(dLat));
            // convert writes the magnitudes; the hemispheres carry the signs
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, dLon < 0 ? "W" : "E");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, dLat < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_ARTIST, "MAPZONE");
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
            MZLog.MZStabilityLog("拍照 照片写入明文信息出错：" + android.util.Log.getStackTraceString(e));
        } catch (Exception e) {
            e.printStackTrace();
            MZLog.MZStabilityLog("拍照 照片写入明文信息出错：" + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Formats a magnitude as degrees, minutes and thousandths of seconds, truncating at each step.
     * Example: 116.5 gives 116 degrees, 30 minutes and 0 seconds, written 116/1,30/1,0/1000, with
     * a trailing comma.
     */
    private static final String convert(double dVal) {
        StringBuilder builder = new StringBuilder(20);
        // degrees
        double val = Math.abs(dVal);
        int degrees = (int) val;
        // minutes
        val = val * 60.0d - degrees * 60.0d;
        int minutes = (int) val;
        // seconds
        val = val * 60.0d - minutes * 60.0d;
        int seconds = (int) (val * 1000.0d);
        builder.setLength(0);
        builder.append(degrees);
        builder.append("/1,");
        builder.append(minutes);
        builder.append("/1,");
        builder.append(seconds);
        builder.append("/1000,");
        return builder.toString();
    }

    //输出距上次调用的耗时
    private static void printTime(String message) {
        // Logs the time since the previous call, then resets the mark; the mark is static and
        // shared by every caller.
        long usedTime = System.currentTimeMillis() - start_time;
        start_time = System.currentTimeMillis();
        Log.i("TAG", message + "，使用时间：" + usedTime);
    }

    /**
     * 在图片右下角写字
     */
    private Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text, int textDpSize, int textDpColor, int marginRightDp, int marginBottomDp) {
        Paint paint = getPaint(dp2px(context, textDpSize), textDpColor);
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);        //r中存放的是包围该字符串的矩形的四个坐标

        bitmap = drawTextToBitmap(context, bitmap, text, paint, r, bitmap.getWidth() - r.width() - marginRightDp, bitmap.getHeight() - marginBottomDp);
        return bitmap;
    }

    /**
     * Bold, anti-aliased fill paint; textSize is already in pixels.
     */
    private Paint getPaint(int textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);

        //加粗
        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        paint.setTypeface(font);
        return paint;
    }


    /**
     * Adding 0.5 before truncating rounds positive values to nearest, e.g. 30 dp at density 2.75
     * gives 82.5 + 0.5 = 83.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 在原图上写字
     */
    private Bitmap drawTextToBitmap(Context gContext, Bitmap bitmap, String text, Paint paint, Rect bounds, int startDrawX, int startDrawY) {

        // Copies into a mutable bitmap because Canvas cannot draw on the immutable bitmap a decode
        // returns; a bitmap with no config is copied as RGB_565. The source bitmap is left as is
        // and the copy is returned.
        android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.RGB_565;
        }
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, startDrawX, startDrawY, paint);
        return bitmap;
    }
}
