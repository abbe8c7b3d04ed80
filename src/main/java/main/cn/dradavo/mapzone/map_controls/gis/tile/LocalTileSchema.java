/*
 * Holds the extent, layer name, index version and tile count of one local tile set, on top of its
 * parent schema. It also holds the lookup state that IdxTileParseHelper.getTileBitmap writes while
 * it finds tiles. createLocalTileSchema keeps one schema per path in a static map and picks a
 * parser by the file's name. The chosen parser builds the schema and is attached to it.
 * getBitmapByIndex then passes tile requests to whichever parser was attached.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class LocalTileSchema extends TileSchema {

    /**
     * These idx_ fields are written by IdxTileParseHelper; the starting idx_Level of -1 makes its
     * first request compute the level's column and row bounds. Because schemas are cached per
     * path, every caller using the same path shares this state.
     */
    private int idx_Level = -1;
    private int idx_CurrentIdx = -1;
    private int idx_CurrentRowIdx = -1;
    private int idx_CurrentColIdx = -1;
    private int idx_StartRow = 0;
    private int idx_EndRow = 0;
    private int idx_StartCol = 0;
    private int idx_EndCol = 0;
    /**
     * Set from TILECOUNT, or 1 when the metadata has no VERSION; the layout for versions 1 to 99
     * overwrites it with 128.
     */
    private int tileCount;
    private String layerName;
    private int version;
    /**
     * Keyed by the exact path string. A path that yields no schema is stored as null, so later
     * calls return null from here without reading the file again.
     */
    private static Map<String, LocalTileSchema> localTileSchemas = new HashMap<String, LocalTileSchema>();
    private IdxTileParseHelper idxHelper;
    private ZtiTileParseHelper helper;

    public LocalTileSchema(CoordinateSystem coordinateSystem, double originX, double originY,
            int minLevel, int maxLevel, double firstLevelDpi, double xMin, double xMax, double yMin,
            double yMax, double width, double height, int version, int tileCount, String layerName) {
        super(coordinateSystem, originX, originY, minLevel, maxLevel, firstLevelDpi, width, height);
        this.xMax = xMax;
        this.xMin = xMin;
        this.yMax = yMax;
        this.yMin = yMin;
        this.layerName = layerName;
        this.version = version;
        this.tileCount = tileCount;
    }

    public LocalTileSchema(CoordinateSystem coordinateSystem, double originX, double originY,
            int minLevel, int maxLevel, double[] resolutions, double firstLevelDpi, double xMin,
            double xMax, double yMin, double yMax, double width, double height, int version,
            int tileCount, String layerName) {
        super(coordinateSystem, originX, originY, minLevel, maxLevel, resolutions, firstLevelDpi, width, height);
        this.xMax = xMax;
        this.xMin = xMin;
        this.yMax = yMax;
        this.yMin = yMin;
        this.layerName = layerName;
        this.version = version;
        this.tileCount = tileCount;
    }

    /**
     * Width and height become the extent's size. Version and tileCount keep their default 0, so
     * the index lookup would use the version 0 layout.
     */
    public LocalTileSchema(CoordinateSystem coordinateSystem, double originX, double originY,
            int minLevel, int maxLevel, double[] resolutions, double xMin, double xMax, double yMin,
            double yMax, String layerName) {
        super(coordinateSystem, originX, originY, minLevel, maxLevel, resolutions, xMax - xMin,
                yMax - yMin);
        this.xMax = xMax;
        this.xMin = xMin;
        this.yMax = yMax;
        this.yMin = yMin;
        this.layerName = layerName;
    }

    /**
     * The map is checked before the null and empty tests, so a path already cached returns its
     * stored value, which may be null.
     */
    public static LocalTileSchema createLocalTileSchema(String path, MapControl mapControl) {
        if (localTileSchemas.containsKey(path)) {
            return localTileSchemas.get(path);
        }
        if (path == null || "".equals(path)) {
            return null;
        }
        LocalTileSchema localTileSchema = null;
        File mFile = new File(path);
        if (!mFile.exists()) {
            return null;
        }
        // The extension check ignores case, and so does the match on the metadata file name
        // TileMetaData.txt.
        if (path.toLowerCase().endsWith(".zti")) {
            ZtiTileParseHelper helper = new ZtiTileParseHelper(mapControl.getContext(), path, null, 1);
            localTileSchema = helper.getLocalTileSchema();
            localTileSchema.setZtiHelper(helper);
        } else if (mFile.getName().toLowerCase().equals("TileMetaData.txt".toLowerCase())) {
            IdxTileParseHelper helper = new IdxTileParseHelper(mapControl.getContext(), mFile);
            localTileSchema = helper.getLocalTileSchema();
            localTileSchema.setIdxHelper(helper);
        } else if (mFile.isDirectory()) {
            // directories are not handled
        }
        // Paths that fit no branch, directories included, are cached here with a null schema.
        localTileSchemas.put(path, localTileSchema);
        return localTileSchema;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public int getIdx_Level() {
        return idx_Level;
    }

    public void setIdx_Level(int idx_Level) {
        this.idx_Level = idx_Level;
    }

    public int getIdx_CurrentIdx() {
        return idx_CurrentIdx;
    }

    public void setIdx_CurrentIdx(int idx_CurrentIdx) {
        this.idx_CurrentIdx = idx_CurrentIdx;
    }

    public int getIdx_CurrentRowIdx() {
        return idx_CurrentRowIdx;
    }

    public void setIdx_CurrentRowIdx(int idx_CurrentRowIdx) {
        this.idx_CurrentRowIdx = idx_CurrentRowIdx;
    }

    public int getIdx_CurrentColIdx() {
        return idx_CurrentColIdx;
    }

    public void setIdx_CurrentColIdx(int idx_CurrentColIdx) {
        this.idx_CurrentColIdx = idx_CurrentColIdx;
    }

    public int getIdx_StartRow() {
        return idx_StartRow;
    }

    public void setIdx_StartRow(int idx_StartRow) {
        this.idx_StartRow = idx_StartRow;
    }

    public int getIdx_EndRow() {
        return idx_EndRow;
    }

    public void setIdx_EndRow(int idx_EndRow) {
        this.idx_EndRow = idx_EndRow;
    }

    public int getIdx_StartCol() {
        return idx_StartCol;
    }

    public void setIdx_StartCol(int idx_StartCol) {
        this.idx_StartCol = idx_StartCol;
    }

    public int getIdx_EndCol() {
        return idx_EndCol;
    }

    public void setIdx_EndCol(int idx_EndCol) {
        this.idx_EndCol = idx_EndCol;
    }

    public int getTileCount() {
        return tileCount;
    }

    public void setTileCount(int tileCount) {
        this.tileCount = tileCount;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "LocalTileSchema [xMin=" + xMin + ", xMax=" + xMax + ", yMin=" + yMin + ", yMax=" + yMax + ", layerName=" + layerName + ", originX="
                + originX + ", originY=" + originY + ", resolutions=" + Arrays.toString(resolutions) + ", minLevel=" + minLevel + ", maxLevel="
                + maxLevel + ", width=" + width + ", height=" + height + ", coordSystem=" + coordSystem + ", LEVEL_OFFSET_BY_DENSITY="
                + LEVEL_OFFSET_BY_DENSITY + "]";
    }

    public ZtiTileParseHelper getHelper() {
        return helper;
    }

    public void setIdxHelper(IdxTileParseHelper idxHelper) {
        this.idxHelper = idxHelper;
    }

    public void setZtiHelper(ZtiTileParseHelper helper) {
        this.helper = helper;
    }

    /**
     * A zti parser takes precedence over an index parser. IOExceptions from the index lookup are
     * logged, and null is returned.
     */
    public Bitmap getBitmapByIndex(int col, int row, int level) {
        if (this.helper != null) {
            return this.helper.getTileBitmap(layerName, col, row, level);
        } else if (this.idxHelper != null) {
            try {
                return idxHelper.getTileBitmap(layerName, col, row, level, this);
            } catch (IOException e) {
                MapControl.saveError(e);
            }
        }
        return null;
    }
}
