/*
 * Checks the offline tile steps on tasks built from the same rectangle polygon at level 13.
 * CalcTileTask counts a task's tiles into a database table. DeleteTileTask removes the tile files
 * at the paths it computes. BoundCache hands queued tile bounds out to workers. Each test builds
 * its own task, and the first its own database, in the application's files directory.
 */
package cn.dradavo.mapzone.offline.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.Cursor;

import com.lorvetec.api.geometry.mzConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dradavo.mapzone.offline.DeleteTileTask;
import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;

/** An offline task's bound of 16 or more tiles is drawn onto a bitmap: the tiles it stores are the outline's, and deleting the task removes them all. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalcTileTaskTest {
    @Test
    public void aBoundOf16TilesStoresTheOutlinesTiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String dir = app.getFilesDir().getPath();
        // 良渚街道's outline: at level 13 x 13654-13657, y 2711-2714
        MzOfflineDownloadTask task = new MzOfflineDownloadTask("良渚街道", "", "k", dir, new int[]{13},
                TileSchema.createDefaultGJJJSTileSchema(), GeometryUtils.mzGeometry2IGeometry(mzConverter.WKT2mzGeom(
                        "POLYGON ((120.02 30.36, 120.10 30.36, 120.10 30.42, 120.02 30.42, 120.02 30.36))")));
        TilesDBHelper.DataHelper db = new TilesDBHelper.DataHelper(app, dir, "tiles.zdb");
        // run_try is called on the test thread, and the query below reads the table as soon as it
        // returns.
        new CalcTileTask(task, db, null).run_try(app);
        // One aggregate row gives both the extent and the size. Four x values (13654 to 13657)
        // times four y values (2711 to 2714) make 16, so a count of 16 within these bounds also
        // rules out duplicate rows.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT min(X), max(X), min(Y), max(Y), count(*) FROM TASK_DOWNLOAD_TITLE", null)) {
            c.moveToFirst();
            // The five numbers are joined into one string so that a failing run shows them all at
            // once.
            assertEquals("13654-13657 2711-2714 16", c.getInt(0) + "-" + c.getInt(1) + " " + c.getInt(2) + "-" + c.getInt(3) + " " + c.getInt(4));
        }
    }

    @Test
    public void deletingTheTaskRemovesEveryTileOfTheOutline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String dir = app.getFilesDir().getPath();
        MzOfflineDownloadTask task = new MzOfflineDownloadTask("良渚街道", "", "k", dir, new int[]{13},
                TileSchema.createDefaultGJJJSTileSchema(), GeometryUtils.mzGeometry2IGeometry(mzConverter.WKT2mzGeom(
                        "POLYGON ((120.02 30.36, 120.10 30.36, 120.10 30.42, 120.02 30.42, 120.02 30.36))")));
        DeleteTileTask deleteTask = new DeleteTileTask(task, null);
        // the downloaded tiles of the outline: x 13654-13657, y 2711-2714
        for (int x = 13654; x <= 13657; x++) {
            for (int y = 2711; y <= 2714; y++) {
                File file = new File(deleteTask.getPath(x, y, 13));
                // A tile path's parent folders may not exist yet. An empty file is enough, since
                // only existence is checked later.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        }
        deleteTask.run_try(app);
        // Surviving tiles are gathered and joined, so a pass compares an empty string and a
        // failure names each tile left behind.
        List<String> kept = new ArrayList<>();
        for (int x = 13654; x <= 13657; x++) {
            for (int y = 2711; y <= 2714; y++) {
                if (new File(deleteTask.getPath(x, y, 13)).exists()) {
                    kept.add(x + "," + y);
                }
            }
        }
        assertEquals("", String.join(" ", kept));
    }

    @Test
    public void aSingleCalcWorkerIsHandedEveryQueuedBound() {
        // one worker, as on a two-processor device, with the task's two bounds queued
        TilesIndexBound first = new TilesIndexBound(13, 13654, 13655, 2711, 2714);
        TilesIndexBound second = new TilesIndexBound(13, 13656, 13657, 2711, 2714);
        BoundCache bounds = new BoundCache(Arrays.asList(first, second), 1);
        // The single worker gets both bounds in queue order, then null once the queue is empty.
        assertSame(first, bounds.getBound());
        assertSame(second, bounds.getBound());
        assertNull(bounds.getBound());
    }
}
