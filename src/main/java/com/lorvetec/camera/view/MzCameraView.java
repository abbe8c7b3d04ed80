/*
 * Full-screen camera view that inflates its own layout and wires its buttons, gestures, zoom bar
 * and preview surface to a CameraPresenter. In return it implements the ICameraView callbacks the
 * presenter uses to update the screen. Taps, pinches, the seek bar and the capture buttons become
 * presenter calls, and the presenter answers through setState, updateZoomInfo, updateFocusState
 * and the recording methods. Tasks posted on this view hide the focus marker and zoom label and
 * tick the recording timer; clearPreview, onPause and stopRecord remove them. The host forwards
 * onResume and onPause and must call setContext before a picture is shown.
 */
package com.lorvetec.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvetec.camera.presenter.CameraPresenter;
import com.lorvetec.camera.util.CameraUtil;
import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;

import main.com.mapzone_utils_camera.CameraActivity;
import main.com.mapzone_utils_camera.indicator.IndicatorManager;
import main.com.mapzone_utils_camera.indicator.IndicatorModel;
import main.com.mapzone_utils_camera.indicator.IndicatorView;
import main.com.mapzone_utils_camera.util.FileUtils;

public class MzCameraView extends FrameLayout implements ICameraView, android.view.SurfaceHolder.Callback {

    /**
     * These callbacks are handed straight to the presenter through setCameraListen; this view
     * never calls them itself.
     */
    public interface CameraListen{
        /**
         * 保存图片
         * @param nv21
         * @param bitmap
         */
        void savePicture(byte[] nv21, Bitmap bitmap);

        /**
         * 保存视屏
         * @param videoPath
         */
        void saveVideo(String videoPath);

        /**
         * 获取视频保存的地址
         * @return  视屏地址
         */
        String getVideoPath();

        /**
         * 返回
         */
        void onBack();

        /**
         * 状态改变
         * @param state
         */
        void stateChange(int state);
    }

    private CameraPresenter presenter;
    /**
     * Wall-clock start of the current recording in ms. It holds -1 from startRecord until the
     * delayed start task runs, and isShort and the timer both read it.
     */
    private long videoTime;
    private View contentView;   //根view
    private SurfaceView surfaceView;
    private com.lorvetec.camera.view.GestureLayout gestureLayout;
    private View zoomLayout;
    private CaptureButton captureButton;
    /**
     * Optional second capture button. It is set to null when the layout lacks it or has it GONE,
     * so every use checks for null.
     */
    private CaptureButton captureButton2;
    private ImageView imShowPicture;
    private com.lorvetec.camera.view.VerticalSeekBar seekBarZoom;
    private com.lorvetec.camera.view.FocusView focusView;
    private TextView tvZoomRatios;
    private TextView tvVideoTime;
    private View btnBack;
    private View btnCancel;
    private View btnConfirm;
    private VideoPlayer videoPlayer;
    /**
     * Set only by setContext; showPicture reads it.
     */
    private CameraActivity cameraActivity;
    private IndicatorView indicatorView;

    public MzCameraView(Context context) {
        this(context, null, 0);
    }

    public MzCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this view as root attaches the layout as a child and returns this view
        // itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_camera_view_layout, this);
        init(contentView);

