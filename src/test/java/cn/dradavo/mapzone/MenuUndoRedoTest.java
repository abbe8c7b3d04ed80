package cn.dradavo.mapzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvira.dradavo.bean.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.dradavo.mapzone.view.PopupMenuWindow;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * The main menu's 撤销 and 重做 (the function list names them): with two polygons drawn, 撤销 and
 * its question take the last one out of the layer, 重做 brings it back; 撤销 is greyed while
 * nothing can be undone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class})
public class MenuUndoRedoTest {

    @After
    public void closeProject() {
        MainScreen.close();
    }

    @Test
    public void undoTakesTheLastDrawnPolygonOutAndRedoBringsItBack() throws Exception {
        MZAppMainActivity main = MainScreen.start();
        File zdb = MainScreen.openProject(main);
        assertFalse("nothing to undo: 撤销 greyed", menu(main, "撤销").enabled);
        MainScreen.drawPolygon(main);
        MainScreen.drawPolygon(main, 0, 200);
        assertEquals(2, features(zdb));
        assertTrue(menu(main, "撤销").enabled);

        MainMenu.pick(main, "撤销");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        MainScreen.idle();
        assertEquals(1, features(zdb));
        assertTrue(menu(main, "重做").enabled);

        // the menu button takes a second press only after CLICK_WAIT_TIME (of the real clock)
        Thread.sleep(Const.CLICK_WAIT_TIME);
        MainMenu.pick(main, "重做");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        MainScreen.idle();
        assertEquals(2, features(zdb));
    }

    /** The menu's entry as the menu button builds it. */
    private static PopupMenuWindow.Menu menu(MZAppMainActivity main, String action) {
        return main.getMainMenus(main).stream().filter(m -> action.equals(m.action)).findFirst()
                .orElseThrow(() -> new AssertionError("no menu entry " + action));
    }

    static int features(File zdb) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM XB", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }
}
