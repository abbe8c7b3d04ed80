// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzDataSource that
// the program calls, on a .zdb file (see Zdb).
package com.lorvetec.api.shadows;

import com.lorvetec.api.spatialdatabase.mzDataSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzDataSource.class, isInAndroidSdk = false)
public class ShadowMzDataSource {

    static Zdb.DataSource ds(long h) {
        return Handles.get(h, Zdb.DataSource.class);
    }

    @Implementation
    protected void mzDataSource_Destory(long ptr) {
        Zdb.DataSource ds = ds(ptr);
        if (ds != null) ds.close();
        Handles.remove(ptr);
    }

    @Implementation
    protected int mzDataSource_Create(long ptr) {
        Zdb.DataSource ds = ds(ptr);
        return ds != null && ds.create() ? 1 : 0;
    }

    @Implementation
    protected int mzDataSource_Open(long ptr) {
        Zdb.DataSource ds = ds(ptr);
        return ds != null && ds.open() ? 1 : 0;
    }

    @Implementation
    protected int mzDataSource_GetDatasetCount(long ptr) {
        Zdb.DataSource ds = ds(ptr);
        return ds == null ? 0 : ds.datasets.size();
    }

    @Implementation
    protected long mzDataSource_GetDatasetByIndex(long ptr, int index) {
        Zdb.DataSource ds = ds(ptr);
        return ds == null || index < 0 || index >= ds.datasets.size() ? 0 : Handles.put(ds.datasets.get(index));
    }





    @Implementation
    protected void mzDataSource_RollbackTrans(long ptr) {
        Zdb.DataSource ds = ds(ptr);
        if (ds != null && ds.db != null && ds.db.db.inTransaction()) {
            ds.db.db.endTransaction();
            ds.reload();
        }
    }


    /** Rebuilds the dataset's spatial lookup table and bounds from its shapes. */
    @Implementation
    protected int mzDataSource_InitialDatasetVector(long ptr, long datasetPtr) {
        Zdb.Dataset d = Handles.get(datasetPtr, Zdb.Dataset.class);
        return d != null && d.rebuildIndex() ? 1 : 0;
    }

    @Implementation
    protected void mzDataSource_ReloadDatasets(long ptr) {
        Zdb.DataSource ds = ds(ptr);
        if (ds != null) {
            if (ds.db == null) ds.open();
            else ds.reload();
        }
    }

    /**
     * A new layer. The program's only caller chain (DTCreator through ZDBWorkspace) hands in, in
     * this order: the mzGeometry code of the layer's shapes, its srid, its dimension, and 1.
     */
    @Implementation
    protected long mzDataSource_CreateDatasetVector(long ptr, long fieldsPtr, String strName, int geometryType, int srid, int dimension, int flag) {
        Zdb.DataSource ds = ds(ptr);
        Zdb.Fields fields = Handles.get(fieldsPtr, Zdb.Fields.class);
        if (ds == null || fields == null) return 0;
        if (ds.db == null && !ds.create()) return 0;
        Zdb.Dataset d = ds.createDataset(fields, strName, geometryType, srid, dimension);
        return d == null ? 0 : Handles.put(d);
    }

    @Implementation
    protected long mzDataSource_GetDataSourceInnerPtr(long ptr) {
        Zdb.DataSource ds = ds(ptr);
        return ds == null || ds.db == null ? 0 : Handles.put(ds.db);
    }
}
