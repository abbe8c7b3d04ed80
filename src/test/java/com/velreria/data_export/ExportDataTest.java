/*
 * Tests exporting a map folder's configuration as a versioned package named cfg_<version>.mzz in a
 * bin folder. makeProject builds the map folder that both this class and UpdateDataTest use: a
 * SQLite file data.zdb with a two-row layer table XB, a backup-dictionary table, a check-item
 * table, a map document that refers to data.zdb, and one form file. entries and extract read the
 * packages back, including the zip nested inside a package. The tests check the package layout,
 * that the layer rows survive the export, and that a version is refused once its package exists
 * unless a name only shares a prefix with it.
 */
package com.velreria.data_export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Exporting a map's data (its layer database, dictionaries, checks, map document and forms) as an update package. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExportDataTest {

    /**
     * Each test gets a fresh root folder, so packages and version checks from one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A map folder: data.zdb with a layer, dictionaries and check items; a map document; a form. */
    public static File makeProject(File dir, String dictName) throws IOException {
        // The result is ignored: tmp.newFolder has already created the folder here, while
        // UpdateDataTest passes folders that do not exist yet.
        dir.mkdirs();
        File zdb = new File(dir, "data.zdb");
        // The path of this file is what the method returns, and callers pass it to
        // exportConfigData as the source database.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(zdb, null);
        db.execSQL("CREATE TABLE XB (PK_UID INTEGER PRIMARY KEY, MZGUID TEXT, XBH TEXT, AREA REAL)");
        // The two rows have XBH values "001" and "002", so the read-back ordered by XBH can expect
        // "001" with area 12.5 first.
        db.execSQL("INSERT INTO XB (MZGUID, XBH, AREA) VALUES (?, ?, ?)", new Object[]{"g-1", "001", 12.5});
        db.execSQL("INSERT INTO XB (MZGUID, XBH, AREA) VALUES (?, ?, ?)", new Object[]{"g-2", "002", 3.25});
        db.execSQL("CREATE TABLE FL_SYS_BACKUPDICTS (DICTNAME TEXT, CODE TEXT, NAME TEXT)");
        // Callers pick the dictionary name so that a source project (NEW_DICT) and a target
        // project (OLD_DICT) can be told apart after an update.
        db.execSQL("INSERT INTO FL_SYS_BACKUPDICTS VALUES (?, ?, ?)", new Object[]{dictName, "1", "乔木林"});
        db.execSQL("CREATE TABLE FS_DATACHECK_ITEM (ITEMID TEXT, RULE TEXT)");
        db.execSQL("INSERT INTO FS_DATACHECK_ITEM VALUES (?, ?)", new Object[]{"c1", "AREA > 0"});
        db.close();
        // The data source names data.zdb by a relative name, which matches the database file
        // created above.
        write(new File(dir, "map.mzmap"), "<Map><Layer name=\"XB\"><DataSource><Parameter name=\"file\">data.zdb</Parameter>"
                + "</DataSource></Layer></Map>");
        // Files.write does not create parent folders, so the form folder must exist before the
        // form is written.
        new File(dir, "表单").mkdirs();
        write(new File(dir, "表单/XB.json"), "{\"table\":\"XB\"}");
        return zdb;
    }

    static void write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Backslashes become slashes, so names stored with Windows separators still match checks such
     * as "表单/XB.json".
     */
    static Set<String> entries(File zip) throws IOException {
        Set<String> names = new HashSet<>();
        try (ZipFile zf = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> e = zf.entries();
            while (e.hasMoreElements()) {
                names.add(e.nextElement().getName().replace('\\', '/'));
            }
        }
        return names;
    }

    /**
     * Copies one named entry to the file `to` in 8 KB chunks and returns `to`, so a caller can
     * extract and read in a single expression.
     */
    static File extract(File zip, String name, File to) throws IOException {
        try (ZipFile zf = new ZipFile(zip); InputStream in = zf.getInputStream(zf.getEntry(name));
             OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            // A read of -1 marks the end of the entry and ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return to;
    }

    @Test
    public void exportsTheLayerDatabaseWithItsConfiguration() throws Exception {
        // The map folder is root/map1 and the packages go to the sibling folder root/bin.
        File zdb = makeProject(tmp.newFolder("root", "map1"), "DLLX");
        File bin = new File(tmp.getRoot(), "root/bin");
        bin.mkdirs();

        // The arguments are the output folder, the source database, the package name, the version
        // and the parts to export; 0 means success.
        int result = new ExportData().exportConfigData(bin.getAbsolutePath(), zdb.getAbsolutePath(), "cfg", "2",
                Arrays.asList("字典", "质检", "地图文档", "表单"));
        assertEquals(0, result);

        // The package file name is name, underscore, version: "cfg" and "2" give cfg_2.mzz.
        File pkg = new File(bin, "cfg_2.mzz");
        assertTrue(pkg.isFile());
        Set<String> names = entries(pkg);
        assertTrue(names.toString(), names.contains("DbUpdate.mzz"));
        assertTrue(names.toString(), names.contains("map.mzmap"));
        assertTrue(names.toString(), names.contains("表单/XB.json"));
        assertTrue(names.toString(), names.contains("mzupdateconfig_0_2.xml"));

        // DbUpdate.mzz is itself a zip inside the package, so it is copied out to a file before
        // its entries can be listed.
        File dbUpdate = extract(pkg, "DbUpdate.mzz", tmp.newFile("DbUpdate.mzz"));
        Set<String> dbNames = entries(dbUpdate);
        assertTrue(dbNames.toString(), dbNames.contains("update.zdb"));
        assertTrue(dbNames.toString(), dbNames.contains("mzdbupdate_1.xml"));
        String script = new String(Files.readAllBytes(extract(dbUpdate, "mzdbupdate_1.xml", tmp.newFile("s.xml")).toPath()),
                StandardCharsets.UTF_8);
        // The update script must list the check update and the dictionary update together, in that
        // order.
        assertTrue(script, script.contains("UpdateCheck;UpdateDict"));

        // the layer's records travel in the exported database
        File exported = extract(dbUpdate, "update.zdb", tmp.newFile("update.zdb"));
        // The database is opened read-only, so the check cannot change the exported copy.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(exported.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT XBH, AREA FROM XB ORDER BY XBH", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("001", c.getString(0));
            assertEquals(12.5, c.getDouble(1), 0);
        } finally {
            db.close();
        }

        // the same version is not exported twice
        assertEquals(-1, new ExportData().exportConfigData(bin.getAbsolutePath(), zdb.getAbsolutePath(), "cfg", "2",
                Arrays.asList("字典")));
        // After the repeat of version 2 is refused, version 3 under the same name is still
        // accepted.
        assertEquals(0, new ExportData().exportConfigData(bin.getAbsolutePath(), zdb.getAbsolutePath(), "cfg", "3",
                Arrays.asList("字典")));
    }

    @Test
    public void aNameThatPrefixesAnExportedNameKeepsItsOwnVersions() throws Exception {
        File zdb = makeProject(tmp.newFolder("root", "map1"), "DLLX");
        File bin = new File(tmp.getRoot(), "root/bin");
        bin.mkdirs();

        // cfg_east_1.mzz is written first; a version check that matched files by the "cfg" prefix
        // would find it and refuse version 1 of "cfg", which this test forbids.
        assertEquals(0, new ExportData().exportConfigData(bin.getAbsolutePath(), zdb.getAbsolutePath(), "cfg_east", "1",
                Arrays.asList("字典")));
        assertEquals(0, new ExportData().exportConfigData(bin.getAbsolutePath(), zdb.getAbsolutePath(), "cfg", "1",
                Arrays.asList("字典")));
        assertTrue(new File(bin, "cfg_1.mzz").isFile());
    }
}
