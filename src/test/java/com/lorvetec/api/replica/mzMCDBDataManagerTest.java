/*
 * Takes one client database through the replica calls in the order they are used: a .zdb layer is
 * made a replica client, edited, its pending changes packed into an attached package file, and its
 * change log cleared. Layers come from the helpers of mzDataSourceTest, and count reads the
 * results straight from the files with SQLite. The second test checks that a failed connection
 * makes the manager refuse work and leave an error message.
 */
package com.lorvetec.api.replica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvetec.api.spatialdatabase.mzDataSource;
import com.lorvetec.api.spatialdatabase.mzDataSourceTest;
import com.lorvetec.api.spatialdatabase.mzDatasetVector;
import com.lorvetec.api.spatialdatabase.mzFeature;
import com.lorvetec.api.spatialdatabase.mzProviderManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Edits of a client database go into a data package, in the order the upload code calls it (IncrementPackageManager). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class mzMCDBDataManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens the file read-only, runs a query that yields one integer and returns the first column
     * of the first row; the database and cursor are both closed by try-with-resources.
     */
    private static int count(String path, String sql) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void editsAreCheckedOutToAPackageAndClearedAfterUpload() throws Exception {
        String zdb = new File(tmp.getRoot(), "client.zdb").getPath();
        mzDataSource ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, zdb);
        mzDatasetVector layer = mzDataSourceTest.createLayer(ds);
        int kept = mzDataSourceTest.add(layer, "before", mzDataSourceTest.square(0, 0, 1));
        // Both features exist before the file becomes a client, so only the edits made after the
        // conversion below are expected in the package.
        int old = mzDataSourceTest.add(layer, "old", mzDataSourceTest.square(3, 3, 1));

        // As ExWorkspaceRestore.CreateIncrecementMechanism makes a downloaded database a client.
        mzReplicaConnection con = new mzReplicaConnection();
        assertTrue(con.Connect(zdb));
        mzMCDBDataManager manager = mzReplicaFactory.CreateMCDBDataManager();
        // The client conversion runs inside a transaction that is committed before the tag value
        // is set.
        assertTrue(manager.BeginTransaction(con));
        assertTrue(manager.UpDateDBToMCClientDBSimplify(con, mzReplicaFactory.CreateReplica()));
        assertTrue(manager.CommitTransaction(con));
        assertTrue(manager.UpdateSysParamTagValue(con, "P-7"));

        // After conversion: one add, an attribute update of kept, an add-then-delete of gone, and
        // a delete of old.
        int added = mzDataSourceTest.add(layer, "new", mzDataSourceTest.square(5, 5, 1));
        mzFeature f = new mzFeature();
        f.SetID(kept);
        f.SetValueString("OWNER", "Lee");
        assertTrue(layer.UpdateFeature(f));
        int gone = mzDataSourceTest.add(layer, "gone", mzDataSourceTest.square(9, 9, 1));
        assertTrue(layer.DeleteFeature(gone));
        assertTrue(layer.DeleteFeature(old));
        // The layer's data source is closed here; everything after goes through con alone.
        ds.dispose();

        // As IncrementPackageManager.Generate packs the changes into an empty package file.
        File pkg = tmp.newFile("upload.adu");
        // The empty package file is attached under the alias utmp_name; the same alias names it in
        // the copy and the detach calls that follow.
        assertTrue(manager.AttachTables(con, pkg.getPath(), "utmp_name"));
        // The parcels changes are copied into the package tables parcels_A, parcels_U and
        // parcels_D, which the queries below read.
        assertEquals(1, manager.GetOneTableCurrentClientUInfoSimplify(con, "parcels", "utmp_name", mzReplicaFactory.CreateReplica()));
        assertTrue(manager.DetachTables(con, "utmp_name"));
        // An empty message means none of the calls above recorded a failure.
        assertEquals("", manager.GetLastError());

        assertEquals(1, count(pkg.getPath(), "select count(*) from parcels_A where NAME = 'new' and PK_UID = " + added));
        assertEquals(1, count(pkg.getPath(), "select count(*) from parcels_U where OWNER = 'Lee' and PK_UID = " + kept));
        // A record added and deleted before packing is not sent at all.
        assertEquals(1, count(pkg.getPath(), "select count(*) from parcels_D where PK_UID = " + old));
        assertEquals(0, count(pkg.getPath(), "select count(*) from parcels_A where PK_UID = " + gone));
        // Three rows of the client's log are in state 1 after packing, one each for the add,
        // update and delete that reached the package.
        assertEquals(3, count(zdb, "select count(*) from parcels_M where RecordState = 1"));

        // After a confirmed upload the packed records go (IncrementPackageManager.DeleteMSuccessRecs).
        assertTrue(manager.DeleteAllTableMtableStateSimplify(con, mzMCDBDataManager.MRecord_Auditing));
        // Clearing with the auditing state leaves no log row at all, not only those in state 1.
        assertEquals(0, count(zdb, "select count(*) from parcels_M"));
        con.Close();
        manager.dispose();
    }

    @Test
    public void aClosedConnectionDoesNothing() {
        mzReplicaConnection con = new mzReplicaConnection();
        // The file does not exist, so Connect returns false.
        assertFalse(con.Connect(new File(tmp.getRoot(), "missing.zdb").getPath()));
        mzMCDBDataManager manager = mzReplicaFactory.CreateMCDBDataManager();
        // The manager refuses a transaction on the unconnected connection and sets a non-empty
        // last error.
        assertFalse(manager.BeginTransaction(con));
        assertFalse(manager.GetLastError().isEmpty());
    }
}
