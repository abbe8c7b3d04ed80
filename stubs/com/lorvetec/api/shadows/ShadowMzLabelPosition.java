// Stand-in for the native GIS engine (its libraries cannot be had): where a label goes on a shape
// (mzLabelPosition natives that the program calls), through JTS.
package com.lorvetec.api.shadows;

import com.lorvetec.api.geometry.mzLabelPosition;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.linearref.LengthIndexedLine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = mzLabelPosition.class, isInAndroidSdk = false)
public class ShadowMzLabelPosition {

    /** The scan settings of a label position. */
    public static final class Scan {
        short mode;
        double vertDelta, horizDelta;
    }

    @Implementation
    protected long mzLabelPosition_Create() {
        return Handles.put(new Scan());
    }

    @Implementation
    protected void mzLabelPosition_Destroy(long labelPosition) {
        Handles.remove(labelPosition);
    }

    @Implementation
    protected void mzLabelPosition_SetScanMethod(long labelPosition, short scanMode, double vertDelta, double horizDelta) {
        Scan s = Handles.get(labelPosition, Scan.class);
        if (s == null) return;
        s.mode = scanMode;
        s.vertDelta = vertDelta;
        s.horizDelta = horizDelta;
    }

    /**
     * A new point: inside the largest part of a polygon, halfway along the longest part of a line,
     * at the first point of a multipoint.
     */
    @Implementation
    protected long mzLabelPosition_GetLabelPoint(long labelPosition, long geometry) {
        Geo g = Geo.of(geometry);
        if (g == null || g.isEmpty()) return 0;
        Geometry j = g.toJts(), part = j.getGeometryN(0);
        for (int i = 1; i < j.getNumGeometries(); i++) {
            Geometry p = j.getGeometryN(i);
            if (g.dimension() == 2 ? p.getArea() > part.getArea() : p.getLength() > part.getLength()) part = p;
        }
        Geo.Pt out;
        if (g.dimension() == 2) {
            Point p = part.getInteriorPoint();
            out = new Geo.Pt(p.getX(), p.getY());
        } else if (g.dimension() == 1) {
            org.locationtech.jts.geom.Coordinate c = new LengthIndexedLine(part).extractPoint(part.getLength() / 2);
            out = new Geo.Pt(c.x, c.y);
        } else {
            out = new Geo.Pt(part.getCoordinate().x, part.getCoordinate().y);
        }
        out.srid = g.srid;
        return Handles.put(out);
    }
}
