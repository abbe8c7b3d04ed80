package com.zallabex.zmnmodule.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.VideoCallActivity;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.hxim.EMUtils;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.net.UserForRequestTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.patrol.PatrolServer;

/**
 * The contacts page: the colleagues the server lists in a list of the page's height, and a video call from a contact's row that
 * opens the call screen registered with the call kit.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressListFragmentTest {
    private PatrolServer server;

    @Before
    public void setUp() throws Exception {
        server = UserForRequestTest.startServer();
        server.addUser("13800000002", "other", new JSONObject().put("user_id", "u2").put("real_name", "李四")
                .put("org_bh", "42").put("org_name", "林场").put("user_role", "1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheColleaguesAndCallsOne() throws Exception {
        String token = UserForRequestTest.login("13800000001", "secret");
        // the user's record, as the login screen fetches it after the login
        UserForRequestTest.Result info = new UserForRequestTest.Result();
        NetManager.getInstance().getUserForRequest().getUserInfo(token, info);
        info.await();
        UserManager.getInstance().updateXhUserFromJson(info.response);
        new File(MapzoneConfig.getInstance().getMZRootPath()).mkdirs();
        DBManager.getInstance().initDB("13800000001");
        // as the main screen does at its start
        new EMUtils(RuntimeEnvironment.getApplication()).initEaseCallKit();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddressListFragment fragment = AddressListFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view_address);
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, list.getAdapter().getItemCount());
        // the list takes the page's height: the views under it end at the page's foot
        View page = fragment.getView();
        assertEquals(page.getHeight(), page.findViewById(R.id.view_empty_list_layout).getBottom());
        // the second colleague's row, as the list shows it
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        View row = holder.itemView;
        assertEquals("李四", ((TextView) row.findViewById(R.id.item_address_name)).getText().toString());
        assertEquals("13800000002", ((TextView) row.findViewById(R.id.item_address_tel)).getText().toString());
        row.findViewById(R.id.item_address_video).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
    }
}
