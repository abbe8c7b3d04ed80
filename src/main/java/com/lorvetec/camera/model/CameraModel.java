/*
 * Wraps the legacy android.hardware.Camera API to open the back or front camera, show a preview on
 * a SurfaceView, take JPEG photos and record MP4 video through MediaRecorder. The code relies on
 * openCamera running first, then setSurfaceView (which starts the preview), then adjustParameters
 * with the view size; takePicture, handleFocus, setZoom, startRecord and stopRecord then act on
 * that open camera. Screen angles passed to setRotation and setDisplayOrientation are stored in
 * fields. They are turned into camera angles only when applied, using the facing and sensor
 * orientation that openCamera copies into mCameraInfo. The newest instance is kept in a static
 * field, and the selected lens and the capture direction values are written to MapzoneConfig.
 */
package com.lorvetec.camera.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.lorvetec.camera.util.CameraUtil;
import com.lorvetec.camera.util.DeviceUtil;
import com.lorvetec.camera.util.FileUtil;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机类
 */
public class CameraModel {
    private Context context;
    private Camera mCamera; //Camera对象，相机预览
    private SurfaceView surfaceView;
    /**
     * Overwritten by every constructor call, so getCameraModel returns the newest model, or null
     * before any model is built.
     */
    public static CameraModel cameraModel;
    /**
     * JPEG quality that adjustParameters passes to setJpegQuality; because it is static, a change
     * affects every instance at its next adjustParameters call.
     */
    public static int SAVE_PICTURE_QUALITY = 100; // 1-100
    /**
     * Created on the first startRecord and reset on later ones; stopRecord releases it and sets it
     * back to null.
     */
    private MediaRecorder mediaRecorder;
    private ZoomListen zoomListen;//缩放回调
    /**
     * Becomes true only after MediaRecorder.start succeeded; stopRecord and close use it to decide
     * whether there is a recording to stop.
     */
    private boolean isRecorder;

    public static CameraModel getCameraModel() {
        return cameraModel;
    }

    /**
     * Camera ids set by findAvailableCameras; -1 means no camera with that facing was found, and
     * swithcCameraType does nothing while the front id is -1.
     */
    private int CAMERA_POST_POSITION = -1;//记录后置摄像头的
    private int CAMERA_FRONT_POSITION = -1;//记录前置摄像头的
    /**
     * Id passed to Camera.open; it starts as the back camera id and swithcCameraType toggles it.
     */
    private int SELECTED_CAMERA = -1; //记录打开哪个摄像头
    private Bitmap bitmap;
    /**
     * Both angles are kept in screen degrees and are converted by calcDisplayOrientation and
     * calcCameraRotation only when applied to the camera.
     */
    private int mDisplayOrientation = 0; //预览画面的朝向
    private int mRotation = 0; //拍摄图片文件的朝向
    /**
     * Filled by openCamera; its facing and orientation drive every angle calculation, so those
     * results only match the lens after a camera has been opened.
     */
    public Camera.CameraInfo mCameraInfo = new Camera.CameraInfo(); //当前使用的摄像头信息
    private String videoPath;
    /**
     * Set by doStartPreview and cleared by doStopPreview and initCameraForVideo; setRotation and
     * setDisplayOrientation push changes to the camera only while it is true.
     */
    private boolean isPreviewing = false; //检查数据流是否正在运行
    /**
     * Cached by openCamera for the opened lens; setZoom refuses to zoom while it is false.
     */
    private boolean isSupportZoom = false;
    /**
     * -1 marks a value not yet computed; getMaxZoomRatio fills it lazily from the camera's zoom
     * ratio table.
     */
    private float maxZoomRatio = -1;
    /**
     * View size stored by adjustParameters and read by calcSampleSize when a photo is decoded.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Raw JPEG bytes of the last capture, returned by getPictureData.
     */
    private byte[] pictureData;

