/*
 * Drives one task through the main screen and back to the server. A task is put on the server held
 * by the PatrolMainScreen rule before the screen opens. The 任务 entry is clicked and the list is
 * polled until it has rows. The first row's click is caught as an Intent and replayed into a
 * TaskFormActivity, which is awaited until it finishes after 提交. The server's stored copy of the
 * task is then read back to see what the form sent.
 */
package com.zallabex.zmnmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallabex.zmnmodule.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.dradavo.mapzone.ViewTree;
import standin.device.DeviceTabHost;
import standin.device.ShadowLegacyGpsStatusLocationManager;

/**
 * 任务 on the main screen lists the user's tasks from the patrol server in the map's place; a task's
 * form sends the result back to the server with 提交.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyGpsStatusLocationManager.class, DeviceTabHost.ShadowDeviceTabHost.class,
        DeviceTabHost.ShadowDeviceTabSpec.class})
public class XHMainActivityTasksTest {
    // JUnit makes a new test instance for each test, so each test gets its own rule, server and
    // screen.
    @Rule
    public PatrolMainScreen screen = new PatrolMainScreen();

    @Test
    public void aTaskFromTheServerIsListedAndItsResultSubmitted() throws Exception {
        // Added before open() so the task is already there when the screen first asks for it; its
        // status "1" is the value the submit is expected to turn into "2".
        screen.server.addTask(new JSONObject().put("taskId", "t1").put("batchId", "b1").put("batchName", "春季防火巡查")
                .put("allotedId", "a1").put("allotedUserId", "1").put("allotedUserName", "巡护员")
                .put("allotedDescribe", "巡查东山防火通道").put("allotedSTATUS", "1").put("allotedTime", "2026-12-16 08:00:00"));
        XHMainActivity main = screen.open();
        main.findViewById(R.id.ll_xunhurenwu).performClick();
        PatrolMainScreen.idle();
        RecyclerView list = main.findViewById(R.id.recycler_view_address);
        // The list fills asynchronously, so a single idle may not be enough; after 100 empty
        // passes the loop gives up and the contains check below fails instead of hanging.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            PatrolMainScreen.idle();
        }
        assertEquals("任务", ((TextView) main.findViewById(R.id.xh_main_title_text)).getText().toString());
        assertTrue(ViewTree.texts(list).contains("春季防火巡查"));
        list.getChildAt(0).performClick();
        // Robolectric records a started activity instead of launching it, so the Intent is taken
        // here and used to build the form by hand.
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskFormActivity.class.getName(), form.getComponent().getClassName());

        TaskFormActivity task = Robolectric.buildActivity(TaskFormActivity.class, form).setup().get();
        ((EditText) task.findViewById(R.id.task_editcontent)).setText("通道畅通");
        task.findViewById(R.id.tijiao).performClick();
        // The submit completes asynchronously; the loop ends once the form calls finish, or after
        // 100 passes.
        for (int i = 0; i < 100 && !task.isFinishing(); i++) {
            PatrolMainScreen.idle();
        }
        // Index 0 is the only task put on the server, so it holds what the form sent back.
        JSONObject sent = screen.server.tasks().get(0);
        assertEquals("2", sent.getString("allotedSTATUS"));
        assertEquals("通道畅通", sent.getString("allotedDescribe"));
    }
}
