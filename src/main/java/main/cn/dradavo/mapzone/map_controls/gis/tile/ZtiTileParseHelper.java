/*
 * Reads an offline tile package made of a SQLite index plus separate data files.
 * getLocalTileSchema walks three tables in turn: the first layer row, then its spatial reference's
 * level set, then the resolutions ordered by level. From these it builds the layer's schema.
 * getTileBitmap finds a tile's file id, offset and size in a per-level table, then maps the file
 * id to a data file in a folder named after the database path. It caches that File per id, reads
 * the byte range and decodes it as a bitmap. onCreate and onUpgrade are empty, so this helper
 * never creates or migrates the database it opens.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ZtiTileParseHelper extends SQLiteOpenHelper {
    /**
     * Caches File objects by file id for the life of this helper, so each id's name lookup and
     * path check run once. Only files that pass the folder check are stored.
     */
    Map<Integer, File> tileFiles = new HashMap<>();

    public ZtiTileParseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    public LocalTileSchema getLocalTileSchema() {
        SQLiteDatabase db = getReadableDatabase();
        // Only the first layer row is read; any further rows are ignored.
        Cursor cursor = db.rawQuery("select * from tblayerinfo", null);
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        String layerName = cursor.getString(cursor.getColumnIndex("c_layername"));
        int ref = cursor.getInt(cursor.getColumnIndex("l_srid"));
        double originX = cursor.getDouble(cursor.getColumnIndex("l_originx"));
        double originY = cursor.getDouble(cursor.getColumnIndex("l_originy"));
        double l_xmin = cursor.getDouble(cursor.getColumnIndex("l_xmin"));
        double l_xmax = cursor.getDouble(cursor.getColumnIndex("l_xmax"));
        // Sorting each pair with min/max keeps the bounds ordered even if a file stores them
        // swapped.
        double xMin = Math.min(l_xmin, l_xmax);
        double xMax = Math.max(l_xmin, l_xmax);
        double l_ymin = cursor.getDouble(cursor.getColumnIndex("l_ymin"));
        double l_ymax = cursor.getDouble(cursor.getColumnIndex("l_ymax"));
        double yMin = Math.min(l_ymin, l_ymax);
        double yMax = Math.max(l_ymin, l_ymax);
        int topLevel = cursor.getInt(cursor.getColumnIndex("l_toplevel"));
        int bottomLevel = cursor.getInt(cursor.getColumnIndex("l_bottomlevel"));
        cursor.close();
        cursor = db.rawQuery("select l_levelid from tbspatialreference where" +
                " l_srid = " + ref, null);
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        int l_levelid = cursor.getInt(0);
        cursor.close();
        cursor = db.rawQuery("select l_level,  l_resolution from tblevelinfo " +
                "where l_levelid = " + l_levelid + " order by l_level", null);
        cursor.moveToFirst();
        // The array is sized from the row count, and element i receives the i-th row in l_level
        // order. The l_level values themselves are not read.
        double[] resolutions = new double[cursor.getCount()];
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        for (int i = 0; i < resolutions.length; i++) {
            resolutions[i] = cursor.getDouble(1);
            cursor.moveToNext();
        }
        cursor.close();

        return new LocalTileSchema(CoordinateSystem.create(ref), originX, originY, topLevel, bottomLevel, resolutions,
                xMin, xMax, yMin, yMax, layerName);
    }

    public Bitmap getTileBitmap(String layerName, int col, int row, int level) {
        // Each level has its own table, named after the layer and the level: layer "a" at level 5
        // reads table a_5.
        String tableName = layerName + "_" + level;
        SQLiteDatabase db = getReadableDatabase();
        // 表名放在方括号中，需转义其中的右方括号
        String sql = String.format("select l_fileid, l_offset, l_size from [%s] " +
                "where l_row = %d and l_col = %d", tableName.replace("]", "]]"), row, col);
        Cursor cursor;
        cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        int l_fid = cursor.getInt(cursor.getColumnIndex("l_fileid"));
        long l_offset = cursor.getLong(cursor.getColumnIndex("l_offset"));
        int l_size = cursor.getInt(cursor.getColumnIndex("l_size"));
        cursor.close();

        File file;
        // Only files that passed the folder check were cached, so a cached entry skips both the
        // query and the check.
        if (tileFiles.containsKey(l_fid)) {
            file = tileFiles.get(l_fid);
        } else {
            cursor = db.rawQuery("select c_filename from tbtilefiles where " +
                    "l_fileid = " + l_fid, null);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
                return null;
            }
            String fileName = cursor.getString(0);
            cursor.close();
            String path = db.getPath();
            // The data folder is the database path minus everything from its last ".zti":
            // "/x/map.zti" gives files under "/x/map/". The path must contain ".zti", because
            // lastIndexOf returns -1 otherwise and substring(0, -1) throws.
            String baseDir = path.substring(0, path.lastIndexOf(".zti"));
            path = baseDir + "/" + fileName;
            file = new File(path);
            // A file name containing ".." or similar could resolve outside the data folder; such a
            // file is refused and not cached.
            if (!isInsideFolder(new File(baseDir), file)) {
                return null;
            }
            tileFiles.put(l_fid, file);
        }

        // Comparing the offset with length minus size avoids computing offset plus size. For a
        // 1000-byte file and a 200-byte tile, offsets 0 to 800 pass.
        if (l_offset < 0 || l_size < 0 || l_offset > file.length() - l_size) {
            return null;
        }

        try {

            // Skips to the tile's offset, reads its size in bytes and decodes them. BitmapFactory
            // returns null when the bytes are not a decodable image. An IOException is passed to
            // MapControl.saveError and null is returned.
            InputStream stream = new FileInputStream(file);
            stream.skip(l_offset);
            byte[] data = new byte[l_size];
            stream.read(data, 0, l_size);
            stream.close();
            return BitmapFactory.decodeByteArray(data, 0, l_size);
        } catch (IOException e) {
            MapControl.saveError(e);
            return null;
        }
    }

    /**
     * Appending the separator keeps a sibling such as "/x/map2/t" from matching the base "/x/map".
     * An IOException while resolving canonical paths counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase bd) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
