/*
 * Fills a new .zdb project with plots through ZdbProject.plot, then shows QueryResultFragment in a
 * FragmentActivity and waits for its asynchronous load. The first test builds its where clause on
 * a QueryView and checks that the list holds only matching rows, ordered by MJ descending. The
 * second pages forward, then calls refresh with another filter, which must bring the list back to
 * page 1/1 showing only the new rows. Every wait is a loop of at most 500 rounds that idles the
 * main looper and sleeps, so background work can finish.
 */
package com.draderio.mapzone.widget.query;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.draderio.mapzone.ZdbProject.plot;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.draderio.mapzone.data.core.DataRow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Rows queried back from a .zdb layer: filter rows built on the query view, results listed sorted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QueryResultFragmentTest {
    /**
     * Holds the .zdb project for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filteredRowsAreListedInOrder() throws Exception {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        // plot gets a name, an MJ and a DL. Only 甲 (12.5) and 乙 (40) have DL 03 and MJ above 10,
        // since 丙 is too small and 丁 has DL 01.
        plot("甲", "12.5", "03");
        plot("乙", "40", "03");
        plot("丙", "7", "03");
        plot("丁", "60", "01");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Filter fields are given in lower case, and they keep that case in the SQL.
        QueryView queryView = new QueryView(activity, null);
        queryView.setTableName(ZdbProject.TABLE, null);
        java.util.ArrayList<FilterItem> filters = new java.util.ArrayList<>();
        filters.add(new FilterItem("dl", FilterItem.FILTER_OP_EQUAL, "03", true));
        filters.add(new FilterItem("mj", FilterItem.FILTER_OP_GREATER_THAN, "10", false));
        queryView.addItems(new QueryItems(ZdbProject.TABLE, filters, new DataRow(ZdbProject.TABLE)));
        String sql = queryView.getQueryItems().toSql();
        // The text field dl is quoted and the number field mj is not.
        assertEquals("dl = '03' and mj > 10", sql);

        // getInstance takes the table, the where clause and two field lists, and the order is set
        // before the fragment is added, so the first load already uses it.
        QueryResultFragment fragment = QueryResultFragment.getInstance(ZdbProject.TABLE, sql, "XMMC,MJ", "XMMC,MJ");
        fragment.setQueryOrderby("MJ desc");
        // commitNow adds the fragment at once, so getView returns its QueryList on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        QueryList list = (QueryList) fragment.getView();
        ListView rows = findList(list);
        // the list loads on an AsyncTask: wait (bounded) for its result to come back
        for (int i = 0; i < 500 && (rows.getAdapter() == null || rows.getAdapter().getCount() == 0); i++) {
            // Each round is 20 ms of looper time and 10 ms of real sleep, and the ListView is
            // looked up again each time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            rows = findList(list);
        }
        // MJ desc puts 乙 (40) before 甲 (12.5).
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("乙", ((DataRow) rows.getAdapter().getItem(0)).getValue("XMMC"));
        assertEquals("甲", ((DataRow) rows.getAdapter().getItem(1)).getValue("XMMC"));
    }

    @Test
    public void anotherFilterIsListedFromItsFirstPage() throws Exception {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        // Thirty plots with DL 03 fill more than one page, and only 丁 has DL 01.
        for (int i = 0; i < 30; i++) {
            plot("林" + i, "10", "03");
        }
        plot("丁", "60", "01");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QueryResultFragment fragment = QueryResultFragment.getInstance(ZdbProject.TABLE, "dl = '03'", "XMMC,MJ", "XMMC,MJ");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        QueryList list = (QueryList) fragment.getView();
        // The pager text view is found by its tag 1/1, and the loop waits until its text changes
        // from that.
        TextView pager = (TextView) list.findViewWithTag("1/1");
        for (int i = 0; i < 500 && "1/1".equals(pager.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // The next-page control has the tag 下一页, and the wait ends once the pager text starts with
        // 2/.
        list.findViewWithTag("下一页").performClick();
        for (int i = 0; i < 500 && !pager.getText().toString().startsWith("2/"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals("2/", pager.getText().toString().substring(0, 2));

        // the data list reloads the same list with the newly chosen filter
        fragment.refresh(ZdbProject.TABLE, "XMMC,MJ", "dl = '01'");
        // refresh takes the table, the fields and then the where clause. The wait needs both the
        // pager at 1/1 and a single row, because one alone does not show the new rows have loaded.
        ListView rows = findList(list);
        for (int i = 0; i < 500 && (!"1/1".equals(pager.getText().toString()) || rows.getAdapter().getCount() != 1); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals("1/1", pager.getText().toString());
        assertEquals(1, rows.getAdapter().getCount());
        // The one row left is 丁, the only plot with DL 01.
        assertEquals("丁", ((DataRow) rows.getAdapter().getItem(0)).getValue("XMMC"));
    }

    /**
     * Searches the children depth first for the first ListView; unlike the search in
     * SortListActivityTest, it never returns the group it is given.
     */
    private static ListView findList(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof android.view.ViewGroup) {
                ListView found = findList((android.view.ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
