/*
 * Picks camera preview, picture and video sizes that suit a SurfaceView's size, then resizes the
 * view so it matches the chosen preview's aspect ratio. getCameraInfo and getVideoSize read the
 * view size through getLayoutParams and run each size list through getOptimalSize. initPreviewSize
 * later passes the chosen preview size to calcViewSize, which scales it to fit inside the view,
 * and posts the resulting params back to the view. Size lists are sorted in place, so callers see
 * their lists reordered.
 */
package main.com.mapzone_utils_camera.library.biz;

import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvira.dradavo.error.MzRunnable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import main.com.mapzone_utils_camera.library.util.CameraParamUtil;

public class CameraBiz {

    //此处是屏幕宽高比的误差百分比. 因为 千奇百怪的尺寸很多。难免有些有误差 。所以提供这个
    private static final double ASPECT_TOLERANCE = 0.1;

    /**
     * @param previewSizes 预览 尺寸
     * @param pictrueSizes 照片 尺寸
     * @param videoSizes   视频 尺寸（此处不参与计算，视频尺寸为 null）
     * @param mSurfaceView 预览控件
     * @return 理想的预览尺寸和照片尺寸
     */
    public static CameraInfo getCameraInfo(List<Camera.Size> previewSizes, List<Camera.Size> pictrueSizes, List<Camera.Size> videoSizes, SurfaceView mSurfaceView) {
        ViewGroup.LayoutParams params = getLayoutParams(mSurfaceView);

        Camera.Size previewSize = getOptimalSize(previewSizes, params.width, params.height);
        Camera.Size pictrueSize = getOptimalSize(pictrueSizes, params.width, params.height);
        // No video size is chosen here, so getVideoSize on the result is always null; getVideoSize
        // in this class selects one from its own list.
        Camera.Size videoSize = null;

        CameraInfo camera_info = new CameraInfo(previewSize, pictrueSize, videoSize);
        return camera_info;
    }

    /**
     * Holds the sizes chosen by getCameraInfo; preview or picture may be null when their input
     * list was empty.
     */
    public static class CameraInfo {
        //保存理想的预览尺寸
        private Camera.Size previewSize;
        //保存理想的图片尺寸
        private Camera.Size pictureSize;
        private Camera.Size videoSize;

        public CameraInfo(Camera.Size previewSize, Camera.Size pictureSize, Camera.Size videoSize) {
            super();
            this.previewSize = previewSize;
            this.pictureSize = pictureSize;
            this.videoSize = videoSize;
        }

        public Camera.Size getVideoSize() {
            return videoSize;
        }

        public Camera.Size getPreviewSize() {
            return previewSize;
        }

        public Camera.Size getPictureSize() {
            return pictureSize;
        }
    }

