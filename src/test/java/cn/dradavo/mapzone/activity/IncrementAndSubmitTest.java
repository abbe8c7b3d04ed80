/*
 * Checks submission and increment building on a project with change tracking. The test opens the
 * project, enables tracking on its data file, inserts a plot row straight through SQL, then
 * presses 数据提交 and 生成增量 on the project-property screen. For each step it waits for the success
 * message among the texts shown.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.ExWorkspaceRestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.MainMenu;
import cn.dradavo.mapzone.R;

/**
 * 工程属性's 生成增量 and 数据提交 on a project whose changes are tracked (as a downloaded one is): a
 * plot added on the device makes a submission package (data.zip of its records) and an increment.
 */
@RunWith(RobolectricTestRunner.class)
public class IncrementAndSubmitTest {

    @After
    public void closeProject() {
        OpenedProject.close();
    }

    @Test
    public void makesTheIncrementAndTheSubmissionOfAnAddedPlot() throws Exception {
        // The data file's path comes from the app configuration that opening the project sets.
        MZAppMainActivity main = OpenedProject.openProject();
        File zdb = new File(MapzoneConfig.getInstance().getDataZdbPath());
        // Tracking is enabled before the insert so that the new PLOT row counts as a change.
        assertTrue(new ExWorkspaceRestore(zdb.getPath()).CreateIncrecementMechanism());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO PLOT (MZGUID) VALUES ('plot-1')");
        // The direct connection is closed before the screen runs, so the app does not compete with
        // it over the file.
        db.close();

        ProjectPropertyActivity screen = Robolectric.buildActivity(ProjectPropertyActivity.class,
                MainMenu.pick(main, "工程属性")).setup().get();
        OpenedProject.pressTool(screen.findViewById(R.id.gv_tool_box_project_property_activity), "数据提交");
        // The shown texts are the failure message, so a failing run prints what the app actually
        // displayed.
        assertTrue(OpenedProject.shownTexts(), OpenedProject.await(() -> OpenedProject.shownTexts().contains("增量包生成完成")));
        // Captures the run of non-blank characters ending in .zip that follows the message, taken
        // as the package path.
        Matcher shown = Pattern.compile("增量包生成完成：(\\S+\\.zip)").matcher(OpenedProject.shownTexts());
        assertTrue(shown.find());
        // try-with-resources closes the zip even when the entry check fails.
        try (ZipFile submitted = new ZipFile(shown.group(1))) {
            assertTrue(submitted.getEntry("data.zip") != null);
        }

        OpenedProject.pressTool(screen.findViewById(R.id.gv_tool_box_project_property_activity), "生成增量");
        assertTrue(OpenedProject.shownTexts(), OpenedProject.await(() -> OpenedProject.shownTexts().contains("增量生成成功")));
    }
}
