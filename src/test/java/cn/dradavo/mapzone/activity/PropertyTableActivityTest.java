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

import org.junit.Before;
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
 * The attribute table of a layer, opened as the layer list's "属性表" item opens it (table name,
 * filter, back to the layer list): it lists the layer's rows with their fields, a page at a time,
 * and with a filter only the rows that match; it remembers the table and filter for the main
 * screen's back key.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyTableActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void openProjectWithTwoPlots() {
        File zdb = ZdbProject.create(folder.getRoot());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO plots (MZGUID, XMMC, MJ, DL) VALUES ('g1', '东坡', 12.5, '03')");
        db.execSQL("INSERT INTO plots (MZGUID, XMMC, MJ, DL) VALUES ('g2', '西坡', 3.0, '01')");
        db.close();
        ZdbTestSupport.open(zdb);
    }

    @Test
    public void listsTheLayersRowsWithTheirFields() throws Exception {
        List<String> shown = open("");
        assertTrue(shown.toString(), shown.containsAll(List.of("名称", "东坡", "西坡", "g1", "g2", "1/1")));
        assertEquals(ZdbProject.TABLE, MapzoneConfig.getInstance().getString(PropertyTableActivity.CONFIG_KEY_TABLE_NAME));
    }

    @Test
    public void listsOnlyTheRowsThatMatchItsFilter() throws Exception {
        List<String> shown = open("DL='03'");
        assertTrue(shown.toString(), shown.contains("东坡"));
        assertFalse(shown.toString(), shown.contains("西坡"));
        assertEquals("DL='03'", MapzoneConfig.getInstance().getString(PropertyTableActivity.CONFIG_KEY_FILTER));
    }

    private List<String> open(String filter) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropertyTableActivity.class);
        intent.putExtra("tableName", ZdbProject.TABLE);
        intent.putExtra("filter", filter);
        intent.putExtra("back_activity", PropertyTableActivity.BACK_ACTIVITY_LAYERMANAGER_ACTIVITY);
        PropertyTableActivity activity = Robolectric.buildActivity(PropertyTableActivity.class, intent).setup().get();
        // the rows are loaded off the main thread
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 50 && !texts.contains("1/1"); i++) {
            Thread.sleep(50);
            MapProject.idle();
            texts.clear();
            texts(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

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
