/*
 * Runs the track upload end to end. It records a five-point track through TrackManager and exports
 * it from the track screen's 批量导出. It then presses 轨迹上传 on the project property screen twice: the
 * first press leads to the login screen, and the second, once signed in, sends the files. The data
 * server must receive exactly one zip holding the track's .gpx and .tra. The opened project, the
 * static login state and the server outlive the test method, so tearDown resets all three.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tornelor.standin.DataServerStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzone.wiget.ButtonBar;
import cn.dradavo.mapzoneloginmodule.LoginSet;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;

/**
 * 菜单 → 工程属性 → 轨迹上传: it asks for the data service's login first; signed in, the track files
 * that the track screen exported (批量导出) go to the data service (its stand-in) as one zip.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackUploadTest {
    /**
     * Gives the data server its storage folder, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept in a field so tearDown can stop the server even when an assertion fails part way
     * through.
     */
    private DataServerStandIn server;

    @After
    public void tearDown() {
        OpenedProject.close();
        // Clears the shared login; otherwise a later test would already be signed in and its 轨迹上传
        // would skip the login screen.
        LoginSet.userLogin.setLoginInfo(null);
        // The server is created only after the project opens, so it is null if openProject threw.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void uploadsTheTrackFilesAfterTheLogin() throws Exception {
        MZAppMainActivity main = OpenedProject.openProject();
        server = new DataServerStandIn(tmp.newFolder("server"));
        // Registers the account the login screen types in below.
        server.putUser("surveyor", "s3cret-7", "7", "调查员", "330106", "西湖区");
        // Points the app's service address at this server, so both the login and the upload go to
        // it.
        Constances.setSERVICE_IP(server.address());
        // a track recorded as the track service does (its fixes through TrackManager into system.db)
        TrackManager track = TrackManager.getInstance();
        // Starts a track so that the points added next belong to it.
        track.startTrack();
        long time = System.currentTimeMillis();
        // Adds five fixes; the .tra check at the end expects one line per fix, so five lines.
        for (int i = 0; i < 5; i++) {
            track.saveTrackPoint(track.addPoint(TrackRecordActivityTest.fix(time, i)));
        }
        // Read before stopTrack; the zip entries checked at the end are named after it.
        String name = track.getCurrentTrackName();
        track.stopTrack();
        // 我的 → 轨迹 → 批量导出 → 全选 → 导出 writes it as <name>.tra
        ActivityController<MoreSettingsActivity> my = MainMenu.my(OpenedProject.mainScreen());
        TrackRecordActivity tracks = Robolectric.buildActivity(TrackRecordActivity.class,
                MainMenu.tool(my.get(), "轨迹")).setup().get();
        ((ViewGroup) tracks.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        MainMenu.popupList().performItemClick(null, 0, 0);
        ButtonBar bar = tracks.findViewById(R.id.list_history_bar);
        TrackRecordActivityTest.button(bar, "全选").performClick();
        TrackRecordActivityTest.button(bar, "导出").performClick();
        // Runs the export work posted to the main looper, so the .tra file exists before the
        // upload.
        shadowOf(Looper.getMainLooper()).idle();

        // (菜单 takes a second tap only after Const.CLICK_WAIT_TIME)
        Thread.sleep(com.calvira.dradavo.bean.Const.CLICK_WAIT_TIME + 50);
        // Opens 工程属性 from the main screen's 菜单.
        ProjectPropertyActivity screen = Robolectric.buildActivity(ProjectPropertyActivity.class,
                MainMenu.pick(main, "工程属性")).setup().get();
        // First press, still signed out: it starts the login screen, whose intent MainMenu.next
        // returns.
        OpenedProject.pressTool(screen.findViewById(R.id.gv_tool_box_project_property_activity), "轨迹上传");
        Intent toLogin = MainMenu.next(screen);
        AutoLoginActivity login = Robolectric.buildActivity(AutoLoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_cas_user)).setText("surveyor");
        ((EditText) login.findViewById(R.id.login_cas_pwd)).setText("s3cret-7");
        login.findViewById(R.id.login_cas_login).performClick();
        // The login answers asynchronously, so the test polls until the shared login state says
        // signed in.
        assertTrue(OpenedProject.await(() -> LoginSet.userLogin.isLogin()));
        // Waits again, as the same tool is pressed a second time.
        Thread.sleep(com.calvira.dradavo.bean.Const.CLICK_WAIT_TIME + 50);
        OpenedProject.pressTool(screen.findViewById(R.id.gv_tool_box_project_property_activity), "轨迹上传");
        // On failure the message lists every text shown, such as an error toast.
        assertTrue(OpenedProject.shownTexts(), OpenedProject.await(() -> OpenedProject.shownTexts().contains("轨迹上传成功")));
        assertEquals(1, server.files().size());
        try (ZipFile zip = new ZipFile(server.files().get(0))) {
            // The TreeSet sorts the entry names, so their order in the zip does not matter; for a
            // track named T1 the result is "[T1.gpx, T1.tra]".
            assertEquals("[" + name + ".gpx, " + name + ".tra]", new java.util.TreeSet<>(
                    Collections.list(zip.entries()).stream().map(Object::toString).collect(Collectors.toList())).toString());
            // split drops trailing empty strings, so a file ending in CRLF still counts 5 lines
            // for the 5 points.
            assertEquals(5, new String(zip.getInputStream(zip.getEntry(name + ".tra")).readAllBytes(),
                    StandardCharsets.UTF_8).split("\r\n").length);
        }
    }
}
