/*
 * Tests the route from an exported package to a device's map. The first test exports a package
 * from a project whose dictionary is NEW_DICT and publishes it on a server as APPX-1.mzz. It
 * points the static CacheUpdatePackeg.UPDATE_SPACE at that server and runs the fetch thread into a
 * device root. UpdateData.updateData then applies the package to a project whose dictionary is
 * OLD_DICT. The second test hands importConfig a package whose config file states another version
 * and expects error -3 with the project left untouched.
 */
package com.velreria.data_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradavo.update.standin.UpdateServerStandIn;
import com.velreria.data_export.ExportData;
import com.velreria.data_export.ExportDataTest;

import com.calvira.dradavo.utils.MapzoneConfigs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A map's configuration updated from a package that the update space serves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateDataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This runs after every test, even a failing one.
     */
    @After
    public void forgetSettings() {
        // the log made here makes settings without an application's store; leave none to later tests
        MapzoneConfigs.forget();
    }

    /**
     * makeProject inserts exactly one dictionary row, so the first row's DICTNAME is the project's
     * dictionary name.
     */
    private static String dictOf(File zdb) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT DICTNAME FROM FL_SYS_BACKUPDICTS", null)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void configurationComesFromTheServerAndIsApplied() throws Exception {
        // the configuration is exported from one map ...
        File source = ExportDataTest.makeProject(tmp.newFolder("office", "map"), "NEW_DICT");
        File bin = tmp.newFolder("office", "bin");
        // Only three parts are exported here; the form part is left out.
        assertEquals(0, new ExportData().exportConfigData(bin.getAbsolutePath(), source.getAbsolutePath(), "cfg", "2",
                Arrays.asList("字典", "质检", "地图文档")));

        UpdateServerStandIn server = new UpdateServerStandIn();
        // UPDATE_SPACE is a static field that every test shares, so its old value is kept here and
        // put back in the finally block.
        String savedSpace = CacheUpdatePackeg.UPDATE_SPACE;
        try {
            // ... put on the update space ...
            server.publishFile("APPX-1.mzz", Files.readAllBytes(new File(bin, "cfg_2.mzz").toPath()));
            CacheUpdatePackeg.UPDATE_SPACE = server.filesUrl();

            // ... fetched by the field device ...
            File root = tmp.newFolder("device");
            File target = ExportDataTest.makeProject(new File(root, "map"), "OLD_DICT");
            CacheUpdatePackeg fetch = new CacheUpdatePackeg("APPX-1", root.getAbsolutePath(), RuntimeEnvironment.getApplication());
            // The fetch runs on its own thread; join waits at most 20 seconds, and getResult must
            // then report 0.
            fetch.start();
            fetch.join(20000);
            assertEquals(0, fetch.getResult());

            // ... and applied to its map when it opens
            AtomicInteger finished = new AtomicInteger(-100);
            // The map folder and the database's file name are passed separately; the callback's
            // version argument is recorded.
            int result = new UpdateData().updateData(root.getAbsolutePath(), target.getParent(), "data.zdb",
                    (message, project, version, status) -> finished.set(version));
            assertEquals(0, result);
            assertEquals(2, finished.get());
            assertEquals("NEW_DICT", dictOf(target));
            // The package's config file, carrying version 2, is copied into the map folder. A
            // second updateData for the same version then returns 2 instead of 0.
            assertTrue(new File(target.getParent(), "mzupdateconfig_0_2.xml").isFile());

            // applying the same version again changes nothing
            assertEquals(2, new UpdateData().updateData(root.getAbsolutePath(), target.getParent(), "data.zdb", null));
        } finally {
            CacheUpdatePackeg.UPDATE_SPACE = savedSpace;
            server.stop();
        }
    }

    @Test
    public void aPackageOfAnotherConfigFormatIsRefusedWithAnErrorCode() throws Exception {
        // The file name says version 5, but the config inside states Version 4.
        File pkg = new File(tmp.getRoot(), "cfg_5.mzz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg))) {
            zip.putNextEntry(new ZipEntry("mzupdateconfig_0_5.xml"));
            zip.write("<Root><Version>4</Version></Root>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        File root = tmp.newFolder("device");
        File target = ExportDataTest.makeProject(new File(root, "map"), "OLD_DICT");

        // importConfig returns -3 for this package, and the dictionary check below shows the
        // project's database was not replaced.
        assertEquals(-3, new UpdateData().importConfig(pkg.getAbsolutePath(), root.getAbsolutePath(),
                target.getParent(), "data.zdb", null));
        assertEquals("OLD_DICT", dictOf(target));
    }
}
