// Stand-in for the native GIS engine (its libraries cannot be had): the natives of mzGeometry that
// the program calls, on the geometry model in Geo.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzGeometry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzGeometry.class, isInAndroidSdk = false)
public class ShadowMzGeometry {

    @Implementation
    protected static int mzGeometry_GetDimension(long ptr) {
        Geo g = Geo.of(ptr);
        return g == null ? -1 : g.dimension();
    }

    @Implementation
    protected static int mzGeometry_GetGeometryType(long ptr) {
        Geo g = Geo.of(ptr);
        return g == null ? Geo.NULL : g.type();
    }

    @Implementation
    protected static double mzGeometry_GetTolerance(long ptr) {
        Geo g = Geo.of(ptr);
        return g == null ? 0 : g.tolerance;
    }


    @Implementation
    protected static int mzGeometry_GetSRID(long ptr) {
        Geo g = Geo.of(ptr);
        return g == null ? 0 : g.srid;
    }

    @Implementation
    protected static void mzGeometry_SetSRID(long ptr, int srid) {
        Geo g = Geo.of(ptr);
        if (g != null) g.srid = srid;
    }

    @Implementation
    protected static void mzGeometry_GetEnvelope(long ptr, long envp) {
        Geo g = Geo.of(ptr);
        Geo.Env env = Handles.get(envp, Geo.Env.class);
        if (g == null || env == null) return;
        env.set(g.envelope());
        env.srid = g.srid;
    }

    @Implementation
    protected static int mzGeometry_Project_BySRID(long ptr, int srid) {
        Geo g = Geo.of(ptr);
        if (g == null) return 0;
        if (g.srid == srid) return 1;
        Srs.Transform t = Srs.transform(g.srid, srid, null);
        if (t == null) return 0;
        g.map(t::apply);
        g.srid = srid;
        return 1;
    }

    @Implementation
    protected static int mzGeometry_Project_ByTrans(long ptr, long ptrTr) {
        Geo g = Geo.of(ptr);
        Srs.Transform t = Handles.get(ptrTr, Srs.Transform.class);
        if (g == null || t == null || !t.ready()) return 0;
        g.map(t::apply);
        g.srid = t.dst;
        return 1;
    }

    @Implementation
    protected static void mzGeometry_ReCalBound(long ptr) {
        // Bounds are computed on demand from the coordinates, so there is nothing to refresh.
    }

    @Implementation
    protected static void mzGeometry_Destory(long ptr) {
        Handles.remove(ptr);
    }

    @Implementation
    protected static long mzGeometry_Clone(long ptr) {
        Geo g = Geo.of(ptr);
        return g == null ? 0 : Handles.put(g.copy());
    }

    /** Puts a copy of the content of ptrg into ptr (same type only); 1 on success. */
    static int copyInto(long ptr, long ptrg) {
        Geo to = Geo.of(ptr), from = Geo.of(ptrg);
        if (to == null || from == null || to.getClass() != from.getClass()) return 0;
        Geo c = from.copy();
        if (to instanceof Geo.Pt) {
            ((Geo.Pt) to).x = ((Geo.Pt) c).x;
            ((Geo.Pt) to).y = ((Geo.Pt) c).y;
        } else if (to instanceof Geo.Path) {
            ((Geo.Path) to).segs.clear();
            ((Geo.Path) to).segs.addAll(((Geo.Path) c).segs);
        } else if (to instanceof Geo.Poly) {
            ((Geo.Poly) to).rings.clear();
            ((Geo.Poly) to).rings.addAll(((Geo.Poly) c).rings);
        } else if (to instanceof Geo.MultiPt) {
            ((Geo.MultiPt) to).pts.clear();
            ((Geo.MultiPt) to).pts.addAll(((Geo.MultiPt) c).pts);
        } else if (to instanceof Geo.MultiPath) {
            ((Geo.MultiPath) to).paths.clear();
            ((Geo.MultiPath) to).paths.addAll(((Geo.MultiPath) c).paths);
        } else if (to instanceof Geo.MultiPoly) {
            ((Geo.MultiPoly) to).polys.clear();
            ((Geo.MultiPoly) to).polys.addAll(((Geo.MultiPoly) c).polys);
        } else if (to instanceof Geo.Env) {
            ((Geo.Env) to).set(c.envelope());
        }
        to.srid = from.srid;
        to.tolerance = from.tolerance;
        return 1;
    }



    @Implementation
    protected static int mzGeometry_IsSimple(long ptr) {
        Geo g = Geo.of(ptr);
        return g != null && g.toJts().isSimple() ? 1 : 0;
    }
}
