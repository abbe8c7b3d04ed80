/*
 * Stand-in for a tile package that a user copies onto the phone (the runner's device holds none): a
 * .zti file as the program reads it (TileLayerHelper lists it, ZtiTileParseHelper reads it for
 * MzLocalTileLayer): its layer (tblayerinfo), its spatial reference's levels (tbspatialreference,
 * tblevelinfo, indexed from level 0), its tile files (tbtilefiles) and a table <name>_<level> of tiles
 * per level, the tiles in one file in the folder named as the .zti less ".zti". CGCS2000 (4490) from
 * (-180, 90), levels as its web tiles (level 1: 0.703125 degrees a pixel); each tile is the tile server
 * stand-in's picture for (name, level, column, row): one solid colour.
 */
package standin.device;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tileserver.LocalTileServer;

public final class LocalTilePackage {
    private LocalTilePackage() {
    }

    /** Makes dir/name.zti and dir/name/ with the tiles over the extent from topLevel to bottomLevel. */
    public static File make(File dir, String name, double xMin, double yMin, double xMax, double yMax,
                            int topLevel, int bottomLevel) throws IOException {
        File zti = new File(dir, name + ".zti");
        File tiles = new File(dir, name);
        tiles.mkdirs();
        zti.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(zti, null);
        try (FileOutputStream out = new FileOutputStream(new File(tiles, "tiles.dat"))) {
            db.execSQL("create table tblayerinfo (c_layername text, l_srid integer, l_originx real, l_originy real,"
                    + " l_xmin real, l_xmax real, l_ymin real, l_ymax real, l_toplevel integer, l_bottomlevel integer)");
            db.execSQL("insert into tblayerinfo values (?, 4490, -180, 90, ?, ?, ?, ?, ?, ?)",
                    new Object[]{name, xMin, xMax, yMin, yMax, topLevel, bottomLevel});
            db.execSQL("create table tbspatialreference (l_srid integer, l_levelid integer)");
            db.execSQL("insert into tbspatialreference values (4490, 1)");
            db.execSQL("create table tblevelinfo (l_levelid integer, l_level integer, l_resolution real)");
            db.execSQL("create table tbtilefiles (l_fileid integer, c_filename text)");
            db.execSQL("insert into tbtilefiles values (1, 'tiles.dat')");
            long offset = 0;
            for (int level = 0; level <= bottomLevel; level++) {
                double resolution = 1.40625 / (1 << level);
                db.execSQL("insert into tblevelinfo values (1, ?, ?)", new Object[]{level, resolution});
                if (level < topLevel) {
                    continue;
                }
                String table = "[" + name + "_" + level + "]";
                db.execSQL("create table " + table + " (l_row integer, l_col integer, l_fileid integer,"
                        + " l_offset integer, l_size integer)");
                double span = resolution * LocalTileServer.TILE_SIZE;
                for (int row = (int) ((90 - yMax) / span); row <= (int) ((90 - yMin) / span); row++) {
                    for (int col = (int) ((xMin + 180) / span); col <= (int) ((xMax + 180) / span); col++) {
                        byte[] png = LocalTileServer.makeTile(name, level, col, row);
                        out.write(png);
                        db.execSQL("insert into " + table + " values (?, ?, 1, ?, ?)",
                                new Object[]{row, col, offset, png.length});
                        offset += png.length;
                    }
                }
            }
        } finally {
            db.close();
        }
        return zti;
    }
}
