/*
 * Drives UploadAndDown against an OnlineDataServerStandIn whose data live in a SQLite file built
 * by serverData. Transfers report through callbacks, so each Listener counts down a latch on
 * success or failure, and the test waits on it before reading the results. The main test downloads
 * table XB into a device database and checks the rows, the layer registration and the
 * change-tracking table. It then edits the rows, uploads them and downloads into a second device
 * to see the edits. The other tests cover a download beside an existing database and a table that
 * the server does not have.
 */
package com.tornelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.standin.OnlineDataServerStandIn;
import com.tornelor.utils.ExDataServiceDefine;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Data downloaded from the data service (stand-in) into a map, changed, uploaded and downloaded again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadAndDownTest {

    /**
     * Fresh server and device folders are made for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void forgetSettings() throws Exception {
        // the settings singleton holds this test's application; leave none behind
        java.lang.reflect.Field config = MapzoneConfig.class.getDeclaredField("mzConfig");
        // The field is private and static, so it is cleared through reflection on the class.
        config.setAccessible(true);
        config.set(null, null);
    }


    /** Collects one transfer's messages until it succeeds or fails. */
    private static class Listener implements UploadAndDownMessage {
        /**
         * A count of one, so the first of onSuccess or onFail releases await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * The callbacks write these results and the test reads them after await, so they are kept
         * in atomic holders.
         */
        final AtomicReference<String> success = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();
        final List<String> steps = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onReceiveMessage(int progress, String message, Object obj) {
            steps.add(progress + " " + message);
        }

        @Override
        public void onFail(String message, Object obj) {
            failure.set(message);
            done.countDown();
        }

        @Override
        public void onSuccess(String message, Object obj) {
            success.set(message);
            done.countDown();
        }

        /**
         * Waits up to 60 seconds; a timeout fails the test with the steps seen so far.
         */
        void await() throws InterruptedException {
            assertTrue("transfer did not end: " + steps, done.await(60, TimeUnit.SECONDS));
        }
    }

    /**
     * The server-side data: table XB with two rows, listed as a POINT dataset in
     * FL_SYS_GEODATASET.
     */
    private static File serverData(File dir) {
        File db = new File(dir, "server.db");
        SQLiteDatabase s = SQLiteDatabase.openOrCreateDatabase(db, null);
        s.execSQL("CREATE TABLE FL_SYS_GEODATASET (S_TABLE_NAME TEXT, L_TYPE TEXT, L_SRID INTEGER)");
        s.execSQL("INSERT INTO FL_SYS_GEODATASET VALUES ('XB', 'POINT', 4490)");
        s.execSQL("CREATE TABLE XB (PK_UID INTEGER PRIMARY KEY, MZGUID TEXT, XBH TEXT, AREA REAL)");
        s.execSQL("INSERT INTO XB (MZGUID, XBH, AREA) VALUES ('g-1', '001', 12.5)");
        s.execSQL("INSERT INTO XB (MZGUID, XBH, AREA) VALUES ('g-2', '002', 3.25)");
        s.close();
        return db;
    }

    /**
     * Runs sql read-only and renders each row as its columns joined by |, so the first XB row
     * reads 001|12.5|g-1. The database is closed even if the query throws.
     */
    private static List<String> rows(File zdb, String sql) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                out.add(sb.toString());
            }
        } finally {
            db.close();
        }
        return out;
    }

    /**
     * Requests one table into the target database and blocks until the transfer ends. The second
     * argument is empty here, whereas the overwrite test passes the old database there.
     */
    private static Listener download(String url, File target, File deviceRoot, String table) throws InterruptedException {
        Listener l = new Listener();
        UploadAndDown transfer = new UploadAndDown(l, deviceRoot.getAbsolutePath());
        List<ExTableRequest> requests = new ArrayList<>();
        requests.add(new ExTableRequest(table, target.getAbsolutePath(), ""));
        transfer.Request(requests, "", true, url);
        l.await();
        return l;
    }

    @Test
    public void dataComesDownGoesUpAndComesBack() throws Exception {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        OnlineDataServerStandIn server = new OnlineDataServerStandIn(serverData(tmp.newFolder("server")));
        try {
            File device = tmp.newFolder("device");
            File map = new File(device, "map1/data.zdb");
            map.getParentFile().mkdirs();

            Listener down = download(server.serviceUrl(), map, device, "XB");
            assertEquals(down.steps.toString(), ExDataServiceDefine.DOWNSUCCESS, down.success.get());
            // Both server rows arrive with their values, ordered by XBH.
            assertEquals("[001|12.5|g-1, 002|3.25|g-2]", rows(map, "SELECT XBH, AREA, MZGUID FROM XB ORDER BY XBH").toString());
            // registered as a point layer, with change tracking for later uploads
            assertEquals("[POINT]", rows(map, "SELECT L_TYPE FROM FL_SYS_GEODATASET WHERE S_TABLE_NAME = 'XB'").toString());
            // count(*) over sqlite_master is 1 only if a table named XB_M was created.
            assertEquals("[1]", rows(map, "SELECT count(*) FROM sqlite_master WHERE name = 'XB_M'").toString());
            // The download also leaves a dataService.config file beside the database.
            assertTrue(new File(map.getParentFile(), "dataService.config").isFile());

            // changes made on the device go up as an increment ...
            SQLiteDatabase db = SQLiteDatabase.openDatabase(map.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            // Three edits: g-1 is updated to 20.0, g-3 is added and g-2 is deleted.
            db.execSQL("UPDATE XB SET AREA = 20.0 WHERE MZGUID = 'g-1'");
            db.execSQL("INSERT INTO XB (MZGUID, XBH, AREA) VALUES ('g-3', '003', 7.0)");
            db.execSQL("DELETE FROM XB WHERE MZGUID = 'g-2'");
            db.close();
            Listener up = new Listener();
            // Upload takes the table name, the device database and the service URL; the last
            // argument is null here.
            new UploadAndDown(up, device.getAbsolutePath()).Upload("XB", map.getAbsolutePath(), server.serviceUrl(), null);
            up.await();
            assertEquals(up.steps.toString(), ExDataServiceDefine.UPLOADSUC, up.success.get());
            // The server holds exactly one upload.
            assertEquals(1, server.uploads().size());

            // ... and come back in the next download, here to another device
            File other = new File(tmp.newFolder("device2"), "map1/data.zdb");
            other.getParentFile().mkdirs();
            // The second device's root is device2, two levels above the database file.
            Listener again = download(server.serviceUrl(), other, other.getParentFile().getParentFile(), "XB");
            assertEquals(again.steps.toString(), ExDataServiceDefine.DOWNSUCCESS, again.success.get());
            // g-2 is gone, g-1 shows its new area and g-3 is present. printf gives one decimal so
            // 20.0 and 7.0 compare as text.
            assertEquals("[001|20.0, 003|7.0]", rows(other, "SELECT XBH, printf('%.1f', AREA) FROM XB ORDER BY XBH").toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void overwriteDownloadBesideTheOldDatabaseKeepsTheNewOne() throws Exception {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        OnlineDataServerStandIn server = new OnlineDataServerStandIn(serverData(tmp.newFolder("server")));
        try {
            File device = tmp.newFolder("device");
            File map = new File(device, "map1/data.zdb");
            map.getParentFile().mkdirs();
            // The first download fills the old database that the next request passes along.
            assertEquals(ExDataServiceDefine.DOWNSUCCESS, download(server.serviceUrl(), map, device, "XB").success.get());

            // a new database downloaded beside the old one, overwriting it; the folder holds the marker
            File fresh = new File(map.getParentFile(), "data2.zdb");
            Listener again = new Listener();
            List<ExTableRequest> requests = new ArrayList<>();
            requests.add(new ExTableRequest("XB", fresh.getAbsolutePath(), ""));
            // The old database's path goes in as the second argument, while the request targets
            // data2.zdb in the same folder.
            new UploadAndDown(again, device.getAbsolutePath()).Request(requests, map.getAbsolutePath(), true, server.serviceUrl());
            again.await();
            // If the download fails, its failure message becomes the assertion message.
            assertEquals(again.failure.get(), ExDataServiceDefine.DOWNSUCCESS, again.success.get());
            // The new file holds both server rows.
            assertEquals("[001, 002]", rows(fresh, "SELECT XBH FROM XB ORDER BY XBH").toString());
            assertTrue(new File(map.getParentFile(), "dataService.config").isFile());
        } finally {
            server.stop();
        }
    }

    @Test
    public void tableTheServerLacksFailsTheDownload() throws Exception {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        OnlineDataServerStandIn server = new OnlineDataServerStandIn(serverData(tmp.newFolder("server")));
        try {
            File device = tmp.newFolder("device");
            File map = new File(device, "map1/data.zdb");
            map.getParentFile().mkdirs();
            // NOSUCH does not exist in the server's database.
            Listener down = download(server.serviceUrl(), map, device, "NOSUCH");
            assertEquals(null, down.success.get());
            // The failure message must name the missing table.
            assertTrue(down.failure.get(), down.failure.get().contains("NOSUCH"));
        } finally {
            server.stop();
        }
    }
}
