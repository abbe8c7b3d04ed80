/*
 * Runs the camera screen as a four-state machine (preview, picture review, recording, video
 * review), connecting an ICameraView to a CameraModel and an OrientationModel. setState is the
 * single transition point: it informs the view and the CameraListen, then performs the state's
 * action with a parameter whose type depends on the state. onResume enables orientation, opens and
 * sizes the camera and enters preview, and onPause stops them again. Orientation callbacks feed
 * rotation and display orientation into the camera model and trigger centre autofocus, while
 * manual focus and zoom push back the orientation model's suppression deadline, delaying
 * motion-triggered focus.
 */
package com.lorvetec.camera.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Toast;

import com.lorvetec.camera.model.CameraModel;
import com.lorvetec.camera.model.OrientationModel;
import com.lorvetec.camera.view.ICameraView;
import com.lorvetec.camera.view.MzCameraView;
import com.calvira.dradavo.error.MzRunnable;

public class CameraPresenter implements OrientationModel.OrientationChangedListen, CameraModel.ZoomListen {

    public static final int CAMERA_STATE_PREVIEW = 0;
    public static final int CAMERA_STATE_SHOW_PICTURE = 1;
    public static final int CAMERA_STATE_TAKE_VIDEO = 2;
    public static final int CAMERA_STATE_PREVIEW_VIDEO = 3;
    private Context context;
    private ICameraView cameraView;
    private CameraModel cameraModel;
    private OrientationModel orientationModel;
    /**
     * -1 matches none of the CAMERA_STATE constants, so autoFocus and onConfirm do nothing until
     * setState runs.
     */
    private int state = -1;


    private MzCameraView.CameraListen cameraListen;

    /**
     * Only wires listeners; sensors and camera start in onResume, and since the orientation
     * listener is set before enable, no display rotation is sent here.
     */
    public CameraPresenter(Context context, ICameraView cameraView) {
        this.context = context;
        this.cameraView = cameraView;
        cameraModel = new CameraModel();
        cameraModel.setContext(context);
        orientationModel = new OrientationModel(context);
        orientationModel.setOrientationChangedListen(this);
        cameraModel.setZoomListen(this);
    }

    public CameraModel getCameraModel() {
        return cameraModel;
    }

    /**
     * cameraListen is used without a null check, so setCameraListen must run before the first
     * transition, including the one in onResume. param is ignored for preview, must be a Bitmap
     * for picture review, and a String path or file name for the two video states.
     */
    public void setState(int state, Object param) {
        this.state = state;
        cameraView.setState(state);
        cameraListen.stateChange(state);
        Log.e("setState", state + "");
        switch (state) {
            case CAMERA_STATE_PREVIEW:
                preview();
                break;
            case CAMERA_STATE_SHOW_PICTURE:
                Bitmap bitmap = (Bitmap) param;
                cameraView.showPicture(bitmap);
                break;
            case CAMERA_STATE_PREVIEW_VIDEO:
                String videoPath = (String) param;
                cameraView.playVideo(videoPath);
                break;
            case CAMERA_STATE_TAKE_VIDEO:
                String fileName = (String) param;
                cameraModel.startRecord(fileName);
                cameraView.startRecord();
                break;
        }
    }

    /**
     * Receives the stopRecord result; a null or empty path leaves the state unchanged, otherwise
     * the recording is played back for review.
     */
    private CameraModel.StopRecordCallback callback = new CameraModel.StopRecordCallback() {
        @Override
        public void recordResult(String outputPath, Bitmap bitmap) {
            if (!TextUtils.isEmpty(outputPath)) {
                setState(CAMERA_STATE_PREVIEW_VIDEO, outputPath);
            }
        }
    };

    public void setCameraListen(MzCameraView.CameraListen cameraListen) {
        this.cameraListen = cameraListen;
    }

    /**
     * Enabling orientation first sends the display rotation into the camera model before the
     * camera opens; the preview size adjustParameters picks from the surface dimensions is applied
     * back to the view, and preview starts last through setState.
     */
    public void onResume() {
        orientationModel.enable((Activity) context);
        cameraModel.openCamera();
        Point point = cameraView.getSurfaceViewSize();
        Camera.Size ratio = cameraModel.adjustParameters(point.x, point.y);
        cameraView.setSurfaceViewSize(ratio);
        cameraView.setMaxZoomRatio(cameraModel.getMaxZoomRatio());
        setState(CAMERA_STATE_PREVIEW, null);
    }

    public void onPause() {
        orientationModel.disable();
        cameraModel.doStopPreview();
        cameraModel.releaseCamera();
    }

    public void close() {
        cameraModel.close();
        orientationModel.disable();
    }

    @Override
    public void onDispatchOnRotationChanged(int rotation) {
        cameraModel.setRotation(rotation);
    }

