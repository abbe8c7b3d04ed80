/*
 * Builds SmartLogAdapter child rows straight from DataSet rows of BusinessContentBean on a bare
 * Activity, without a list view around them. Each test sets a bean's key, uid, date and JSON, then
 * calls getChildView and inspects the returned row. One test reaches the row's more pop-up through
 * reflection on its tag and presses 删除. Another taps upload on one row, reuses that same view for
 * the next row before the upload ends, then checks which bean got the result.
 */
package com.zallabex.zmnmodule.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.DataSet;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.weight.TimeLineMorePopup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cn.dradavo.mapzone.ViewTree;

/** 信息 → 智能日志: a finished patrol's log row shows its distance and time, and its more pop-up offers 定位 and 删除. */
@RunWith(RobolectricTestRunner.class)
public class SmartLogAdapterTest {

    @Test
    public void aPatrolLogRowBindsWithLocateAndDelete() throws Exception {
        // A bare Activity is enough as the adapter's context and as the host for its dialogs.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessContentBean log = new BusinessContentBean();
        log.setBnusinessKey("ZNRZ");
        log.setBnusinessUid("log-1");
        // The insert date is formatted from the current time with the same pattern as the fixed
        // dates in the other tests.
        log.setInsertDate(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        // The check below looks only for the distance-and-time part of this description.
        log.setBnusinessJson(new JSONObject().put("RZ_MIAOSHU", "当前巡护的总里程:1.2公里，总时间:00:05:00").toString());
        ArrayList<BusinessContentBean> rows = new ArrayList<>();
        rows.add(log);
        DataSet logs = new DataSet();
        logs.setRows(rows);

        // Child 0 of group 0, marked as last child, with no view to reuse, so the adapter inflates
        // a new row into the FrameLayout parent.
        View row = new SmartLogAdapter(screen, logs).getChildView(0, 0, true, null, new FrameLayout(screen));
        assertTrue(ViewTree.texts(row), ViewTree.texts(row).contains("总里程:1.2公里，总时间:00:05:00"));
        // The row's tag is a holder object whose field named morePopup holds the pop-up; it is
        // read by reflection, so renaming that field breaks this test.
        Field more = row.getTag().getClass().getDeclaredField("morePopup");
        more.setAccessible(true);
        View popup = ((TimeLineMorePopup) more.get(row.getTag())).getView();
        assertTrue(ViewTree.texts(popup), ViewTree.texts(popup).contains("定位") && ViewTree.texts(popup).contains("删除"));
        // Pressing 删除 is expected to show a confirmation dialog, which is read below.
        popup.findViewById(R.id.time_line_item_layout_delete).performClick();
        String asked = ViewTree.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(asked, asked.contains("确定要删除本地缓存的这条采集数据吗"));
    }

    @Test
    public void aLogRowWithAPhotoShowsItsPhoto() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessContentBean log = new BusinessContentBean();
        log.setBnusinessKey("ZNRZ");
        log.setBnusinessUid("log-2");
        log.setInsertDate("2026-01-01 12:00:00");
        // The adjunct value is a JSON array turned into a string inside the outer JSON; its one
        // entry has fileType 1 and a source path.
        log.setBnusinessJson(new JSONObject().put("RZ_MIAOSHU", "巡护").put("adjunct", new JSONArray()
                .put(new JSONObject().put("fileType", 1).put("sourcePath", "/sdcard/p1.jpg")).toString()).toString());
        ArrayList<BusinessContentBean> rows = new ArrayList<>();
        rows.add(log);
        DataSet logs = new DataSet();
        logs.setRows(rows);

        View row = new SmartLogAdapter(screen, logs).getChildView(0, 0, true, null, new FrameLayout(screen));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_picture).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.time_line_item_pic_gridview).getVisibility());
    }

    @Test
    public void anUploadResultGoesToTheRowTappedThoughItsViewShowsAnotherRowByThen() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // the upload logs in again first, with the saved user, at a server that is not there
        screen.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("last_login_phone", "13800000001").putString("passdword", "patrol-123").commit();
        // Port 1 on the loopback address, so the connection is refused at once.
        HttpConstatnt.ROOT_IP_PORT = "http://127.0.0.1:1";
        // NetManager is called up only after the address change, so it starts from the unreachable
        // address.
        NetManager.getInstance();
        ArrayList<BusinessContentBean> rows = new ArrayList<>();
        // Two rows with different status strings; rows.size() gives them uids log-0 and log-1.
        for (String status : new String[]{"-1_-2_-2_1", "1_-2_-2_1"}) {
            BusinessContentBean log = new BusinessContentBean();
            log.setBnusinessKey("ZNRZ");
            log.setBnusinessUid("log-" + rows.size());
            log.setInsertDate("2026-01-01 12:00:00");
            log.setBnusinessJson(new JSONObject().put("RZ_MIAOSHU", "巡护").toString());
            log.setUploadLoadStatus(status);
            rows.add(log);
        }
        DataSet logs = new DataSet();
        logs.setRows(rows);
        SmartLogAdapter adapter = new SmartLogAdapter(screen, logs);

        // Row 0 is built with no view to reuse.
        View row = adapter.getChildView(0, 0, false, null, new FrameLayout(screen));
        // Upload is tapped while the view still shows row 0.
        row.findViewById(R.id.time_line_item_upload).performClick();
        // The same view is handed back as the view to reuse for row 1, so by the time the upload
        // ends it shows another row; the result must still land on row 0's bean.
        adapter.getChildView(0, 1, true, row, new FrameLayout(screen));
        // Waits while row 0's add status reads "0", at most 250 passes of an idle plus 20 ms.
        for (int i = 0; i < 250 && "0".equals(rows.get(0).getBusinessStatus().getAddStatus()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Row 0 ends at "-1" while row 1 keeps "1", so the result went to the tapped row and not
        // to the one the view shows.
        assertEquals("-1", rows.get(0).getBusinessStatus().getAddStatus());
        assertEquals("1", rows.get(1).getBusinessStatus().getAddStatus());
        // The upload button of the reused view ends disabled.
        assertFalse(row.findViewById(R.id.time_line_item_upload).isEnabled());
    }
}