    /**
     * 上下文相关
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Registers this instance, scans the cameras and selects the back camera; on a device with no
     * back camera SELECTED_CAMERA stays -1. The selection label is written to MapzoneConfig so
     * other code can read which lens is active.
     */
    public CameraModel() {
        cameraModel = this;
        findAvailableCameras();
        SELECTED_CAMERA = CAMERA_POST_POSITION;
        MapzoneConfig.getInstance().putString("SELECTED_CAMERA", "CAMERA_POST_POSITION");
    }

    /**
     * Toggles between the front and back lens, then rebuilds the preview on the same SurfaceView.
     * Requires a camera to be open and setSurfaceView to have been called earlier, because both
     * are used here directly.
     */
    public void swithcCameraType() {
        if (CAMERA_FRONT_POSITION == -1) {
            return;
        }
        if (SELECTED_CAMERA == CAMERA_FRONT_POSITION) {
            SELECTED_CAMERA = CAMERA_POST_POSITION;
            MapzoneConfig.getInstance().putString("SELECTED_CAMERA", "CAMERA_POST_POSITION");
        } else {
            SELECTED_CAMERA = CAMERA_FRONT_POSITION;
            MapzoneConfig.getInstance().putString("SELECTED_CAMERA", "CAMERA_FRONT_POSITION");
        }
        // The current lens is stopped and released before openCamera claims the other one.
        mCamera.stopPreview();
        mCamera.release();

        openCamera();
        try {
            mCamera.setPreviewDisplay(surfaceView.getHolder());// 通过surfaceview显示取景画面
        } catch (IOException e) {
            e.printStackTrace();
        }
        // setSurfaceView reruns doStartPreview, which applies the picture rotation and display
        // orientation computed for the new lens's facing.
        setSurfaceView(surfaceView);
        mCamera.startPreview();
    }


    public int getCameraType() {
        return SELECTED_CAMERA;
    }

    /**
     * Releases any camera held, opens the selected id, copies its facing and sensor orientation
     * into mCameraInfo and caches its zoom support. Camera.open throws a RuntimeException when it
     * cannot connect to the camera, and that exception reaches the caller.
     */
    public void openCamera() {
        releaseCamera();
        mCamera = Camera.open(SELECTED_CAMERA);
        Camera.getCameraInfo(SELECTED_CAMERA, mCameraInfo);
        //当前摄像头缩放比例是否支持
        isSupportZoom = isSupportZoom();
    }

    /**
     * Only setZoom reads this listener, and it passes each new zoom value to it.
     */
    public void setZoomListen(ZoomListen zoomListen) {
        this.zoomListen = zoomListen;
    }

