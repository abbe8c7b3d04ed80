/*
 * Writes the tiles a task's geometry covers straight into the TASK_DOWNLOAD_TITLE table in one
 * pass, without the worker queues. Bounds under 16 tiles are stored whole. A larger bound is
 * rasterised: the geometry is passed through extractPolygon for the level, traced as an Android
 * Path in tile units, and drawn into an ALPHA_8 bitmap where each pixel stands for one tile. Every
 * pixel with non-zero alpha becomes a row. These steps must run in that order for each bound. When
 * all bounds are done, the listener receives the table's row count.
 */
package cn.dradavo.mapzone.offline.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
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

import java.nio.ByteBuffer;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;

public class CalcTileTask extends MzRunnable {

    private final MzOfflineDownloadTask task;
    private final TilesDBHelper.DataHelper dbHelper;
    private CreateTilesDBListen listen;

    public CalcTileTask(MzOfflineDownloadTask task, TilesDBHelper.DataHelper dbHelper,CreateTilesDBListen listen) {
        super(null);
        this.task = task;
        this.dbHelper = dbHelper;
        this.listen = listen;
    }

    @Override
    public void run_try(Context context) throws Exception {
        List<TilesIndexBound> downloadBound = task.getDownloadBound();
        IGeometry geometry = task.getGeometry();
        TileSchema schema = task.getSchema();
        final int size = downloadBound.size();
        for (int i = size - 1; i >= 0; i--) {
            TilesIndexBound bound = downloadBound.get(i);
            // Under 16 tiles, every tile of the bound is stored without testing it against the
            // geometry.
            if (bound.getTileCount() < 16) {
                saveBound(bound);
            } else {
                // The bitmap origin sits one tile left of minTileX and one above minTileY, so
                // pixel (px, py) stands for tile (px + left, py + top). With getWidth() 9 and
                // minTileX 20, the bitmap is 10 pixels wide and column 0 is tile 19.
                final int width = bound.getWidth() + 1;
                final int height = bound.getHeight() + 1;
                final int left = bound.minTileX - 1;
                final int top = bound.minTileY - 1;
                Log.i("TAG", "width=" + bound.getWidth() + ", height=" + bound.getHeight());
                extractPolygon(schema, geometry, bound.level);//要素分割
                Path path = geometry2Path(geometry, schema, bound.level, left, top);//Geometry 转path（填充)
                ByteBuffer buffer = path2ByteBuffer(path, width, height);//path转ByteBuffer
                saveTile(buffer, width, height, bound.level, left, top);
            }
        }
        // Reports the table's total rows, not just those added in this run.
        if (listen != null){
            listen.onCreateTileDBFinish(getTileTotalCount());
        }
    }

    private void saveBound(TilesIndexBound bound) {
        final long st = System.currentTimeMillis();
        final int level = bound.level;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        // Compiled once and rebound for each tile. INSERT OR IGNORE skips a row that would break a
        // table constraint instead of failing the transaction; the trailing column is always
        // written as 0.
        SQLiteStatement stat = db.compileStatement("INSERT OR IGNORE INTO TASK_DOWNLOAD_TITLE  VALUES(null,?,?,?,0)");
        try {
        for (int y = bound.minTileY; y <= bound.maxTileY; y++) {
            for (int x = bound.minTileX; x <= bound.maxTileX; x++) {
                stat.bindLong(1, level);
                stat.bindLong(2, x);
                stat.bindLong(3, y);
                stat.executeInsert();
            }
        }
        // Without this mark, endTransaction in the finally block rolls every insert back, so an
        // exception in the loop stores nothing for this bound.
        db.setTransactionSuccessful();
        } finally {
            stat.close();
            db.endTransaction();
        }
        final long et = System.currentTimeMillis() - st;
        Log.i("TAG", "保存瓦片" + bound.getTileCount() + "张  耗时:" + et);
    }

    private void saveTile(ByteBuffer buffer, int width, int height, int level, int left, int top) {
        final long st = System.currentTimeMillis();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stat = db.compileStatement("INSERT OR IGNORE INTO TASK_DOWNLOAD_TITLE  VALUES(null,?,?,?,0)");
        try {
        int yIndex;
        int byteIndex;
        for (int y = 0; y < height; y++) {
            // For example, a capacity of 48 bytes with height 4 gives a 12-byte row stride, so row
            // 2 starts at byte 24 even when width is 10.
            yIndex = y * (buffer.capacity() / height);
            for (int x = 0; x < width; x++) {
                // Rows may be padded, so the row stride is taken from the buffer size; one byte per pixel.
                byteIndex = yIndex + x;
                byte b = buffer.get(byteIndex);
                // Antialiasing gives edge pixels partial alpha, so any pixel the fill or stroke
                // touched, however slightly, counts as a covered tile.
                if (b != 0) {
                    stat.bindLong(1, level);
                    stat.bindLong(2, x + left);
                    stat.bindLong(3, y + top);
                    stat.executeInsert();
                }
            }
        }
        db.setTransactionSuccessful();
        } finally {
            stat.close();
            db.endTransaction();
        }
        final long et = System.currentTimeMillis() - st;
        Log.i("TAG", "保存瓦片" + (width * height) + "张  耗时:" + et);
    }

    /**
     * Counts all rows of the table and then closes the database, so it belongs after all writes.
     */
    public long getTileTotalCount() {
        long size = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) FROM TASK_DOWNLOAD_TITLE", null);
        if (cursor.moveToNext()) {
            size = cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return size;
    }

