/*
 * Drives the navigation tool on a Robolectric main screen. It grants location permission, enables
 * GPS, runs the location service that the screen starts and feeds it one GPS fix. It then opens 导航
 * from the menu, picks the map centre as the end point and starts navigation. The checks are only
 * on the started panel's text: a whole distance in 公里 or 米, and a target bearing.
 */
package cn.dradavo.mapzone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.view.NavigationAndTrackPopupWindow;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/** 导航 (菜单 → 我的) from the GNSS position to the map's centre. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class NavigationTest {

    @After
    public void closeProject() {
        MainScreen.close();
    }

    @Test
    public void navigatesToTheMapCentre() throws Exception {
        // the device's GPS is on, and the main screen's location service runs as on a device
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Permission and provider are set before the screen is built, so the screen and its
        // service find GPS available from their start.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MZAppMainActivity> screen = MainScreen.screen();
        MZAppMainActivity main = screen.get();
        // Robolectric only queues the services a screen starts. Each queued LocationService intent
        // is created here and given a start command by hand, so that it listens as on a device;
        // any other queued intent is drained and ignored.
        for (android.content.Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            if (LocationService.class.getName().equals(started.getComponent().getClassName())) {
                org.robolectric.Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
            }
        }
        MainScreen.openProject(main);
        // One fix at 114°E 30°N, accurate to 5 m and dated now on both the wall clock and the
        // elapsed-realtime clock; simulateLocation hands it to the registered listeners, and idle
        // lets their posted work run.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(114.0);
        fix.setLatitude(30.0);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        MainScreen.idle();

        MainMenu.myMapTool(screen, "导航");

        // The navigation panel is a separate window and not in the activity's view tree, so
        // window() searches every root that WindowManagerGlobal holds.
        View panel = window(R.id.navigation_end_container);
        panel.findViewById(R.id.navigation_end_container).performClick();
        MainScreen.idle();
        // 当前中心点 makes the map's centre the end point, so the route runs from the simulated fix to
        // it.
        MainMenu.click(endChoices(), "当前中心点");
        panel.findViewById(R.id.start_nav).performClick();
        MainScreen.idle();

        // the started navigation's panel: the whole distance and the target's bearing
        String shown = ViewTree.texts(NavigationAndTrackPopupWindow.getInstance().getinfoView());
        Matcher m = Pattern.compile("全程:([0-9.]+)(公里|米)").matcher(shown);
        assertTrue(shown, m.find());
        assertTrue(shown, shown.contains("目标方位"));
    }

    // Returns the first window root in which the view with this id exists and is shown, so a
    // hidden copy in another root is skipped; it fails the test when no root qualifies.
    private static View window(int id) {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.findViewById(id) != null && root.findViewById(id).isShown()) {
                return root;
            }
        }
        throw new AssertionError("no window shows " + id);
    }

    // The end-point choices open in a further window. It is found as the first root whose texts
    // include 当前中心点 and that holds a ListView.
    private static ListView endChoices() {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root instanceof android.view.ViewGroup && ViewTree.texts(root).contains("当前中心点")) {
                ListView list = (ListView) MainScreen.find(root, ListView.class);
                if (list != null) {
                    return list;
                }
            }
        }
        throw new AssertionError("no choice of the end point");
    }
}