    /**
     * Storing the view and starting the preview happen in one step, so this must follow
     * openCamera; with no camera open, doStartPreview returns without doing anything.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        doStartPreview(surfaceView.getContext());
    }


    public String getVideoPath() {
        return videoPath;
    }

    public byte[] getPictureData() {
        return pictureData;
    }

    /**
     * Null until a capture has been decoded; each takePicture callback replaces it.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    /**
     * Under the lock shared with setRotation and setDisplayOrientation, converts the stored screen
     * angles for the current lens, applies them, attaches the SurfaceView holder and starts the
     * preview. Returns with no change when no camera is open or no SurfaceView has been set.
     */
    public void doStartPreview(Context context) {
        Log.e("doStartPreview", "doStartPreview: ");
        if (mCamera == null) {
            return;
        }
        if (surfaceView != null) {
            synchronized (this) {
                // 修正拍摄图片文件的rotation
                Camera.Parameters cameraParameters = mCamera.getParameters();
                // For example, a back lens with mRotation 0 gets a JPEG rotation of 90 (see
                // calcCameraRotation).
                int rotations = calcCameraRotation(mRotation);
                Log.e("doStartPreview", "rotations: " + rotations);
                cameraParameters.setRotation(rotations);
                mCamera.setParameters(cameraParameters);
                // 修正预览displayOrientation
                mCamera.setDisplayOrientation(calcDisplayOrientation(mDisplayOrientation));
                try {
                    mCamera.setPreviewDisplay(surfaceView.getHolder());// 通过surfaceview显示取景画面
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mCamera.startPreview();
                // The flag is set only after startPreview returns, so an exception from
                // startPreview leaves it false.
                isPreviewing = true;
            }
        }
    }

    /**
     * Chooses the picture size first from the filtered picture list so that it fits the view's
     * proportions, then chooses the preview size closest to that picture size, so the preview and
     * the photo share an aspect. It also sets the JPEG format, quality, rotation and focus mode. A
     * running preview is stopped before the preview size changes and restarted afterwards. The
     * chosen preview size is returned so the caller can size its view.
     */
    public Camera.Size adjustParameters(int previewViewWidth, int previewViewHeight) {
        // 适应预览画面的比例，找到一个最接近PHOTO_MAX_SIZE的预览尺寸
        if (isPreviewing) {
            mCamera.stopPreview();
        }
        previewWidth = previewViewWidth;
        previewHeight = previewViewHeight;

        Camera.Size bestPictureSize = CameraUtil.calcPictureSize(getUserCameraSize(), previewViewWidth, previewViewHeight);

        Camera.Parameters cameraParameters = mCamera.getParameters();
        Camera.Size bestPreviewSize = CameraUtil.calcPreviewSize(getUserPreviewSizes(), bestPictureSize.width, bestPictureSize.height);
        cameraParameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
        cameraParameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);

        cameraParameters.setPictureFormat(ImageFormat.JPEG); //设置照片格式
        cameraParameters.setJpegQuality(SAVE_PICTURE_QUALITY); // 设置照片质量

        cameraParameters.setRotation(calcCameraRotation(mRotation));
        mCamera.setParameters(cameraParameters);
        // Asks for continuous-picture focus first; setAutoFocusInternal falls back when that mode
        // is missing.
        setAutoFocusInternal(true);
        if (isPreviewing) {
            mCamera.startPreview();
        }
        return bestPreviewSize;
    }

    /**
     * Returns an empty list when no camera is open; otherwise it wraps the same filtered,
     * largest-first list used to choose the picture size.
     */
    public List<CameraSize> getPictureSizes() {
        List<CameraSize> cameraSizes = new ArrayList<>();
        if (mCamera != null) {
            List<Camera.Size> list = getUserCameraSize();
            for (Camera.Size size : list) {
                cameraSizes.add(new CameraSize(size));
            }
        }
        return cameraSizes;
    }

    /**
     * 支持的预览分辨率
     **/
    private List<Camera.Size> getUserPreviewSizes() {
        // Drops preview sizes under 250,000 pixels: 640x480 (307,200) is kept and 480x320
        // (153,600) is dropped. If every size is dropped, the full supported list is returned
        // instead.
        List<Camera.Size> designatedList = new ArrayList<>();
        List<Camera.Size> previewSizes = mCamera.getParameters().getSupportedPreviewSizes();
        for (Camera.Size size : previewSizes) {
            if (size.width * size.height < 250000) {
                continue;
            }
            designatedList.add(size);
        }

        if (designatedList.isEmpty()) {
            designatedList = previewSizes;
        }

        return designatedList;
    }

