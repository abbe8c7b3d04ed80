/*
 * Builds the main screen with fine-location permission granted, the GPS provider enabled and
 * external storage mounted. Robolectric records services that are started without running them, so
 * the test creates the requested LocationService by hand and delivers one start command. The GNSS
 * screen is built from the intent the position bar's button starts, and a fix is fed through the
 * shadow LocationManager. The screen's texts are compared before and after that fix. @Config
 * installs ShadowLegacyGpsStatusLocationManager as a shadow for the test.
 */
package cn.dradavo.mapzone.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.service.LocationService;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import standin.device.ShadowLegacyGpsStatusLocationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GNSS screen (from the main screen's position bar): it shows the fix that the device's GPS
 * reports through the main screen's location service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLegacyGpsStatusLocationManager.class)
public class GpsControlActivityTest {
    /**
     * Both controllers are kept in fields so forgetDevice can take the activities down even when
     * an assertion fails partway.
     */
    private ActivityController<MZAppMainActivity> main;
    private ActivityController<GpsControlActivity> gnss;

    @After
    public void forgetDevice() throws Exception {
        if (gnss != null) {
            // pause, stop and destroy follow the activity lifecycle order.
            gnss.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        // the provider and the service connection are kept in static fields of the app's classes
        Field provider = GpsLocationProvider.class.getDeclaredField("mzGpsLocationProvider");
        provider.setAccessible(true);
        provider.set(null, null);
        LocationService.setmConnection(null);
    }

    @Test
    public void showsTheFixReportedByTheGps() {
        Application app = RuntimeEnvironment.getApplication();
        // Permission, provider and storage state are set before the main screen is built, so its
        // setup already finds them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // a device has its shared storage mounted (the main screen keeps its offline task store there)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        main = Robolectric.buildActivity(MZAppMainActivity.class).setup();
        idle();
        // getNextStartedService returns the intent the main screen asked to start. After its class
        // is checked, the service is created from that same intent with flags 0 and start id 1.
        Intent location = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), location.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, location).create().startCommand(0, 1);
        idle();

        // the GNSS state in the map screen's coordinate bar (the GPS is on)
        main.get().findViewById(R.id.ib_opengps).performClick();
        // MainMenu.next gives the activity intent the button click just started.
        Intent toGnss = MainMenu.next(main.get());
        assertEquals(GpsControlActivity.class.getName(), toGnss.getComponent().getClassName());
        gnss = Robolectric.buildActivity(GpsControlActivity.class, toGnss).setup();
        GpsControlActivity screen = gnss.get();
        idle();
        // Before any fix arrives, the state reads 无位置信息.
        assertEquals("无位置信息", text(screen, R.id.tv_gps_state));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(114.305);
        fix.setLatitude(30.592);
        fix.setAltitude(23.4);
        fix.setAccuracy(3.5f);
        fix.setTime(System.currentTimeMillis());
        // The fix is stamped with both the wall clock and the elapsed-realtime clock, so it
        // carries a current time on both.
        fix.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime()));
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        assertEquals("已定位", text(screen, R.id.tv_gps_state));
        // Longitude and latitude are shown with six decimals and altitude and accuracy with two,
        // for example 114.305 as "114.305000" and 3.5f as "3.50".
        assertEquals("114.305000", text(screen, R.id.lon_text));
        assertEquals("30.592000", text(screen, R.id.lat_text));
        assertEquals("23.40", text(screen, R.id.altitude_text));
        assertEquals("3.50", text(screen, R.id.acc_text));
    }

    private static String text(GpsControlActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // idleFor moves the looper's clock forward 100 ms, so delayed tasks due within that time
        // run too, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
