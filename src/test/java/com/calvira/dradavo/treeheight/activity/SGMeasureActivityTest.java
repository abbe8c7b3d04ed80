/*
 * Tests SGMeasureActivity, which takes the camera's tilt from sensor events and turns two taps
 * into a tree height. setUp grants the camera, registers a back camera and marks the help page as
 * read, so the measuring view opens directly. aim() feeds the activity a steady tilt. The test
 * then taps the cross view twice and reads the result dialog. The cases cover a full measurement
 * with its returned value, a second tap still below the horizon, a changed eye height that is also
 * saved, and a slope chosen on SGAngleActivity that reaches the result.
 */
package com.calvira.dradavo.treeheight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calvira.R;
import com.calvira.dradavo.activity.UtilApplcation;
import com.calvira.dradavo.treeheight.util.SGSharePreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Measuring a tree: aim at its foot, tap, aim at its top, tap; the height comes from the two
 * tilt angles and the eye height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilApplcation.class)
public class SGMeasureActivityTest {

    /**
     * Standard gravity, 9.80665 m/s², the length of the gravity vector that aim() feeds in.
     */
    private static final float G = SensorManager.GRAVITY_EARTH;

    /**
     * Each event is built against one of these sensors, so onSensorChanged can tell accelerometer
     * readings from magnetic ones.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Without the camera permission the activity would not reach its camera view.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The device has a back camera (Robolectric's shadow camera stands in for it).
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The info is registered under index CAMERA_FACING_BACK (0) so that a back camera is
        // found.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        // The help page has been read before.
        SGSharePreUtil.save(app, "SHARE_ISSHOW_NOTE", "1");
    }

    /**
     * Holds the phone upright in portrait with the camera tilted below (positive) or above
     * (negative) the horizon by the given angle, long enough for the smoothing to settle.
     */
    private void aim(SGMeasureActivity activity, double degreesBelowHorizon) {
        // Gravity is split between y and z by the angle: at 30° y = G·cos 30° ≈ 8.49 and z = G·sin
        // 30° ≈ 4.90; at -45° z ≈ -6.93, so the sign of z tells below from above.
        double a = Math.toRadians(degreesBelowHorizon);
        float[] gravity = {0f, (float) (G * Math.cos(a)), (float) (G * Math.sin(a))};
        // The field stays constant along x, so only the tilt changes between aims.
        float[] magnetic = {30f, 0f, 0f};
        // 120 pairs with rising timestamps 0 to 119; the two events of a pair share one timestamp.
        for (int i = 0; i < 120; i++) {
            activity.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(gravity).setTimestamp(i).build());
            activity.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(magnetometer).setValues(magnetic).setTimestamp(i).build());
        }
    }

    @Test
    public void twoTapsGiveTheTreeHeightAndReturnIt() {
        // An intent with no extras; setup() carries the activity through resume.
        ActivityController<SGMeasureActivity> controller =
                Robolectric.buildActivity(SGMeasureActivity.class, new Intent()).setup();
        SGMeasureActivity activity = controller.get();
        // Nothing saved SHARE_CAMERA_HEIGHT in setUp, so the default eye height of 1.7 m is shown.
        assertEquals("身高 1.7m", ((TextView) activity.findViewById(R.id.ac_camera_height)).getText().toString());

        // Foot of the tree 30° below the horizon, top 45° above it, eye at 1.7 m on level ground.
        aim(activity, 30);
        // touchMethod is called directly with the cross view; this first tap takes the angle to
        // the foot.
        activity.touchMethod(activity.findViewById(R.id.ac_cross_view));
        aim(activity, -45);
        activity.touchMethod(activity.findViewById(R.id.ac_cross_view));

        // The result dialog is the latest one shown.
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        String tips = ((TextView) result.findViewById(R.id.dialog_textview)).getText().toString();
        // Captures the number after 树木高度： up to "m".
        Matcher m = Pattern.compile("树木高度：([0-9.]+)m").matcher(tips);
        assertTrue(tips, m.find());
        double shown = Double.parseDouble(m.group(1));
        // Distance to the tree d = 1.7 / tan 30°, height = 1.7 + d * tan 45° = 4.644 m; the app
        // scales the result by its factor 1 - 0.8 * 0.1.
        double distance = 1.7 / Math.tan(Math.toRadians(30));
        // Worked: tan 30° ≈ 0.5774, so d ≈ 2.944; 1.7 + 2.944 · 1 ≈ 4.644; times 0.92 ≈ 4.273 m.
        // The 0.02 tolerance leaves room for the rounding of the shown text.
        double expected = (1.7 + distance * Math.tan(Math.toRadians(45))) * (1 - 0.8 * 0.1);
        assertEquals(expected, shown, 0.02);
        // No slope was chosen, so the dialog reports 0.0°.
        assertTrue(tips, tips.contains("坡度角：0.0°"));

        // Confirming finishes the activity and returns the height.
        result.findViewById(R.id.dialog_confirm_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extra is a string, and it holds the same number the dialog showed.
        assertEquals(shown, Double.parseDouble(shadowOf(activity).getResultIntent().getStringExtra("EXRAL_TREE_HEIGHT")), 1e-9);
    }

    @Test
    public void aTopTapStillBelowTheHorizonGivesNoHeight() {
        // Fresh activity; Robolectric clears shown dialogs and toasts between tests, so the null
        // check below sees only this test's dialogs.
        SGMeasureActivity activity = Robolectric.buildActivity(SGMeasureActivity.class, new Intent()).setup().get();
        aim(activity, 30);
        activity.touchMethod(activity.findViewById(R.id.ac_cross_view));
        // At 20° the second aim is still below the horizon, so the top would be lower than the
        // eye, and the tap is refused.
        aim(activity, 20);
        activity.touchMethod(activity.findViewById(R.id.ac_cross_view));

        assertEquals("请保持相机高度低于树木顶部", ShadowToast.getTextOfLatestToast());
        // The refusal shows only a toast, never the result dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aShorterEyeHeightGivesAProportionallyShorterTree() {
        SGMeasureActivity activity = Robolectric.buildActivity(SGMeasureActivity.class, new Intent()).setup().get();
        // Tapping the eye-height label opens an input dialog.
        activity.findViewById(R.id.ac_camera_height).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.dialog_input)).setText("1.5");
        // dialog_right accepts the typed value.
        input.findViewById(R.id.dialog_right).performClick();
        assertEquals("身高 1.5m", ((TextView) activity.findViewById(R.id.ac_camera_height)).getText().toString());

        aim(activity, 30);
        activity.touchMethod(activity.findViewById(R.id.ac_cross_view));
        aim(activity, -45);
        activity.touchMethod(activity.findViewById(R.id.ac_cross_view));

        String tips = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview)).getText().toString();
        Matcher m = Pattern.compile("树木高度：([0-9.]+)m").matcher(tips);
        assertTrue(tips, m.find());
        double distance = 1.5 / Math.tan(Math.toRadians(30));
        // Worked: d = 1.5 / 0.5774 ≈ 2.598; 1.5 + 2.598 ≈ 4.098; times 0.92 ≈ 3.770 m. Both terms
        // scale with eye height, so this equals 4.273 · 1.5 / 1.7.
        double expected = (1.5 + distance * Math.tan(Math.toRadians(45))) * (1 - 0.8 * 0.1);
        assertEquals(expected, Double.parseDouble(m.group(1)), 0.02);
        // The new eye height is kept for the next measurement.
        assertEquals("1.5", SGSharePreUtil.get(activity, "SHARE_CAMERA_HEIGHT"));
    }
    @Test
    public void slopeReadOnTheRulerScreenIsUsedForTheMeasurement() {
        SGMeasureActivity activity = Robolectric.buildActivity(SGMeasureActivity.class, new Intent()).setup().get();
        // The slope option opens a dialog whose dialog_angle choice starts the ruler screen.
        activity.findViewById(R.id.ac_main_radio_slope).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_angle).performClick();

        // The start request is recorded on the shadow; the same intent then builds the ruler and
        // later carries its result back.
        Intent rulerIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SGAngleActivity.class.getName(), rulerIntent.getComponent().getClassName());
        SGAngleActivity ruler = Robolectric.buildActivity(SGAngleActivity.class, rulerIntent).setup().get();
        View dial = ruler.findViewById(R.id.ac_angle_view);
        // The view gets an 800 × 480 layout with its centre at (400, 240); the touch lies on a
        // circle of radius 200 around it.
        dial.layout(0, 0, 800, 480);
        // Drag the pointer to 12° above the horizontal line.
        double rad = Math.toRadians(12);
        float x = (float) (400 + 200 * Math.cos(rad));
        // Worked: x = 400 + 200 · cos 12° ≈ 595.6 and y = 240 − 200 · sin 12° ≈ 198.4; screen y
        // grows downward, so subtracting puts the point above the line.
        float y = (float) (240 - 200 * Math.sin(rad));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, with no move between them.
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // mOnClick is called directly with the confirm button.
        ruler.mOnClick(ruler.findViewById(R.id.ac_angle_sure));

        assertTrue(ruler.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ruler).getResultCode());
        Intent slope = shadowOf(ruler).getResultIntent();
        // The default of -1 would show that the extra was absent.
        assertEquals(12, slope.getIntExtra("EXRAL_TREE_ANGLE", -1));

        // Delivers the ruler's result to the measuring activity for the request the ruler was
        // started with.
        shadowOf(activity).receiveResult(rulerIntent, Activity.RESULT_OK, slope);
        // The slope is shown with one decimal.
        assertEquals("坡度 12.0°", ((TextView) activity.findViewById(R.id.ac_camera_slope)).getText().toString());

        aim(activity, 30);
        activity.touchMethod(activity.findViewById(R.id.ac_cross_view));
        aim(activity, -45);
        activity.touchMethod(activity.findViewById(R.id.ac_cross_view));
        String tips = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textview)).getText().toString();
        // The chosen slope appears in the result text in place of 0.0°.
        assertTrue(tips, tips.contains("坡度角：12.0°"));
    }
}
