/*
 * Checks that a project chosen on the project-list screen opens on the main map. Each test starts
 * the main screen and makes a project through the shared OpenedProject helper, opens it, and waits
 * until the helper reports it open. One test opens it by clicking the list's row; the other opens
 * a project whose map document has been altered through the open helper itself. tearDown closes
 * the project after each test.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

/**
 * Opening a map: the main screen's menu 工程管理 shows the project list; choosing a project opens it
 * on the main map with its layers.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPropertyActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, so a later test never finds this test's
        // project still open.
        OpenedProject.close();
    }

    @Test
    public void opensTheProjectChosenFromTheList() throws Exception {
        MZAppMainActivity main = OpenedProject.startMainScreen();
        File project = OpenedProject.makeProject();

        MapPropertyActivity list = Robolectric.buildActivity(MapPropertyActivity.class).setup().get();
        ListView projects = list.findViewById(R.id.showlistd_main_lv);
        // Exactly one row, the project made above; a project left behind by another test would
        // raise this count.
        assertEquals(1, projects.getAdapter().getCount());
        projects.performItemClick(projects.getAdapter().getView(0, null, projects), 0, 0);

        assertTrue("the project opens", OpenedProject.await(OpenedProject::projectOpen));
        // The stored path is also the failure message, and startsWith lets the data file sit
        // anywhere below the project folder.
        assertTrue(MapzoneConfig.getInstance().getString("ZDBPATH"), MapzoneConfig.getInstance().getString("ZDBPATH").startsWith(project.getPath()));
        assertEquals(2, MapzoneApplication.getInstance().getGeoMap().getDataLayers().size());
    }

    /** A map document with a layer that names no table still opens. */
    @Test
    public void opensAProjectWhoseLayerNamesNoTable() throws Exception {
        MZAppMainActivity main = OpenedProject.startMainScreen();
        File project = OpenedProject.makeProject();
        // the layer Samples' <Parameter name="table">SAMPLE</Parameter> emptied
        File doc = new File(project, OpenedProject.NAME + ".mzmap");
        // Replacing the exact text between the table parameter's tags empties that value and
        // leaves the rest of the document as the helper made it.
        String text = OpenedProject.mapDocument().replace("\"table\">SAMPLE<", "\"table\"><");
        java.nio.file.Files.write(doc.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));

        // Opened directly rather than from the list, since the list route is covered by the test
        // above.
        cn.dradavo.mapzone.util.OpenProjectHelper.asyncOpenProject(main, project.getPath());
        assertTrue("the project opens", OpenedProject.await(OpenedProject::projectOpen));
    }
}
