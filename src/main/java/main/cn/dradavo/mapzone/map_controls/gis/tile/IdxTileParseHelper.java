/*
 * Builds a LocalTileSchema from a tile metadata text file of KEY:value lines, then serves single
 * tiles from the index and data files kept in the same directory. getLocalTileSchema must run
 * first, because getTileBitmap reads the schema's extent, resolutions, version and tile count.
 * getTileBitmap also writes per-level lookup state back into that schema. For each tile it reads a
 * 16-byte record from a .idx file, checks that the record names the requested column and row, and
 * reads the byte range it points to from the matching .dat file. It decodes those bytes with
 * BitmapFactory. The schema's version picks one of three index layouts: 0, 100 and above, or any
 * other value.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class IdxTileParseHelper {
    /**
     * Holds the PICTYPE value from the last parse and stays "0" when the file has no such key.
     */
    private String picType = "0";
    /**
     * Tiles per side of one index block in the version 0 layout; records inside a block are stored
     * row by row.
     */
    private static int MZBLOCKSIZE = 128;
    private AtomicInteger bitmapCounter = new AtomicInteger(0);
    Map<Integer, File> tileFiles = new HashMap<Integer, File>();
    private File file;
    /**
     * Equals 128*128*16+40, the size of an index holding a full 128-by-128 block of 16-byte
     * records after a 40-byte header; smaller version 0 indexes are read with a narrower row
     * stride.
     */
    private static int MZBLOCKMAXSIZE = 262184;
    private static String WEBP = "2";

    /**
     * Only the metadata file is kept; the context argument is not stored.
     */
    public IdxTileParseHelper(Context mContext, File readFile) {
        file = readFile;
    }

    /**
     * Returns null when reading fails with an IOException; a missing key or a non-numeric value
     * instead throws a NullPointerException or NumberFormatException out of this method, since
     * only IOException is caught.
     */
    public LocalTileSchema getLocalTileSchema() {

        BufferedReader reader = null;
        List<Double> resolutionList = new ArrayList<Double>();
        try {
            String curPath = file.getParent();
            reader = new BufferedReader(new FileReader(file));
            String tileDataLine = reader.readLine();
            // The layer name is the last segment of the metadata file's directory, e.g.
            // "/sd/tiles/roads/TileMetaData.txt" gives "roads".
            String layerName = curPath.substring(curPath.lastIndexOf("/") + 1);
            String startLevel = null;
            String endLevel = null;
            String firstDPI = null;
            String picWidth = null;
            String picHeight = null;
            String srid = null;
            String orginX = null;
            String orginY = null;
            String minX = null;
            String maxX = null;
            String minY = null;
            String maxY = null;
            String version = null;
            String tileCount = null;

            while (tileDataLine != null) {
                // The key is the text before the first colon, upper-cased, so keys match in any
                // case; the value is only the text between the first and second colon, trimmed.
                switch (tileDataLine.split(":")[0].toUpperCase()) {
                    case "SRID":
                        srid = tileDataLine.split(":")[1].trim();
                        break;
                    case "ORGINX":
                        orginX = tileDataLine.split(":")[1].trim();
                        break;
                    case "ORGINY":
                        orginY = tileDataLine.split(":")[1].trim();
                        break;
                    case "BEGINLEVEL":
                        startLevel = tileDataLine.split(":")[1].trim();
                        break;
                    case "ENDLEVEL":
                        endLevel = tileDataLine.split(":")[1].trim();
                        break;
                    case "MINX":
                        minX = tileDataLine.split(":")[1].trim();
                        break;
                    case "MINY":
                        minY = tileDataLine.split(":")[1].trim();
                        break;
                    case "MAXX":
                        maxX = tileDataLine.split(":")[1].trim();
                        break;
                    case "MAXY":
                        maxY = tileDataLine.split(":")[1].trim();
                        break;
                    case "FIRSTDPI":
                        firstDPI = tileDataLine.split(":")[1].trim();
                        break;
                    case "PICWIDTH":
                        picWidth = tileDataLine.split(":")[1].trim();
                        break;
                    case "PICHEIGHT":
                        picHeight = tileDataLine.split(":")[1].trim();
                        break;
                    case "VERSION":
                        version = tileDataLine.split(":")[1].trim();
                        break;
                    case "TILECOUNT":
                        tileCount = tileDataLine.split(":")[1].trim();
                        break;
                    case "PICTYPE":
                        picType = tileDataLine.split(":")[1].trim();
                        break;
                    default:
                        break;
                }
                // Every key containing LEVEL-DPI, e.g. "Level-DPI3", adds one resolution in file
                // order; the order of these lines, not the number in the key, decides which level
                // each value goes to.
                if (tileDataLine.split(":")[0].toUpperCase().contains("Level-DPI".toUpperCase())) {
                    try {
                        resolutionList.add(Double.parseDouble(tileDataLine.split(":")[1].trim()));
                    } catch (Exception e) {
                        // entries without a numeric value are skipped
                    }
                }
                tileDataLine = reader.readLine();
            }
            // The reader is closed and cleared here so the finally block does not close it a
            // second time.
            reader.close();
            reader = null;

            int startLevelToInt = Integer.parseInt(startLevel);
            LocalTileSchema localTileSchema = null;
            double firstDPIToDouble = Double.parseDouble(firstDPI);
            // Sized endLevel+1 so it can be indexed by absolute level; slots below startLevel stay
            // 0.0.
            double[] res = new double[Integer.parseInt(endLevel) + 1];
            if (resolutionList.size() > 0) {
                for (int i = 0; i < resolutionList.size(); i++) {
                    // The i-th listed resolution goes to level startLevel+i, e.g. startLevel 3
                    // with three entries fills res[3], res[4] and res[5]; more entries than levels
                    // throws ArrayIndexOutOfBoundsException.
                    res[startLevelToInt + i] = resolutionList.get(i);
                }
                // Without a VERSION key the schema gets version 0 and tile count 1, which makes
                // getTileBitmap use the single-file version 0 layout.
                if (version == null) {
                    localTileSchema = new LocalTileSchema(CoordinateSystem.create(Integer.parseInt(srid)),
                            Double.parseDouble(orginX), Double.parseDouble(orginY), startLevelToInt,
                            Integer.parseInt(endLevel), res, firstDPIToDouble, Double.parseDouble(minX),
                            Double.parseDouble(maxX), Double.parseDouble(minY), Double.parseDouble(maxY),
                            Double.parseDouble(picWidth), Double.parseDouble(picHeight), 0, 1, layerName);
                } else {
                    localTileSchema = new LocalTileSchema(CoordinateSystem.create(Integer.parseInt(srid)),
                            Double.parseDouble(orginX), Double.parseDouble(orginY), startLevelToInt,
                            Integer.parseInt(endLevel), res, firstDPIToDouble, Double.parseDouble(minX),
                            Double.parseDouble(maxX), Double.parseDouble(minY), Double.parseDouble(maxY),
                            Double.parseDouble(picWidth), Double.parseDouble(picHeight), Integer.parseInt(version),
                            Integer.parseInt(tileCount), layerName);
                }
                return localTileSchema;
            }
            // With no per-level list, FIRSTDPI is halved once per level below startLevel, e.g.
            // FIRSTDPI 8 and startLevel 2 give 2.
            if (startLevelToInt != 0) {
                for (int i = 0; i < startLevelToInt; i++) {
                    firstDPIToDouble = firstDPIToDouble / 2;
                }
            }
            if (version == null) {
                localTileSchema = new LocalTileSchema(CoordinateSystem.create(Integer.parseInt(srid)),
                        Double.parseDouble(orginX), Double.parseDouble(orginY), startLevelToInt,
                        Integer.parseInt(endLevel), firstDPIToDouble, Double.parseDouble(minX),
                        Double.parseDouble(maxX), Double.parseDouble(minY), Double.parseDouble(maxY),
                        Double.parseDouble(picWidth), Double.parseDouble(picHeight), 0, 1, layerName);
            } else {
                localTileSchema = new LocalTileSchema(CoordinateSystem.create(Integer.parseInt(srid)),
                        Double.parseDouble(orginX), Double.parseDouble(orginY), startLevelToInt,
                        Integer.parseInt(endLevel), firstDPIToDouble, Double.parseDouble(minX),
                        Double.parseDouble(maxX), Double.parseDouble(minY), Double.parseDouble(maxY),
                        Double.parseDouble(picWidth), Double.parseDouble(picHeight), Integer.parseInt(version),
                        Integer.parseInt(tileCount), layerName);
            }
            return localTileSchema;
        } catch (IOException e) {
            // The failure is logged, and the method falls through to return null.
            MapControl.saveError(e);
        } finally {
            // This close only runs when an exception left the loop before the explicit close
            // above.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    MapControl.saveError(e);
                }
            }
            reader = null;
        }
        return null;
    }

    /**
     * Returns null when the index file is missing, the record at the computed slot names another
     * column or row, the stored length is 0, or the byte range lies outside the .dat file. I/O
     * errors propagate to the caller, and BitmapFactory yields null for bytes it cannot decode.
     */
    public Bitmap getTileBitmap(String layerName, int col, int row, int level, LocalTileSchema tileSchema) throws IOException {

        // The level's column and row range is cached in the schema and recomputed only when the
        // level changes; the current block fields are reset to -1 until a tile at the new level is
        // found.
        if (level != tileSchema.getIdx_Level()) {
            tileSchema.setIdx_CurrentIdx(-1);
            tileSchema.setIdx_CurrentRowIdx(-1);
            tileSchema.setIdx_CurrentColIdx(-1);
            tileSchema.setIdx_Level(level);
            // Ground size of one tile, e.g. resolution 2 and width 256 give 512; with originX 0
            // and xMin 1100 the start column is floor(2.148) = 2. Rows are divided by this same
            // size.
            double tileXSize = tileSchema.getResolutionByLevel(level) * tileSchema.getWidth();
            tileSchema.setIdx_StartCol((int) Math.floor((tileSchema.getxMin() - tileSchema.getOriginX()) / tileXSize));
            tileSchema.setIdx_EndCol((int) Math.floor((tileSchema.getxMax() - tileSchema.getOriginX()) / tileXSize));
            // Rows count downward from originY, so the top edge yMax gives the start row and yMin
            // the end row.
            tileSchema.setIdx_StartRow((int) Math.floor((tileSchema.getOriginY() - tileSchema.getyMax()) / tileXSize));
            tileSchema.setIdx_EndRow((int) Math.floor((tileSchema.getOriginY() - tileSchema.getyMin()) / tileXSize));
        }
        // Version 0 keeps one index and data pair per level, named TileData_<level>-1, with tiles
        // grouped into 128-square blocks.
        if (tileSchema.getVersion() == 0) {
            // 旧版本索引的加载方法
            int idxLevelSizeXCount = (int) Math.ceil((tileSchema.getIdx_EndCol() - tileSchema.getIdx_StartCol() + 1) / tileSchema.getTileCount());
            // Block coordinates of the tile, e.g. startRow 10 and row 140 give (140-10)/128 = 1.
            int idx_CurrentRowIdx = (int) Math.floor((row - tileSchema.getIdx_StartRow()) / MZBLOCKSIZE);
            int idx_CurrentColIdx = (int) Math.floor((col - tileSchema.getIdx_StartCol()) / MZBLOCKSIZE);
            // One-based block number in row-major order; it is stored in the schema only after a
            // tile is read.
            int currentIdx = (idxLevelSizeXCount * idx_CurrentRowIdx + idx_CurrentColIdx + 1);
            String idy_FileName = file.getParent() + "/TileData_" + tileSchema.getIdx_Level() + "-" + "1" + ".idx";
            File idxFile = new File(idy_FileName);
            if (!idxFile.exists()) {
                return null;
            }
            long idxFileLength = idxFile.length();
            // First row and column covered by the tile's block.
            int realStartRow = tileSchema.getIdx_StartRow() + idx_CurrentRowIdx * MZBLOCKSIZE;
            int realStartCol = tileSchema.getIdx_StartCol() + idx_CurrentColIdx * MZBLOCKSIZE;

            InputStream idxInput = null;
            byte[] idxBuf = null;
            int offset = -1;
            // The block's row stride is cut to the level's last column, e.g. startCol 0 and endCol
            // 49 give a stride of 50; row 3, column 7 then gives slot 157 and byte offset
            // 157*16+40 = 2552.
            if (idxFileLength < MZBLOCKMAXSIZE) {
                offset = (row - realStartRow) * (Math.min(realStartCol + MZBLOCKSIZE, (tileSchema.getIdx_EndCol() + 1)) - realStartCol) + (col - realStartCol);
                offset = offset * 16 + 40;
            } else {
                // A full-size index uses the full 128-tile stride.
                offset = ((row - realStartRow) * MZBLOCKSIZE + (col - realStartCol));
                offset = offset * 16 + 40;
            }
            idxInput = new FileInputStream(idxFile);
            idxBuf = new byte[16];
            idxInput.skip(offset);
            idxInput.read(idxBuf);
            idxInput.close();
            // A record holds four little-endian ints: column, row, start offset in the .dat file,
            // and byte length.
            int currentCol = bytesToInt(idxBuf, 0);
            int currentRow = bytesToInt(idxBuf, 4);
            int startPos = bytesToInt(idxBuf, 8);
            int length = bytesToInt(idxBuf, 12);
            // A record for another tile means nothing is stored at this slot.
            if (currentCol != col || currentRow != row) {
                return null;
            }
            if (length == 0) {
                return null;
            }
            String dat_FileName = file.getParent() + "/TileData_" + tileSchema.getIdx_Level() + "-" + "1" + ".dat";
            File datFile = new File(dat_FileName);
            // The range is checked before a buffer of the stored length is allocated.
            if (!isWithinFile(datFile, startPos, length)) {
                return null;
            }
            byte[] datbuf = new byte[length];
            InputStream datInput = null;
            datInput = new FileInputStream(datFile);
            datInput.skip(startPos);
            datInput.read(datbuf);
            datInput.close();
            // The block position is saved only after the data was read.
            tileSchema.setIdx_CurrentRowIdx(idx_CurrentRowIdx);
            tileSchema.setIdx_CurrentColIdx(idx_CurrentColIdx);
            tileSchema.setIdx_CurrentIdx(currentIdx);
            return BitmapFactory.decodeByteArray(datbuf, 0, datbuf.length);
        } else if (tileSchema.getVersion() >= 100) {
            // 新版本索引的加载方法
            int idx_CurrentIdx = (int) Math.ceil((tileSchema.getIdx_EndCol() - tileSchema.getIdx_StartCol() + 1) / tileSchema.getTileCount());
            // Group indices are one-based and come from absolute coordinates, e.g. tile count 64
            // and row 130 give 130/64+1 = 3; they name the file pair TileData_<level>_<row>-<col>.
            int idx_TileCurrentRowIdx = (int) Math.floor(row / tileSchema.getTileCount()) + 1;
            int idx_TileCurrentColIdx = (int) Math.floor(col / tileSchema.getTileCount()) + 1;
            int currentIdx = (idx_CurrentIdx * idx_TileCurrentRowIdx + idx_TileCurrentColIdx + 1);

            // Position of the tile inside its group.
            int idx_CurrentRowIdx = row % tileSchema.getTileCount();
            int idx_CurrentColIdx = col % tileSchema.getTileCount();
            // This is the same 16-byte record after a 40-byte header: tile count 64, row 2 and
            // column 5 give slot 133 and ((133*4+10)<<2) = 2168 = 133*16+40.
            int offset = ((idx_CurrentRowIdx * tileSchema.getTileCount() + idx_CurrentColIdx) * 4 + 10) << 2;
            String idy_FileName = file.getParent() + "/TileData_" + tileSchema.getIdx_Level() + "_" + idx_TileCurrentRowIdx + "-" + idx_TileCurrentColIdx + ".idx";
            File idxFile = new File(idy_FileName);
            if (!idxFile.exists()) {
                return null;
            }
            InputStream idxInput = null;
            byte[] idxBuf = null;
            idxInput = new FileInputStream(idxFile);
            idxBuf = new byte[16];
            idxInput.skip(offset);
            idxInput.read(idxBuf);
            idxInput.close();
            int currentCol = bytesToInt(idxBuf, 0);
            int currentRow = bytesToInt(idxBuf, 4);
            int startPos = bytesToInt(idxBuf, 8);
            int length = bytesToInt(idxBuf, 12);

            if (currentCol != col || currentRow != row) {
                return null;
            }
            if (length == 0) {
                return null;
            }
            String dat_FileName = file.getParent() + "/TileData_" + tileSchema.getIdx_Level() + "_" + idx_TileCurrentRowIdx + "-" + idx_TileCurrentColIdx + ".dat";
            File datFile = new File(dat_FileName);
            if (!isWithinFile(datFile, startPos, length)) {
                return null;
            }
            byte[] datbuf = new byte[length];
            InputStream datInput = null;
            datInput = new FileInputStream(datFile);
            datInput.skip(startPos);
            datInput.read(datbuf);
            datInput.close();
            // This layout stores the one-based group indices, not block indices, in the current
            // row and column fields.
            tileSchema.setIdx_CurrentRowIdx(idx_TileCurrentRowIdx);
            tileSchema.setIdx_CurrentColIdx(idx_TileCurrentColIdx);
            tileSchema.setIdx_CurrentIdx(currentIdx);
            return BitmapFactory.decodeByteArray(datbuf, 0, datbuf.length);
        } else {
            // 旧版本索引的加载方法
            tileSchema.setTileCount(128);
            // The tile count was just forced to 128, replacing any TILECOUNT value; each block has
            // its own file pair TileData_<level>-<block>. The division here is in double, so a
            // partial block still counts, e.g. columns 0 to 299 give ceil(300/128) = 3 blocks per
            // row.
            int idx_CurrentIdx = (int) Math.ceil((tileSchema.getIdx_EndCol() - tileSchema.getIdx_StartCol() + 1) / (double) tileSchema.getTileCount());
            int idx_CurrentRowIdx = (int) Math.floor((row - tileSchema.getIdx_StartRow()) / tileSchema.getTileCount());
            int idx_CurrentColIdx = (int) Math.floor((col - tileSchema.getIdx_StartCol()) / tileSchema.getTileCount());
            // E.g. block row 1 and block column 2 with 3 blocks per row give block 3*1+2+1 = 6.
            int currentIdx = (idx_CurrentIdx * idx_CurrentRowIdx + idx_CurrentColIdx + 1);
            int realStartRow = tileSchema.getIdx_StartRow() + idx_CurrentRowIdx * tileSchema.getTileCount();
            int realStartCol = tileSchema.getIdx_StartCol() + idx_CurrentColIdx * tileSchema.getTileCount();
            // Inside its own block file every row uses the full 128-tile stride.
            int offset = ((row - realStartRow) * tileSchema.getTileCount() + (col - realStartCol));
            offset = offset * 16 + 40;
            String idy_FileName = file.getParent() + "/TileData_" + tileSchema.getIdx_Level() + "-" + currentIdx + ".idx";
            File idxFile = new File(idy_FileName);
            if (!idxFile.exists()) {
                return null;
            }
            InputStream idxInput = null;
            byte[] idxBuf = null;
            idxInput = new FileInputStream(idxFile);
            idxBuf = new byte[16];
            idxInput.skip(offset);
            idxInput.read(idxBuf);
            idxInput.close();
            int currentCol = bytesToInt(idxBuf, 0);
            int currentRow = bytesToInt(idxBuf, 4);
            int startPos = bytesToInt(idxBuf, 8);
            int length = bytesToInt(idxBuf, 12);
            if (currentCol != col || currentRow != row) {
                return null;
            }
            if (length == 0) {
                return null;
            }
            String dat_FileName = file.getParent() + "/TileData_" + tileSchema.getIdx_Level() + "-" + currentIdx + ".dat";
            File datFile = new File(dat_FileName);
            if (!isWithinFile(datFile, startPos, length)) {
                return null;
            }
            byte[] datbuf = new byte[length];
            InputStream datInput = null;
            datInput = new FileInputStream(datFile);
            datInput.skip(startPos);
            datInput.read(datbuf);
            datInput.close();
            // Only the block number is saved in this layout; the current row and column fields
            // stay -1 after a level change.
            tileSchema.setIdx_CurrentIdx(currentIdx);
            return BitmapFactory.decodeByteArray(datbuf, 0, datbuf.length);
        }
    }

    /**
     * Negative values are rejected, and the sum is taken in long so that values near
     * Integer.MAX_VALUE cannot wrap. For a missing file, File.length() returns 0, so any positive
     * length fails.
     */
    private static boolean isWithinFile(File datFile, int startPos, int length) {
        if (startPos < 0 || length < 0) {
            return false;
        }
        return (long) startPos + (long) length <= datFile.length();
    }

    /**
     * Reads four bytes as a little-endian int. The masks drop sign extension, e.g. bytes 0x10 0x27
     * 0x00 0x00 give 10000. The caller must ensure offset+3 is inside the array.
     */
    public int bytesToInt(byte[] bytes, int offset) {
        int addr = bytes[offset] & 0xFF;
        addr |= ((bytes[offset + 1] << 8) & 0xFF00);
        addr |= ((bytes[offset + 2] << 16) & 0xFF0000);
        addr |= ((bytes[offset + 3] << 24) & 0xFF000000);
        return addr;
    }
}
