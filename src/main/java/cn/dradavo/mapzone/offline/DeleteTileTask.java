/*
 * Deletes the downloaded tile files of an offline task level by level, from the last bound in the
 * task's list back to the first. Bounds under four tiles are cleared as whole rectangles. For
 * larger bounds, the task polygon is drawn into an 8-bit alpha bitmap where each pixel stands for
 * one tile, and only tiles under non-zero pixels are removed. close() sets a volatile flag that
 * the loops poll, and the listener is told at the end whether that flag was set. File names come
 * from getPath, which groups tiles into folders of 128 by 128.
 */
package cn.dradavo.mapzone.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import cn.dradavo.mapzone.offline.bean.MzOfflineDownloadTask;

import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;
import com.calvira.dradavo.error.MzRunnable;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;

public class DeleteTileTask extends MzRunnable {
    /**
     * Tiles per folder side; getPath splits each tile index into a folder part and an offset below
     * this value.
     */
    private static final int REGION_TILE_COUNT = 128;
    private static final String MZTILE_SUFFIX = ".mzt";
    /**
     * Ends with a separator so getPath can append the relative name directly.
     */
    private final String downloadPath;
    private final MzOfflineDownloadTask task;
    /**
     * volatile so a close() from another thread is seen by the running loops; it is reset to false
     * at the start of each run.
     */
    private volatile boolean isPause;
    private deleteTileListen listen;

    /**
     * Only requests a stop: run_try checks the flag between bounds and after drawing, and
     * deleteTile checks it before each tile, but deleteBound runs its rectangle to the end.
     */
    public void close() {
        this.isPause = true;
    }


    public DeleteTileTask(MzOfflineDownloadTask task, deleteTileListen listen) {
        super(null);
        this.task = task;
        this.downloadPath = task.getDownloadPath() + File.separator;
        this.listen = listen;
    }

    @Override
    public void run_try(Context context) throws Exception {
        // Cleared here so a task stopped earlier can be run again.
        this.isPause = false;
        List<TilesIndexBound> indexBoundList = task.getDownloadBound();
        IGeometry polygon = task.getGeometry();
        TileSchema schema = task.getSchema();
        // Walks bounds from last to first and leaves between bounds as soon as close() sets the
        // flag.
        for (int i = indexBoundList.size() - 1; i >= 0 && !isPause; i--) {
            TilesIndexBound indexTiles = indexBoundList.get(i);
            // Small bounds skip rasterizing: with fewer than four tiles the whole rectangle is
            // deleted, including tiles outside the polygon.
            if (indexTiles.getTileCount() < 4) {
                deleteBound(indexTiles);
                continue;
            }
            // The grid starts one tile left of and above the bound's minimum and is one tile wider
            // and taller than getWidth/getHeight report, so a bound with minTileX 10 puts grid
            // column 0 at tile 9.
            int width = indexTiles.getWidth() + 1;
            int height = indexTiles.getHeight() + 1;
            int x = indexTiles.minTileX - 1;
            int y = indexTiles.minTileY - 1;
            Log.i("TAG", "width=" + indexTiles.getWidth() + ", height=" + indexTiles.getHeight());
            // Passes this level's resolution to GeometryUtils before the same polygon object is
            // turned into a path.
            extractPolygon(schema, polygon, indexTiles.level);
            Path path = geometry2Path(polygon, schema, indexTiles.level, x, y);
            if (isPause)
                break;
            ByteBuffer byteBuffer = path2ByteBuffer(path, width, height);
            if (isPause)
                break;
            deleteTile(byteBuffer, width, height, indexTiles.level, x, y);
        }
        if (this.listen != null)
            this.listen.onDeleteTilesFinish(task, isPause);
    }

