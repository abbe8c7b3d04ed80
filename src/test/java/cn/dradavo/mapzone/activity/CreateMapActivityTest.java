package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import cn.dradavo.mapzone.R;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a map (project) from the project list's (工程管理) 新建: a map without a name is refused;
 * the user names it, picks a coordinate system in the dialog and presses the create button; the
 * project folder gets its .zdb database and its .mzmap map document, which keeps the chosen system,
 * and the main screen opens the new map.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateMapActivityTest {

    @After
    public void tearDown() {
        OpenedProject.close();
    }

    @Test
    public void createsAProjectWithDatabaseAndMapDocument() throws Exception {
        OpenedProject.startMainScreen();
        CreateMapActivity activity = OpenedProject.createMapScreen().get();
        String dataPath = MapzoneConfig.getInstance(activity).getMZDataPath();

        activity.findViewById(R.id.btn_create_project_create_map_activity).performClick();
        assertTrue(OpenedProject.shownTexts(), OpenedProject.shownTexts().contains("工程名不能为空"));
        // (a press of the same button within half a second of the last is taken as the same press)
        Thread.sleep(600);

        ((TextView) activity.findViewById(R.id.createmap_mapname_value)).setText("Survey");
        activity.showCoordinateSystem(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView systems = dialog.findViewById(R.id.coordinate_list);
        assertTrue("the dialog offers coordinate systems", systems.getAdapter().getCount() > 0);
        // tab WGS84, its 3-degree Gauss-Kruger zone 40 (with zone number)
        ((ViewGroup) dialog.findViewById(R.id.coordinate_tab_content)).getChildAt(3).performClick();
        int zone40 = 0;
        while (((CoordinateSystem) systems.getAdapter().getItem(zone40)).getSrid() != 1000038) {
            zone40++;
        }
        systems.performItemClick(null, zone40, 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView chosen = activity.findViewById(R.id.createmap_coordinatesystem_value);
        assertEquals("WGS84高斯投影坐标系3度分带40带(加带号)", chosen.getText().toString());

        activity.findViewById(R.id.btn_create_project_create_map_activity).performClick();
        // The project is made by an AsyncTask; its result comes back through the main looper.
        File project = new File(dataPath, "Survey");
        for (int i = 0; i < 100 && count(project.list(), ".mzmap") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("project folder " + project, project.isDirectory());
        String[] files = project.list();
        assertNotNull(files);
        assertEquals(Arrays.toString(files) + " " + shownMessage(), 1, count(files, ".zdb"));
        assertEquals(Arrays.toString(files), 1, count(files, ".mzmap"));
        File map = project.listFiles((dir, name) -> name.toLowerCase().endsWith(".mzmap"))[0];
        assertTrue("the map document keeps the chosen system",
                new String(Files.readAllBytes(map.toPath()), StandardCharsets.UTF_8).contains("srid=\"1000038\""));
        // and a GNSS position (WGS84) lands in it: on the zone's central meridian, 120 degrees east
        double[] gnss = {120.0, 30.0};
        CoordinateSystem.projectPoint(CoordinateSystem.createWGS84(), CoordinateSystem.create(1000038), gnss);
        assertEquals(40500000.0, gnss[0], 1e-3);
        assertEquals(3320000.0, gnss[1], 1000.0);
        assertTrue("the new map opens on the main screen", OpenedProject.await(OpenedProject::projectOpen));
    }

    private static String shownMessage() {
        ShadowAlertDialog latest = org.robolectric.shadow.api.Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
        return latest == null ? "" : String.valueOf(latest.getMessage());
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static int count(String[] names, String suffix) {
        int n = 0;
        if (names == null) {
            return 0;
        }
        for (String name : names) {
            if (name.toLowerCase().endsWith(suffix)) {
                n++;
            }
        }
        return n;
    }
}
