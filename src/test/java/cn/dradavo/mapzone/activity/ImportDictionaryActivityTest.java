package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import cn.dradavo.mapzone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.dradavo.mapzone.ViewTree.texts;

/**
 * Importing dictionaries as the dictionary manager's "导入字典" leads there: the user picks another
 * project's .zdb in the file list (OpenZdbActivity, openWith 2), ticks the dictionaries and presses
 * 导入; the new one is copied into the open project, the one it already has is left as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportDictionaryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // the project stays open in the data layer after the screen; the next opener would close it
        DataManager.getInstance().close();
        MapzoneConfigs.forget();
    }

    @Test
    public void importsTheDictionariesTheProjectLacks() throws Exception {
        File project = tmp.newFolder("project");
        File zdb = ZdbProject.create(project);
        File other = new File(Environment.getExternalStorageDirectory(), "other");
        other.mkdirs();
        File source = ZdbProject.create(other);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(source.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO FL_SYS_BACKUPDICTS (I_ID, I_PARID, C_CODE, C_DESCRIBE, I_JB, I_ISUSED, I_BH, C_DOMAINNAME) "
                + "VALUES (11, 0, '1', '天然', 1, 1, 1, '起源'), (12, 0, '2', '人工', 1, 1, 2, '起源')");
        db.close();
        ZdbTestSupport.open(zdb);

        Intent pick = new Intent().putExtra(OpenZdbActivity.INTENT_KEY_OPEN_WITH, 2);
        OpenZdbActivity picker = Robolectric.buildActivity(OpenZdbActivity.class, pick).setup().get();
        clickItem(picker.findViewById(R.id.file_list), "other");
        Thread.sleep(600); // a second tap on the same row within 500 ms is dropped as a double tap
        clickItem(picker.findViewById(R.id.file_list), "survey.zdb");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImportDictionaryActivity.class.getName(), next.getComponent().getClassName());

        ImportDictionaryActivity importer = Robolectric.buildActivity(ImportDictionaryActivity.class, next).setup().get();
        ListView offered = importer.findViewById(R.id.lv_dictionary_list_import_activity);
        assertEquals(2, offered.getAdapter().getCount());
        ViewGroup bar = importer.findViewById(R.id.btn_line_import_activity);
        View selectAll = withText(bar, "全选");
        selectAll.performClick();
        withText(bar, "导入").performClick();
        for (int i = 0; i < 300 && !importer.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("import finished", importer.isFinishing());

        StringBuilder names = new StringBuilder();
        for (DoMainNameDic dic : DataManager.getInstance().getDictionarys().getDictionaryList()) {
            names.append(dic.getDoMainName()).append(',');
        }
        assertTrue(names.toString(), names.toString().contains("起源"));
        db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals(2, android.database.DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(*) FROM FL_SYS_BACKUPDICTS WHERE C_DOMAINNAME='起源'", null));
            assertEquals(2, android.database.DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(*) FROM FL_SYS_BACKUPDICTS WHERE C_DOMAINNAME='地类'", null));
        } finally {
            db.close();
        }
    }

    private static void clickItem(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) {
                list.performItemClick(row, i, 0);
                return;
            }
        }
        throw new AssertionError("no " + name + " in the file list");
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found.isClickable() || !(found.getParent() instanceof View) ? found : (View) found.getParent();
                }
            }
        }
        return null;
    }
}