    /**
     * 支持的相机分辨率
     **/
    private List<Camera.Size> getUserCameraSize() {
        // Keeps only sizes from 2,000,000 pixels up to CameraUtil.PHOTO_MAX_SIZE inclusive,
        // largest first. Unlike the preview list there is no fallback, so a camera with no size in
        // that range yields an empty list.
        List<Camera.Size> designatedList = new ArrayList<>();
        List<Camera.Size> pictureSizes0 = mCamera.getParameters().getSupportedPictureSizes();
        Collections.sort(pictureSizes0, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                // Subtracting the areas in this order sorts in descending order, so 4000x3000
                // comes before 1920x1080.
                return (o2.width * o2.height) - (o1.width * o1.height);//降序
            }
        });
        for (Camera.Size size : pictureSizes0) {
            // 将支持的相机分辨率进行限制，大于PHOTO_MAX_SIZE，小于2M像素的相机像素都暂舍弃
            if (!(size.width * size.height <= CameraUtil.PHOTO_MAX_SIZE && size.width * size.height >= 2000000)) {
                continue;
            }
            designatedList.add(size);
        }

        return designatedList;
    }


    /**
     * 修改拍照后JPEG图片EXIF中的方向
     *
     * @param rotation 屏幕朝向角度
     */
    public void setRotation(int rotation) {
        // The angle is stored even when no preview is running, so the next doStartPreview or
        // adjustParameters applies it; while previewing it is applied at once as the JPEG
        // rotation.
        mRotation = rotation;
        synchronized (this) {
            if (isPreviewing) {
                Camera.Parameters cameraParameters = mCamera.getParameters();
                cameraParameters.setRotation(calcCameraRotation(mRotation));
                mCamera.setParameters(cameraParameters);
            }
        }
    }

    /**
     * 修改相机预览方向
     *
     * @param displayOrientation 屏幕朝向角度
     */
    public void setDisplayOrientation(int displayOrientation) {
        Log.e("setDisplayOrientation", "setDisplayOrientation: ");
        // Follows the same pattern as setRotation: the angle is always stored and is pushed to the
        // camera only while previewing.
        mDisplayOrientation = displayOrientation;
        synchronized (this) {
            if (isPreviewing) {
                int rotation = calcDisplayOrientation(mDisplayOrientation);
                mCamera.setDisplayOrientation(rotation);
            }
        }
    }

    /**
     * Stops the stream, detaches the surface and clears isPreviewing; the camera stays open, so
     * doStartPreview can resume.
     */
    public void doStopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            try {
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }

            isPreviewing = false;
        }
    }


    /**
     * 释放相机
     */
    public void releaseCamera() {
        // Setting the field to null makes isOpen return false, and methods that check for a null
        // camera then skip their work.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }


    /**
     * 拍照
     */
    public boolean takePicture(Context context, final TakePictureCallback takePictureCallback) {
        // Returns false only when no camera is open; the image itself arrives later in the
        // callback. At capture time the current SensorDirection value in MapzoneConfig is copied
        // to the takePictureInfo key.
        try {
            if (mCamera == null) {
                return false;
            }

            Log.e("CaptureButton", "mCamera == null:");
            final String customInfo = MapzoneConfig.getInstance().getString("SensorDirection");
            MapzoneConfig.getInstance().putString("takePictureInfo", customInfo);
            Log.e("CaptureButton", "customInfo  " + customInfo);
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The raw JPEG is kept and the preview is stopped, so the caller must restart
                    // it with doStartPreview before shooting again.
                    pictureData = data;
                    doStopPreview();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the decoded bitmap is downsampled, by the factor from calcSampleSize;
                    // the raw bytes handed to the callback keep their full size.
                    options.inSampleSize = calcSampleSize();
                    // The ExifInterface constructor that takes an InputStream needs API 24, so
                    // older devices get the decoded bitmap without rotation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            ByteArrayInputStream stream = new ByteArrayInputStream(data);
                            ExifInterface exififace = new ExifInterface(stream);
                            // Maps the EXIF orientation to degrees; any other value, including the
                            // default 1, leaves the rotation at 0.
                            double ex = exififace.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

                            Matrix m = new Matrix();
                            int index = 0;
                            if (ex == ExifInterface.ORIENTATION_ROTATE_90) {
                                index = 90;
                            } else if (ex == ExifInterface.ORIENTATION_ROTATE_180) {
                                index = 180;
                            } else if (ex == ExifInterface.ORIENTATION_ROTATE_270) {
                                index = 270;
                            }
                            m.setRotate(index);
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                            // Makes a rotated copy, so the bitmap follows the orientation tag that
                            // setRotation caused to be written into the JPEG.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                            if (takePictureCallback != null) {
                                takePictureCallback.captureResult(data, bitmap, true);
                            }
                        } catch (Exception e) {
                            // Any failure on this path is only logged, and the callback is not
                            // called for this shot.
                            e.printStackTrace();
                        }

                    } else {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        if (takePictureCallback != null) {
                            takePictureCallback.captureResult(data, bitmap, true);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 计算获取Bitmap的采样率
     */
    private int calcSampleSize() {
        // Relies on adjustParameters having stored a nonzero view size. A 4000-wide picture with a
        // 1080x1920 view gives min(4000/1920, 4000/1080) = min(2, 3) = 2, so the bitmap is decoded
        // at half size; the factor is never below 1.
        Camera.Size pictureSize = mCamera.getParameters().getPictureSize();

        // 限制输出的文件尺寸大小
        int maxLongSide = Math.max(previewWidth, previewHeight);
        int minLongSide = Math.min(previewWidth, previewHeight);
        int sampleSize = Math.min(pictureSize.width / maxLongSide, pictureSize.width / minLongSide);
        return Math.max(1, sampleSize);
    }

    /**
     * 判断哪些摄像头，有前置，后置等
     */
    private void findAvailableCameras() {
        // Walks every camera id and records one id per facing; when several cameras share a
        // facing, the highest id wins.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            switch (info.facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    CAMERA_FRONT_POSITION = i;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    CAMERA_POST_POSITION = i;
                    break;
            }
        }
    }

    /**
     * A running recording is stopped as cancelled, which deletes its file, before the camera is
     * released.
     */
    public void close(){
        if (isRecorder) {
            stopRecord(true,null);
        }
        releaseCamera();
    }

    public boolean isOpen() {
        return mCamera != null;
    }

    /**
     * 计算最终画面角度
     *
     * @param rotation 屏幕朝向角度
     */
    private int calcCameraRotation(int rotation) {
        // Returns the angle given to Parameters.setRotation for the JPEG. For the back lens it is
        // the screen rotation plus 90, modulo 360: 0 gives 90 and 270 gives 0. For the front lens,
        // 0, 90, 180 and 270 map to 270, 180, 90 and 0; any other value keeps the sensor
        // orientation plus the rotation, modulo 360.
        Log.e("calcCameraRotation", rotation + "");
        int degrees = 0;
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (mCameraInfo.orientation + rotation) % 360;
            switch (rotation) {
                case 0:
                    degrees = 270;
                    break;
                case 90:
                    degrees = 180;
                    break;
                case 180:
                    degrees = 90;
                    break;
                case 270:
                    degrees = 0;
                    break;
            }
            Log.e("calcCameraRotation", degrees + "    CAMERA_FACING_FRONT");
        } else {
            degrees = (rotation + 90) % 360;
            Log.e("calcCameraRotation", degrees + "");
        }
        return degrees;
    }

    /**
     * 计算相机朝向角度
     *
     * @param rotation 屏幕朝向角度
     */
    private int calcDisplayOrientation(int rotation) {
        // Front lens with sensor orientation 270 and rotation 0: (270 + 0) % 360 = 270, then (360
        // - 270) % 360 = 90, which offsets the mirrored preview. Back lens with orientation 90 and
        // rotation 90: (90 - 90 + 360) % 360 = 0.
        Log.e("calcDisplayOrientation", rotation + "   " +mCameraInfo.orientation);
        int degrees = 0;
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (mCameraInfo.orientation + rotation) % 360;
            degrees = (360 - degrees) % 360;
            Log.e("calcDisplayOrientation", degrees + "    CAMERA_FACING_FRONT");
        } else {
            degrees = (mCameraInfo.orientation - rotation + 360) % 360;
            Log.e("calcDisplayOrientation", degrees + "");
        }
        return degrees;
    }

    /**
     * Uses the same arithmetic as calcDisplayOrientation, applied to the stored display angle, to
     * produce the MediaRecorder orientation hint; mRotation is only logged.
     */
    private int calcDisplayVideoResultOrientation(int degrees) {
        Log.e("calcDisplayOrientationv", "mRotation   " +mRotation);
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Log.e("calcDisplayOrientationv", degrees + "   " +mCameraInfo.orientation);
            degrees = (mCameraInfo.orientation + degrees) % 360;
            degrees = (360 - degrees) % 360;
            Log.e("calcDisplayOrientationv", "degrees1" + "   " +degrees);
        } else {
            Log.e("calcDisplayOrientationv", degrees + "   " +mCameraInfo.orientation);
            degrees = (mCameraInfo.orientation - degrees + 360) % 360;
            Log.e("calcDisplayOrientationv", "degrees2" + "   " +degrees);
        }
        return degrees;
    }

    /**
     * 修改camera参数，用于自动对焦
     * param continuousVideo : 是否优先使用连续对焦模式
     */
    private boolean setAutoFocusInternal(boolean continuousVideo) {
        // Picks continuous-picture when requested and supported, then fixed, then infinity, and
        // otherwise the first supported mode. Returns false only when no camera is open.
        if (mCamera != null) {
            Camera.Parameters cameraParameters = mCamera.getParameters();
            List<String> modes = cameraParameters.getSupportedFocusModes();
            if (continuousVideo && modes.contains("continuous-picture")) {
                cameraParameters.setFocusMode("continuous-picture");
            } else if (modes.contains("fixed")) {
                cameraParameters.setFocusMode("fixed");
            } else if (modes.contains("infinity")) {
                cameraParameters.setFocusMode("infinity");
            } else {
                cameraParameters.setFocusMode(modes.get(0));
            }
            mCamera.setParameters(cameraParameters);
            return true;
        }
        return false;
    }

    /*******    聚焦，变焦，缩放等的处理  start   ********/
    /**
     * 对焦
     */
    public void handleFocus(Context context, float x, float y, Camera.AutoFocusCallback autoFocus) {
        // Does nothing unless a camera is open and previewing. The tap becomes a 300-unit square
        // in the camera's -1000..1000 area space; any running autofocus is cancelled and one area
        // with weight 800 is set. Cameras without focus-area support get the callback at once with
        // success true.
        if (mCamera == null || !isPreviewing) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        Rect focusRect = calculateTapArea(x, y, 1f, context);
        mCamera.cancelAutoFocus();
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(focusRect, 800));
            params.setFocusAreas(focusAreas);
        } else {
            autoFocus.onAutoFocus(true, mCamera);
            return;
        }
        try {
            // 设置聚焦模式
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            // Focus mode is switched to auto, replacing the continuous mode chosen in
            // adjustParameters, before autoFocus is triggered; exceptions from either call are
            // only logged.
            mCamera.setParameters(params);
            mCamera.autoFocus(autoFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts screen pixels using the whole display size rather than the SurfaceView size. On a
     * 1080x1920 screen, a tap at (540, 960) gives center (0, 0) and rect (-150, -150, 150, 150). A
     * tap at (0, 0) gives center (-1000, -1000) with left and top clamped to -1000, giving (-1000,
     * -1000, -700, -700).
     */
    private static Rect calculateTapArea(float x, float y, float coefficient, Context context) {
        DisplayMetrics outMetrics = getMetrics(context);
        float focusAreaSize = 300;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int centerX = (int) (x / outMetrics.widthPixels * 2000 - 1000);
        int centerY = (int) (y / outMetrics.heightPixels * 2000 - 1000);
        // The upper bound 1000 - areaSize, which is 700 for a 300 square, keeps the right and
        // bottom edges inside 1000.
        int left = clamp(centerX - areaSize / 2, -1000, 1000 - areaSize);
        int top = clamp(centerY - areaSize / 2, -1000, 1000 - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Returns max when x > max, min when x < min, and x otherwise; assumes min <= max.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * 获取屏幕尺寸信息
     */
    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(outMetrics);
        return outMetrics;
    }


    /**
     * 当前摄像头缩放比例是否支持
     * @return 是否支持缩放
     */
    public boolean isSupportZoom() {
        // Requires an open camera; openCamera caches this result in isSupportZoom for setZoom.
        return mCamera.getParameters().isZoomSupported();
    }

    /**
     * 获取所有的缩放比例
     */
    public List<Integer> getAllZoomRatio() {
        // Zoom ratios are in hundredths, so 100 means 1x. The list is sorted from 100 up to the
        // ratio at getMaxZoom. Returns null when zoom is unsupported.
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.isZoomSupported()) {
            List<Integer> zoomRatios = parameters.getZoomRatios();
            return zoomRatios;
        } else {
            return null;
        }
    }

    /**
     * 最大缩放比例
     */
    public float getMaxZoomRatio() {
        // Computed once and cached. A largest ratio of 400 stores 4.0 and returns 5.0; without
        // zoom support it stores 0 and returns 1.
        if (maxZoomRatio == -1) {
            List<Integer> allZoomRatio = getAllZoomRatio();
            maxZoomRatio = allZoomRatio == null ? 0 : (float) allZoomRatio.get(allZoomRatio.size() - 1) / 100;
        }
        return maxZoomRatio + 1;
    }

    /**
     * 相机变倍 放大或者缩小
     */
    public boolean zoomAdd(int add) {
        // Steps relative to the camera's current zoom index: a current index of 10 with add -3
        // requests 7, and setZoom enforces the bounds.
        return setZoom(mCamera.getParameters().getZoom() + add);
    }

    /**
     * 相机变倍
     *
     * @param zoom 变焦值
     */
    public boolean setZoom(int zoom) {
        // Returns false only when the cached isSupportZoom is false.
        if (!isSupportZoom) {
            return false;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        int maxZoom = parameters.getMaxZoom();

        // Clamps the request to 0..maxZoom: with maxZoom 60, a request of 75 becomes 60 and -5
        // becomes 0.
        int index = Math.max(Math.min(maxZoom, zoom), 0);

        try {
            parameters.setZoom(index);

            if (zoomListen != null) {
                // Scales the index linearly using the cached maxZoomRatio: index 30 of 60 with
                // maxZoomRatio 4.0 reports 30 * 4.0 / 60 + 1 = 3.0. The listener is told before
                // setParameters is applied.
                float zoomRatio = index * maxZoomRatio / maxZoom + 1;
                zoomListen.onZoomChange(zoomRatio, index, maxZoom);
            }
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 启动录像
     *
     * @param videoPath 视频文件路径
     */
    public void startRecord(String videoPath) {
        // The preview callback is cleared first; the method then returns early if a recording is
        // already running, so a second call keeps the first file.
        mCamera.setPreviewCallback(null);
        if (isRecorder) {
            return;
        }
        // Stored before recording starts; stopRecord later reports this path or deletes the file.
        this.videoPath = videoPath;
        // At recording start the current SensorDirection value is copied to the takeVideoInfo key.
        final String customInfo = MapzoneConfig.getInstance().getString("SensorDirection");
        MapzoneConfig.getInstance().putString("takeVideoInfo", customInfo);
        // The video size is chosen by CameraUtil from the camera's supported video sizes and the
        // SurfaceView.
        Camera.Size previewSize = CameraUtil.getVideoSize(mCamera.getParameters().getSupportedVideoSizes(), surfaceView);
        // Must run before setCamera, because it sets continuous-video focus, clears isPreviewing
        // and unlocks the camera for MediaRecorder.
        initCameraForVideo();
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        } else {
            // A reused recorder is reset to its idle state before it is configured again.
            mediaRecorder.reset();
        }
        mediaRecorder.setCamera(mCamera);
        // 这两项需要放在setOutputFormat之前
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Set output file format
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 这两项需要放在setOutputFormat之后
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The output directory must exist before the recorder can create the file.
        mkdirs(videoPath);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
        // The bit rate from getMediaQuality is either 400,000 or 1,600,000 bits per second.
        mediaRecorder.setVideoEncodingBitRate(getMediaQuality()); // 设置视频编码比特率

        Log.e("calcDisplayOrientationv", "mDisplayOrientation" + "   " +mDisplayOrientation);
        // The orientation hint only tags the MP4 for players; the recorded frames are not rotated.
        mediaRecorder.setOrientationHint(calcDisplayVideoResultOrientation(mDisplayOrientation));//视频录像方向

        // The preview keeps drawing on the SurfaceView while recording.
        mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();

            isRecorder = true; // 如果上面不抛出异常就说明一定执行到这里
        } catch (IllegalStateException e) {
            // On any failure the camera is locked back to this process and isRecorder stays false.
            e.printStackTrace();
            mCamera.lock();
        } catch (IOException e) {
            e.printStackTrace();
            mCamera.lock();
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCamera.lock();
        }
    }

    /**
     * 创建文件所在的文件夹
     *
     * @param filePath 文件路径
     */
    private void mkdirs(String filePath) {

        // Requires a path that has a parent directory; mkdirs creates every missing level.
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    private int getMediaQuality() {
        // Devices for which DeviceUtil.isHuaWeiRongyao returns true get a quarter of the normal
        // bit rate.
        boolean rongyao = DeviceUtil.isHuaWeiRongyao();
        if (rongyao) {
            return 400000;
        } else {
            return 1600000;
        }
    }

    /**
     * 功能：录制视频之前的相机初始化<br>
     */
    private void initCameraForVideo() {
        // Opens the selected camera if none is open, so recording can start after the camera was
        // released.
        if (mCamera == null) {
            openCamera();
        }

        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        mCamera.setParameters(parameters);
        isPreviewing = false;
        // Unlocking lets MediaRecorder.setCamera take the camera; startRecord locks it again only
        // when recording fails.
        mCamera.unlock();
    }


    /**
     * 停止录像
     */
    public void stopRecord(boolean isCancle, StopRecordCallback stopRecordCallback) {
        // Does nothing unless a recording is running. Listeners and the preview surface are
        // detached and stop is attempted. In every case the recorder is then released, set to null
        // and isRecorder cleared, and after that the preview is stopped. A cancelled recording
        // deletes the file and reports a null path; otherwise the stored path is reported.
        if (!isRecorder) {
            return;
        }
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // such as after a very short recording; the exception is logged and the recorder
                // reset.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                mediaRecorder.reset();
            } finally {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                }
                mediaRecorder = null;
                isRecorder = false;
            }
            // 视频录完再结束预览
            doStopPreview();
            if (isCancle) {
                deleteVideoFile();
                if (stopRecordCallback != null) {
                    stopRecordCallback.recordResult(null, null);
                }
            } else {
                if (stopRecordCallback != null) {
                    stopRecordCallback.recordResult(videoPath, null);
                }
            }
        }
    }

    /**
     * 删除视频
     */
    public void deleteVideoFile() {
        // A failed delete is only logged, and videoPath keeps its value.
        boolean result = FileUtil.deleteFile(videoPath);
        if (!result) {
            Log.e("TAG", "删除文件失败！");
        }
    }

    /*******   聚焦，变焦，缩放等的处理  end   ********/


    public static class CameraSize {
        /**
         * Keeps the original Camera.Size for equals next to the copied width and height.
         */
        public final Camera.Size size;
        public int width;
        public int height;


        public CameraSize(Camera.Size size) {
            this.size = size;
            this.width = size.width;
            this.height = size.height;
        }

        @Override
        public String toString() {
            // For example, 4000x3000 gives "4000x3000  1200万": the pixel count in units of ten
            // thousand, rounded.
            return Integer.toString(this.width) + "x" + Integer.toString(this.height) + "  " + Math.round(this.width * this.height / 10000.0) + "万";
        }

        /**
         * This overload takes a Camera.Size and does not override Object.equals, so collections do
         * not use it; it compares the wrapped size.
         */
        public boolean equals(Camera.Size obj) {
            return this.size.equals(obj);
        }
    }


    /**
     * Receives the display ratio computed in setZoom, the clamped zoom index and the camera's
     * largest index.
     */
    public interface ZoomListen {
        void onZoomChange(float zoomRatio, int index, int maxZoom);
    }

    /**
     * Receives the raw JPEG bytes and the decoded bitmap, which may be downsampled and rotated;
     * isSuccess is true in every call made here.
     */
    public interface TakePictureCallback {
        void captureResult(byte[] bitmaps, Bitmap bitmap, boolean isSuccess);
    }

    /**
     * videoPath is null when the recording was cancelled; bitmap is null in every call made here.
     */
    public interface StopRecordCallback {
        void recordResult(String videoPath, Bitmap bitmap);
    }

}
