/*
 * Tests the 数据备份 action of the project property screen on local storage. Each test opens a fresh
 * project through OpenedProject, presses 数据备份, ticks the root-path box, confirms, and polls the
 * dialog texts until 备份成功 shows. The first test writes a marker row into PLOT directly before the
 * backup, extracts the .zdb entry from the single .back zip and counts the marker in both the copy
 * and the live file. The second test leaves an empty attachment-list file in the backup folder
 * first and checks that a .back is still produced.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.R;

/**
 * 菜单 → 工程属性 → 数据备份 on the local storage: the backup (a zip under MapZone/备份/<project>)
 * holds a copy of the project's .zdb with its layers and records, and the open project keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectBackupTest {

    @After
    public void closeProject() {
        // Stops the main screen, closes the project database and drops the settings, so the next
        // test starts from nothing.
        OpenedProject.close();
    }

    @Test
    public void backsUpTheOpenProjectsZdbAndKeepsIt() throws Exception {
        MZAppMainActivity main = OpenedProject.openProject();
        File zdb = new File(MapzoneConfig.getInstance().getDataZdbPath());
        // Written straight through SQLite and closed again before the backup starts, so the row is
        // in the file the backup copies.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO PLOT (MZGUID) VALUES ('backed-up')");
        db.close();

        Intent property = MainMenu.pick(main, "工程属性");
        ProjectPropertyActivity screen = Robolectric.buildActivity(ProjectPropertyActivity.class, property).setup().get();
        // Finds the tool-box item by its name and clicks it, which shows the choice dialog.
        OpenedProject.pressTool(screen.findViewById(R.id.gv_tool_box_project_property_activity), "数据备份");
        Dialog choose = ShadowDialog.getLatestDialog();
        // no card, no OTG here: their check boxes are not offered
        assertFalse(choose.findViewById(R.id.back_up_sdpath).isShown() || choose.findViewById(R.id.back_up_utgpath).isShown());
        // Only the root-path option is ticked; the dialog's sure button then starts the backup.
        choose.findViewById(R.id.back_up_rootpath).performClick();
        choose.findViewById(R.id.dialog_sure).performClick();
        // await idles the looper up to 150 times with 100 ms sleeps, about 15 s, and the failure
        // message is whatever the dialog shows.
        assertTrue(OpenedProject.shownTexts(), OpenedProject.await(() -> OpenedProject.shownTexts().contains("备份成功")));

        File[] backups = new File(MapzoneConfig.getInstance().getMZBackUpPath(), OpenedProject.NAME)
                .listFiles((dir, name) -> name.endsWith(".back"));
        assertEquals(1, backups.length);
        // The extracted copy goes into the same folder but does not end in .back, so it does not
        // affect that count.
        File copy = new File(backups[0].getParent(), "copy.zdb");
        try (ZipFile zip = new ZipFile(backups[0]); InputStream in = zip.getInputStream(new ZipEntry(zdb.getName()));
             FileOutputStream out = new FileOutputStream(copy)) {
            in.transferTo(out);
        }
        // The marker must be in the backup's copy and must still be in the open project's file.
        assertEquals(1, count(copy, "SELECT count(*) FROM PLOT WHERE MZGUID = 'backed-up'"));
        assertEquals(1, count(zdb, "SELECT count(*) FROM PLOT WHERE MZGUID = 'backed-up'"));
    }

    @Test
    public void backsUpOverAnEmptyAttachmentListLeftByAFailedWrite() throws Exception {
        MZAppMainActivity main = OpenedProject.openProject();
        File folder = new File(MapzoneConfig.getInstance().getMZBackUpPath(), OpenedProject.NAME);
        folder.mkdirs();
        // A zero-byte attachment list, as a failed write would leave it.
        File list = new File(folder, "附件名称列表.list");
        list.createNewFile();

        Intent property = MainMenu.pick(main, "工程属性");
        ProjectPropertyActivity screen = Robolectric.buildActivity(ProjectPropertyActivity.class, property).setup().get();
        OpenedProject.pressTool(screen.findViewById(R.id.gv_tool_box_project_property_activity), "数据备份");
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.back_up_rootpath).performClick();
        choose.findViewById(R.id.dialog_sure).performClick();
        assertTrue(OpenedProject.shownTexts(), OpenedProject.await(() -> OpenedProject.shownTexts().contains("备份成功")));
        // The backup must still produce exactly one .back beside the empty list.
        assertEquals(1, folder.listFiles((dir, name) -> name.endsWith(".back")).length);
    }

    /**
     * Opens the file read-only and returns the first column of the first row of the query. The
     * cursor is closed by the try before the finally closes the database.
     */
    private static int count(File zdb, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }
}
