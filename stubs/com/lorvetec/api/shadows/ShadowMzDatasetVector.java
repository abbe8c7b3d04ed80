// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzDatasetVector
// that the program calls, on a layer table of a .zdb file (see Zdb).
package com.lorvetec.api.shadows;

import com.lorvetec.api.spatialdatabase.mzDatasetVector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzDatasetVector.class, isInAndroidSdk = false)
public class ShadowMzDatasetVector {

    static Zdb.Dataset d(long h) {
        return Handles.get(h, Zdb.Dataset.class);
    }

    @Implementation
    protected String mzDatasetVector_GetName(long ptr) {
        Zdb.Dataset d = d(ptr);
        return d == null ? null : d.name;
    }

    @Implementation
    protected String mzDatasetVector_GetAlias(long ptr) {
        Zdb.Dataset d = d(ptr);
        return d == null ? null : d.alias;
    }

    @Implementation
    protected void mzDatasetVector_SetAlias(long ptr, String strAlias) {
        Zdb.Dataset d = d(ptr);
        if (d == null) return;
        Zdb.setAlias(d.source.db, d, strAlias);
    }

    @Implementation
    protected int mzDatasetVector_GetType(long ptr) {
        Zdb.Dataset d = d(ptr);
        return d == null ? mzDatasetVector.mzDatasetUnknown : d.type();
    }

    @Implementation
    protected long mzDatasetVector_GetBounds(long ptr) {
        Zdb.Dataset d = d(ptr);
        return d == null ? 0 : Handles.put(d.bounds());
    }

    @Implementation
    protected int mzDatasetVector_GetSrid(long ptr) {
        Zdb.Dataset d = d(ptr);
        return d == null ? 0 : d.srid;
    }

    @Implementation
    protected long mzDatasetVector_DisplayQuery(long ptr, long queryPtr, double dRotateAngle) {
        Zdb.Dataset d = d(ptr);
        Zdb.QueryDef q = Handles.get(queryPtr, Zdb.QueryDef.class);
        if (d == null || q == null) return 0;
        Zdb.FeatureCursor c = d.query(q);
        return c == null ? 0 : Handles.put(c);
    }

    @Implementation
    protected long mzDatasetVector_GetFeature(long ptr, int nFeatureId) {
        Zdb.Dataset d = d(ptr);
        Zdb.Feature f = d == null ? null : d.get(nFeatureId);
        return f == null ? 0 : Handles.put(f);
    }

    @Implementation
    protected int mzDatasetVector_AddFeature(long ptr, long featurePtr) {
        Zdb.Dataset d = d(ptr);
        Zdb.Feature f = Handles.get(featurePtr, Zdb.Feature.class);
        return d == null || f == null ? -1 : d.add(f);
    }

    @Implementation
    protected int mzDatasetVector_UpdateFeature(long ptr, long featurePtr) {
        Zdb.Dataset d = d(ptr);
        Zdb.Feature f = Handles.get(featurePtr, Zdb.Feature.class);
        return d != null && f != null && d.update(f) ? 1 : 0;
    }

    @Implementation
    protected int mzDatasetVector_DeleteFeature(long ptr, int nFeatureId) {
        Zdb.Dataset d = d(ptr);
        return d != null && d.delete(nFeatureId) ? 1 : 0;
    }

    @Implementation
    protected int mzDatasetVector_UpdateGeometry(long ptr, int nFeatureId, long geoPtr) {
        Zdb.Dataset d = d(ptr);
        Geo g = Geo.of(geoPtr);
        if (d == null || g == null) return 0;
        Zdb.Feature f = new Zdb.Feature();
        f.id = nFeatureId;
        f.geometry = g;
        return d.update(f) ? 1 : 0;
    }

    @Implementation
    protected long mzDatasetVector_GetGeometry(long ptr, int nFeatureId) {
        Zdb.Dataset d = d(ptr);
        Zdb.Feature f = d == null ? null : d.get(nFeatureId);
        return f == null || f.geometry == null ? 0 : Handles.put(f.geometry);
    }

    @Implementation
    protected String mzDatasetVector_GetGeometryFieldName(long ptr) {
        Zdb.Dataset d = d(ptr);
        return d == null ? null : d.geomCol;
    }

    @Implementation
    protected long mzDatasetVector_GetFieldInfos(long ptr) {
        Zdb.Dataset d = d(ptr);
        return d == null ? 0 : Handles.put(d.fields());
    }

    @Implementation
    protected int mzDatasetVector_IsOpen(long ptr) {
        Zdb.Dataset d = d(ptr);
        return d != null && d.open ? 1 : 0;
    }

    @Implementation
    protected int mzDatasetVector_Open(long ptr) {
        Zdb.Dataset d = d(ptr);
        if (d == null || d.source.db == null) return 0;
        d.open = true;
        return 1;
    }

    @Implementation
    protected void mzDatasetVector_Close(long ptr) {
        Zdb.Dataset d = d(ptr);
        if (d != null) d.open = false;
    }

    @Implementation
    protected void mzDatasetVector_ReCalcBounds(long ptr) {
        Zdb.Dataset d = d(ptr);
        if (d != null) d.recalcBounds();
    }
}
