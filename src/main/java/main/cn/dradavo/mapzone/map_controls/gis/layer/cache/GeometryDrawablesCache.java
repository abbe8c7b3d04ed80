/*
 * Keeps GeometryDrawable objects in insertion order, with lookup by position or by feature id. It
 * also stores a MapViewTransform for callers, which nothing in this class reads.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.cache;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class GeometryDrawablesCache {
    
    private List<GeometryDrawable> geometryDrawables = new ArrayList<GeometryDrawable>();

    private MapViewTransform cacheClipBoder;

    public void add(GeometryDrawable geoDrawable) {
        geometryDrawables.add(geoDrawable);
    }

    public MapViewTransform getCacheClipBoder() {
        return cacheClipBoder;
    }

    public void setCacheClipBoder(MapViewTransform cacheClipBoder) {
        this.cacheClipBoder = cacheClipBoder;
    }

    public GeometryDrawable get(final int index) {
        // An index at or past the end returns null instead of throwing. A negative index still
        // reaches ArrayList.get, which throws IndexOutOfBoundsException.
        if (index < geometryDrawables.size()) {
            return geometryDrawables.get(index);
        }else {
            return null;
        }
    }

    public GeometryDrawable get(final String id) {
        // Linear scan that compares ids ignoring case and returns the first match. A null id
        // matches nothing and yields null, since equalsIgnoreCase(null) is false.
        for (GeometryDrawable geometryDrawable : geometryDrawables) {
            if (geometryDrawable.getId().equalsIgnoreCase(id)) {
                return geometryDrawable;
            }
        }
        return null;
    }

    public void clear() {
        geometryDrawables.clear();
    }

    public int getSize() {
        return geometryDrawables.size();
    }

}
