// Stand-in for the native GIS engine (its libraries cannot be had): data sources of .zdb files
// (see Zdb); only the SQLite engine is served.
package com.lorvetec.api.shadows;

import com.lorvetec.api.spatialdatabase.mzProviderManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzProviderManager.class, isInAndroidSdk = false)
public class ShadowMzProviderManager {

    /**
     * A data source on the file at PathName; an existing file is opened at once, a missing one is
     * made (an empty SQLite file, as the callers check that the file exists before Create()).
     */
    @Implementation
    protected static long mzprovidermanager_CreateMZDataSourceBySqlLite(int EngineType, String PathName) {
        if (EngineType != mzProviderManager.mzEngineSqlite || PathName == null || PathName.isEmpty()) return 0;
        Zdb.DataSource ds = Zdb.dataSource(PathName);
        if (ds.db == null) ds.db = Zdb.Db.open(PathName, true);
        return Handles.put(ds);
    }
}
