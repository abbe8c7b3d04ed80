/*
 * Describes a tile pyramid for one coordinate system and converts between map coordinates, zoom
 * levels and tile column and row indices. The constructors fill a resolution table indexed
 * directly by level number. getWidthPerTile multiplies a level's resolution by the tile size, and
 * the index, bounds and tile-coordinate methods divide or multiply by that width relative to the
 * origin. isYAxisToNorth decides whether rows count upward or downward from originY, and the x/y
 * offsets shift the whole grid for display. Four lazily built shared instances cover common grids,
 * and getTilesIndexBound fills in the x/y bounds on first use when all four are zero.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.graphics.Point;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class TileSchema {
    // level offset by density
    protected int LEVEL_OFFSET_BY_DENSITY = -1;

    /**
     * The origin is the grid's centre when isYAxisToNorth is true and its top-left corner
     * otherwise; see the bounds set in getTilesIndexBound.
     */
    protected double originX, originY;
    // 地图最小分辨率大小
    protected double minLevelResolution;
    //最大级别
    protected int maxLevel;
    //最小级别
    protected int minLevel;
    //各级别分辨率
    protected double[] resolutions;
    //坐标系统
    protected CoordinateSystem coordSystem;
    protected double width, height;
    /**
     * All four bounds start at 0.0. getTilesIndexBound treats an all-zero set as not yet known and
     * derives it from the origin and extent, unless the setters have already supplied values.
     */
    protected double xMin, xMax, yMin, yMax = 0.0;
    /**
     * <B>是否默认Y轴向北</B>
     */
    private Boolean isYAxisToNorth = false;

    public TileSchema(CoordinateSystem coordSystem, double originX, double originY,
                      int minLevel, int maxLevel, double minLevelResolution,
                      double width, double height) {
        this.originX = originX;
        this.originY = originY;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.width = width;
        this.height = height;
        this.coordSystem = coordSystem;
        this.minLevelResolution = minLevelResolution;
        // The array has maxLevel + 1 slots, and entries below minLevel stay 0.0. Each level halves
        // the previous one, so for the WGS84 default level 1 is 0.703125 and level 2 is 0.3515625.
        this.resolutions = new double[maxLevel + 1];
        this.resolutions[minLevel] = minLevelResolution;
        for (int i = minLevel+1; i <= maxLevel; i++) {
            resolutions[i] = resolutions[i-1] / 2.0d;
        }
    }

    /***
     * 设置默认y轴是否的朝北 <br/>
     * @param coordSystem 坐标系
     * @param originX 原点X
     * @param originY 原点Y
     * @param minLevel 最小层级
     * @param maxLevel 最大层级
     * @param minLevelResolution 最小层级分辨率
     * @param width 宽度
     * @param height 高度
     * @param isYAxisToNorth 是否默认Y轴向北
     */
    public TileSchema(CoordinateSystem coordSystem, double originX, double originY,
                      int minLevel, int maxLevel, double minLevelResolution,
                      double width, double height, Boolean isYAxisToNorth) {
        this.originX = originX;
        this.originY = originY;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.width = width;
        this.height = height;
        this.coordSystem = coordSystem;
        this.minLevelResolution = minLevelResolution;
        this.isYAxisToNorth = isYAxisToNorth;
        this.resolutions = new double[maxLevel + 1];
        this.resolutions[minLevel] = minLevelResolution;
        for (int i = minLevel + 1; i <= maxLevel; i++) {
            resolutions[i] = resolutions[i - 1] / 2.0d;
        }
    }


    /**
     * The resolutions array is stored as given and is read with the level number as its index. It
     * must therefore cover every index from minLevel to maxLevel.
     */
    protected TileSchema(CoordinateSystem coordSystem, double originX, double originY,
                         int minLevel, int maxLevel, double[] resolutions,
                         double minLevelResolution,
                         double width, double height) {
        this.originX = originX;
        this.originY = originY;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.width = width;
        this.height = height;
        this.coordSystem = coordSystem;
        this.resolutions = resolutions;
        this.minLevelResolution = minLevelResolution;
    }

    /**
     * Same as the previous constructor, except that minLevelResolution is left at 0.0 and the y
     * axis defaults to pointing south.
     */
    protected TileSchema(CoordinateSystem coordSystem, double originX, double originY,
                         int minLevel, int maxLevel, double[] resolutions,
                         double width, double height) {
        this.originX = originX;
        this.originY = originY;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.width = width;
        this.height = height;
        this.coordSystem = coordSystem;
        this.resolutions = resolutions;


    }


    protected int tileSize = 256;


    /**
     * These fields are volatile so that the double-checked locking in the factory methods never
     * hands out a partly built schema.
     */
    private static volatile TileSchema defaultMercatorTileSchema;
    private static volatile TileSchema defaultWGS84TileSchema;
    private static volatile TileSchema defaultCGCS2000TileSchema;
    private static volatile TileSchema gjjjsTileSchema;

    /**
     * The field is checked once without the lock and again under the TileSchema.class lock, which
     * all four factories share. Racing threads therefore build only one instance, and every caller
     * gets that same shared object.
     */
    public static TileSchema createDefaultMercatorTileSchema() {
        if (defaultMercatorTileSchema == null) {
            synchronized (TileSchema.class) {
                if (defaultMercatorTileSchema == null) {
                    defaultMercatorTileSchema = new TileSchema(
                            CoordinateSystem.createMercator(),
                            -2.0037508342789E7,
                            2.0037508342789E7,
                            0,
                            20,
                            156543.046875D,
                            4.0075016685578E7D,
                            4.0075016685578E7D);
                }
            }
        }
        return defaultMercatorTileSchema;
    }

    /**
     * At level 1 a tile spans 0.703125 * 256 = 180 degrees. The 360 by 180 extent is therefore 2
     * columns by 1 row, and each further level doubles both counts.
     */
    public static TileSchema createDefaultWGS84TileSchema() {
        if (defaultWGS84TileSchema == null) {
            synchronized (TileSchema.class) {
                if (defaultWGS84TileSchema == null) {
                    defaultWGS84TileSchema = new TileSchema(
                            CoordinateSystem.createWGS84(),
                            -180D,
                            90D,
                            1,
                            18,
                            0.703125D,
                            360.0,
                            180.0D);
                }
            }
        }
        return defaultWGS84TileSchema;
    }


    public static TileSchema createDefaultCGCS2000TileSchema() {
        if (defaultCGCS2000TileSchema == null) {
            synchronized (TileSchema.class) {
                if (defaultCGCS2000TileSchema == null) {
                    defaultCGCS2000TileSchema = new TileSchema(
                            CoordinateSystem.createCGCS2000(),
                            -180D,
                            90D,
                            1,
                            18,
                            0.703125D,
                            360.0,
                            180.0D);
                }
            }
        }
        return defaultCGCS2000TileSchema;
    }

    /**
     * Levels run from 0 to 15. At level 0 one tile spans 180 * 2 = 360 degrees, so a single column
     * covers the full width.
     */
    public static TileSchema createDefaultGJJJSTileSchema() {
        if (gjjjsTileSchema == null) {
            synchronized (TileSchema.class) {
                if (gjjjsTileSchema == null) {
                    gjjjsTileSchema = new TileSchema(
                            CoordinateSystem.create(4490),
                            -180D,
                            90D,
                            0,
                            15,
                            0.703125D,
                            360.0,
                            180.0, false);
                }
            }
        }
        return gjjjsTileSchema;
    }

    public int getTileSize() {
        return tileSize;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getMinLevelResolution() {
        return minLevelResolution;
    }

    /**
     * A resolution coarser than the minimum level gives minLevel, and one finer than the maximum
     * gives maxLevel. Otherwise the nearer of the two neighbouring levels is chosen, and a tie
     * goes to the finer level. Mercator example with 100000: it falls between 156543.046875 (level
     * 0) and 78271.5234375 (level 1), the distances are 56543 and 21728, so the result is level 1.
     */
    public int getLevelByResolution(double resolution) {
        if (resolution > resolutions[minLevel]) {
            return minLevel;
        } else if (resolution < resolutions[maxLevel]) {
            return maxLevel;
        } else {
            int index = minLevel;
            // The loop does not stop at the first match. A resolution exactly equal to a level's
            // value lies in two neighbouring intervals, and the later interval decides the result.
            for (int i = minLevel + 1; i < resolutions.length; i++ ) {
                final double maxValue = resolutions[i - 1];
                final double minValue = resolutions[i];

                if (resolution >= minValue && resolution <= maxValue) {
                    index = ((maxValue - resolution) < (resolution - minValue)) ? i - 1 : i;
                }
            }

            return index;
        }
    }


    /**
     * Picks the level the same way as getLevelByResolution, but returns -1 instead of minLevel
     * when the resolution is coarser than the coarsest level. It then subtracts a level offset
     * derived from the screen ppi.
     */
    public int getBestLevelByResolution(double resolution, float ppi) {
        if (resolution > resolutions[minLevel]) {
            // 找不到，返回-1
            return -1;
        } else if (resolution < resolutions[maxLevel]) {
            return maxLevel;
        } else {
            int index = minLevel;
            for (int i = minLevel + 1; i < resolutions.length; i++ ) {
                final double maxValue = resolutions[i - 1];
                final double minValue = resolutions[i];

                if (resolution >= minValue && resolution <= maxValue) {
                    index = ((maxValue - resolution) < (resolution - minValue)) ? i - 1 : i;
                }
            }

            // The offset is applied only after the nearest level is found. At 480 ppi the offset
            // is 1, so level 10 becomes 9.
            int density = getLevelOffsetByPPI(ppi);
            index -= density;

            return index;
        }
    }

    /**
     * 获取指定item范围的瓦片索引，rb_x,rb_y范围是和leftTopX,leftTopY大于等于的关系,据此所有的坐标同比例的增加界限
     * 主要是应付在线瓦片这种差别，我们所有的关于x,y都视为纬度向上的
     */
    public TilesIndexBound getTilesIndexBound(int level, double left, double right,
                                              double top, double bottom) {
        // The tile width for the level is computed first; it is used after the bounds check to
        // turn clipped coordinates into column and row numbers.
        double tilesPerWidth = getWidthPerTile(level, tileSize);
        // For the WGS84 default, which does not point north, this gives x from -180 to 180 and y
        // from -90 to 90. In the north-pointing case the extent is centred on the origin instead.
        if (xMin == 0 && xMax == 0 && yMin == 0 && yMax == 0) {
            if (this.isYAxisToNorth) {
                this.xMin = originX - width / 2;
                this.xMax = originX + width / 2;
                this.yMin = originY - height / 2;
                this.yMax = originY + height / 2;
            } else {
                this.xMin = originX;
                this.xMax = originX + width;
                this.yMin = originY - height;
                this.yMax = originY;
            }
        }
        // A query with no overlap returns a bound whose four indices are all zero.
        boolean isInTileRange = !((left > xMax) || (right < xMin) ||
                (top > yMax) || (bottom < yMin));// 超出范围则不绘制
        if (!isInTileRange) {
            return new TilesIndexBound(level, 0, 0, 0, 0);
        }
        // The offset is subtracted after the overlap test and before clipping. This moves the
        // query back into the grid's unshifted frame, the same frame that getXOfTile and
        // getYOfTile leave by adding the offset.
        if (originXOffset != 0 || originYOffset !=0) {
            left -= originXOffset;
            right -= originXOffset;
            top -= originYOffset;
            bottom -= originYOffset;
        }
        // 将查询范围裁剪到瓦片范围内
        double clipXMin = left > xMin ? left : xMin;
        double clipXMax = right < xMax ? right : xMax;
        double clipYMin = top > yMin ? top : yMin;
        double clipYMax = bottom < yMax ? bottom : yMax;
        int lb_x = getColumnNumOfTile(clipXMin, tilesPerWidth);
        int rb_x = getColumnNumOfTile(clipXMax, tilesPerWidth);
        // Row numbers come from the upper y edge (clipYMax) and the lower y edge (clipYMin). When
        // y points south, the upper edge has the smaller row; when y points north, it has the
        // larger row.
        int lb_y = getRowNumOfTile(clipYMax, tilesPerWidth);
        int rb_y = getRowNumOfTile(clipYMin, tilesPerWidth);
        // The two row numbers are swapped by mode so that, in both modes, the fourth argument
        // holds the smaller row index and the fifth the larger.
        if (isYAxisToNorth) {
            return new TilesIndexBound(level, lb_x, rb_x, rb_y, lb_y);
        } else {
            return new TilesIndexBound(level, lb_x, rb_x, lb_y, rb_y);
        }
    }

    /**
     * This is the inverse of the index lookup: it returns the square map extent of one tile, with
     * top as the smaller y. Example for WGS84 at level 1, col 1, row 0: left 0, right 180, bottom
     * 90, top -90.
     */
    public TileCoord getTileCoord(int level, int col, int row) {
        double tilesPerWidth = getWidthPerTile(level, tileSize);
        double left = getXOfTile(col, tilesPerWidth);
        double right = left + tilesPerWidth;
        double top, bottom;
        if (isYAxisToNorth) {
            top = getYOfTile(row, tilesPerWidth);
            bottom = top + tilesPerWidth;
        } else {
            bottom = getYOfTile(row,tilesPerWidth);
            top = bottom - tilesPerWidth;
        }
        return new TileCoord(left, right, top, bottom);
    }

    private int getColumnNumOfTile(double left, double tilesPerWidth) {
        // A point left of the origin lands in a negative column. WGS84 level 1, x = 100:
        // (100 + 180) / 180 = 1.56, column 1.
        return (int) Math.floor((left - originX) / tilesPerWidth);
    }

    /**
     * The row uses the absolute distance from originY. Example for WGS84 at level 1 with y = 30:
     * |90 - 30| / 180 = 0.33, so row 0.
     */
    private int getRowNumOfTile(double top, double tilesPerWidth) {
        double dTop = -1;
        if (isYAxisToNorth) {
            dTop = Math.floor(Math.abs(top - originY) / tilesPerWidth);
        } else {
            dTop = Math.floor(Math.abs(originY - top) / tilesPerWidth);
        }
        return (int) (dTop);
    }

    /**
     * Subtracts the display offsets before indexing, undoing the shift that getXOfTile and
     * getYOfTile add. The result is packed into an android.graphics.Point as (column, row).
     */
    public Point getTileIndex(double mapX, double mapY, int level) {
        double tilesPerWidth = getWidthPerTile(level, tileSize);
        int i = getColumnNumOfTile(mapX - originXOffset, tilesPerWidth);
        int j = getRowNumOfTile(mapY - originYOffset, tilesPerWidth);
        return new Point(i, j);
    }

    /**
     * Out-of-range levels are clamped rather than rejected. Mercator level 25 is treated as level
     * 20, and WGS84 level 0 as level 1.
     */
    public double getWidthPerTile(int level, int tileSize) {
        int index = level > maxLevel ? maxLevel : level;
        index = index < minLevel ? minLevel : index;
        return resolutions[index] * tileSize;
    }


    /**
     * Unlike getWidthPerTile, this does not clamp; it returns -1 for any level outside minLevel to
     * maxLevel.
     */
    public double getResolutionByLevel(int level) {
        return level > maxLevel || level < minLevel ? -1 : resolutions[level];
    }

    /**
     * 计算指定列瓦片的左边界X坐标
     */
    public double getXOfTile(int col, double widthPerTile) {
        // This is the inverse of getColumnNumOfTile, plus the display offset. For WGS84 at level
        // 1, column 1 starts at -180 + 1 * 180 = 0.
        double x = originX + originXOffset + col * widthPerTile;
        return x;
    }

    /**
     * When y points north this returns the row's lower y edge; when it points south it returns the
     * row's upper y edge, stepping down from originY.
     */
    public double getYOfTile(int row, double widthPerTile) {
        double y = 0;
        if (isYAxisToNorth) {
            y = row * widthPerTile + originY + originYOffset;
        } else {
            y = originY + originYOffset - row * widthPerTile ;
        }
        return y;
    }

    public CoordinateSystem getCoordinateSystem() {
        return coordSystem;
    }

    public double getxMin() {
        return xMin;
    }

    public void setxMin(double xMin) {
        this.xMin = xMin;
    }

    public double getxMax() {
        return xMax;
    }

    public void setxMax(double xMax) {
        this.xMax = xMax;
    }

    public double getyMin() {
        return yMin;
    }

    public void setyMin(double yMin) {
        this.yMin = yMin;
    }

    public double getyMax() {
        return yMax;
    }

    public void setyMax(double yMax) {
        this.yMax = yMax;
    }

    public void setOriginX(double originX) {
        this.originX = originX;
    }

    public void setOriginY(double originY) {
        this.originY = originY;
    }


    /**
     * <B>瓦片图层显示时，对整个图层的x坐标偏移值</B>
     */
    protected double originXOffset = 0.0d;
    public double getOriginXOffset() {
        return originXOffset;
    }

    public void setOriginXOffset(double originXOffset) {
        this.originXOffset = originXOffset;
    }

    /**
     * Adds to the current offset instead of replacing it, so repeated calls accumulate;
     * setOriginXOffset overwrites the value.
     */
    public void setOriginXOffsetCumsum(double originXOffset) {
        this.originXOffset += originXOffset;
    }

    /**
     * <B>瓦片图层显示时，对整个图层的y坐标偏移值</B>
     */
    protected double originYOffset = 0.0d;

    public double getOriginYOffset() {
        return originYOffset;
    }

    public void setOriginYOffset(double originYOffset) {
        this.originYOffset = originYOffset;
    }

    /**
     * Like setOriginXOffsetCumsum, this adds to the current y offset, so successive shifts add up.
     */
    public void setOriginYOffsetCumsum(double originYOffset) {
        this.originYOffset += originYOffset;
    }

    // 判断Y轴是否朝北
    public boolean isYAxisToNorth() {
        return isYAxisToNorth;
    }

    /**
     * <P>描述： 根据显示屏幕密度获取图层加载等级偏移量 </P>
     */
    private int getLevelOffsetByPPI(float ppi) {
        // The quotient is truncated toward zero. 480 ppi gives 288 / 192 = 1.5, so 1. 160 ppi
        // gives -0.17, so 0. Every ppi above 0 and below 384 therefore gives an offset of 0.
        int standPPI = 192;
        return (int) ((ppi - (standPPI)) / standPPI);
    }

}
