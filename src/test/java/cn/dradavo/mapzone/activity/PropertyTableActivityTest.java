/*
 * Tests the attribute table screen along two paths. The first opens a full project through
 * OpenedProject, saves two PLOT rows with DataRow, opens the table from the row menu of the layer
 * named Plots, and checks the header, the cells, the page text 1/1, their laid-out widths and the
 * remembered table name. The second builds a bare project with ZdbProject, inserts two rows with
 * raw SQL, and opens the screen by intent with a filter. It then checks that only the matching row
 * shows and that the filter is stored in the settings. shown polls the visible texts until the
 * page text appears.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The attribute table of a layer, opened from the layer manager's row menu (属性表): it lists the
 * layer's rows under their fields' names, a page at a time, and remembers the table for the main
 * screen's back key; opened with a filter, only the rows that match.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyTableActivityTest {
    /**
     * A new folder for each test's .zdb, deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Also closes the data layer when the test opened it through OpenedProject.
        OpenedProject.close();
    }

    @Test
    public void listsTheLayersRowsUnderItsFieldNames() throws Exception {
        OpenedProject.openProject();
        for (String name : new String[]{"东坡", "西坡"}) {
            DataRow row = new DataRow("PLOT");
            row.setValue("NAME", name);
            // save reports whether the row was written.
            assertTrue(row.save());
        }
        PropertyTableActivity table = OpenedProject.layerMenu("Plots", "属性表", PropertyTableActivity.class).get();
        List<String> shown = shown(table);
        // 1/1 is the page text: both rows fit on one page.
        assertTrue(shown.toString(), shown.containsAll(List.of("Name", "东坡", "西坡", "1/1")));
        // the field names over the columns and the cells of a row side by side, each with its width
        for (String text : new String[]{"Name", "东坡"}) {
            ArrayList<View> found = new ArrayList<>();
            table.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // A view has a width only once it has been laid out; await keeps idling the looper
            // until that happens.
            assertTrue(text + " is shown", OpenedProject.await(() -> found.get(0).getWidth() > 0));
        }
        // The table name is kept in the settings for the main screen's back key.
        assertEquals("PLOT", MapzoneConfig.getInstance().getString(PropertyTableActivity.CONFIG_KEY_TABLE_NAME));
    }

    @Test
    public void listsOnlyTheRowsThatMatchItsFilter() throws Exception {
        File zdb = ZdbProject.create(folder.getRoot());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Only g1 has DL '03', so the filter DL='03' should show 东坡 alone.
        db.execSQL("INSERT INTO plots (MZGUID, XMMC, MJ, DL) VALUES ('g1', '东坡', 12.5, '03')");
        db.execSQL("INSERT INTO plots (MZGUID, XMMC, MJ, DL) VALUES ('g2', '西坡', 3.0, '01')");
        db.close();
        ZdbTestSupport.open(zdb);
        List<String> shown = open("DL='03'");
        assertTrue(shown.toString(), shown.contains("东坡"));
        assertFalse(shown.toString(), shown.contains("西坡"));
        // The filter is remembered in the settings next to the table name.
        assertEquals("DL='03'", MapzoneConfig.getInstance().getString(PropertyTableActivity.CONFIG_KEY_FILTER));
        // Closes the data layer that ZdbTestSupport.open loaded for this test.
        DataManager.getInstance().close();
    }

    /**
     * Starts the screen the way the layer manager would, with the table, the filter and the screen
     * to go back to as extras.
     */
    private List<String> open(String filter) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropertyTableActivity.class);
        intent.putExtra("tableName", ZdbProject.TABLE);
        intent.putExtra("filter", filter);
        intent.putExtra("back_activity", PropertyTableActivity.BACK_ACTIVITY_LAYERMANAGER_ACTIVITY);
        return shown(Robolectric.buildActivity(PropertyTableActivity.class, intent).setup().get());
    }

    /**
     * Takes a fresh snapshot of the visible texts up to 50 times, 50 ms apart, about 2.5 s,
     * stopping once 1/1 appears. If it never does, the last snapshot is returned so the caller's
     * assertion shows what was on screen.
     */
    private static List<String> shown(PropertyTableActivity activity) throws InterruptedException {
        // the rows are loaded off the main thread
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 50 && !texts.contains("1/1"); i++) {
            Thread.sleep(50);
            MapProject.idle();
            // Cleared before each snapshot, so the list holds only the latest pass.
            texts.clear();
            texts(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Collects the non-empty texts depth-first. A view that is not VISIBLE is skipped together
     * with all its children.
     */
    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
