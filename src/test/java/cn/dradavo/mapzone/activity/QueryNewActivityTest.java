/*
 * Drives the query panel, QueryNewActivity, against a small project built in a temporary folder by
 * ZdbProject.create and opened through ZdbTestSupport. Plots are added with ZdbProject.plot,
 * called here with a name, an area and a land-class code. Most tests find a field's row with
 * rowOf, fill in or pick a condition, press query and read each result row's texts through
 * ViewTree.texts. Others cover the history, the back key, rotation and the result-column settings.
 * Some tests add a column, a metadata row or dictionary entries to the .zdb with raw SQL before
 * opening it. tearDown resets the statics that the panel and the main screen keep, closes the data
 * layer and forgets the settings.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.calvira.dradavo.bean.Const;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.widget.query.FilterView;
import com.draderio.mapzone.widget.query.QueryItems;
import com.draderio.mapzone.widget.query.QueryView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import cn.dradavo.mapzone.MZAppMainActivity;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.fragment.query.QueryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.dradavo.mapzone.ViewTree.texts;
import static com.draderio.mapzone.ZdbProject.plot;

/**
 * The main screen's "查询" menu opens QueryNewActivity: the user opens the area (面积) condition,
 * types a range (or picks a land class from its dictionary) and presses query; the result list
 * shows the matching rows.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryNewActivityTest {
    /**
     * Each test's project is made in a new folder, removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // the query panel caches each field's values and choice lists in statics for the session
        QueryFragment.dictionaryFields.clear();
        // Both caches are emptied so the next test's project, with other fields and dictionaries,
        // does not reuse these lists; currentType goes back to 1.
        QueryFragment.dictionaryAdapter.clear();
        QueryFragment.currentType = 1;
        // a back on the main screen may arm its double-press exit, kept in a static
        BaseMainActivity.isExit = false;
        // the project stays open in the data layer after the screen; the next opener would close it
        DataManager.getInstance().close();
        // Drops the settings singleton, which holds this test's context and values such as the
        // screen orientation.
        MapzoneConfigs.forget();
    }

    @Test
    public void areaRangeListsMatchingRows() {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        // Areas 12.5, 40 and 7: the range 10 to 50 keeps 甲 and 乙 and leaves out 丙.
        plot("甲", "12.5", "03");
        plot("乙", "40", "03");
        plot("丙", "7", "01");

        QueryNewActivity activity = Robolectric.buildActivity(QueryNewActivity.class).setup().get();
        // Lets the field list fill before rowOf looks for a row.
        shadowOf(Looper.getMainLooper()).idle();
        ListView fields = activity.findViewById(R.id.tool_query_lv);
        View areaRow = rowOf(fields, "面积");
        // The click opens the row's range inputs, which are looked up inside that row.
        areaRow.performClick();
        ((EditText) areaRow.findViewById(R.id.query_num_fill_et1)).setText("10");
        ((EditText) areaRow.findViewById(R.id.query_num_fill_et2)).setText("50");
        activity.findViewById(R.id.query_fragment_sure).performClick();
        // Runs the posted query so the result list is filled.
        shadowOf(Looper.getMainLooper()).idle();

        ListView results = activity.findViewById(R.id.query_fg_content_lv);
        ListAdapter adapter = results.getAdapter();
        assertEquals(2, adapter.getCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Joins every row's texts with '|' so a failing assertion shows all of them.
            shown.append(texts(adapter.getView(i, null, results))).append('|');
        }
        assertTrue(shown.toString(), shown.toString().contains("甲") && shown.toString().contains("乙"));
        assertTrue(shown.toString(), !shown.toString().contains("丙"));
    }

    @Test
    public void landClassPickedFromItsDictionaryListsItsRows() {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        // 甲 and 丙 have code 03 and 乙 has 01; the test expects 林地 to select exactly 甲 and 丙.
        plot("甲", "12.5", "03");
        plot("乙", "40", "01");
        plot("丙", "7", "03");

        QueryNewActivity activity = Robolectric.buildActivity(QueryNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View landClassRow = rowOf(activity.findViewById(R.id.tool_query_lv), "地类");
        landClassRow.performClick();
        // With the project's few classes, the choices open as a grid inside the row; findGrid
        // returns the first one found, or null.
        GridView codes = findGrid(landClassRow);
        assertTrue("a choice grid opens: " + texts(landClassRow), codes != null);
        int forest = -1;
        // No break: if several cells mention 林地, the last one is clicked.
        for (int i = 0; i < codes.getAdapter().getCount(); i++) {
            if (texts(codes.getAdapter().getView(i, null, codes)).contains("林地")) {
                forest = i;
            }
        }
        assertTrue("林地 offered: " + texts(landClassRow), forest >= 0);
        // Clicks the 林地 cell, passing 0 as its id.
        codes.performItemClick(codes.getAdapter().getView(forest, null, codes), forest, 0);
        activity.findViewById(R.id.query_fragment_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView results = activity.findViewById(R.id.query_fg_content_lv);
        String shown = "";
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            shown += texts(results.getAdapter().getView(i, null, results)) + "|";
        }
        assertEquals(shown, 2, results.getAdapter().getCount());
        assertTrue(shown, shown.contains("甲") && shown.contains("丙"));
    }

    @Test
    public void changedBoundOfOneRangeKeepsItsOtherBound() {
        File zdb = ZdbProject.create(tmp.getRoot());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The default puts 5 in every plot's ZS, inside the range 1 to 9 set below, so only the
        // area decides.
        db.execSQL("ALTER TABLE [plots] ADD COLUMN ZS INTEGER DEFAULT 5");
        // Registers the new column under the alias 株数 so the panel lists it as a field.
        db.execSQL("INSERT INTO FL_SYS_TABLEMETADATA VALUES (6, 'plots', 'ZS', '株数', 'INTEGER', '', '', 50, 0, '', 0, '是', '否', '')");
        db.close();
        ZdbTestSupport.open(zdb);
        plot("甲", "12.5", "03");
        plot("乙", "40", "03");
        plot("丙", "7", "01");

        QueryNewActivity activity = Robolectric.buildActivity(QueryNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView fields = activity.findViewById(R.id.tool_query_lv);
        View areaRow = rowOf(fields, "面积");
        areaRow.performClick();
        ((EditText) areaRow.findViewById(R.id.query_num_fill_et1)).setText("10");
        ((EditText) areaRow.findViewById(R.id.query_num_fill_et2)).setText("50");
        // The second range is filled in before the first range's upper bound is edited.
        View countRow = rowOf(fields, "株数");
        countRow.performClick();
        ((EditText) countRow.findViewById(R.id.query_num_fill_et1)).setText("1");
        ((EditText) countRow.findViewById(R.id.query_num_fill_et2)).setText("9");
        // the area's upper bound is changed afterwards, from 50 to 45
        ((EditText) areaRow.findViewById(R.id.query_num_fill_et2)).setText("45");
        activity.findViewById(R.id.query_fragment_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView results = activity.findViewById(R.id.query_fg_content_lv);
        String shown = "";
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            shown += texts(results.getAdapter().getView(i, null, results)) + "|";
        }
        // Area 10 to 45 keeps 12.5 and 40 and still excludes 7; had the lower bound 10 been lost,
        // 丙 would make it three rows.
        assertEquals(shown, 2, results.getAdapter().getCount());
        assertTrue(shown, shown.contains("甲") && shown.contains("乙"));
    }

    @Test
    public void landClassesChosenOnTheirListScreenWhenThereAreMany() {
        File zdb = ZdbProject.create(tmp.getRoot());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Four more classes for the 地类 dictionary, numbered 3 to 6 through I_BH, so the dictionary
        // holds six.
        String[][] classes = {{"02", "园地"}, {"04", "草地"}, {"05", "水域"}, {"06", "建设用地"}};
        for (int i = 0; i < classes.length; i++) {
            db.execSQL("INSERT INTO FL_SYS_BACKUPDICTS (I_PARID, C_CODE, C_DESCRIBE, I_JB, I_ISUSED, I_BH, C_DOMAINNAME) "
                    + "VALUES (0, ?, ?, 1, 1, ?, '地类')", new Object[]{classes[i][0], classes[i][1], 3 + i});
        }
        db.close();
        ZdbTestSupport.open(zdb);
        // One plot per code, named 地 plus the code, with area 1 to 6 in the same order.
        String[] codes = {"01", "02", "03", "04", "05", "06"};
        for (int i = 0; i < codes.length; i++) {
            plot("地" + codes[i], String.valueOf(i + 1), codes[i]);
        }

        QueryNewActivity activity = Robolectric.buildActivity(QueryNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With this many classes the choices open on their own list screen instead of a grid in
        // the row.
        rowOf(activity.findViewById(R.id.tool_query_lv), "地类").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = activity.findViewById(R.id.query_dictionary_select_lv);
        // One row per class plus the 未填写 row.
        assertEquals("six classes and 未填写", 7, choices.getAdapter().getCount());
        // Ticks 草地 (04) and 水域 (05), clicking every row whose texts hold the name.
        for (String name : new String[]{"草地", "水域"}) {
            for (int i = 0; i < choices.getAdapter().getCount(); i++) {
                View row = choices.getAdapter().getView(i, null, choices);
                if (texts(row).contains(name)) {
                    choices.performItemClick(row, i, 0);
                }
            }
        }
        // Confirms the ticked classes on the list screen, then runs the query on the condition
        // screen.
        activity.findViewById(R.id.query_dictionary_select_fragment_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.query_fragment_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView results = activity.findViewById(R.id.query_fg_content_lv);
        String shown = "";
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            shown += texts(results.getAdapter().getView(i, null, results)) + "|";
        }
        assertEquals(shown, 2, results.getAdapter().getCount());
        assertTrue(shown, shown.contains("地04") && shown.contains("地05"));
    }

    @Test
    public void aNameHoldingAHashIsQueriedTwice() {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        plot("甲#1", "12.5", "03");
        plot("乙", "40", "03");

        QueryNewActivity activity = Robolectric.buildActivity(QueryNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The name field's text input takes a value containing '#'.
        View nameRow = rowOf(activity.findViewById(R.id.tool_query_lv), "名称");
        nameRow.performClick();
        ((EditText) nameRow.findViewById(R.id.query_text_fill_et1)).setText("甲#1");
        // The same condition is queried, the results are cancelled back to the conditions, and it
        // is queried again; each round must find the one row.
        for (int round = 0; round < 2; round++) {
            activity.findViewById(R.id.query_fragment_sure).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView results = activity.findViewById(R.id.query_fg_content_lv);
            assertEquals("round " + round, 1, results.getAdapter().getCount());
            activity.findViewById(R.id.query_fragment_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void twoHistoryRowsTappedInTurnListTheLastOnesRows() throws Exception {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        plot("甲", "12.5", "03");
        plot("乙", "40", "03");

        QueryNewActivity activity = Robolectric.buildActivity(QueryNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the name row once; each round then looks it up again, after the screen has gone to
        // the results and back.
        rowOf(activity.findViewById(R.id.tool_query_lv), "名称").performClick();
        for (String name : new String[]{"甲", "乙"}) {
            View nameRow = rowOf(activity.findViewById(R.id.tool_query_lv), "名称");
            ((EditText) nameRow.findViewById(R.id.query_text_fill_et1)).setText(name);
            activity.findViewById(R.id.query_fragment_sure).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.query_fragment_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // a button takes a second press only after CLICK_WAIT_TIME (of the real clock)
            Thread.sleep(Const.CLICK_WAIT_TIME);
        }
        // Opens the history screen, which should hold both queries.
        activity.findViewById(R.id.query_fragment_history_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView history = activity.findViewById(R.id.query_history_lv);
        assertEquals(2, history.getAdapter().getCount());
        // the second row is tapped before the screen has switched to the first one's results
        View first = history.getAdapter().getView(0, null, history);
        View second = history.getAdapter().getView(1, null, history);
        first.findViewById(R.id.query_fg_history_item_ll).performClick();
        second.findViewById(R.id.query_fg_history_item_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView results = activity.findViewById(R.id.query_fg_content_lv);
        assertEquals(1, results.getAdapter().getCount());
        // The history's order is not assumed: the expected name is read from the row that was
        // tapped second.
        String last = texts(second).contains("乙") ? "乙" : "甲";
        assertTrue(last, texts(results.getAdapter().getView(0, null, results)).contains(last));
    }

    @Test
    public void aCodeInsideAChosenCodeCanBeChosenToo() {
        File zdb = ZdbProject.create(tmp.getRoot());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // 其他 is given the code "1", which is contained as text in other codes here such as "01".
        String[][] classes = {{"02", "园地"}, {"04", "草地"}, {"05", "水域"}, {"1", "其他"}};
        for (int i = 0; i < classes.length; i++) {
            db.execSQL("INSERT INTO FL_SYS_BACKUPDICTS (I_PARID, C_CODE, C_DESCRIBE, I_JB, I_ISUSED, I_BH, C_DOMAINNAME) "
                    + "VALUES (0, ?, ?, 1, 1, ?, '地类')", new Object[]{classes[i][0], classes[i][1], 3 + i});
        }
        db.close();
        ZdbTestSupport.open(zdb);
        String[] codes = {"01", "02", "03", "04", "05", "1"};
        for (int i = 0; i < codes.length; i++) {
            plot("地" + codes[i], String.valueOf(i + 1), codes[i]);
        }

        QueryNewActivity activity = Robolectric.buildActivity(QueryNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        rowOf(activity.findViewById(R.id.tool_query_lv), "地类").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = activity.findViewById(R.id.query_dictionary_select_lv);
        // Picks 耕地 from the project's own dictionary together with the added 其他.
        for (String name : new String[]{"耕地", "其他"}) {
            for (int i = 0; i < choices.getAdapter().getCount(); i++) {
                View row = choices.getAdapter().getView(i, null, choices);
                if (texts(row).contains(name)) {
                    choices.performItemClick(row, i, 0);
                }
            }
        }
        activity.findViewById(R.id.query_dictionary_select_fragment_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.query_fragment_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView results = activity.findViewById(R.id.query_fg_content_lv);
        String shown = "";
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            shown += texts(results.getAdapter().getView(i, null, results)) + "|";
        }
        // Each chosen class has one plot, so exactly two rows must be listed.
        assertEquals(shown, 2, results.getAdapter().getCount());
    }

    @Test
    public void aFilterRowWithAPickedDictionaryValueIsClearedByTheBlankField() {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        // A plain activity hosts a QueryView directly, outside the query panel.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        QueryView rows = new QueryView(screen, null);
        screen.setContentView(rows);
        rows.setTableName(ZdbProject.TABLE, null);
        rows.addItems(new QueryItems(ZdbProject.TABLE));
        rows.addItem();
        // The first filter row added by addItem.
        FilterView row = (FilterView) rows.getChildAt(0);
        layOut(row);
        // Selects the field whose name is dl, matching the lower-case spelling.
        for (int i = 0; i < row.spField.getCount(); i++) {
            if ("dl".equals(((StructField) row.spField.getItemAtPosition(i)).sFieldName)) {
                row.spField.setSelection(i);
            }
        }
        layOut(row);
        ((Spinner) row.getChildAt(2)).setSelection(1);
        layOut(row);
        assertTrue(row.spRelation.getCount() > 0);

        // Back to the first entry, the blank field, which must leave the relation spinner empty.
        row.spField.setSelection(0);
        layOut(row);
        assertEquals(0, row.spRelation.getCount());
    }

    /** Lays the view out as a screen would, so its spinners report their selections. */
    private static void layOut(View view) {
        // An exact 1080 × 200 size; the layout and the idle let the spinners' posted selection
        // callbacks run.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showOnMapOfAResultInPortraitReturnsToTheMainScreen() {
        // the main map screen, whose map the result is shown on
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built first, so the main screen is running when the result is sent to the map.
        MZAppMainActivity main = Robolectric.buildActivity(MZAppMainActivity.class).setup().get();
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        plot("甲", "12.5", "03");
        // portrait, as the start screen records it
        MapzoneConfig.getInstance().putInt("AppScreenOrientation", 1);

        ActivityController<QueryNewActivity> query = Robolectric.buildActivity(QueryNewActivity.class).setup();
        QueryNewActivity activity = query.get();
        shadowOf(Looper.getMainLooper()).idle();
        // No condition is set, so the query lists the single plot.
        activity.findViewById(R.id.query_fragment_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView results = activity.findViewById(R.id.query_fg_content_lv);
        // The row's tv5 text is its show-on-map action.
        results.getAdapter().getView(0, null, results).findViewById(R.id.query_content_lv_tv5).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The action returns to the application's main screen class.
        assertEquals(MapzoneApplication.getInstance().getMainActivityClass().getName(),
                started.getComponent().getClassName());

        // the panel left behind the main screen is closed; back on the main screen opens it once
        query.pause().stop().destroy();
        // Only activities started from here on are seen by the checks below.
        shadowOf(main).clearNextStartedActivities();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back reopens the query panel.
        assertEquals(QueryNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second back starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backFromTheResultColumnSettingsShowsTheResultsAgain() {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        plot("甲", "12.5", "03");

        QueryNewActivity activity = Robolectric.buildActivity(QueryNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.query_fragment_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the result-column settings; its cancel must lead back to the results, not to the
        // conditions.
        activity.findViewById(R.id.query_content_fragment_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.query_fragment_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView results = activity.findViewById(R.id.query_fg_content_lv);
        assertTrue("the result list is back", results != null);
        // The one plot is listed again.
        assertEquals(1, results.getAdapter().getCount());
    }

    @Test
    public void aPanelOpenedAfterLeavingFromTheColumnSettingsOpensItsTableMenu() {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        plot("甲", "12.5", "03");

        ActivityController<QueryNewActivity> left = Robolectric.buildActivity(QueryNewActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        left.get().findViewById(R.id.query_fragment_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        left.get().findViewById(R.id.query_content_fragment_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first panel is destroyed while it shows the column settings.
        left.pause().stop().destroy();

        QueryNewActivity activity = Robolectric.buildActivity(QueryNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The new panel's table title must still open its table menu.
        activity.findViewById(R.id.query_fragment_querytitle_ll).performClick();
        assertTrue("the table menu opens", ShadowPopupMenu.getLatestPopupMenu() != null);
    }

    @Test
    public void aRotationOnAnyScreenOfThePanelKeepsTheQueryPanel() {
        ZdbTestSupport.open(ZdbProject.create(tmp.getRoot()));
        plot("甲", "12.5", "03");

        ActivityController<QueryNewActivity> controller = Robolectric.buildActivity(QueryNewActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the history, the results, their column settings and the query field settings
        int[][] taps = {{R.id.query_fragment_history_ll}, {R.id.query_fragment_sure},
                {R.id.query_fragment_sure, R.id.query_content_fragment_setting}, {R.id.query_fragment_setting_ll}};
        for (int[] screen : taps) {
            for (int id : screen) {
                controller.get().findViewById(id).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // After each recreate, the panel's query button must still be found; the failure
            // message lists the panel's texts.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(texts(controller.get().findViewById(R.id.query_fragment)),
                    controller.get().findViewById(R.id.query_fragment_sure) != null);
        }
    }

    @Test
    public void aResultColumnSavedInMixedCaseIsTakenOffByItsTap() {
        File zdb = ZdbProject.create(tmp.getRoot());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A mixed-case column, registered below under the alias 备注.
        db.execSQL("ALTER TABLE [plots] ADD COLUMN DlBz TEXT");
        db.execSQL("INSERT INTO FL_SYS_TABLEMETADATA VALUES (6, 'plots', 'DlBz', '备注', 'VARCHAR', '', '', 50, 0, '', 0, '是', '否', '')");
        db.close();
        ZdbTestSupport.open(zdb);
        // the open project's settings (its .cus) are kept beside its .zdb
        MapzoneConfig.getInstance().setDataZdbPath(zdb.getPath());
        plot("甲", "12.5", "03");
        // the project's settings show the field in the results, under its name as the table has it
        DataManager.getInstance().getTable("plots").getStructInfo().setFieldsInListViewStr("DlBz");

        QueryNewActivity activity = Robolectric.buildActivity(QueryNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.query_fragment_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.query_content_fragment_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView columns = activity.findViewById(R.id.query_qresult_show_fields_lv);
        View remark = rowOf(columns, "备注");
        // The adapter position of the laid-out child, passed as both position and id.
        int row = columns.getPositionForView(remark);
        columns.performItemClick(remark, row, row);
        // Tapping the row must remove DlBz despite its case, leaving the setting empty.
        assertEquals("", DataManager.getInstance().getTable("plots").getStructInfo().getFieldsInListViewStr());
    }

    /**
     * Depth-first search that returns the first GridView in child order, or null when there is
     * none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The field row whose texts name the field, laid out as the list shows it. */
    private static View rowOf(ListView list, String alias) {
        // A measure spec of 0 is UNSPECIFIED with size 0. The layout gives the list 4000 px of
        // height, so it creates children for the rows that fit. Only those laid-out children are
        // searched. The child that is returned is the view the list shows, not a new adapter view,
        // so clicks and typed text reach what is on screen.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(alias)) {
                return child;
            }
        }
        // The failure lists every text in the list.
        throw new AssertionError("no row " + alias + " in " + texts(list));
    }
}
