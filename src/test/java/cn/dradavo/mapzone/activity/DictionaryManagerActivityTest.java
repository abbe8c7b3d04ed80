/*
 * Each test makes a fresh .zdb in a temporary folder, opens it in the data layer and builds the
 * dictionary manager screen. The first test adds a dictionary from the more-menu, opens it and
 * adds an item, then reads that item from FL_SYS_BACKUPDICTS. The second test works in the
 * project's 地类 dictionary: it adds a child and a grandchild under 林地, deletes 林地 and checks that
 * all three codes are gone while the sibling coded 01 stays. The helper itemMenu picks an entry
 * from a tree row's menu, and count runs COUNT queries on the file. Taps on the same button are
 * spaced 600 ms apart.
 */
package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.draderio.mapzone.data.core.DataManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.dradavo.mapzone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.dradavo.mapzone.ViewTree.texts;
import static cn.dradavo.mapzone.ViewTree.findList;

/**
 * Dictionaries as the project properties' (工程属性) "字典管理" opens them: the user adds a
 * dictionary by name from the more-menu, opens it and adds its first item; the item is saved in the
 * project's FL_SYS_BACKUPDICTS under the new dictionary's domain name. In an existing dictionary,
 * items are added under a parent (codes kept unique) and go with it when it is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryManagerActivityTest {
    /**
     * Gives each test its own empty folder for the .zdb, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // the project stays open in the data layer after the screen; the next opener would close it
        DataManager.getInstance().close();
        MapzoneConfigs.forget();
    }

    @Test
    public void newDictionaryAndItsItemAreSaved() {
        File zdb = ZdbProject.create(tmp.getRoot());
        // The new project is opened in the data layer before the screen is built, and the
        // dictionaries the screen lists come from it.
        ZdbTestSupport.open(zdb);

        DictionaryManagerActivity manager = Robolectric.buildActivity(DictionaryManagerActivity.class).setup().get();
        ViewGroup menuBar = manager.findViewById(R.id.menu_bar_activity_base);
        menuBar.getChildAt(0).performClick();
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, 0, 0); // 添加字典
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.singleline_edittext_et)).setText("树种");
        nameDialog.findViewById(R.id.dialog_sure).performClick();
        // Runs the work posted to the main looper, so the dialog's effects are in place before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!nameDialog.isShowing());

        ListView dictionaries = manager.findViewById(R.id.aty_showlistd_main_lv);
        int position = -1;
        // Keeps the last row whose texts include 树种.
        for (int i = 0; i < dictionaries.getAdapter().getCount(); i++) {
            if (texts(dictionaries.getAdapter().getView(i, null, dictionaries)).contains("树种")) {
                position = i;
            }
        }
        assertTrue("the new dictionary is listed", position >= 0);
        // Clicking the row starts DictionaryActivity. The test takes the started intent and builds
        // that activity itself.
        dictionaries.getAdapter().getView(position, null, dictionaries).performClick();
        Intent edit = shadowOf(manager).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), edit.getComponent().getClassName());

        DictionaryActivity editor = Robolectric.buildActivity(DictionaryActivity.class, edit).setup().get();
        editor.findViewById(R.id.btn_add_child_dictionary).performClick();
        AlertDialog itemDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) itemDialog.findViewById(R.id.et_name_value)).setText("马尾松");
        ((EditText) itemDialog.findViewById(R.id.et_code_value)).setText("310");
        itemDialog.findViewById(R.id.dialog_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = editor.findViewById(R.id.lv_dictionary_items_dic);
        assertEquals(1, items.getAdapter().getCount());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT C_CODE, C_DESCRIBE, I_JB FROM FL_SYS_BACKUPDICTS WHERE C_DOMAINNAME=?",
                new String[]{"树种"})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("310", c.getString(0));
            assertEquals("马尾松", c.getString(1));
            // I_JB 1 marks a top-level item. The second test expects 2 for a child and 3 for a
            // grandchild.
            assertEquals(1, c.getInt(2));
        } finally {
            db.close();
        }
    }

    @Test
    public void childItemsAreAddedUnderTheirParentAndDeletedWithIt() throws Exception {
        File zdb = ZdbProject.create(tmp.getRoot());
        ZdbTestSupport.open(zdb);
        DictionaryManagerActivity manager = Robolectric.buildActivity(DictionaryManagerActivity.class).setup().get();
        ListView dictionaries = manager.findViewById(R.id.aty_showlistd_main_lv);
        // The project made by ZdbProject.create has a 地类 dictionary whose item 林地 is coded 03,
        // with another item coded 01.
        View landClasses = null;
        for (int i = 0; i < dictionaries.getAdapter().getCount(); i++) {
            View row = dictionaries.getAdapter().getView(i, null, dictionaries);
            if (texts(row).contains("地类")) {
                landClasses = row;
            }
        }
        landClasses.performClick();
        DictionaryActivity editor = Robolectric.buildActivity(DictionaryActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        ListView items = editor.findViewById(R.id.lv_dictionary_items_dic);

        // Entry 0 of 林地's row menu opens the dialog for a child item.
        itemMenu(items, "林地", 0); // 添 加 子类
        AlertDialog itemDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) itemDialog.findViewById(R.id.et_name_value)).setText("乔木林");
        ((EditText) itemDialog.findViewById(R.id.et_code_value)).setText("01");
        itemDialog.findViewById(R.id.dialog_sure).performClick();
        // 01 is already a code in 地类, so the dialog stays open instead of saving.
        assertTrue("a code the dictionary has is refused", itemDialog.isShowing());
        Thread.sleep(600); // taps on one button within 500 ms count as one
        ((EditText) itemDialog.findViewById(R.id.et_code_value)).setText("0301");
        itemDialog.findViewById(R.id.dialog_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The child is saved at level 2, and its I_PARID is the I_ID of the item coded 03, 林地.
        assertEquals(1, count(zdb, "C_CODE='0301' AND I_JB=2 AND I_PARID=(SELECT I_ID FROM FL_SYS_BACKUPDICTS WHERE C_CODE='03')"));

        Thread.sleep(600);
        itemMenu(items, "乔木林", 0); // 添 加 子类: a grandchild of 林地
        itemDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) itemDialog.findViewById(R.id.et_name_value)).setText("针叶林");
        ((EditText) itemDialog.findViewById(R.id.et_code_value)).setText("030101");
        itemDialog.findViewById(R.id.dialog_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Added under 乔木林, 针叶林 gets level 3.
        assertEquals(1, count(zdb, "C_CODE='030101' AND I_JB=3"));
        // Selecting the grandchild lets the test later check that deleting its ancestor also drops
        // the selection.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if (texts(row).contains("针叶林")) {
                row.performClick(); // selects the grandchild
            }
        }

        Thread.sleep(600);
        // Entry 1 of 林地's row menu deletes it, and the confirm dialog's sure button carries out
        // the delete.
        itemMenu(items, "林地", 1); // 删 除
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // All three codes go: 林地 with its child and its grandchild.
        assertEquals(0, count(zdb, "C_CODE IN ('03','0301','030101')"));
        // The other item, coded 01, is untouched.
        assertEquals(1, count(zdb, "C_CODE='01' AND C_DOMAINNAME='地类'"));
        // the selection went with the deleted items: adding asks for an item first
        Thread.sleep(600);
        editor.findViewById(R.id.btn_add_child_dictionary).performClick();
        // With the selected item deleted, adding a child asks for an item first.
        assertEquals("请先选择一个字典项!", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the menu of the tree row showing the text and picks the entry at the position. */
    private static void itemMenu(ListView items, String text, int entry) {
        // Uses the first row whose texts include the text. If no row matches, it throws an
        // AssertionError.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if (texts(row).contains(text)) {
                row.findViewById(R.id.fl_btn_menu_tree_dic_item).performClick();
                ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
                menu.performItemClick(null, entry, 0);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * The where clause goes into the query as given. Each call opens and closes the file, so it
     * sees every row written before the call.
     */
    private static long count(File zdb, String where) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return android.database.DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM FL_SYS_BACKUPDICTS WHERE " + where, null);
        } finally {
            db.close();
        }
    }
}
