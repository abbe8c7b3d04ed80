/*
 * Starts SortListActivity with a request code, all sortable fields and the fields already in use.
 * It then edits the shown rows, confirms, and reads the result from the last broadcast the
 * application sent. The result must carry the same request code and only the rows that name a
 * field, in screen order, and the screen must be finishing.
 */
package com.draderio.mapzone.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.draderio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Sort fields chosen on the sort screen and sent back; empty rows are dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SortListActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void chosenFieldsAndOrdersAreSentBack() {
        // as the application does at start
        com.calvira.dradavo.utils.MapzoneConfigs.forget();
        com.calvira.dradavo.utils.MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        // There are two sortable fields, of which only MJ is in use when the screen opens.
        ArrayList<SortObject> all = new ArrayList<>();
        all.add(new SortObject("MJ", "面积"));
        all.add(new SortObject("XMMC", "名称"));
        ArrayList<SortObject> used = new ArrayList<>();
        used.add(new SortObject("MJ", "面积"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortListActivity.class)
                .putExtra(SortListActivity.INTENT_KEY_REQUEST_CODE, 7)
                .putExtra(SortListActivity.INTENT_KEY_ALL_ORDER_FIELD, all)
                .putExtra(SortListActivity.INTENT_KEY_USED_ORDER_FIELD, used);
        // The screen is made visible and the looper idled, so the list has laid out its rows and
        // getChildAt returns them.
        SortListActivity activity = Robolectric.buildActivity(SortListActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The ListView sits somewhere under frame_sort_list, so a depth-first search finds it.
        ListView list = findList(activity.findViewById(R.id.frame_sort_list));
        assertEquals(4, list.getAdapter().getCount());
        // first row: MJ, turned to descending
        list.getChildAt(0).findViewById(R.id.rl_image_item_sort_list).performClick();
        // second row: pick 名称 (index 0 is the empty choice)
        ((Spinner) list.getChildAt(1).findViewById(R.id.sp_order_field_item_sort_list)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        // Confirm sends its result as a broadcast, so it is read back from the shadow application,
        // and the last intent sent is taken.
        activity.findViewById(R.id.btn_sure_sort_list).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals(SortListActivity.ACTION_SORT_LIST, result.getAction());
        assertEquals(7, result.getIntExtra(SortListActivity.INTENT_KEY_REQUEST_CODE, -1));
        ArrayList<SortObject> back = (ArrayList<SortObject>) result.getSerializableExtra(SortListActivity.INTENT_KEY_USED_ORDER_FIELD);
        // Only two sort objects come back. XMMC was picked without touching its order button and
        // comes back ascending.
        assertEquals(2, back.size());
        assertEquals("MJ", back.get(0).getName());
        assertTrue(back.get(0).isDESC());
        assertEquals("XMMC", back.get(1).getName());
        assertTrue(back.get(1).isASC());
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the view itself if it is a ListView; otherwise it returns the first ListView found
     * depth first among its children, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
