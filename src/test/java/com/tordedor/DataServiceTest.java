/*
 * Runs DataService against a local DataServerStandIn that serves map projects from temporary
 * folders and records what it receives. Projects are built on the server side as SQLite databases
 * and downloaded with requestData. They are then changed on the device with plain SQL and sent
 * back with createDiff; in one test they are downloaded again to a second device to see the
 * changes. Listener gathers the progress messages and the final success or failure, and reads the
 * downloaded project's folder from one of those messages. Each test creates the MapzoneConfig
 * singleton with the Robolectric application before using DataService, and forgetSettings clears
 * it afterwards.
 */
package com.tordedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.ZdbProject;
import com.draderio.mapzone.ZdbTestSupport;
import com.tornelor.AttachmentBean;
import com.tornelor.ExWorkspaceRestore;
import com.tornelor.UploadAndDownMessage;
import com.tornelor.standin.DataServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The data sync service (stand-in) as the app uses it: a map project comes down onto the device,
 * the changes made there go up as an increment, and the next download brings them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataServiceTest {

    /**
     * Holds the server, device and project folders; each test gets a fresh tree.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void forgetSettings() throws Exception {
        // the settings singleton holds this test's application; leave none behind
        java.lang.reflect.Field config = MapzoneConfig.class.getDeclaredField("mzConfig");
        // The field is private and static, so it is opened and then set to null on the class
        // itself.
        config.setAccessible(true);
        config.set(null, null);
    }


    /**
     * Records every callback of one service call. The assertions straight after each call expect
     * these callbacks to have arrived by the time requestData or createDiff returns.
     */
    private static class Listener implements UploadAndDownMessage {
        /**
         * Each entry is the progress value, a space and the message, for example "100 增量数据上传成功",
         * which is the exact form the upload assertions look for.
         */
        final List<String> steps = Collections.synchronizedList(new ArrayList<>());
        String success;
        String failure;

        @Override
        public void onReceiveMessage(int progress, String message, Object obj) {
            steps.add(progress + " " + message);
        }

        @Override
        public void onFail(String message, Object obj) {
            failure = message;
        }

        @Override
        public void onSuccess(String message, Object obj) {
            success = message;
        }

        /**
         * Finds the first step that carries the project path marker and returns the text after its
         * %%, so a step "50 工程路径%%/data/survey" yields "/data/survey". It returns null when no
         * such step was reported, which the download test asserts against.
         */
        String projectPath() {
            for (String s : steps) {
                if (s.contains("工程路径%%")) {
                    return s.substring(s.indexOf("%%") + 2);
                }
            }
            return null;
        }
    }

    private File serverProject() throws Exception {
        // newFolder with two names creates server-side and, inside it, a project folder whose name
        // the .zdb and .mzmap files share.
        File dir = tmp.newFolder("server-side", "林地调查");
        // The database has one table with a single row, so the download can be checked by reading
        // XBH 001 back.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "林地调查.zdb"), null);
        db.execSQL("CREATE TABLE XB (PK_UID INTEGER PRIMARY KEY, MZGUID TEXT, XBH TEXT)");
        db.execSQL("INSERT INTO XB (MZGUID, XBH) VALUES ('g-1', '001')");
        db.close();
        // The map file only needs to exist; its content is a bare root element.
        Files.write(new File(dir, "林地调查.mzmap").toPath(), "<Map/>".getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    @Test
    public void requestedProjectComesDown() throws Exception {
        // The settings singleton is created before DataService is built; forgetSettings clears it
        // again.
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        // The server keeps its own files in a folder separate from the project it is given.
        DataServerStandIn server = new DataServerStandIn(tmp.newFolder("server"));
        try {
            // Registers the project folder under scheme id S1, the id the device asks for.
            server.putProject("S1", serverProject());
            Listener l = new Listener();
            DataService service = new DataService(tmp.newFolder("device").getAbsolutePath(), l);
            Map<String, Object> conditions = new HashMap<>();
            // One data condition, which must reach the server unchanged in the request JSON.
            conditions.put("XZQH", "110101");
            service.requestData("林地调查", server.address(), "S1", UUID.randomUUID().toString(), conditions);

            // The failure must be null; if it is not, the assertion message is the whole steps
            // list.
            assertNull(l.steps.toString(), l.failure);
            assertEquals("下载成功", l.success);
            // The device-side folder is known only from the progress message that carries the
            // project path.
            String path = l.projectPath();
            assertNotNull(l.steps.toString(), path);
            File zdb = new File(path, "林地调查.zdb");
            assertTrue(zdb.getAbsolutePath(), zdb.isFile());
            assertTrue(new File(path, "林地调查.mzmap").isFile());
            // Opened read-only to confirm that the downloaded database opens and holds the
            // server's row.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor c = db.rawQuery("SELECT XBH FROM XB", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("001", c.getString(0));
            } finally {
                db.close();
            }

            // The first request the server recorded is this download. Its JSON carries the project
            // name, and the condition map under dataConditionKeyValuePairs.
            JSONObject asked = server.requests().get(0);
            assertEquals("林地调查", asked.getString("mapProjectName"));
            assertEquals("110101", asked.getJSONObject("dataConditionKeyValuePairs").getString("XZQH"));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void unknownSchemeIsRefused() throws Exception {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        DataServerStandIn server = new DataServerStandIn(tmp.newFolder("server"));
        try {
            Listener l = new Listener();
            // No project was registered, so the server does not know scheme NOPE.
            new DataService(tmp.newFolder("device").getAbsolutePath(), l)
                    .requestData("x", server.address(), "NOPE", UUID.randomUUID().toString(), new HashMap<>());
            assertNull(l.success);
            assertNotNull(l.failure);
            // The failure text must include 101; when it does not, the text itself becomes the
            // assertion message.
            assertTrue(l.failure, l.failure.contains("101"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void changesGoUpAsAnIncrementAndComeBack() throws Exception {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        DataServerStandIn server = new DataServerStandIn(tmp.newFolder("server"));
        try {
            // the server's project: a layer with one plot, prepared for change tracking
            File dir = tmp.newFolder("server-side", "survey");
            // ZdbProject.create returns the database file it made inside dir.
            File zdb = ZdbProject.create(dir);
            SQLiteDatabase s = SQLiteDatabase.openDatabase(zdb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            // The plots table is listed in FL_SYS_GEODATASET as a POINT dataset before change
            // tracking is created.
            s.execSQL("INSERT INTO FL_SYS_GEODATASET VALUES ('plots', 'POINT')");
            s.execSQL("INSERT INTO plots (MZGUID, XMMC, MJ, DL) VALUES ('g-1', '一号', 5.0, '03')");
            s.close();
            ExWorkspaceRestore restore = new ExWorkspaceRestore(zdb.getAbsolutePath());
            // Change tracking is set up on the server copy before that copy is registered, so the
            // device downloads a project that already has it.
            assertTrue(restore.CreateIncrecementMechanism());
            server.putProject("S1", dir);

            Listener down = new Listener();
            DataService device = new DataService(tmp.newFolder("device").getAbsolutePath(), down);
            device.requestData("survey", server.address(), "S1", UUID.randomUUID().toString(), new HashMap<>());
            assertEquals(down.steps.toString(), "下载成功", down.success);
            File local = new File(down.projectPath(), "survey.zdb");
            ZdbTestSupport.open(local);

            SQLiteDatabase d = SQLiteDatabase.openDatabase(local.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            // Two device edits: an update of an existing plot, with MJ going from 5.0 to 8.0, and
            // a new plot g-2. Both must reach the server.
            d.execSQL("UPDATE plots SET MJ = 8.0 WHERE MZGUID = 'g-1'");
            d.execSQL("INSERT INTO plots (MZGUID, XMMC, MJ, DL) VALUES ('g-2', '二号', 3.0, '01')");
            d.close();

            Listener up = new Listener();
            // This is the same device folder as the download's. Its path is built from the root
            // because newFolder throws on a folder that already exists.
            DataService uploader = new DataService(tmp.getRoot().getAbsolutePath() + "/device", up);
            // The arguments are the local database, the server, scheme S1, a fresh random id and
            // the table to diff; the attachment and the last argument are null here.
            uploader.createDiff(local.getAbsolutePath(), server.address(), "S1", UUID.randomUUID().toString(), "plots", null, null);
            assertNull(up.steps.toString(), up.failure);
            // A step with progress 100 and the upload-success message must be among the steps.
            assertTrue(up.steps.toString(), up.steps.contains("100 增量数据上传成功"));
            // Exactly one upload is stored for S1.
            assertEquals(1, server.uploads("S1").size());

            Listener again = new Listener();
            // A second device, with its own folder, downloads the project again.
            new DataService(tmp.newFolder("device2").getAbsolutePath(), again)
                    .requestData("survey", server.address(), "S1", UUID.randomUUID().toString(), new HashMap<>());
            assertEquals(again.steps.toString(), "下载成功", again.success);
            SQLiteDatabase back = SQLiteDatabase.openDatabase(new File(again.projectPath(), "survey.zdb").getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            // printf fixes one decimal so the REAL values compare as text: 8.0 for the updated g-1
            // and 3.0 for the new g-2, ordered by MZGUID.
            try (Cursor c = back.rawQuery("SELECT MZGUID, printf('%.1f', MJ) FROM plots ORDER BY MZGUID", null)) {
                List<String> rows = new ArrayList<>();
                while (c.moveToNext()) {
                    rows.add(c.getString(0) + "|" + c.getString(1));
                }
                assertEquals("[g-1|8.0, g-2|3.0]", rows.toString());
            } finally {
                back.close();
            }
        } finally {
            // The DataManager singleton is closed before the server stops, whether or not the test
            // passed.
            com.draderio.mapzone.data.core.DataManager.getInstance().close();
            server.stop();
        }
    }

    @Test
    public void changesGoUpFromAServiceWithoutListener() throws Exception {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        DataServerStandIn server = new DataServerStandIn(tmp.newFolder("server"));
        try {
            File dir = tmp.newFolder("server-side", "survey");
            File zdb = ZdbProject.create(dir);
            SQLiteDatabase s = SQLiteDatabase.openDatabase(zdb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            s.execSQL("INSERT INTO FL_SYS_GEODATASET VALUES ('plots', 'POINT')");
            s.close();
            assertTrue(new ExWorkspaceRestore(zdb.getAbsolutePath()).CreateIncrecementMechanism());
            server.putProject("S1", dir);

            Listener down = new Listener();
            new DataService(tmp.newFolder("device").getAbsolutePath(), down)
                    .requestData("survey", server.address(), "S1", UUID.randomUUID().toString(), new HashMap<>());
            // The download's outcome is not asserted here; its steps serve only to find the
            // project folder.
            File local = new File(down.projectPath(), "survey.zdb");
            ZdbTestSupport.open(local);
            SQLiteDatabase d = SQLiteDatabase.openDatabase(local.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            d.execSQL("INSERT INTO plots (MZGUID, XMMC, MJ, DL) VALUES ('g-2', '二号', 3.0, '01')");
            d.close();

            // Built without a listener, so the only check is that the server received one upload.
            new DataService(tmp.getRoot().getAbsolutePath() + "/device")
                    .createDiff(local.getAbsolutePath(), server.address(), "S1", UUID.randomUUID().toString(), "plots", null, null);
            assertEquals(1, server.uploads("S1").size());
        } finally {
            com.draderio.mapzone.data.core.DataManager.getInstance().close();
            server.stop();
        }
    }

    @Test
    public void updatedAttachmentIsPackedForUpload() throws Exception {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        DataServerStandIn server = new DataServerStandIn(tmp.newFolder("server"));
        try {
            // the server's project: its attachment records, prepared for change tracking
            File dir = tmp.newFolder("server-side", "survey");
            File zdb = ZdbProject.create(dir);
            SQLiteDatabase s = SQLiteDatabase.openDatabase(zdb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            // Each attachment record names a folder below the project and a file name inside that
            // folder.
            s.execSQL("CREATE TABLE FS_DOCUMENT (PK_UID INTEGER PRIMARY KEY AUTOINCREMENT, MZGUID TEXT, "
                    + "ADJUNCT_PATH TEXT, ADJUNCT_NAME TEXT, ADJUNCT_INFO TEXT)");
            // FS_DOCUMENT is listed in FL_SYS_GEODATASET like a layer, but with an empty type
            // string.
            s.execSQL("INSERT INTO FL_SYS_GEODATASET VALUES ('FS_DOCUMENT', '')");
            s.execSQL("INSERT INTO FS_DOCUMENT (MZGUID, ADJUNCT_PATH, ADJUNCT_NAME, ADJUNCT_INFO) "
                    + "VALUES ('d-1', '/plots/g-1', 'p1.jpg', '')");
            s.close();
            assertTrue(new ExWorkspaceRestore(zdb.getAbsolutePath()).CreateIncrecementMechanism());
            server.putProject("S1", dir);

            Listener down = new Listener();
            new DataService(tmp.newFolder("device").getAbsolutePath(), down)
                    .requestData("survey", server.address(), "S1", UUID.randomUUID().toString(), new HashMap<>());
            assertEquals(down.steps.toString(), "下载成功", down.success);
            File local = new File(down.projectPath(), "survey.zdb");
            ZdbTestSupport.open(local);

            // on the device the photo is retaken under the same name and its record updated
            File photo = new File(down.projectPath(), "附件/plots/g-1/p1.jpg");
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
            SQLiteDatabase d = SQLiteDatabase.openDatabase(local.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            // Only ADJUNCT_INFO changes, which makes this an update of d-1 rather than an insert.
            d.execSQL("UPDATE FS_DOCUMENT SET ADJUNCT_INFO = 'retaken' WHERE MZGUID = 'd-1'");
            d.close();

            Listener up = new Listener();
            // The attachment target is the server's attachment endpoint for scheme S1 with a user
            // name and token; the first argument is left empty.
            AttachmentBean attachment = new AttachmentBean("", "http://" + server.address() + "/dataSyncService/projectdata/attachment",
                    "S1", "user", "token");
            new DataService(tmp.getRoot().getAbsolutePath() + "/device", up)
                    .createDiff(local.getAbsolutePath(), server.address(), "S1", UUID.randomUUID().toString(), "FS_DOCUMENT", attachment, null);
            assertTrue(up.steps.toString(), up.steps.contains("100 增量数据上传成功"));
            // the updated photo goes into the attachment package
            boolean packed = false;
            // Some step must report a total of 1, meaning that one file was packed; the |= keeps
            // the flag set once any step matches.
            for (String step : up.steps) {
                packed |= step.contains("总数：1，");
            }
            assertTrue(up.steps.toString(), packed);
        } finally {
            com.draderio.mapzone.data.core.DataManager.getInstance().close();
            server.stop();
        }
    }
}
