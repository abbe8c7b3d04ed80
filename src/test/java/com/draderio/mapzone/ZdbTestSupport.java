package com.draderio.mapzone;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;
import com.draderio.mapzone.data.core.DataManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Opens a project as the program does: the data layer on the native engine (its stand-in). */
public final class ZdbTestSupport {
    private ZdbTestSupport() {
    }

    public static DataManager open(File zdb) {
        // settings of this test's application, not one left by an earlier test
        MapzoneConfigs.forget();
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
        DataManager dm = DataManager.getInstance();
        closeLeftOver();
        dm.init(RuntimeEnvironment.getApplication());
        dm.setDbEngine(DataManager.DBEngineType.DBEngineNative);
        // no map workspace is open on this project: drop one an earlier test left (the data layer
        // serves every provider whose file has that workspace's file name from it)
        dm.setZDBDataProvider(null);
        if (!dm.initProject(RuntimeEnvironment.getApplication(), zdb.getPath())) {
            throw new AssertionError("project did not open: " + zdb);
        }
        return dm;
    }

    /** A project that an earlier test left open in the data layer's singleton is closed first. */
    public static void closeLeftOver() {
        if (DataManager.getInstance().isLoadData()) {
            DataManager.getInstance().close();
        }
    }
}
