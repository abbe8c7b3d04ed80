/*
 * Checks the task page against a PatrolServer with two tasks of the same batch but for different
 * users. openTaskList logs in, loads the user's record into UserManager, opens the user's database
 * and attaches the fragment, then polls until its adapter exists and has rows. One test reads the
 * single listed row through the adapter. The other stops the server, starts a load-more by hand
 * and watches the topmost window for the failure text, then checks the list kept its row.
 */
package com.zallabex.zmnmodule.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.net.UserForRequestTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import cn.dradavo.mapzone.ViewTree;

import standin.patrol.PatrolServer;

/**
 * The patrol task page: the tasks the server holds for the user are fetched, stored and listed
 * (the list takes the page's height).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListFragmentTest {
    /**
     * Taken from UserForRequestTest in setUp and stopped in tearDown, so each test has its own.
     */
    private PatrolServer server;

    @Before
    public void setUp() throws Exception {
        server = UserForRequestTest.startServer();
        // Of the two tasks only this one is expected on the page: the test wants one row whose
        // description is this one's.
        server.addTask(new JSONObject().put("taskId", "t1").put("batchId", "b1").put("batchName", "春季防火巡查")
                .put("allotedId", "a1").put("allotedUserId", "u1").put("allotedUserName", "张三")
                .put("allotedDescribe", "巡查东山防火通道").put("allotedSTATUS", "1").put("allotedTime", "2026-12-16 08:00:00"));
        // Same batch as t1 but a different allotedUserId and description, so a row showing 别人的任务
        // would fail the describe check.
        server.addTask(new JSONObject().put("taskId", "t2").put("batchId", "b1").put("batchName", "春季防火巡查")
                .put("allotedId", "a2").put("allotedUserId", "u9").put("allotedUserName", "王五")
                .put("allotedDescribe", "别人的任务").put("allotedSTATUS", "1").put("allotedTime", "2026-12-16 08:00:00"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheUsersTasksFromTheServer() throws Exception {
        TaskListFragment fragment = openTaskList();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view_address);
        // One more idle runs any adapter update still queued after openTaskList returns.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        // the list takes the page's height
        assertEquals(fragment.getView().getHeight(), fragment.getView().findViewById(R.id.view_empty_list_layout).getBottom());
        // The row is built and bound straight from the adapter instead of read from the
        // RecyclerView's laid-out children.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        assertEquals("春季防火巡查", ((TextView) holder.itemView.findViewById(R.id.item_task_name)).getText().toString());
        assertEquals("巡查东山防火通道", ((TextView) holder.itemView.findViewById(R.id.item_task_describe)).getText().toString());
    }

    @Test
    public void aLoadMoreThatCannotReachTheServerTellsTheUser() throws Exception {
        TaskListFragment fragment = openTaskList();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view_address);
        // openTaskList waited until the adapter had at least one row, so this is the count before
        // the failed load.
        assertEquals(1, list.getAdapter().getItemCount());

        // the server can no longer be reached when the user pulls up for more
        server.stop();
        // Called directly with null in place of the pull layout.
        fragment.onStartLoadmore(null);
        String shown = "";
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, reading the text of the last window each time, since the
        // failure message shows in a window above the page.
        while (!shown.contains("任务请求失败") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // WindowManagerGlobal holds the views in the order they were added, so the last one is
            // the newest window.
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            shown = ViewTree.texts(windows.get(windows.size() - 1));
        }
        assertTrue(shown, shown.contains("任务请求失败"));
        // A failed load-more leaves the row already listed.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Logs the user in at the patrol server stand-in and shows the task list once it has rows. */
    private TaskListFragment openTaskList() throws Exception {
        // Returns the session token used to fetch the user's record.
        String token = UserForRequestTest.login("13800000001", "secret");
        UserForRequestTest.Result info = new UserForRequestTest.Result();
        // getUserInfo reports to the Result, and await() blocks until it has; the response is then
        // stored in UserManager as the login screen would.
        NetManager.getInstance().getUserForRequest().getUserInfo(token, info);
        info.await();
        UserManager.getInstance().updateXhUserFromJson(info.response);
        new File(MapzoneConfig.getInstance().getMZRootPath()).mkdirs();
        // The database is opened for this phone before the fragment asks for tasks.
        DBManager.getInstance().initDB("13800000001");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskListFragment fragment = TaskListFragment.newInstance();
        // commitNow attaches the fragment at once, so getView() is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view_address);
        long end = System.currentTimeMillis() + 10000;
        // The adapter may still be null before the first load, so it is checked first; after 10
        // seconds the method returns even with no rows and leaves the failure to the caller.
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return fragment;
    }
}
