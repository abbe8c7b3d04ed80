/*
 * Puts one PLOT record into the open test project and writes that project as a data service
 * package, Survey.zip, into external storage. It then goes from the project list's 数据接收 tool to
 * the zip chooser and picks the file. The test waits until the data layer has loaded a new
 * database named Survey plus twelve digits, then checks that this database has the PLOT and SAMPLE
 * tables and exactly one PLOT record.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.tornelor.standin.OnlineDataServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.R;

/**
 * 工程管理 → 数据接收: the data service's package of a project (its tables as JSON table files and its
 * map document), picked from the device's storage, becomes a new project that opens with the layers
 * and their records.
 */
@RunWith(RobolectricTestRunner.class)
public class DataReceiveTest {

    @After
    public void tearDown() {
        // Runs after each test, a failed one too, so no project stays open for the next test.
        OpenedProject.close();
    }

    @Test
    public void takesInTheDataServicePackageAsANewProject() throws Exception {
        OpenedProject.openProject();
        File project = new File(MapzoneConfig.getInstance().getMZDataPath(), OpenedProject.NAME);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MapzoneConfig.getInstance().getDataZdbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // This row is the only PLOT record, and the received project must carry it over.
        db.execSQL("INSERT INTO PLOT (MZGUID) VALUES ('plot-1')");
        // The database is closed before the project folder is packed, so the package is made from
        // the file that holds the row.
        db.close();
        OnlineDataServerStandIn.writePackage(project, new File(Environment.getExternalStorageDirectory(), "Survey.zip"));

        MapPropertyActivity list = Robolectric.buildActivity(MapPropertyActivity.class).setup().get();
        OpenedProject.pressTool(list.findViewById(R.id.gv_tool_box_project_manager_fragment), "数据接收");
        // The chooser is built from the intent the project list started for the 数据接收 tool.
        ZipSelectActivity chooser = Robolectric.buildActivity(ZipSelectActivity.class, MainMenu.next(list)).setup().get();
        MainMenu.click((ListView) chooser.findViewById(R.id.file_list), "Survey.zip");

        // Polls until the data layer has loaded a database whose name matches Survey followed by
        // twelve digits, so the test cannot pass on the project it opened at the start. If it
        // fails, the message lists the texts on screen.
        assertTrue(OpenedProject.shownTexts(), OpenedProject.await(() -> DataManager.getInstance().isLoadData()
                && new File(DataManager.getInstance().getDataPath()).getName().matches("Survey\\d{12}\\.zdb")));
        assertNotNull(DataManager.getInstance().getTable("PLOT"));
        assertNotNull(DataManager.getInstance().getTable("SAMPLE"));
        db = SQLiteDatabase.openDatabase(DataManager.getInstance().getDataPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor plots = db.rawQuery("SELECT MZGUID FROM PLOT", null)) {
            assertTrue(plots.moveToFirst());
            assertEquals("plot-1", plots.getString(0));
            // One row only: the record arrives once, not duplicated.
            assertEquals(1, plots.getCount());
        } finally {
            db.close();
        }
    }
}
