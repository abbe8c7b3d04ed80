/*
 * Opens the back camera, binds it to a SurfaceHolder, rotates its preview to match the screen,
 * picks a preview size and releases the camera, all through one lazily created instance. getCamera
 * and startPreview both read the static camera id. startPreview needs an opened camera, such as a
 * non-null result of getCamera, and releaseCamera ends its use.
 */
package com.calvira.dradavo.treeheight.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvira.dradavo.error.TryRunMethod;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SGCameraUtil {

    private static final String TAG = "SGCameraUtil";
    /**
     * Never reassigned in this class, so every camera opened here is the back-facing one.
     */
    private static int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    private SGCameraUtil() {
    }

    /**
     * SingletonHolder is initialized only on the first call, so the JVM creates the instance then
     * and exactly once.
     */
    public static SGCameraUtil getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 尝试打开相机，失败时返回 null
     *
     * @return
     */
    public Camera getCamera() {
        //尝试打开相机
        Camera camera = null;
        try {
            // Camera.open throws when the camera is busy, absent or not permitted; the exception
            // is logged and null returned, so callers must check for null.
            camera = Camera.open(mCameraId);
        } catch (Exception e) {
            Log.e(TAG, "getCamera: " + e);
        }
        return camera;
    }

    /**
     * 绑定预览界面并开启预览
     */
    public void startPreview(final Activity activity, final Camera camera, final SurfaceHolder holder) {

        new TryRunMethod(activity) {
            @Override
            public void run_try(Context context) throws Exception {
                // The surface is bound and the rotation set before startPreview, so preview frames
                // go to this holder already rotated.
                camera.setPreviewDisplay(holder);
                //根据相机id设置预览方向
                //该接口对前置摄像头预览图片做了镜像处理
                setCameraDisplayOrientation((Activity) context, mCameraId, camera);
                //开启预览
                camera.startPreview();

            }
        };

    }


    public void setupCamera(Context activity, Camera camera, SurfaceView mCameraSurfaceView) {
        camera.getParameters();
    }

    //——————————————————————————————————————————android摄像头API适配—————————————————————————————————————————————————

    /**
     * 设置camera角度
     */

    public void setCameraDisplayOrientation(final Activity activity,
                                            final int cameraId, final android.hardware.Camera camera) {
        new TryRunMethod(activity) {
            @Override
            public void run_try(Context context) throws Exception {
                Camera.CameraInfo info = new Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(cameraId, info);
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                int degrees = 0;
                switch (rotation) {

                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;

                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;

                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;

                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }

                int result;
                //前置摄像头：旋转角度为（相机方向角 + 屏幕旋转角）%360，再做镜像补偿
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = (info.orientation + degrees) % 360;
                    // Subtracting from 360 offsets the mirroring Android applies to front-camera
                    // previews; e.g. sensor 270 at ROTATION_0 gives (270+0)%360 = 270, then
                    // (360-270)%360 = 90.
                    result = (360 - result) % 360;
                    //result为实际相机预览旋转的角度
                } else {
                    //后置摄像头：旋转角度为（相机方向角 - 屏幕旋转角 +360）%360
                    result = (info.orientation - degrees + 360) % 360;
                }
                // Back-camera example: sensor 90 at ROTATION_90 gives (90-90+360)%360 = 0; the
                // added 360 keeps the result non-negative when degrees exceeds the sensor angle.
                camera.setDisplayOrientation(result);
            }
        };
    }

    /**
     * 按宽度升序排序后，取与给定宽高一致的尺寸，找不到时取第一个
     */
    public Camera.Size getPicPreviewSize(List<Camera.Size> list, int thWidth, int thHeight) {
        // 按照宽度进行排序
        Collections.sort(list, new CameraAscendSizeComparator());
        // The caller's list is sorted in place and must be non-empty, because index 0 is the
        // fallback. Example: 1920x1080, 640x480, 1280x720 sort to 640, 1280, 1920; asking for
        // 1280x720 stops at index 1, while 800x600 runs i to list.size() and falls back to
        // 640x480.
        int i = 0;
        for (; i < list.size(); i++) {
            Camera.Size s = list.get(i);
            if ((s.width == thWidth) && s.height == thHeight) {
                break;
            }
        }
        if (i == list.size()) {
            i = 0;
        }
        return list.get(i);
    }
    //——————————————————————————————————————————android摄像头API适配—————————————————————————————————————————————————

    private static class CameraAscendSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size size1, Camera.Size size2) {
            // Only widths are compared, so equal-width sizes keep their input order, since
            // Collections.sort is stable.
            if (size1.width == size2.width) {
                return 0;
            } else if (size1.width > size2.width) {
                return 1;
            } else {
                return -1;
            }
        }

    }

    public void releaseCamera(Camera mCamera) {
        if (null != mCamera) {
            // The callback is cleared first so no frames reach it while stopping, and release
            // comes last because the camera is unusable after it; null is ignored.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        }
    }

    /**
     * 判断屏幕是否为竖向
     *
     * @param mActivity
     * @return
     */
    public static boolean isScreenOriatationPortrait(Context mActivity) {
        // Landscape and undefined orientations both give false.
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static class SingletonHolder {
        private static SGCameraUtil instance = new SGCameraUtil();
    }

}
