/*
 * Drives the main screen's 轨迹 button against a shadowed GPS. The test enables the button through
 * the app configuration and starts the main screen. It builds by hand the services the screen
 * requests, confirms the start question, and feeds four location fixes into the running track. It
 * then stops the track from its panel and checks that the track screen lists one history track.
 * The two controller fields hold the screens so forgetDevice can tear them down and clear the
 * track statics even after a failure.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.TimeUnit;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.config.APPConfigReflection;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.service.TrackService;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/** The main map screen's 轨迹 button (with the function list's track switch on). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLegacyGpsStatusLocationManager.class)
public class MainTrackButtonTest {

    /**
     * Kept so forgetDevice can pause, stop and destroy the screens in reverse order of opening.
     */
    private ActivityController<MZAppMainActivity> main;
    private ActivityController<TrackRecordActivity> trackScreen;

    @After
    public void forgetDevice() throws Exception {
        // Stays null when the test fails before the track screen is built.
        if (trackScreen != null) {
            trackScreen.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        TrackRecordActivityTest.forgetTrackStatics();
    }

    /** The main screen's 轨迹 button starts a track (after its question); the panel's 关闭 stops it; 轨迹 lists it. */
    @Test
    public void theMainScreensTrackButtonStartsAndStopsATrackThatTheTrackScreenLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned LocationManager is the one whose shadow receives the simulated fixes below.
        LocationManager locationManager = TrackRecordActivityTest.gps(app);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the function list (app_configuration.conf) shows the button
        assertTrue(new APPConfigReflection(app).reflectionConfig());
        main = Robolectric.buildActivity(MZAppMainActivity.class).setup();
        idle();
        // Setup of the main screen requests the location service; Robolectric only records started
        // services, so each one is built and started here.
        Intent location = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LocationService.class, location).create().startCommand(0, 1);

        View trackButton = main.get().findViewById(R.id.track_main_activity);
        assertTrue(trackButton.isShown());
        trackButton.performClick();
        idle();
        android.app.Dialog question = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirms the question the button asks before starting a track.
        question.findViewById(R.id.dialog_sure).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Skips any other recorded service starts until the one for TrackService.
        while (started != null && !TrackService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the button starts the track service", started);
        ServiceController<TrackService> service = Robolectric.buildService(TrackService.class, started)
                .create().startCommand(0, 1);
        // The track is named asynchronously after the service starts, so this polls up to 100
        // times at 50 ms.
        for (int i = 0; i < 100 && TextUtils.isEmpty(TrackManager.getInstance().getCurrentTrackName()); i++) {
            Thread.sleep(50);
        }
        long time = System.currentTimeMillis();
        // Four fixes 5 s apart, moving north 0.0005° each: latitudes 30.385, 30.3855, 30.386,
        // 30.3865, at 5 m accuracy.
        for (int i = 0; i < 4; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(120.05);
            fix.setLatitude(30.385 + i * 0.0005);
            fix.setAccuracy(5);
            fix.setTime(time + i * 5000L);
            // Elapsed-realtime nanos are set alongside wall time, so each fix carries a later
            // timestamp in both clocks.
            fix.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime() + i * 5000L));
            shadowOf(locationManager).simulateLocation(fix);
            idle();
        }
        // All four fixes must have been recorded as track points.
        assertEquals(4, TrackManager.getInstance().getTrackPointsCount());

        // the track panel's 关闭 stops it; the button shows again
        View panel = shadowOf(app).getLatestPopupWindow().getContentView();
        panel.findViewById(R.id.close_track).performClick();
        idle();
        // The panel's 关闭 stops the track service; the shadow records the stop, and the service is
        // then destroyed by hand.
        assertEquals(TrackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(trackButton.isShown());

        ActivityController<MoreSettingsActivity> my = MainMenu.my(main);
        // Opens the track screen with the intent that the 轨迹 tool on the 我的 screen starts.
        trackScreen = Robolectric.buildActivity(TrackRecordActivity.class, MainMenu.tool(my.get(), "轨迹")).setup();
        // The history count loads asynchronously, so this polls up to 50 rounds for the label.
        for (int i = 0; i < 50 && !"历史轨迹 (1) 条".equals(
                ((TextView) trackScreen.get().findViewById(R.id.history_track_tv)).getText().toString()); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("历史轨迹 (1) 条", ((TextView) trackScreen.get().findViewById(R.id.history_track_tv)).getText().toString());
    }

    private static void idle() {
        // idleFor advances the main looper's clock by 100 ms, so messages posted with short delays
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
}