        //背景全黑
        this.setBackgroundColor(0xff000000);
    }

    public void swithcCameraType() {
        // Switches the model's camera, then calls the same presenter onResume the host uses when
        // resuming.
        presenter.getCameraModel().swithcCameraType();
        presenter.onResume();
    }

    public void init(View view) {
        // The presenter is created first because every listener wired below calls into it.
        presenter = new CameraPresenter(getContext(), this);

        surfaceView = (SurfaceView) view.findViewById(R.id.sf_preview_view_camera_layout);
        gestureLayout = (com.lorvetec.camera.view.GestureLayout) view.findViewById(R.id.gl_gesture_layout_camera_layout);
        zoomLayout = view.findViewById(R.id.ll_camera_zoom_camera_layout);
        captureButton = (CaptureButton) view.findViewById(R.id.cb_capture_button_camera_view);
        // The second button and the indicator are looked up inside a try, so a failure there is
        // only printed and the rest of setup continues.
        try {
            captureButton2 = (CaptureButton) view.findViewById(R.id.cb_capture_button2_camera_view);
            if (captureButton2 != null && captureButton2.getVisibility() == View.GONE) {
                captureButton2 = null;
            }
            indicatorView = (IndicatorView) view.findViewById(R.id.cv_indicator_view_camera_activity);
            if (indicatorView != null) {
                // The indicator's visibility follows the shared IndicatorManager model. When there
                // is no model, the layout's own visibility stays.
                IndicatorModel indicatorModel = IndicatorManager.getInstance().getIndicatorModel();
                if (indicatorModel != null) {
                    indicatorView.setVisibility(indicatorModel.isShow() ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        imShowPicture = (ImageView) view.findViewById(R.id.im_show_picture_camera_layout);
        seekBarZoom = (com.lorvetec.camera.view.VerticalSeekBar) view.findViewById(R.id.bar_camera_zoom_camera_layout);
        focusView = (com.lorvetec.camera.view.FocusView) view.findViewById(R.id.fv_focus_view_camera_layout);
        tvZoomRatios = (TextView) view.findViewById(R.id.tv_zoom_ratios_camera_layout);
        tvVideoTime = (TextView) view.findViewById(R.id.tv_show_video_time_camera_layout);
        btnBack = view.findViewById(R.id.im_back_camera_view);
        btnCancel = view.findViewById(R.id.btn_cancel_button_camera_view);
        btnConfirm = view.findViewById(R.id.btn_confirm_button_camera_view);

        // The player is given the same surface the preview uses.
        videoPlayer = new VideoPlayer(surfaceView);

        SurfaceHolder holder = surfaceView.getHolder();
        // This flag is deprecated, and newer Android versions set it automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Surface lifecycle events come back to this view, and surfaceCreated hands the surface to
        // the presenter.
        holder.addCallback(this);

        // viewListen and gestureListen are field initializers. Those run before the constructor
        // body calls init, so both are already set here.
        btnBack.setOnClickListener(viewListen);
        btnCancel.setOnClickListener(viewListen);
        btnConfirm.setOnClickListener(viewListen);
        gestureLayout.setGestureListen(gestureListen);

        seekBarZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires for programmatic changes, so setProgress in updateZoomInfo sends
                // the same progress back to the presenter.
                presenter.setCameraZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Hides the zoom label half a second after the finger lifts.
                postDelayed(invisibleZoomRatioRun, 500);
            }
        });

        // One listener is shared by both capture buttons: a tap takes a photo, and a long press
        // records from press to release.
        final CaptureButton.ViewListen viewListen = new CaptureButton.ViewListen() {
            @Override
            public boolean onClickListen() {
                Log.e("CaptureButton", "onClickListen: ");
                return presenter.takePhoto();
            }

            @Override
            public void onLongTouchStart() {
                presenter.takeVideo();
            }

            @Override
            public void onLongTouchEnd() {
                presenter.stopRecord();
            }
        };
        captureButton.setViewListen(viewListen);
        if (captureButton2 != null) {
            captureButton2.setViewListen(viewListen);
        }
    }

    @Override
    public void stopRecord() {
        // Cancels the delayed start if the press ends within 400 ms, and drops any queued timer
        // tick.
        removeCallbacks(startRecordRunnable);
        removeCallbacks(timerRunnable);
        captureButton.stopRecord();
        if (captureButton2 != null) {
            captureButton2.stopRecord();
        }
        // Setting isStop also keeps a tick that is already running from rescheduling itself.
        isStop = true;
    }

    public boolean onBack(){
        // Returns whatever the presenter reports, so the host can tell whether the back press was
        // used.
        return presenter.onBack();
    }

    public void setCameraListen(CameraListen cameraListen) {
        presenter.setCameraListen(cameraListen);
    }

    /**
     * 点击事件
     */
    private MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {

            int id = view.getId();
            if (id == R.id.im_back_camera_view) {
                MZLog.MZStabilityLog("拍照界面 点击界面返回");
                presenter.onBack();
            } else if (id == R.id.btn_cancel_button_camera_view) {
                MZLog.MZStabilityLog("拍照预览界面 点击取消");
                presenter.onCancel();
            } else if (id == R.id.btn_confirm_button_camera_view) {
                MZLog.MZStabilityLog("拍照预览界面 点击保存");
                // Confirm is disabled immediately so a second tap cannot save twice.
                view.setEnabled(false);
                presenter.onConfirm();
            }
        }
    };

    private GestureLayout.GestureListen gestureListen = new GestureLayout.GestureListen() {

        @Override
        public void onClick(MotionEvent event) {
            presenter.manualFocus(event.getX(), event.getY());
        }

        @Override
        public void onScale(float difFactor) {
            // Converts the scale delta into zoom steps: 0.05 gives 5 and -0.05 gives -5. The cast
            // truncates toward zero, so changes smaller than 0.01 add nothing.
            presenter.setCameraZoomAdd((int) (difFactor * 100));
        }

        @Override
        public void onScaleEnd() {
            // As with the seek bar, the zoom label is hidden 500 ms after the pinch ends.
            postDelayed(invisibleZoomRatioRun, 500);
        }

    };

    private MzRunnable invisibleFocusViewRun = new MzRunnable(null) {
        @Override
        public void run_try(Context context) {
            setContext(MzCameraView.this.getContext());
            invisibleFocusView();
        }
    };

    private MzRunnable invisibleZoomRatioRun = new MzRunnable(null) {
        @Override
        public void run_try() {
            setContext(MzCameraView.this.getContext());
            tvZoomRatios.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Guards the timer loop; it is set to false when recording starts and to true by stopRecord.
     */
    private boolean isStop = false;
    private MzRunnable timerRunnable = new MzRunnable(null) {
        @Override
        public void run_try() {
            setContext(MzCameraView.this.getContext());
            if (!isStop) {
                updateTimerView();
                // Reposts itself every 100 ms until stopped, so the time label refreshes ten times
                // a second.
                postDelayed(timerRunnable, 100);
            }
        }
    };

    private MzRunnable startRecordRunnable = new MzRunnable(null) {
        @Override
        public void run_try() {
            setContext(MzCameraView.this.getContext());
            // The start time is taken only now, 400 ms after startRecord, so the wait before this
            // does not count toward the recording length.
            videoTime = System.currentTimeMillis();

            captureButton.startShowProgressAnimation();
            if (captureButton2 != null) {
                captureButton2.startShowProgressAnimation();
            }

            updateTimerView();
            isStop = false;
            postDelayed(timerRunnable, 100);
            // Drops any other pending copy of this task so recording is not started twice.
            removeCallbacks(startRecordRunnable);
        }
    };

    /**
     * 更新计时器界面
     */
    private void updateTimerView(){
        long time = System.currentTimeMillis() - videoTime;
        // Clamped at zero so a clock that reads earlier than videoTime shows 00:00.
        time = Math.max(0, time);
        // Only whole seconds are shown and the minutes stay "00". For example, 7.4 s shows 00:07
        // and 12 s shows 00:12.
        int mm = (int) (time / 1000);
        String timeText = "00";
        String second = mm >= 10 ? Integer.toString(mm) : "0" + Integer.toString(mm);
        timeText += ":" + second;
        tvVideoTime.setText(timeText);
        //录制满15秒时停止录制
        if (time >= 15000) {
            presenter.stopRecord();
        }
    }

    private void invisibleFocusView(){
        focusView.setVisibility(INVISIBLE);
        // The color is reset to white so the next focus starts neutral after a success or failure
        // color.
        focusView.setColor(Color.WHITE);
    }

    @Override
    public void startFocusAnimator(float x, float y) {

        focusView.setVisibility(VISIBLE);
        // Clamps the point so the whole marker stays inside this view, keeping x and y at least
        // half the marker's width from every edge. For example, with a 100px marker in a
        // 1080px-wide view, x=20 becomes 50 and x=1070 becomes 1030. The width is used for y too,
        // so the marker is treated as square.
        if (x < focusView.getWidth() / 2) {
            x = focusView.getWidth() / 2;
        }
        if (x > getMeasuredWidth() - focusView.getWidth() / 2) {
            x = getMeasuredWidth() - focusView.getWidth() / 2;
        }
        if (y < focusView.getWidth() / 2) {
            y = focusView.getWidth() / 2;
        }
        if (y > getMeasuredHeight() - focusView.getWidth() / 2) {
            y = getMeasuredHeight() - focusView.getWidth() / 2;
        }

        // setX and setY place the top-left corner, so half the size is subtracted to center the
        // marker on the point.
        focusView.setX(x - focusView.getWidth() / 2);
        focusView.setY(y - focusView.getHeight() / 2);

        // Shrinks from full size to 80% over 500 ms. Each call restarts from 1.0 because the start
        // value is given explicitly.
        ObjectAnimator mFocusViewScaleX = ObjectAnimator.ofFloat(focusView,
                "scaleX", 1.0f, 0.8f
        );
        ObjectAnimator mFocusViewScaleY = ObjectAnimator.ofFloat(focusView,
                "scaleY", 1.0f, 0.8f
        );

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(mFocusViewScaleX, mFocusViewScaleY);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    @Override
    public void updateZoomInfo(float zoomRatio, int zoomProgress, int maxZoom) {
        seekBarZoom.setProgress(zoomProgress);
        // The label shown here is hidden later by invisibleZoomRatioRun.
        tvZoomRatios.setVisibility(VISIBLE);
        tvZoomRatios.setText(zoomRatioToString(zoomRatio));
    }

    private String zoomRatioToString(float zoomRatio){
        String zoomRatios = FileUtils.doubleToString(zoomRatio, 1, false);
        // If the formatted value has no decimal point, ".0" is added so whole ratios match the
        // others: 2 gives "2.0 x" and 2.5 gives "2.5 x".
        if (!zoomRatios.contains("."))
            zoomRatios = zoomRatios + ".0";

        return zoomRatios + " x";
    }

    @Override
    public void setMaxZoomRatio(float maxZoomRatio) {
        // The view is looked up on each call instead of being kept in a field.
        TextView maxZoomRatioTV = (TextView) findViewById(R.id.tv_camera_max_zoom_camera_layout);
        maxZoomRatioTV.setText(zoomRatioToString(maxZoomRatio));
    }

    @Override
    public void stopPlayer() {
        videoPlayer.stopPlayer();
    }

    @Override
    public void playVideo(String videoPath) {
        videoPlayer.playVideo(videoPath);
    }

    @Override
    public boolean isShort() {
        // -1 means the delayed start has not run yet, so a stop at that point always counts as
        // short.
        if (videoTime == -1) {
            return true;
        }

        long nowTime = System.currentTimeMillis();
        // Anything under 1.5 s since the start counts as short; for example, stopping 1.2 s in
        // returns true.
        return nowTime - videoTime < 1500;
    }

    public void onResume() {
        presenter.onResume();
    }

    public void onPause() {
        // Hides the marker and zoom label and drops their pending tasks, then stops the timer and
        // player before the presenter pauses.
        clearPreview();
        removeCallbacks(timerRunnable);
        videoPlayer.stopPlayer();
        presenter.onPause();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending hide tasks are cleared and the presenter is closed before the superclass
        // detaches.
        clearPreview();
        presenter.close();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only creation is forwarded; size changes and destruction are not handled here.
        presenter.surfaceCreated(surfaceView);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * 获取surface的大小
     * @return
     */
    @Override
    public Point getSurfaceViewSize() {
        int width = surfaceView.getMeasuredWidth();
        int height = surfaceView.getMeasuredHeight();
        // Before layout the measured size is 0, so the full display size is used instead. For
        // example, an unmeasured surface on a 1080x2340 screen gives Point(1080, 2340).
        if (width == 0 || height == 0) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }
        return new Point(width, height);
    }

    @Override
    public void setSurfaceViewSize(Camera.Size size) {
        CameraUtil.initPreviewSize(surfaceView, size);
    }

    @Override
    public void showPicture(Bitmap bitmap) {
        // Copies the activity's current location into its use-location before the image appears.
        cameraActivity.setUseLocation(cameraActivity.getLocation());
        Log.e("showPicture", "showPicture: ");
        imShowPicture.setImageBitmap(bitmap);
    }

    private void clearPreview(){
        // Pending hides are removed first and both tasks are then run directly. This hides the
        // marker and label now, so neither fires later over a new state.
        removeCallbacks(invisibleFocusViewRun);
        removeCallbacks(invisibleZoomRatioRun);
        invisibleFocusViewRun.run();
        invisibleZoomRatioRun.run();
    }

    /**
     * 更新聚焦状态
     * @param action
     */
    @Override
    public void updateFocusState(int action) {
        int color;
        // ACTION_FOCUS_INVISIBLE hides the marker at once and cancels any pending hide. Success
        // and failure recolor it and hide it after 500 ms. Any value other than the first two gets
        // the failure color.
        if (action == ACTION_FOCUS_INVISIBLE) {
            removeCallbacks(invisibleFocusViewRun);
            invisibleFocusView();
            return;
        } else if (action == ACTION_FOCUS_SUCCESS) {
            color = 0xff1cbbb4;
        } else {
            color = 0xfffa5a5a;
        }
        focusView.setColor(color);
        postDelayed(invisibleFocusViewRun, 500);
    }

    @Override
    public void setState(int state) {
        // 0 restores the live controls. 1 shows the still image with cancel and confirm sliding
        // in. 2 hides everything but the capture buttons, left as they were, and shows the timer.
        // 3 hides the live controls and runs the slide animation without showing cancel and
        // confirm, which setBtnConfirmVisible can show later. Any other value changes nothing.
        switch (state) {
            case 0:
                tvVideoTime.setVisibility(GONE);
                focusView.setVisibility(INVISIBLE);
                btnCancel.setVisibility(GONE);
                btnConfirm.setVisibility(GONE);
                imShowPicture.setVisibility(GONE);
                zoomLayout.setVisibility(VISIBLE);
                captureButton.setVisibility(VISIBLE);
                if (captureButton2 != null) {
                    captureButton2.setVisibility(VISIBLE);
                }
                btnBack.setVisibility(VISIBLE);
                gestureLayout.setVisibility(VISIBLE);
                break;
            case 1:
                // Clears pending hides so none fires over the image on screen.
                clearPreview();

                tvVideoTime.setVisibility(GONE);
                zoomLayout.setVisibility(INVISIBLE);
                focusView.setVisibility(INVISIBLE);
                captureButton.setVisibility(INVISIBLE);
                if (captureButton2 != null) {
                    captureButton2.setVisibility(INVISIBLE);
                }
                btnBack.setVisibility(GONE);
                gestureLayout.setVisibility(GONE);
                imShowPicture.setVisibility(VISIBLE);
                btnCancel.setVisibility(VISIBLE);
                btnConfirm.setVisibility(VISIBLE);
                startAnimator();
                break;
            case 2:
                clearPreview();
                // The label is reset so it reads 00:00 until the first tick.
                tvVideoTime.setText("00:00");

                gestureLayout.setVisibility(GONE);
                btnBack.setVisibility(GONE);
                btnCancel.setVisibility(GONE);
                btnConfirm.setVisibility(GONE);
                focusView.setVisibility(INVISIBLE);
                zoomLayout.setVisibility(INVISIBLE);
                tvVideoTime.setVisibility(VISIBLE);
                break;
            case 3:
                btnBack.setVisibility(GONE);
                focusView.setVisibility(INVISIBLE);
                zoomLayout.setVisibility(INVISIBLE);
                gestureLayout.setVisibility(GONE);
                captureButton.setVisibility(INVISIBLE);
                if (captureButton2 != null) {
                    captureButton2.setVisibility(INVISIBLE);
                }
                tvVideoTime.setVisibility(GONE);
                startAnimator();
                break;
        }
    }

    public void setBtnConfirmVisible() {
        btnConfirm.setVisibility(VISIBLE);
        btnCancel.setVisibility(VISIBLE);
    }

    @Override
    public void startRecord() {
        // -1 marks a recording that was requested but has not started. The real start is posted
        // 400 ms later, so a press released sooner is cancelled by stopRecord before any timing.
        videoTime = -1;
        postDelayed(startRecordRunnable, 400);
    }

    private void startAnimator() {
        // Both buttons stay unclickable while they slide and are re-enabled in onAnimationEnd.
        btnCancel.setClickable(false);
        btnConfirm.setClickable(false);
        final float density = getResources().getDisplayMetrics().density;
        // The offset runs from 80 dp down to 0 over 200 ms, for example 240px to 0 at density 3.
        // Cancel slides in from its right and confirm from its left.
        ValueAnimator animator = ValueAnimator.ofInt((int) (80 * density), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                btnCancel.setTranslationX(value);
                btnConfirm.setTranslationX(-value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                btnCancel.setClickable(true);
                btnConfirm.setClickable(true);
            }
        });
        animator.setDuration(200).start();
    }

    public void setContext(CameraActivity cameraActivity) {
        this.cameraActivity = cameraActivity;
        // Also gives the player this view and the activity.
        videoPlayer.setMzCameraView(this);
        videoPlayer.setContext(cameraActivity);
    }

}
