package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import cn.dradavo.mapzone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a map (project): the user names it, picks a coordinate system in the dialog and presses
 * the create button; the project folder gets its .zdb database and its .mzmap map document.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateMapActivityTest {

    @Test
    public void createsAProjectWithDatabaseAndMapDocument() {
        CreateMapActivity activity = Robolectric.buildActivity(CreateMapActivity.class).setup().get();
        String dataPath = MapzoneConfig.getInstance(activity).getMZDataPath();
        new File(dataPath).mkdirs();

        ((TextView) activity.findViewById(R.id.createmap_mapname_value)).setText("Survey");
        activity.showCoordinateSystem(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView systems = dialog.findViewById(R.id.coordinate_list);
        assertTrue("the dialog offers coordinate systems", systems.getAdapter().getCount() > 0);
        systems.performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView chosen = activity.findViewById(R.id.createmap_coordinatesystem_value);
        assertFalse(chosen.getText().toString().isEmpty());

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
