package com.lorvetec.camera.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;

/**
 * View side of the camera screen, driven by CameraPresenter. The ACTION_FOCUS_* values are the
 * actions updateFocusState expects. MzCameraView treats any value other than the first two as a
 * failure.
 */
public interface ICameraView {
    /** 对焦条不可见 */
    int ACTION_FOCUS_INVISIBLE = 1;
    /** 对焦成功 **/
    int ACTION_FOCUS_SUCCESS = 2;
    /** 对焦失败 */
    int ACTION_FOCUS_FAILURE = 3;

    /**
     * 是否地短视屏
     * @return
     */
    boolean isShort();

    /**
     * 开始录制
     */
    void startRecord();

    /**
     * 停止录制
     */
    void stopRecord();

    /**
     * 播放视频
     * @param path
     */
    void playVideo(String path);

    /**
     * 关闭播放
     */
    void stopPlayer();

    /**
     * 开始对焦动画
     * @param x
     * @param y
     */
    void startFocusAnimator(float x, float y);

    /**
     * 更新聚焦状态
     * @param action
     */
    void updateFocusState(int action);

    /**
     * 更新缩放信息
     * @param zoomRatio     缩放比例
     * @param zoomProgress  缩放位置
     * @param maxZoom       最大缩放位置
     */
    void updateZoomInfo(float zoomRatio, int zoomProgress, int maxZoom);

    /**
     * 设置最大缩放比例
     * @param maxZoomRatio
     */
    void setMaxZoomRatio(float maxZoomRatio);

    /**
     * 显示图片
     * @param bitmap
     */
    void showPicture(Bitmap bitmap);

    /**
     * 设置界面状态
     * @param state
     */
    void setState(int state);

    /**
     * 表面试图大小
     * @return
     */
    Point getSurfaceViewSize();

    /**
     * 设置表面试图宽高比
     * @param size
     */
    void setSurfaceViewSize(Camera.Size size);
}
