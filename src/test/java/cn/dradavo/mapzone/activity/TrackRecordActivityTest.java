package cn.dradavo.mapzone.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.bean.Const;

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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.config.APPConfigReflection;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.util.HomeScreenHelper;
import cn.dradavo.mapzone.wiget.ButtonBar;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import standin.device.ShadowLegacyGpsStatusLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording a track: the user opens the track screen (菜单 → 我的 → 轨迹 on the map screen), switches
 * recording on, walks while the GPS reports fixes, switches it off, shows the track on the map, and
 * exports it from the screen's menu as GPX.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLegacyGpsStatusLocationManager.class)
public class TrackRecordActivityTest {

    private ActivityController<MZAppMainActivity> main;
    private ActivityController<TrackRecordActivity> trackScreen;

    @After
    public void forgetDevice() throws Exception {
        if (trackScreen != null) {
            trackScreen.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        forgetTrackStatics();
    }

    /** The provider, service and track are kept in static fields of the app's classes. */
    static void forgetTrackStatics() throws Exception {
        Field provider = GpsLocationProvider.class.getDeclaredField("mzGpsLocationProvider");
        provider.setAccessible(true);
        provider.set(null, null);
        TrackService.instanse = null;
        LocationService.setmConnection(null);
        TrackManager.track = null;
    }

    /** The device's GPS, on, with the app's location permissions granted. */
    static LocationManager gps(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    @Test
    public void recordsGpsFixesIntoATrackAndExportsItAsGpx() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = gps(app);

        // the main screen, with its map
        // a device has its shared storage mounted (the main screen keeps its offline task store there)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        main = Robolectric.buildActivity(MZAppMainActivity.class).setup();
        idle();
        // the location service that the main screen starts
        Intent location = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), location.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, location).create().startCommand(0, 1);
        idle();

        // 菜单 → 我的 → 轨迹 (the function list, as the start screen loads it)
        assertTrue(new APPConfigReflection(app).reflectionConfig());
        ActivityController<MoreSettingsActivity> my = MainMenu.my(main);
        Intent toTrack = MainMenu.tool(my.get(), "轨迹");
        assertEquals(TrackRecordActivity.class.getName(), toTrack.getComponent().getClassName());
        my.pause().stop();
        trackScreen = Robolectric.buildActivity(TrackRecordActivity.class, toTrack).setup();
        TrackRecordActivity screen = trackScreen.get();
        TextView history = screen.findViewById(R.id.history_track_tv);
        assertEquals("历史轨迹 (0) 条", history.getText().toString());

        CheckBox record = screen.findViewById(R.id.gps_start_track);
        record.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("recording starts the track service", started);
        ServiceController<TrackService> service = Robolectric.buildService(TrackService.class, started)
                .create().startCommand(0, 1);
        for (int i = 0; i < 100 && TextUtils.isEmpty(TrackManager.getInstance().getCurrentTrackName()); i++) {
            Thread.sleep(50);
        }
        String trackName = TrackManager.getInstance().getCurrentTrackName();
        assertFalse("a track was begun", TextUtils.isEmpty(trackName));

        // a walk north, one fix each 5 s, about 55 m apart
        long time = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            shadowOf(locationManager).simulateLocation(fix(time, i));
            idle();
        }
        assertEquals(5, TrackManager.getInstance().getTrackPointsCount());

        // the walk took a while (a second tap within Const.CLICK_WAIT_TIME is taken as a bounce)
        Thread.sleep(Const.CLICK_WAIT_TIME + 50);
        record.performClick();
        // the screen reloads its list in the background, then stops the service
        Intent stopped = null;
        for (int i = 0; i < 100 && stopped == null; i++) {
            idle();
            Thread.sleep(50);
            stopped = shadowOf(app).getNextStoppedService();
        }
        assertNotNull("the service is stopped", stopped);
        service.destroy();
        idle();
        assertEquals("历史轨迹 (1) 条", history.getText().toString());

        // its row shows it on the map
        ListView tracks = screen.findViewById(R.id.history_track_listview);
        tracks.getChildAt(0).performClick();
        idle();
        assertEquals(5, TrackRecordActivity.getShowHistoryTrackList().get(trackName).geoPoints.size());

        // menu: batch export, select all, export
        ViewGroup menus = screen.findViewById(R.id.menu_bar_activity_base);
        menus.getChildAt(0).performClick();
        ListView menu = MainMenu.popupList();
        menu.performItemClick(null, 0, 0);
        idle();
        ButtonBar bar = screen.findViewById(R.id.list_history_bar);
        button(bar, "全选").performClick();
        button(bar, "导出").performClick();
        idle();

        File gpx = new File(Environment.getExternalStorageDirectory(), Constances.app_name + "/GPX/" + trackName + ".gpx");
        assertTrue(gpx + " written", gpx.isFile());
        String xml = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
        Matcher points = Pattern.compile("<trkpt lat=\"([0-9.]+)\" lon=\"([0-9.]+)\"><time>").matcher(xml);
        int n = 0;
        while (points.find()) {
            assertEquals(30.50 + n * 0.0005, Double.parseDouble(points.group(1)), 1e-9);
            assertEquals(114.30, Double.parseDouble(points.group(2)), 1e-9);
            n++;
        }
        assertEquals(xml, 5, n);
    }

    /** The i-th fix of a walk north from the time: one each 5 s, about 55 m apart. */
    static Location fix(long time, int i) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(114.30);
        fix.setLatitude(30.50 + i * 0.0005);
        fix.setAccuracy(5);
        fix.setSpeed(11);
        fix.setTime(time + i * 5000L);
        fix.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime() + i * 5000L));
        return fix;
    }

    static View button(View view, String text) {
        if (view.getTag() instanceof ButtonBar.ButtonContent
                && text.equals(((ButtonBar.ButtonContent) view.getTag()).text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = button(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // a device draws frames meanwhile (lists bind their rows)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
}
