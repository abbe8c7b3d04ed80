package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.standin.DataServerStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipFile;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzoneloginmodule.LoginSet;

/**
 * 菜单 → 工程属性 → 轨迹上传: it asks for the data service's login first; signed in, the track files
 * (where the track recorder keeps them) go to the data service (its stand-in) as one zip.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DataServerStandIn server;

    @After
    public void tearDown() {
        OpenedProject.close();
        LoginSet.userLogin.setLoginInfo(null);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void uploadsTheTrackFilesAfterTheLogin() throws Exception {
        MZAppMainActivity main = OpenedProject.openProject();
        server = new DataServerStandIn(tmp.newFolder("server"));
        server.putUser("surveyor", "s3cret-7", "7", "调查员", "330106", "西湖区");
        Constances.setSERVICE_IP(server.address());
        File tracks = new File(MapzoneConfig.getInstance().getMZTRACKPath());
        tracks.mkdirs();
        Files.write(new File(tracks, "轨迹_20261217080000.tra").toPath(),
                "120.05,30.385,20261217080000\n120.051,30.386,20261217080010\n".getBytes(StandardCharsets.UTF_8));

        ProjectPropertyActivity screen = Robolectric.buildActivity(ProjectPropertyActivity.class,
                MainMenu.pick(main, "工程属性")).setup().get();
        OpenedProject.pressTool(screen.findViewById(R.id.gv_tool_box_project_property_activity), "轨迹上传");
        Intent toLogin = MainMenu.next(screen);
        AutoLoginActivity login = Robolectric.buildActivity(AutoLoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_cas_user)).setText("surveyor");
        ((EditText) login.findViewById(R.id.login_cas_pwd)).setText("s3cret-7");
        login.findViewById(R.id.login_cas_login).performClick();
        assertTrue(OpenedProject.await(() -> LoginSet.userLogin.isLogin()));

        OpenedProject.pressTool(screen.findViewById(R.id.gv_tool_box_project_property_activity), "轨迹上传");
        assertTrue(OpenedProject.shownTexts(), OpenedProject.await(() -> OpenedProject.shownTexts().contains("轨迹上传成功")));
        assertEquals(1, server.files().size());
        try (ZipFile zip = new ZipFile(server.files().get(0))) {
            assertEquals("[轨迹_20261217080000.tra]", Collections.list(zip.entries()).toString());
        }
    }
}
