// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzFeatureCursor
// that the program calls (see Zdb.FeatureCursor).
package com.lorvetec.api.shadows;

import com.lorvetec.api.spatialdatabase.mzFeatureCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

@Implements(value = mzFeatureCursor.class, isInAndroidSdk = false)
public class ShadowMzFeatureCursor {

    static Zdb.FeatureCursor c(long h) {
        return Handles.get(h, Zdb.FeatureCursor.class);
    }

    @Implementation
    protected void mzFeatureCursor_Destroy(long hCursor) {
        Handles.remove(hCursor);
    }

    @Implementation
    protected long mzFeatureCursor_GetFieldInfos(long hCursor) {
        Zdb.FeatureCursor c = c(hCursor);
        if (c == null) return 0;
        Zdb.Fields all = c.dataset.fields(), out = new Zdb.Fields();
        for (String col : c.columns) {
            Zdb.Field f = all.byName(col);
            if (f != null) out.list.add(f);
        }
        return Handles.put(out);
    }

    @Implementation
    protected int mzFeatureCursor_IsEOF(long hCursor) {
        Zdb.FeatureCursor c = c(hCursor);
        return c == null || c.eof() ? 1 : 0;
    }

    @Implementation
    protected int mzFeatureCursor_Move(long hCursor, int pos, int offset) {
        Zdb.FeatureCursor c = c(hCursor);
        if (c == null) return 0;
        if (pos == mzFeatureCursor.mzMoveBegin) c.pos = 0;
        else if (pos == mzFeatureCursor.mzMoveEnd) c.pos = Math.max(0, c.rows.size() - 1);
        else c.pos += offset;
        return c.eof() ? 0 : 1;
    }

    @Implementation
    protected int mzFeatureCursor_GetID(long hCursor) {
        Zdb.FeatureCursor c = c(hCursor);
        return c == null || c.eof() ? -1 : c.current().id;
    }

    @Implementation
    protected long mzFeatureCursor_GetGeometry(long hCursor) {
        Zdb.FeatureCursor c = c(hCursor);
        return c == null || c.eof() || c.current().geometry == null ? 0 : Handles.put(c.current().geometry.copy());
    }

    /** Fills geoHandle in place when it is a geometry of the same type, else hands out a new one. */
    @Implementation
    protected long mzFeatureCursor_GetGeometryBuffer(long hCursor, long geoHandle) {
        Zdb.FeatureCursor c = c(hCursor);
        if (c == null || c.eof() || c.current().geometry == null) return 0;
        Geo g = Geo.of(geoHandle);
        if (g != null && g.type() == c.current().geometry.type()) {
            long tmp = Handles.put(c.current().geometry.copy());
            ShadowMzGeometry.copyInto(geoHandle, tmp);
            Handles.remove(tmp);
            return geoHandle;
        }
        return Handles.put(c.current().geometry.copy());
    }



    @Implementation
    protected void mzFeatureCursor_Close(long hCursor) {
        Zdb.FeatureCursor c = c(hCursor);
        if (c != null) c.pos = c.rows.size();
    }

    /** A copy of the current feature, owned by the caller. */
    @Implementation
    protected long mzFeatureCursor_GetFeature(long hCursor) {
        Zdb.FeatureCursor c = c(hCursor);
        if (c == null || c.eof()) return 0;
        Zdb.Feature src = c.current(), f = new Zdb.Feature();
        f.id = src.id;
        f.dataset = src.dataset;
        f.geometry = src.geometry == null ? null : src.geometry.copy();
        for (Map.Entry<String, String> e : src.values.entrySet()) f.values.put(e.getKey(), e.getValue());
        return Handles.put(f);
    }
}
