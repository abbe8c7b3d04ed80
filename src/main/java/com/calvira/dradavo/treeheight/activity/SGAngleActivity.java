/*
 * Shows a landscape camera preview behind an SGCycleRulerView and returns the ruler's reading to
 * the screen that launched it. The camera is obtained in onResume_try and released in onPause_try,
 * onDestroy_try and surfaceDestroyed, while the surface callbacks set up and restart the preview
 * on whatever mCamera currently holds. The surface and click handlers wrap their bodies in
 * TryRunMethod subclasses. The confirm control puts the value under "EXRAL_TREE_ANGLE" in the
 * launching intent and finishes with RESULT_OK.
 */
package com.calvira.dradavo.treeheight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calvira.R;
import com.calvira.dradavo.base.MzTryActivity;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.treeheight.util.SGCameraUtil;
import com.calvira.dradavo.treeheight.util.SGDialogUtil;
import com.calvira.dradavo.treeheight.util.SGSharePreUtil;
import com.calvira.dradavo.treeheight.view.SGCycleRulerView;

public class SGAngleActivity extends MzTryActivity implements SurfaceHolder.Callback {

    private Context mContext;
    private SGCycleRulerView angleView;
    private SurfaceView surfaceView;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * The default "1" is overwritten in onCreate_try by the stored preference; the help dialog
     * opens unless that stored value is exactly "1".
     */
    private String isShowNote = "1";
    private SGCameraUtil cameraUtil;
    private SGDialogUtil dialogUtil;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.sg_activity_angle);
        mContext = this;

        initView();

        dialogUtil = new SGDialogUtil();
        isShowNote = SGSharePreUtil.get(SGAngleActivity.this, "SHARE_ISSHOW_ANNOTE");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // "1".equals also covers a null preference value, which then shows the help.
        if (!"1".equals(isShowNote)) {
            dialogUtil.showAngleHelp(SGAngleActivity.this);
        }
    }

    private void initView() {
        angleView = (SGCycleRulerView) findViewById(R.id.ac_angle_view);
        surfaceView = (SurfaceView) findViewById(R.id.ac_angle_surfaceView);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
        cameraUtil = SGCameraUtil.getInstance();
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();

        // A camera is fetched only when none is held; onPause_try clears the field, so each resume
        // after a pause gets a fresh camera.
        if (mCamera == null) {
            mCamera = cameraUtil.getCamera();
            if (mHolder != null) {
                cameraUtil.setupCamera(this, mCamera, surfaceView);
                cameraUtil.startPreview(this, mCamera, mHolder);
            }
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context paramContext) throws Exception {
                // Runs on the camera that onResume_try obtained; this activity does not fetch one
                // here.
                cameraUtil.setupCamera(mContext, mCamera, surfaceView);
                cameraUtil.startPreview(SGAngleActivity.this, mCamera, holder);
            }
        };
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format,
                               int width, int height) {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context paramContext) throws Exception {
                // The preview is stopped before being set up again for the new surface size, then
                // restarted on the same holder.
                mCamera.stopPreview();
                cameraUtil.setupCamera(mContext, mCamera, surfaceView);
                cameraUtil.startPreview(SGAngleActivity.this, mCamera, holder);
            }
        };
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases without clearing mCamera; the field is cleared only in onPause_try and
        // onDestroy_try.
        cameraUtil.releaseCamera(mCamera);
    }

    public void mOnClick(final View view) {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context paramContext) throws Exception {

                // Dispatches by view id; ids other than back, help and confirm do nothing.
                int id = view.getId();
                if (id == R.id.ac_angle_back) {
                    finish();
                } else if (id == R.id.ac_angle_help) {
                    dialogUtil.showAngleHelp(mContext);
                } else if (id == R.id.ac_angle_sure) {
                    // getKedu gives the ruler's current value, which is added to the launching
                    // intent's extras and returned as the result.
                    setResult(Activity.RESULT_OK, getIntent().putExtra("EXRAL_TREE_ANGLE", angleView.getKedu()));
                    finish();
                }

            }
        };
    }

    @Override
    protected void onPause_try() throws Exception {
        if (mCamera != null)
            cameraUtil.releaseCamera(mCamera);
        // Cleared after release so the next onResume_try obtains a new camera instead of reusing a
        // released one.
        mCamera = null;

        super.onPause_try();
    }

    @Override
    protected void onDestroy_try() throws Exception {
        if (mCamera != null)
            cameraUtil.releaseCamera(mCamera);
        mCamera = null;

        super.onDestroy_try();
    }
}
