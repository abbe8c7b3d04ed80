/*
 * Immutable tile address: a layer key plus zoom level, column and row. getCacheKey joins them into
 * one path-like string.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider;

/**
 * 一张瓦片的标识：图层名、级别与行列号
 */
public class MapTile {
    private final String cacheKey;
    private final int z;
    private final int x;
    private final int y;

    public MapTile(String cacheKey, int z, int x, int y) {
        this.cacheKey = cacheKey;
        this.z = z;
        this.x = x;
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Returns the composite key, not the stored field; for example, key "osm" with z 3, x 5, y 2
     * gives "osm/3/5/2".
     */
    public String getCacheKey() {
        return cacheKey + "/" + z + "/" + x + "/" + y;
    }
}
