/*
 * The first test uses ZdbProject to build two projects. The open one lies in a temporary folder.
 * The source lies in a folder named other under external storage, and its dictionary table gets
 * two 起源 rows. The test walks the file picker and the import screen, then checks the open
 * project's .zdb. The other three tests build an old-style project by hand with oldProject, whose
 * dictionary table sits in the .zmd beside the .zdb. They check that ProcessDataUtil.disposeData
 * returns 0 and copies those rows into the .zdb's FL_SYS_BACKUPDICTS. clickItem and withText find
 * list rows and buttons by their shown text.
 */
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
import com.draderio.mapzone.data.core.ProcessDataUtil;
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
    /**
     * The rule deletes its folders after each test; the source project under external storage lies
     * outside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // the project stays open in the data layer after the screen; the next opener would close it
        DataManager.getInstance().close();
        // The configuration is cleared only after the data layer has closed the project.
        MapzoneConfigs.forget();
    }

    @Test
    public void importsTheDictionariesTheProjectLacks() throws Exception {
        File project = tmp.newFolder("project");
        File zdb = ZdbProject.create(project);
        // The source goes into a folder named other under external storage, the folder that the
        // first tap in the file list opens.
        File other = new File(Environment.getExternalStorageDirectory(), "other");
        other.mkdirs();
        File source = ZdbProject.create(other);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(source.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Two top-level rows (parent 0, level 1) for the domain 起源, which the open project does
        // not have.
        db.execSQL("INSERT INTO FL_SYS_BACKUPDICTS (I_ID, I_PARID, C_CODE, C_DESCRIBE, I_JB, I_ISUSED, I_BH, C_DOMAINNAME) "
                + "VALUES (11, 0, '1', '天然', 1, 1, 1, '起源'), (12, 0, '2', '人工', 1, 1, 2, '起源')");
        db.close();
        // Opens the target project in the data layer; the import copies into this project.
        ZdbTestSupport.open(zdb);

        // With this extra, tapping a .zdb starts ImportDictionaryActivity, as the assertion below
        // checks.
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
        // Two dictionaries are offered: 起源 from the inserted rows and 地类, which the source has
        // from ZdbProject.create.
        assertEquals(2, offered.getAdapter().getCount());
        ViewGroup bar = importer.findViewById(R.id.btn_line_import_activity);
        View selectAll = withText(bar, "全选");
        selectAll.performClick();
        withText(bar, "导入").performClick();
        // Polls at most 300 times. Each round idles the main looper 20 ms and sleeps the test
        // thread 10 ms, so work on other threads can progress, about 9 s in all before the
        // assertion gives up.
        for (int i = 0; i < 300 && !importer.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("import finished", importer.isFinishing());

        StringBuilder names = new StringBuilder();
        // After the import, the data layer's dictionary list must name 起源.
        for (DoMainNameDic dic : DataManager.getInstance().getDictionarys().getDictionaryList()) {
            names.append(dic.getDoMainName()).append(',');
        }
        assertTrue(names.toString(), names.toString().contains("起源"));
        db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Two 起源 rows mean the new dictionary was copied once. Two 地类 rows, not four, mean the
            // existing dictionary was not copied again.
            assertEquals(2, android.database.DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(*) FROM FL_SYS_BACKUPDICTS WHERE C_DOMAINNAME='起源'", null));
            assertEquals(2, android.database.DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(*) FROM FL_SYS_BACKUPDICTS WHERE C_DOMAINNAME='地类'", null));
        } finally {
            db.close();
        }
    }

    @Test
    public void tidiesAnOldProjectWhoseDictionaryTableIsInItsZmd() throws Exception {
        // The single quotes are doubled because oldProject splices this text into a SQL string
        // literal; the stored where clause becomes C_DOMAINNAME='地类'.
        File zdb = oldProject("C_DOMAINNAME=''地类''", "(1, 0, '01', '耕地', 1, '地类'), (2, 0, '03', '林地', 1, '地类')");

        // disposeData returns 0 on success; getErrorInfo supplies the message shown when it does
        // not.
        assertEquals(ProcessDataUtil.getErrorInfo(), 0, ProcessDataUtil.getInstance().disposeData(zdb.getPath()));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // The two DIC_DL rows, codes 01 and 03, must arrive as two 地类 rows.
            assertEquals(2, android.database.DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(*) FROM FL_SYS_BACKUPDICTS WHERE C_DOMAINNAME='地类'", null));
        } finally {
            db.close();
        }
    }

    @Test
    public void tidiesTheZmdDictionaryTreeWhenTheZdbHoldsATableOfTheSameName() throws Exception {
        // 水田 lies under 耕地; the .zdb holds an empty table of the same name as the zmd's DIC_DL
        File zdb = oldProject("C_DOMAINNAME=''地类''", "(11, 0, '01', '耕地', 1, '地类'), (12, 11, '0101', '水田', 2, '地类')");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // An empty DIC_DL is created in the .zdb itself, beside the filled one in the .zmd.
        db.execSQL("CREATE TABLE DIC_DL (I_ID INTEGER, I_PARID INTEGER, C_CODE TEXT, C_NAME TEXT, I_JB INTEGER, C_DOMAINNAME TEXT)");
        db.close();

        assertEquals(ProcessDataUtil.getErrorInfo(), 0, ProcessDataUtil.getInstance().disposeData(zdb.getPath()));
        db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // longForQuery returns the first column of the first row. The id of 耕地 must equal the
            // parent of 水田, so the tree link survives whatever ids the copy assigns.
            assertEquals(android.database.DatabaseUtils.longForQuery(db,
                    "SELECT I_ID FROM FL_SYS_BACKUPDICTS WHERE C_CODE='01'", null),
                    android.database.DatabaseUtils.longForQuery(db,
                    "SELECT I_PARID FROM FL_SYS_BACKUPDICTS WHERE C_CODE='0101'", null));
        } finally {
            db.close();
        }
    }

    @Test
    public void tidiesAZmdDictionaryWhoseDomainNameHoldsTheLettersAnd() throws Exception {
        // The domain name LANDUSE holds the letters AND. Both rows must still come through under
        // exactly that name.
        File zdb = oldProject("C_DOMAINNAME=''LANDUSE''", "(1, 0, '01', '耕地', 1, 'LANDUSE'), (2, 0, '03', '林地', 1, 'LANDUSE')");

        assertEquals(ProcessDataUtil.getErrorInfo(), 0, ProcessDataUtil.getInstance().disposeData(zdb.getPath()));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals(2, android.database.DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(*) FROM FL_SYS_BACKUPDICTS WHERE C_DOMAINNAME='LANDUSE'", null));
        } finally {
            db.close();
        }
    }

    /**
     * An old project: the .zdb's field DL takes its codes (where) from DIC_DL, a table of the
     * dradavo.zmd beside it, registered there under the zmd's connection, that holds rows.
     */
    private File oldProject(String where, String rows) throws Exception {
        // newFolder() without a name gives a fresh folder on each call, so one test can hold
        // several projects.
        File project = tmp.newFolder();
        // meta, reg and table are column lists shared by the .zdb's FL_SYS_ tables and the .zmd's
        // FS_DATA_ tables, so both files have the same layout.
        String meta = "(OBJECTID INTEGER, I_VERSION INTEGER, S_TABLEID TEXT, I_FIELDID INTEGER, S_FIELDNAME TEXT, "
                + "S_FIELDALIASNAME TEXT, S_DATATYPE TEXT, S_ISAUTO TEXT, S_ISKEY TEXT, S_UNIQUEGROUP TEXT, I_MAXLEN INTEGER, "
                + "I_DECIMALDIGITS INTEGER, S_CODETABLEPK TEXT, S_CODETABLEWHERE TEXT, S_CODERULE TEXT, S_CODERULEEXP TEXT, "
                + "S_ALLOWNULL TEXT, S_READONLY TEXT, S_DEFAULTVALUE TEXT, S_CONTROLTYPE TEXT, I_CONTROLWIDTH INTEGER, "
                + "S_RELATIONGROUP TEXT, I_RELATIONINDEX INTEGER, S_CANSHOW TEXT, S_UNIT TEXT, S_GROUP TEXT, "
                + "S_ISESSENTIAL TEXT, S_ISCRUCIAL TEXT)";
        String reg = "(OBJECTID INTEGER, I_VERSION INTEGER, I_GROUPNAME TEXT, S_TABLEID TEXT, S_TABLENAME TEXT, "
                + "S_CONNECTIONID TEXT, S_TABLEALIASNAME TEXT)";
        String table = "(I_VERSION INTEGER, S_TABLEID TEXT, S_TABLEALIASNAME TEXT, S_TREETABLEFIELD TEXT, "
                + "S_CODETABLEFIELD TEXT, I_TABLETYPE INTEGER, S_TABLEGROUP TEXT, S_SPATIALREFERENCE TEXT)";
        File zdb = new File(project, "survey.zdb");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(zdb, null);
        db.execSQL("CREATE TABLE FL_SYS_CONNECTION (S_CONNECTIONID TEXT, S_CONNECTIONSTR TEXT)");
        db.execSQL("CREATE TABLE FL_SYS_DATAREG " + reg);
        db.execSQL("CREATE TABLE FL_SYS_TABLE " + table);
        db.execSQL("CREATE TABLE FL_SYS_TABLEMETADATA " + meta);
        // Connection C1 points to survey.zdb, and the plots table is registered under it.
        db.execSQL("INSERT INTO FL_SYS_CONNECTION VALUES ('C1', 'survey.zdb')");
        db.execSQL("INSERT INTO FL_SYS_DATAREG VALUES (1, 1, '调查', 'plots', 'plots', 'C1', '样地')");
        db.execSQL("INSERT INTO FL_SYS_TABLE VALUES (1, 'plots', '样地', '', '', 1, '调查', '')");
        db.execSQL("INSERT INTO FL_SYS_TABLEMETADATA (OBJECTID, S_TABLEID, S_FIELDNAME, S_FIELDALIASNAME, S_CODETABLEPK, "
                + "S_CODETABLEWHERE, S_RELATIONGROUP) VALUES (1, 'plots', 'DL', '地类', 'DIC_DL', '" + where + "', '')");
        db.execSQL("CREATE TABLE plots (PK_UID INTEGER PRIMARY KEY, DL TEXT)");
        db.close();
        // The .zmd is created in the same folder as the .zdb.
        db = SQLiteDatabase.openOrCreateDatabase(new File(project, "dradavo.zmd"), null);
        db.execSQL("CREATE TABLE FS_DATA_CONNECTION (S_CONNECTIONID TEXT, S_CONNECTIONSTR TEXT)");
        db.execSQL("CREATE TABLE FS_DATA_DATAREG " + reg);
        db.execSQL("CREATE TABLE FS_DATA_TABLE " + table);
        db.execSQL("CREATE TABLE FS_DATA_TABLEMETADATA " + meta);
        // DIC_DL is registered under connection Z1, which points to the .zmd, so its rows are
        // looked up in that file.
        db.execSQL("INSERT INTO FS_DATA_CONNECTION VALUES ('Z1', 'dradavo.zmd')");
        db.execSQL("INSERT INTO FS_DATA_DATAREG VALUES (1, 1, '字典', 'DIC_DL', 'DIC_DL', 'Z1', '地类字典')");
        // The tree fields and the code fields are stored as comma-separated column names of
        // DIC_DL.
        db.execSQL("INSERT INTO FS_DATA_TABLE VALUES (1, 'DIC_DL', '地类字典', 'I_ID,I_PARID,C_CODE,C_NAME,I_JB', "
                + "'C_CODE,C_NAME', 1, '字典', '')");
        db.execSQL("CREATE TABLE DIC_DL (I_ID INTEGER, I_PARID INTEGER, C_CODE TEXT, C_NAME TEXT, I_JB INTEGER, C_DOMAINNAME TEXT)");
        // rows is spliced in as a VALUES list, so each tuple must give six values in DIC_DL's
        // column order.
        db.execSQL("INSERT INTO DIC_DL VALUES " + rows);
        db.close();
        return zdb;
    }

    private static void clickItem(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The row is matched when its texts contain the name, so the first row whose text
            // includes it is clicked.
            if (texts(row).contains(name)) {
                list.performItemClick(row, i, 0);
                return;
            }
        }
        // No row holds the name, so the test fails here.
        throw new AssertionError("no " + name + " in the file list");
    }

    private static View withText(View view, String text) {
        // contentEquals compares with the TextView's CharSequence text without converting it to a
        // String first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    // A matching label that is not clickable hands back its parent view, so a
                    // button built as a layout around a label gets the click; this goes only one
                    // level up.
                    return found.isClickable() || !(found.getParent() instanceof View) ? found : (View) found.getParent();
                }
            }
        }
        // null when nothing in the tree has that exact text.
        return null;
    }
}
