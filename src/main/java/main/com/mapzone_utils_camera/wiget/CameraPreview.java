/*
 * Shows a camera's live preview on this view's surface. setCamera and the three surface callbacks
 * each record their half of the state, either the bound camera or the surfaceReady flag, and then
 * call startPreview. startPreview goes ahead only when both halves are present, so the preview
 * starts on whichever arrives last. surfaceChanged restarts the preview, and surfaceDestroyed
 * stops it.
 */
package main.com.mapzone_utils_camera.wiget;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The live picture of the camera: a surface the camera previews into once both exist.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private Camera camera;
    private int cameraId;
    /**
     * True from surfaceCreated until surfaceDestroyed. startPreview does nothing while it is
     * false, because setPreviewDisplay needs a live surface.
     */
    private boolean surfaceReady;

    public CameraPreview(Context context) {
        super(context);
        // Registering this view as its own holder's callback is what sets and clears surfaceReady.
        getHolder().addCallback(this);
    }

    /**
     * Binds the camera (null unbinds it) and starts its preview when the surface is ready.
     */
    public void setCamera(Camera camera, int cameraId) {
        // The preview is stopped here only when a bound camera is being unbound.
        if (this.camera != null && camera == null) {
            this.camera.stopPreview();
        }
        this.camera = camera;
        this.cameraId = cameraId;
        startPreview();
    }

    private void startPreview() {
        // If one half is missing, return now; the later setCamera or surfaceCreated call starts
        // the preview instead.
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview of camera " + cameraId + ": " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // Stopping before startPreview lets the camera rebind its display to the resized
            // surface.
            camera.stopPreview();
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is cleared first so that a later setCamera cannot start a preview on a surface
        // that is gone.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