    /**
     * Debug dump with one log line per row and "1" for each covered pixel; unlike saveTile, it
     * takes rows as exactly width bytes apart.
     */
    private static void printByteBuffer(ByteBuffer buffer, int width, int height) {
        final long start = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder(100);
        int yIndex;
        int byteIndex;
        for (int y = 0; y < height; y++) {
            builder.delete(0, builder.length());
            yIndex = y * width;
            for (int x = 0; x < width; x++) {
                byteIndex = yIndex + x;
                byte b = buffer.get(byteIndex);
                builder.append(b != 0 ? "1" : " ").append(",");
            }
            Log.i("TAG", builder.toString());
        }

        final long end = System.currentTimeMillis();
        Log.i("TAG", "bbb -- user_time =" + (end - start));
    }


    /**
     * ALPHA_8 keeps one byte per pixel. FILL_AND_STROKE with a 1-pixel stroke also marks pixels
     * along narrow parts and edges that the fill alone could miss. Callers read the buffer by
     * absolute index, so its position after the copy does not matter, and the bitmap is recycled
     * once copied.
     */
    private static ByteBuffer path2ByteBuffer(Path path, int width, int height) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        Bitmap img = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(img);
        canvas.drawPath(path, paint);
        ByteBuffer buffer = ByteBuffer.allocate(img.getByteCount());
        img.copyPixelsToBuffer(buffer);
        img.recycle();
        return buffer;
    }

    /**
     * Only polygons and multipolygons backed by mz objects are traced; any other geometry gives an
     * empty path, no covered pixels and so no tiles for the bound.
     */
    private static Path geometry2Path(IGeometry geometry, TileSchema schema, int level, int left, int top) {
        Path path = new Path();
        if (geometry instanceof GeoPolygon) {
            Object internalObject = ((GeoPolygon) geometry).getInternalObject();
            if (internalObject instanceof mzPolygon) {
                mzPolygon2Path((mzPolygon) internalObject, schema, level, path, left, top);
            }
        } else if (geometry instanceof GeoMultiPolygon) {
            Object internalObject = ((GeoMultiPolygon) geometry).getInternalObject();
            if (internalObject instanceof mzMultiPolygon) {
                mzMultiPolygon multiPolygon = (mzMultiPolygon) internalObject;
                int polygonCount = multiPolygon.getPolygonCount();
                for (int i = 0; i < polygonCount; i++) {
                    mzPolygon mzPolygon = multiPolygon.GetPolygon(i);
                    mzPolygon2Path(mzPolygon, schema, level, path, left, top);
                }
            }
        }
        return path;
    }

    private static void mzPolygon2Path(mzPolygon polygon, TileSchema schema, int level, Path path, int left, int top) {
        // The exterior ring and each inner ring become separate closed subpaths of one path;
        // whether an inner ring leaves a hole depends on the path's fill rule and ring direction.
        Path exteriorRingPath = ring2Path(polygon.GetExteriorRing(), schema, level, left, top);
        path.addPath(exteriorRingPath);
        final int innerCount = polygon.getInnerRingCount();
        for (int i = 0; i < innerCount; i++) {
            Path innerPath = ring2Path(polygon.GetInnerRing(i), schema, level, left, top);
            path.addPath(innerPath);
        }
    }

    private static Path ring2Path(mzRing ring, TileSchema schema, int level, int left, int top) {
        Path path = new Path();
        double[] coordinates = ring.GetPoints();
        double x;
        double y;
        int indexOfCoord;
        // Coordinates are stored flat as x, y pairs.
        int pointCount = coordinates.length / 2;
        float preX = -1;
        float preY = -1;
        double xOfOriginX = schema.getOriginX();
        double yOfOriginY = schema.getOriginY();
        double resolutionAtThisLevel = schema.getWidthPerTile(level, schema.getTileSize());
        boolean isYAxisToNorth = schema.isYAxisToNorth();
        // Example: with origin x 0, resolution 100 and left 0, x = 250 gives tile index 2 and
        // pixelX 2.5.
        for (int i = 0; i < pointCount; i++) {
            indexOfCoord = i * 2;
            x = coordinates[indexOfCoord];
            y = coordinates[indexOfCoord + 1];
            // Coordinates become whole tile indices counted from the schema origin, then are
            // shifted to the centres of their bitmap pixels, so the 1-pixel stroke marks that
            // pixel and not the one west or north of it.
            float tileXIndex = (int) ((x - xOfOriginX) / resolutionAtThisLevel);
            float pixelX = tileXIndex - left + 0.5f;
            if (isYAxisToNorth) {
                tileXIndex = (float) ((int) ((y - yOfOriginY) / resolutionAtThisLevel));
            } else {
                tileXIndex = (float) ((int) ((yOfOriginY - y) / resolutionAtThisLevel));
            }
            float pixelY = tileXIndex - top + 0.5f;
            // A point that lands in the same pixel as the last kept point is dropped. The first
            // point always passes, because pixel values end in .5 and never equal the starting -1.
            if (pixelX != preX || pixelY != preY) {
                if (i == 0) {
                    path.moveTo(pixelX, pixelY);
                } else {
                    path.lineTo(pixelX, pixelY);
                }
                preX = pixelX;
                preY = pixelY;
            }
        }
        // Links the last kept point back to the first so the ring fills as a closed shape.
        path.close();
        return path;
    }

    /**
     * Runs the GeometryUtils polygon or multipolygon step at the level's resolution before
     * tracing; any other geometry type is passed over.
     */
    private static void extractPolygon(TileSchema schema, IGeometry geometry, int level) {
        double resolution = schema.getResolutionByLevel(level);
        GeometryType geoType = geometry.getGeometryType();

        switch (geoType) {
            case GeometryTypePolygon:
                GeometryUtils.extractPolygon(geometry, resolution, 1.0);
                break;
            case GeometryTypeMultiPolygon:
                GeometryUtils.extractMultiPolygon(geometry, resolution, 1.0);
                break;
            default:
        }
    }
}
