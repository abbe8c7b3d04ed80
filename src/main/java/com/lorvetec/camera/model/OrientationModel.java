/*
 * Turns accelerometer readings into two signals for an OrientationChangedListen: the device
 * rotation snapped to 0, 90, 180 or 270, and an autofocus request once the device has moved and
 * then held still. enable registers the inner sensor listener and sends the display's current
 * rotation in degrees, and disable unregisters it. Each sensor event first updates the
 * orientation, then runs motion detection unless the deadline in startFocusTime is still ahead.
 * Callers push that deadline forward through setStartFocusTime, and reset clears the tracked
 * orientation and re-arms the motion detector.
 */
package com.lorvetec.camera.model;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.calvira.dradavo.utils.MZLog;

public class OrientationModel {

    /**
     * Maps Surface rotation constants to degrees so Display.getRotation can be forwarded as an
     * angle, e.g. ROTATION_270 becomes 270.
     */
    private static SparseIntArray DISPLAY_ORIENTATIONS;
    private final SensorManager mSensorManager;
    private Sensor mSensor;
    private Display mDisplay;

    /**
     * Keeps enable and disable from registering or unregistering the sensor listener twice.
     */
    private boolean mEnabled = false;

    private SensorEventListenerImpl mSensorEventListener;

    public static final int ORIENTATION_UNKNOWN = -1;
    /**
     * Last snapped rotation sent to the listener; a rotation is dispatched only when the snapped
     * value differs from this, not on every raw angle change.
     */
    private int mLastOrientation = ORIENTATION_UNKNOWN;

    private OrientationChangedListen orientationChangedListen;

    public interface OrientationChangedListen {
        void onDispatchOnRotationChanged(int rotation);

        void autoFocus();

        void onDisplayOrientationChanged(int displayOrientation);
    }

    /**
     * Wall-clock deadline in milliseconds; while the current time is before it, onSensorChanged
     * skips motion detection, and zero means no suppression.
     */
    private long startFocusTime;