    /**
     * Deletes every existing tile file in the inclusive rectangle from minTile to maxTile; missing
     * files are skipped and the stop flag is not checked.
     */
    private void deleteBound(TilesIndexBound indexTiles) {
        int level = indexTiles.level;
        long t1 = System.currentTimeMillis();
        for (int j = indexTiles.minTileY; j <= indexTiles.maxTileY; ++j)
            for (int i = indexTiles.minTileX; i <= indexTiles.maxTileX; ++i) {
                String path = getPath(i, j, level);
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        long t2 = System.currentTimeMillis();
        long t_save = t2 - t1;
        Log.i(DownloadManager.TAG, "保存瓦片" + indexTiles.getTileCount() + "张  耗时:" + t_save);
    }


    /**
     * Deletes the tile file behind each non-zero mask byte. ALPHA_8 stores one byte per pixel, and
     * rows may be padded, so the row stride is taken from the buffer size.
     */
    private void deleteTile(ByteBuffer byteBuffer, int width, int height, int level, int x, int y) {
        long t1 = System.currentTimeMillis();
        // The label lets a stop leave both loops at once.
        l:
        for (int j = 0; j < height; j++) {
            // For width 5 and height 4, a 32-byte buffer gives a stride of 8, so row 2 starts at
            // byte 16.
            int index = j * (byteBuffer.capacity() / height);
            for (int i = 0; i < width; i++) {
                if (isPause)
                    break l;
                byte value = byteBuffer.get(index + i);
                if (value == 0)
                    continue;
                // Grid cell (i, j) maps back to tile (x + i, y + j), undoing the offset applied in
                // ring2Path.
                String path = getPath(x + i, y + j, level);
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        long t2 = System.currentTimeMillis();
        long t_save = t2 - t1;
        Log.i(DownloadManager.TAG, "保存瓦片" + (width * height) + "张  耗时:" + t_save);
    }


    /**
     * Builds level/xPARTyPART/xOFFyOFF.mzt under the download path; for level 12, indexX 300 and
     * indexY 5 this gives 12/x2y0/x44y5.mzt.
     */
    public String getPath(int indexX, int indexY, int level) {
        int partX = indexX / REGION_TILE_COUNT;
        int partY = indexY / REGION_TILE_COUNT;
        // Java division and remainder truncate toward zero, so an index of -1 gives part 0 and
        // offset -1.
        int X = indexX % REGION_TILE_COUNT;
        int Y = indexY % REGION_TILE_COUNT;
        String s = String.format("%d/x%dy%d/x%dy%d.mzt", level, partX, partY, X, Y, MZTILE_SUFFIX);
        return this.downloadPath + s;
    }

    /**
     * Rasterizes the tile-space path at one pixel per tile. Anti-aliasing and the one-pixel stroke
     * give partly covered edge pixels a non-zero alpha, so tiles that the outline only grazes are
     * deleted too.
     */
    private static ByteBuffer path2ByteBuffer(Path path, int width, int height) {
        Paint linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1.0F);
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawPath(path, linePaint);
        ByteBuffer buffer = ByteBuffer.allocate(canvasBitmap.getByteCount());
        // The pixels are copied out before recycle, so the returned buffer stays usable after the
        // bitmap is freed.
        canvasBitmap.copyPixelsToBuffer(buffer);
        canvasBitmap.recycle();
        return buffer;
    }

    /**
     * Builds one path from a GeoPolygon or from each polygon of a GeoMultiPolygon. Any other
     * geometry, or an internal object of another type, yields an empty path, so deleteTile then
     * removes nothing.
     */
    private static Path geometry2Path(IGeometry geometry, TileSchema schema, int level, int indexTileMinX, int indexTileMinY) {
        Path path = new Path();
        if (geometry instanceof GeoPolygon) {
            Object obj = ((GeoPolygon) geometry).getInternalObject();
            if (obj instanceof mzPolygon) {
                mzPolygon polygon = (mzPolygon) obj;
                mzPolygon2Path(polygon, schema, level, path, indexTileMinX, indexTileMinY);
            }
        } else if (geometry instanceof GeoMultiPolygon) {
            Object obj = ((GeoMultiPolygon) geometry).getInternalObject();
            if (obj instanceof mzMultiPolygon) {
                mzMultiPolygon multiPolygon = (mzMultiPolygon) obj;
                for (int i = 0, count = multiPolygon.getPolygonCount(); i < count; ++i) {
                    mzPolygon polygon = multiPolygon.GetPolygon(i);
                    mzPolygon2Path(polygon, schema, level, path, indexTileMinX, indexTileMinY);
                }
            }
        }
        return path;
    }

    /**
     * Adds the exterior ring, then each inner ring, to the shared path. With Path's default
     * winding fill, an inner ring leaves its tiles undrawn only when it is wound opposite to the
     * exterior.
     */
    private static void mzPolygon2Path(mzPolygon polygon, TileSchema schema, int level, Path inPath, int indexTileMinX, int indexTileMinY) {
        Path path = ring2Path(polygon.GetExteriorRing(), schema, level, indexTileMinX, indexTileMinY);
        inPath.addPath(path);
        int innerRingCount = polygon.getInnerRingCount();
        for (int i = 0; i < innerRingCount; i++) {
            mzRing InnerRing = polygon.GetInnerRing(i);
            path = ring2Path(InnerRing, schema, level, indexTileMinX, indexTileMinY);
            inPath.addPath(path);
        }
    }

    /**
     * Converts ring coordinates, stored as x,y pairs, into grid cells: each offset from the origin
     * is divided by the tile width in map units, truncated, then shifted by the grid minimum. For
     * originX 0, a tile width of 1000 and indexTileMinX 9, x = 12500 gives tile 12 and grid column
     * 3.
     */
    private static Path ring2Path(mzRing ring, TileSchema schema, int level, int indexTileMinX, int indexTileMinY) {
        Path path = new Path();
        double[] points = ring.GetPoints();
        float tmpPointX = -1;
        float tmpPointY = -1;
        double x, y;
        double originX = schema.getOriginX();
        double originY = schema.getOriginY();
        double widthPerTile = schema.getWidthPerTile(level, schema.getTileSize());
        float tileX, tileY;
        boolean yAxisToNorth = schema.isYAxisToNorth();
        int ringPointCount = points.length / 2;// 坐标点数
        for (int i = 0; i < ringPointCount; ++i) {
            x = points[i * 2];
            y = points[i * 2 + 1];
            tileX = (int) ((x - originX) / widthPerTile) - indexTileMinX;
            // With the y axis pointing north, tiles count up from originY; otherwise they count
            // down from it.
            if (yAxisToNorth) {
                tileY = (int) ((y - originY) / widthPerTile) - indexTileMinY;
            } else {
                tileY = (int) ((originY - y) / widthPerTile) - indexTileMinY;
            }
            // Consecutive points in the same cell add nothing at one pixel per tile, so they are
            // dropped.
            if (tmpPointX == tileX && tmpPointY == tileY) continue;
            if (i == 0) {
                path.moveTo(tileX, tileY);
            } else {
                path.lineTo(tileX, tileY);
            }
            tmpPointX = tileX;
            tmpPointY = tileY;
        }
        path.close();
        return path;
    }

    /**
     * Only polygon and multipolygon types reach GeometryUtils; any other type falls through the
     * switch without a call.
     */
    private static void extractPolygon(TileSchema schema, IGeometry geometry, int level) {
        double meterTilePerPix = schema.getResolutionByLevel(level);
        GeometryType type = geometry.getGeometryType();
        switch (type) {
            case GeometryTypePolygon: {
                GeometryUtils.extractPolygon(geometry, meterTilePerPix, 1.0);
                break;
            }
            case GeometryTypeMultiPolygon: {
                GeometryUtils.extractMultiPolygon(geometry, meterTilePerPix, 1.0);
                break;
            }
        }
    }

    /**
     * isPause carries the stop flag as it stands when the loop ends.
     */
    public interface deleteTileListen {
        void onDeleteTilesFinish(MzOfflineDownloadTask task, boolean isPause);
    }
}