    /**
     * Motion-triggered focus from OrientationModel, ignored outside preview. It focuses at the
     * screen centre, e.g. 1080x1920 gives (540, 960); integer division happens before the float
     * conversion, so odd sizes round down.
     */
    @Override
    public void autoFocus() {
        if (state != CAMERA_STATE_PREVIEW) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float x = metrics.widthPixels / 2;
        float y = metrics.heightPixels / 2;
        cameraModel.handleFocus(context, x, y, new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // The view gets 2 when focus succeeds and 3 when it fails; the zoom methods send 1
                // before zooming.
                cameraView.updateFocusState(success ? 2 : 3);
            }
        });
        cameraView.startFocusAnimator(x, y);
    }

    @Override
    public void onDisplayOrientationChanged(int displayOrientation) {
        cameraModel.setDisplayOrientation(displayOrientation);
    }

    public void surfaceCreated(SurfaceView surfaceView) {
        cameraModel.setSurfaceView(surfaceView);
    }

    /**
     * Returns the model's result directly; picture review is entered only later, when the capture
     * callback delivers the bitmap.
     */
    public boolean takePhoto() {
        return cameraModel.takePicture(context, new CameraModel.TakePictureCallback() {
            @Override
            public void captureResult(byte[] data, Bitmap bitmap, boolean mirror) {
                setState(CAMERA_STATE_SHOW_PICTURE, bitmap);
            }
        });
    }

    /**
     * Resetting the orientation model on each return to preview re-dispatches the rotation and
     * arms motion autofocus for the new preview.
     */
    public void preview() {
        cameraModel.doStartPreview(context);
        orientationModel.reset();
    }

    public void manualFocus(float x, float y) {
        cameraView.startFocusAnimator(x, y);
        // A 5000 ms suppression keeps motion-triggered centre autofocus from replacing the point
        // just chosen.
        orientationModel.setStartFocusTime(System.currentTimeMillis() + 5000);
        cameraModel.handleFocus(context, x, y, new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                cameraView.updateFocusState(success ? 2 : 3);
            }
        });
    }

    /**
     * On success motion-triggered autofocus is held off for 1500 ms, on failure a long toast is
     * shown; setCameraZoomAdd follows the same pattern with zoomAdd.
     */
    public void setCameraZoom(int currentRatio) {
        cameraView.updateFocusState(1);
        boolean result = cameraModel.setZoom(currentRatio);
        if (result) {
            orientationModel.setStartFocusTime(System.currentTimeMillis() + 1500);
        } else {
            Toast.makeText(context, "当前相机不支持变焦", Toast.LENGTH_LONG).show();
        }
    }

    public void setCameraZoomAdd(int currentRatio) {
        cameraView.updateFocusState(1);
        boolean result = cameraModel.zoomAdd(currentRatio);
        if (result) {
            orientationModel.setStartFocusTime(System.currentTimeMillis() + 1500);
        } else {
            Toast.makeText(context, "当前相机不支持变焦", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onZoomChange(float maxZoomRatio, int position, int max) {
        cameraView.updateZoomInfo(maxZoomRatio, position, max);
    }

    /**
     * Leaving video review stops playback and deletes the recorded file before returning to
     * preview; from other states it only returns to preview.
     */
    public void onCancel() {
        if (state == CAMERA_STATE_PREVIEW_VIDEO) {
            cameraView.stopPlayer();
            cameraModel.deleteVideoFile();
        }
        setState(CAMERA_STATE_PREVIEW, null);
    }

    /**
     * Always reports the back press as handled; in review states the result is discarded,
     * otherwise CameraListen decides.
     */
    public boolean onBack() {
        if (state == CAMERA_STATE_SHOW_PICTURE || state == CAMERA_STATE_PREVIEW_VIDEO) {
            onCancel();
        } else {
            if (cameraListen != null)
                cameraListen.onBack();
        }
        return true;
    }

    /**
     * Saving runs on the shared AsyncTask pool, so the listener's save and onBack calls happen off
     * the calling thread, and state is read when the task runs, not when confirm was pressed;
     * other states do nothing.
     */
    public void onConfirm() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new MzRunnable(context) {
            @Override
            public void run_try(Context context) throws Exception {
                if (cameraListen == null) {
                    return;
                }
                if (state == CAMERA_STATE_SHOW_PICTURE) {
                    byte[] pictureData = cameraModel.getPictureData();
                    Bitmap bitmap = cameraModel.getBitmap();
                    cameraListen.savePicture(pictureData, bitmap);
                    cameraListen.onBack();
                } else if (state == CAMERA_STATE_PREVIEW_VIDEO) {
                    String savePath = cameraModel.getVideoPath();
                    cameraListen.saveVideo(savePath);
                    cameraListen.onBack();
                }
            }
        });

    }


    /**
     * A recording the view flags as short is stopped with true and the screen returns straight to
     * preview; otherwise stopRecord gets false and the callback later moves to video review if a
     * path comes back.
     */
    public void stopRecord() {
        if (cameraView.isShort()) {
            Log.e("stopRecord", "isShort");
            cameraModel.stopRecord(true, callback);
            cameraView.stopRecord();
            setState(CAMERA_STATE_PREVIEW, null);
        } else {
            cameraModel.stopRecord(false, callback);
            cameraView.stopRecord();
        }

    }

    /**
     * The output path comes from CameraListen, so without a listener no recording starts.
     */
    public void takeVideo() {
        if (cameraListen == null) {
            return;
        }
        String videoPath = cameraListen.getVideoPath();
        setState(CAMERA_STATE_TAKE_VIDEO, videoPath);
    }
}