    public OrientationModel(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mSensor == null) {
            MZLog.MZStabilityLog("OrientationModel->mSensor == null");
        } else {
            mSensorEventListener = new SensorEventListenerImpl();
        }
        DISPLAY_ORIENTATIONS = new SparseIntArray();
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_0, 0);
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_90, 90);
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_180, 180);
        DISPLAY_ORIENTATIONS.put(Surface.ROTATION_270, 270);
    }

    /**
     * If enable has already set mDisplay, the new listener immediately gets the current display
     * rotation in degrees; before enable nothing is sent.
     */
    public void setOrientationChangedListen(OrientationChangedListen orientationChangedListen) {
        this.orientationChangedListen = orientationChangedListen;
        if (mDisplay != null) {
            dispatchOnDisplayOrientationChanged(DISPLAY_ORIENTATIONS.get(mDisplay.getRotation()));
        }
    }

    public void enable(Activity activity) {
        mDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Sensor sensor = mSensor;
        // Without an accelerometer this sends the display orientation and returns.
        if (sensor == null) {
            dispatchOnDisplayOrientationChanged(DISPLAY_ORIENTATIONS.get(mDisplay.getRotation()));
            return;
        }
        // Registration happens once per enable/disable cycle, but the display rotation below is
        // re-sent on every call.
        if (!mEnabled) {
            if (mSensorEventListener != null) {
                mSensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
            mEnabled = true;
        }
        dispatchOnDisplayOrientationChanged(DISPLAY_ORIENTATIONS.get(mDisplay.getRotation()));
    }

    public void disable() {
        if (mSensor == null) {
            return;
        }
        if (mEnabled) {
            if (mSensorEventListener != null) {
                mSensorManager.unregisterListener(mSensorEventListener);
            }
            mEnabled = false;
        }
        // With mDisplay cleared, setOrientationChangedListen sends no display rotation until
        // enable runs again.
        mDisplay = null;
    }

    public void setStartFocusTime(long startFocusTime) {
        this.startFocusTime = startFocusTime;
    }

    /**
     * Forgetting mLastOrientation makes the next reading re-dispatch its rotation even if
     * unchanged, and zeroing startFocusTime lifts any suppression.
     */
    public void reset() {
        mLastOrientation = ORIENTATION_UNKNOWN;
        startFocusTime = 0;
        if (mSensorEventListener != null) {
            mSensorEventListener.reset();
        }
    }


    private void autoFocus() {
        if (orientationChangedListen != null) {
            orientationChangedListen.autoFocus();
        }
    }

    class SensorEventListenerImpl implements SensorEventListener {

        private int mOrientation = ORIENTATION_UNKNOWN;

        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;


        private float lastX = 0.0f;

        private float lastY = 0.0f;

        private float lastZ = 0.0f;

        /**
         * Minimum change between successive readings, in the accelerometer's m/s² units, that
         * counts as movement.
         */
        private float THRESHOLD = 0.25f;

        private int state = 0;

        private static final int STATE_MOVE = 1;

        private static final int STATE_STATIC = 2;

        private long static_time = 0;

        /**
         * Stillness in milliseconds required after movement before an autofocus is requested.
         */
        private static final int DELAY_TIME = 500;

        private boolean isMove = false;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // With the device upright in portrait, values[1] is about 9.8, so y is about -9.8 and
            // x about 0, which the formula below maps to 0 degrees.
            final float x = -event.values[_DATA_X];
            final float y = -event.values[_DATA_Y];
            final float z = -event.values[_DATA_Z];
            final int newOrientation;
            // Holds when sqrt(x²+y²) is at least half of |z|, i.e. the screen is tilted about 26.6
            // degrees or more away from flat.
            if (4 * (x * x + y * y) >= z * z) {
                // Only trust the angle when the device is not lying flat.
                float ang = (float) Math.atan2(-y, x);
                float orient = ang * 57.29578f;
                // 57.29578 is 180/π; upright portrait gives atan2(9.8, 0) = 90 and 90 - 90 = 0,
                // while x = -9.8, y = 0 gives 180, so 90 - 180 = -90, which the loops below turn
                // into 270.
                int normalizedOrientation = 90 - Math.round(orient);
                // Normalize to 0 - 359 range.
                while (normalizedOrientation >= 360) {
                    normalizedOrientation -= 360;
                }
                while (normalizedOrientation < 0) {
                    normalizedOrientation += 360;
                }
                newOrientation = normalizedOrientation;
            } else {
                // Device is horizontal - don't update orientation.
                newOrientation = ORIENTATION_UNKNOWN;
            }
            if (newOrientation != ORIENTATION_UNKNOWN) {
                if (newOrientation != mOrientation) {
                    mOrientation = newOrientation;
                    onOrientationChanged(newOrientation);
                }
            }
            // Orientation tracking above still runs during suppression; only motion detection
            // stops, and lastX, lastY and lastZ keep their earlier values, so the first sample
            // afterwards is compared with those.
            if (startFocusTime > 0 && System.currentTimeMillis() < startFocusTime) {
                return;
            }
            startFocusTime = 0;
            final float deltaX = Math.abs(x - lastX);
            final float deltaY = Math.abs(y - lastY);
            final float deltaZ = Math.abs(z - lastZ);
            // Euclidean distance between this reading and the previous one; a change of (0.2, 0.2,
            // 0) gives about 0.28, above THRESHOLD, so it counts as movement.
            final double delta = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
            if (delta > THRESHOLD) {
                state = STATE_MOVE;
                isMove = true;
            } else {
                // static_time is stamped only on the first still sample, so the 500 ms is measured
                // from when stillness began.
                if (state != STATE_STATIC) {
                    static_time = System.currentTimeMillis();
                    state = STATE_STATIC;
                }
                // Fires once per movement because isMove is cleared, then motion detection is
                // suppressed for 2000 ms after requesting focus.
                if (isMove && (System.currentTimeMillis() - static_time) > DELAY_TIME) {
                    isMove = false;
                    autoFocus();
                    setStartFocusTime(System.currentTimeMillis() + 2000);
                }
            }
            lastX = x;
            lastY = y;
            lastZ = z;
        }


        public void onOrientationChanged(int orientation) {
            // Snaps to the nearest quarter turn by adding 45 before dividing: 44 gives 89/90*90 =
            // 0, 46 gives 90, and 330 gives 375 % 360 = 15, so 0.
            int rotation = ((orientation + 45) % 360) / 90 * 90;
            if (mLastOrientation != rotation) {
                mLastOrientation = rotation;
                if (orientationChangedListen != null) {
                    orientationChangedListen.onDispatchOnRotationChanged(rotation);
                }
            }
        }

        /**
         * Setting state to STATE_MOVE and isMove to true arms the detector, so after a reset an
         * autofocus is requested once the device stays still for DELAY_TIME, even without new
         * movement.
         */
        public void reset() {
            mOrientation = ORIENTATION_UNKNOWN;
            lastX = 0.0f;
            lastY = 0.0f;
            lastZ = 0.0f;
            state = STATE_MOVE;
            isMove = true;
        }

    }

    /**
     * Shared by enable and setOrientationChangedListen; does nothing while no listener is set.
     */
    void dispatchOnDisplayOrientationChanged(int displayOrientation) {
        if (orientationChangedListen != null) {
            orientationChangedListen.onDisplayOrientationChanged(displayOrientation);
        }
    }

}
