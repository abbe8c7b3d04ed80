// Stand-in for the native GIS engine (its libraries cannot be had): vertex thinning of a line or
// polygon in place (mzGeoExtract's native), Douglas-Peucker through JTS.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzGeoExtract;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.simplify.DouglasPeuckerSimplifier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(value = mzGeoExtract.class, isInAndroidSdk = false)
public class ShadowMzGeoExtract {

    /**
     * Drops the vertices that lie within joinDis × differenceDis of the line through their neighbours;
     * joinDis is a ground distance in metres (the map's resolution), turned into degrees for a geographic shape.
     */
    @Implementation
    protected static void mzGeoExtract_GeoExtract(long ptr, double joinDis, double differenceDis) {
        Geo g = Geo.of(ptr);
        double tol = joinDis * (differenceDis > 0 ? differenceDis : 1);
        if (g == null || tol <= 0) return;
        if (Srs.isGeographic(g.srid)) tol /= Math.PI * 6378137 / 180;
        List<Geo.Path> paths = new ArrayList<>();
        if (g instanceof Geo.Path) paths.add((Geo.Path) g);
        if (g instanceof Geo.MultiPath) paths.addAll(((Geo.MultiPath) g).paths);
        if (g instanceof Geo.Poly) paths.addAll(((Geo.Poly) g).rings);
        if (g instanceof Geo.MultiPoly) for (Geo.Poly p : ((Geo.MultiPoly) g).polys) paths.addAll(p.rings);
        for (Geo.Path p : paths) {
            boolean ring = p instanceof Geo.Ring;
            for (int s = 0; s < p.segs.size(); s++) {
                List<double[]> seg = p.segs.get(s);
                Coordinate[] cs = new Coordinate[seg.size() + (ring && !seg.isEmpty() ? 1 : 0)];
                for (int i = 0; i < seg.size(); i++) cs[i] = new Coordinate(seg.get(i)[0], seg.get(i)[1]);
                if (ring && !seg.isEmpty()) cs[seg.size()] = new Coordinate(cs[0]);
                if (cs.length < 2) continue;
                Coordinate[] kept = DouglasPeuckerSimplifier.simplify(Geo.FACTORY.createLineString(cs), tol).getCoordinates();
                int n = ring ? kept.length - 1 : kept.length;
                if (n < (ring ? 3 : 2)) continue;
                List<double[]> out = new ArrayList<>();
                for (int i = 0; i < n; i++) out.add(new double[]{kept[i].x, kept[i].y});
                p.segs.set(s, out);
            }
        }
    }
}
