/*
 * Checks how MzOnClickListener handles an exception thrown from onClick_try. A checked
 * IOException, with an action name set, is written to a log under the log path and starts
 * CrashDialog with the log's name and END_TYPE_FINISH. The test then opens that dialog from the
 * same intent and checks its hint, its hidden error panel and the toggle that shows it. It also
 * checks that the exit button closes only the dialog. A RuntimeException instead comes straight
 * out of performClick, with no crash screen started and no log added.
 */
package com.calvira.dradavo.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvira.R;
import com.calvira.dradavo.activity.UtilApplcation;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * An error inside a click handler is written to a log and shown on the crash screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilApplcation.class)
public class CrashDialogTest {

    /**
     * Runs after each test.
     */
    @After
    public void forgetSettings() {
        // leave no settings (of this test's application) to later tests
        MapzoneConfigs.forget();
    }


    @Test
    public void checkedErrorInClickIsLoggedAndShownOnCrashScreen() throws Exception {
        // A plain Activity hosts the view so the activity the listener starts can be read back
        // from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View button = new View(host);
        MzOnClickListener listener = new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                throw new IOException("磁盘空间不足");
            }
        };
        // The action name is what the log records after 执行动作： and what the hint shows inside 【】.
        listener.setActionInfo("保存数据");
        button.setOnClickListener(listener);

        // performClick runs the listener on this thread, so the intent and the log already exist
        // when it returns.
        button.performClick();

        // getNextStartedActivity returns the recorded start and is null when nothing was started.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("the crash screen is started", started);
        assertEquals(CrashDialog.class.getName(), started.getComponent().getClassName());
        assertEquals(CrashDialog.END_TYPE_FINISH, started.getStringExtra(CrashDialog.END_TYPE_NAME));
        String logName = started.getStringExtra(CrashDialog.LOG_FILE_NAME);
        // The extra holds only the file name; the folder is MZLogPath.
        File log = new File(MapzoneConfig.getInstance().getMZLogPath(), logName);
        String logText = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(logText, logText.contains("执行动作：保存数据"));
        assertTrue(logText, logText.contains("java.io.IOException: 磁盘空间不足"));

        // Built from the captured intent so the dialog gets the same extras the listener sent.
        CrashDialog crash = Robolectric.buildActivity(CrashDialog.class, started).setup().get();
        TextView hint = crash.findViewById(R.id.txtContent);
        assertTrue(hint.getText().toString(), hint.getText().toString().startsWith("【保存数据】，出现未知错误"));
        View errorPanel = crash.findViewById(R.id.scrollErrorContent);
        // The error details stay hidden until asked for.
        assertEquals(View.GONE, errorPanel.getVisibility());

        // The same control shows the panel and relabels itself to 隐藏错误信息.
        crash.findViewById(R.id.txtOpenLog).performClick();

        assertEquals(View.VISIBLE, errorPanel.getVisibility());
        TextView errorText = crash.findViewById(R.id.txtErrorContent);
        assertTrue(errorText.getText().toString().contains("java.io.IOException: 磁盘空间不足"));
        assertEquals("隐藏错误信息", ((TextView) crash.findViewById(R.id.txtOpenLog)).getText().toString());

        // A crash screen opened for an error (not a crash of the app) only closes itself.
        assertEquals("关闭弹窗", ((TextView) crash.findViewById(R.id.cash_exit)).getText().toString());
        // With END_TYPE_FINISH the exit button reads 关闭弹窗 and finishes only the dialog.
        crash.findViewById(R.id.cash_exit).performClick();
        assertTrue(crash.isFinishing());
    }

    @Test
    public void runtimeErrorInClickIsRethrownWithoutLogOrCrashScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View button = new View(host);
        // No action name is set here, so nothing is expected to be logged.
        button.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View view) {
                throw new IllegalStateException("图层未打开");
            }
        });
        File logDir = new File(MapzoneConfig.getInstance().getMZLogPath());
        // list() is null when the folder does not exist yet.
        String[] before = logDir.list();

        try {
            button.performClick();
            // Reached only if no exception came out of performClick.
            fail("a runtime error reaches the caller");
        } catch (IllegalStateException e) {
            assertEquals("图层未打开", e.getMessage());
        }

        // Null: no crash screen was started.
        assertNull(shadowOf(host).getNextStartedActivity());
        String[] after = logDir.list();
        // A missing folder counts as 0 files, so the same file count before and after means no log
        // was written.
        assertEquals(before == null ? 0 : before.length, after == null ? 0 : after.length);
    }
}
