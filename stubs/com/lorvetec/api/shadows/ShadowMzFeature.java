// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzFeature that
// the program calls (see Zdb.Feature).
package com.lorvetec.api.shadows;

import com.lorvetec.api.spatialdatabase.mzFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzFeature.class, isInAndroidSdk = false)
public class ShadowMzFeature {

    static Zdb.Feature f(long h) {
        return Handles.get(h, Zdb.Feature.class);
    }

    @Implementation
    protected long mzFeature_Create() {
        return Handles.put(new Zdb.Feature());
    }

    @Implementation
    protected void mzFeature_Destroy(long hFeature) {
        Handles.remove(hFeature);
    }

    @Implementation
    protected int mzFeature_GetID(long hFeature) {
        Zdb.Feature f = f(hFeature);
        return f == null ? -1 : f.id;
    }

    @Implementation
    protected void mzFeature_SetID(long hFeature, int ID) {
        Zdb.Feature f = f(hFeature);
        if (f != null) f.id = ID;
    }

    @Implementation
    protected long mzFeature_GetGeometry(long hFeature) {
        Zdb.Feature f = f(hFeature);
        return f == null ? 0 : Handles.put(f.geometry);
    }

    /** The feature keeps its own copy of the shape. */
    @Implementation
    protected void mzFeature_SetGeometry(long hFeature, long hGeometry) {
        Zdb.Feature f = f(hFeature);
        Geo g = Geo.of(hGeometry);
        if (f != null) f.geometry = g == null ? null : g.copy();
    }

    @Implementation
    protected String mzFeature_GetValueString(long hFeature, String FieldName) {
        Zdb.Feature f = f(hFeature);
        return f == null || FieldName == null ? null : f.value(FieldName);
    }

    @Implementation
    protected int mzFeature_SetValueString(long hFeature, String FieldName, String Value) {
        Zdb.Feature f = f(hFeature);
        if (f == null || FieldName == null) return 0;
        for (String k : f.values.keySet()) {
            if (k.equalsIgnoreCase(FieldName)) {
                f.values.put(k, Value);
                return 1;
            }
        }
        f.values.put(FieldName, Value);
        return 1;
    }
}