    /**
     * Orders by width alone, so two sizes with equal width compare as equal whatever their
     * heights.
     */
    public static class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size size1, Camera.Size size2) {
            if (size1.width == size2.width) {
                return 0;
            } else if (size1.width > size2.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /*获取 最合适的 尺寸
     **/
    private static Camera.Size getOptimalSize(List<Camera.Size> sizes, int screenWidth, int screenHeight) {

        // Sorts the caller's list in place with the comparator from CameraParamUtil; the third and
        // last fallbacks below depend on this order, taking the first match and the last element.
        Collections.sort(sizes, new CameraParamUtil.CameraSizeComparator());

        //如果是竖屏 。我们将宽高交换下
        if (screenWidth < screenHeight) {
            // Makes the width the long side, so the target ratio is at least 1; a 1080x1920 view
            // becomes 1920x1080, giving a target of about 1.778.
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }

        //根据终端 的宽高  ，得出 比率
        float targetRatio = (float) screenWidth / screenHeight;
        float minRactioVaue = Float.MAX_VALUE;
        float minHeightValue = Float.MAX_VALUE;
        Camera.Size optimalSize = null;
        //先找出高更接近的。
        for (Camera.Size size : sizes) {
            // First pass keeps sizes within 0.1 of the target ratio whose height is more than 90%
            // of the screen height, then takes the height nearest the screen height. On ties the
            // earlier size wins. With a 1920x1080 screen, 1920x1080 is taken and 1280x720 is
            // skipped because (720-1080)/1080 is about -0.33.
            float ractioValue = Math.abs(targetRatio - (float) size.width / size.height);
            //此处比例 可以过滤些 奇葩的尺寸的
            if (ractioValue > ASPECT_TOLERANCE) {
                continue;
            }
            //过滤掉 比终端的高 小太多的尺寸
            if (((size.height * 1.0 - screenHeight) / screenHeight) <= -ASPECT_TOLERANCE) {
                continue;
            }
            //如果更接近我 终端 的高
            if (Math.abs(screenHeight - size.height) < minHeightValue) {
                optimalSize = size;
                minHeightValue = Math.abs(screenHeight - size.height);
            }
        }

        // Second pass ignores the ratio and keeps heights from 90% (exactly 90% passes here but
        // not above) up to 2.5 times the screen height, choosing the ratio nearest the target.
        if (optimalSize == null) {
            //不限比例，按高度范围筛选，取比例最接近的
            for (Camera.Size size : sizes) {
                //比我小 最大 一级  都可以
                if ((size.height * 1.0 - screenHeight) / screenHeight < -ASPECT_TOLERANCE) {
                    continue;
                }
                if (size.height * 1.0 / screenHeight > 2.5) {
                    continue;
                }
                float ractioValue = targetRatio - (float) size.width / size.height;
                if (Math.abs(ractioValue) < minRactioVaue) {
                    minRactioVaue = Math.abs(ractioValue);
                    optimalSize = size;
                }
            }
        }

        // Third pass takes the first size in sorted order that is strictly larger than the screen
        // in both width and height.
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                //宽高都比终端大的尺寸中 , 取最小的
                if (size.height > screenHeight && size.width > screenWidth) {
                    optimalSize = size;
                    break;
                }
            }
        }

        //如果都找不到  找最大的。
        if (optimalSize == null && sizes.size() > 0) {
            // The last element in sorted order is the final fallback; an empty list leaves the
            // result null.
            optimalSize = sizes.get(sizes.size() - 1);
        }

        return optimalSize;
    }

    /**
     * 此处 作为了统一 ：防止 有些相机 不支持 某个尺寸 。导致 surfaceview控件的和 预览界面的尺寸不一致
     *
     * @param mSurfaceView
     * @param previewSize
     */
    public static void initPreviewSize(final SurfaceView mSurfaceView, Camera.Size previewSize) {
        final ViewGroup.LayoutParams viewLayoutParams = getLayoutParams(mSurfaceView);
        //按横屏（宽大于高）计算，竖屏时再把结果的宽高交换回来
        final ViewGroup.LayoutParams finalParams;
        // calcViewSize gets the longer side as its width when the view is wider than tall. A
        // square or portrait view is passed with its sides swapped, and the result is flipped back
        // to portrait below.
        if (viewLayoutParams.width > viewLayoutParams.height) {
            finalParams = calcViewSize(mSurfaceView, viewLayoutParams.width, viewLayoutParams.height, previewSize.width, previewSize.height);
        } else {
            finalParams = calcViewSize(mSurfaceView, viewLayoutParams.height, viewLayoutParams.width, previewSize.width, previewSize.height);
            if (finalParams.width > finalParams.height) {
                int temp = finalParams.width;
                finalParams.width = finalParams.height;
                finalParams.height = temp;
            }
        }

        // The new params are applied later through the view's message queue rather than during
        // this call.
        mSurfaceView.post(new MzRunnable(mSurfaceView.getContext()) {
            @Override
            public void run_try() {
                mSurfaceView.setLayoutParams(finalParams);
            }
        });

    }

    /**
     * 按预览尺寸的比例缩放，使控件尺寸不超出给定的宽高
     *
     * @param mSurfaceView
     * @param viewWidth
     * @param viewHeight
     * @param prievewWidth
     * @param prievewHeight
     * @return 控件的布局参数
     */
    public static ViewGroup.LayoutParams calcViewSize(SurfaceView mSurfaceView, int viewWidth, int viewHeight, int prievewWidth, int prievewHeight) {
        // The view's parent must give it FrameLayout params, or this cast throws
        // ClassCastException. The same params object is changed and returned.
        FrameLayout.LayoutParams viewLayoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        if (prievewWidth == viewWidth && prievewHeight == viewHeight) {
            return viewLayoutParams;
        }

        //开始补救 把比例都 设置出来
        int finalWidth;
        int finalHeight;

        // Dividing by the larger of the two preview-to-view ratios keeps the preview's aspect
        // ratio and fits both sides inside the view. For example, preview 1440x1080 in a 1920x1080
        // view gives max(1.0, 0.75) = 1.0, so the result is 1440x1080.
        float ractio = Math.max((1.0f * prievewHeight) / viewHeight, (1.0f * prievewWidth) / viewWidth);
        finalWidth = (int) Math.ceil((prievewWidth / ractio));
        finalHeight = (int) Math.ceil(prievewHeight / ractio);

        viewLayoutParams.width = finalWidth;
        viewLayoutParams.height = finalHeight;

        return viewLayoutParams;

    }

    public static Camera.Size getVideoSize(List<Camera.Size> videoSizes, SurfaceView mSurfaceView) {
        ViewGroup.LayoutParams params = getLayoutParams(mSurfaceView);
        return getOptimalSize(videoSizes, params.width, params.height);
    }

    private static ViewGroup.LayoutParams getLayoutParams(SurfaceView mSurfaceView) {
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        // Negative values are the layout constants for match or wrap, not pixel sizes, so the
        // display size is written into the params object instead.
        if (params.width < 0 || params.height < 0) {
            DisplayMetrics metrics = mSurfaceView.getContext().getResources().getDisplayMetrics();
            params.width = metrics.widthPixels;
            params.height = metrics.heightPixels;
        }
        return params;
    }
}
