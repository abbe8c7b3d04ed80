/*
 * Tests tiles against the task's area. Each tile or block of tiles becomes an envelope in map
 * units, in the schema's coordinate system, and is checked against the geometry using the
 * geometry's own tolerance. The single-tile check reports whether they intersect; the block check
 * tells contained, intersecting and outside apart.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzSpatialAnylize;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;

public class MzTileFilter implements ITileFilter {
    private int srid;
    private TileSchema schema;
    private mzGeometry mzGeometry;
    private double dTolerance;

    public MzTileFilter(TileSchema schema, IGeometry geometry) {
        this.schema = schema;
        srid = schema.getCoordinateSystem().getSrid();
        mzGeometry = (mzGeometry) geometry.getInternalObject();
        dTolerance = mzGeometry.getTolerance();
    }

    @Override
    public boolean filter(MzTileBean tile) {
        // x and y give the tile's upper-left corner, and map y falls downward, so the lower edge
        // is top minus width. Example: width 100, left 500 and top 900 give an envelope of
        // 500..600 by 800..900.
        double tileWidth = schema.getWidthPerTile(tile.level,
                schema.getTileSize());
        double mbrLeft = schema.getXOfTile(tile.x, tileWidth);
        double mbrTop = schema.getYOfTile(tile.y, tileWidth);

        // 上下要反过来
        double mbrRight = mbrLeft + tileWidth;
        double mbrBottom = mbrTop - tileWidth;
        mzEnvelope envelope = new mzEnvelope(mbrLeft, mbrTop, mbrRight, mbrBottom);
        envelope.setSrid(srid);

        return mzSpatialAnylize.IsIntersect(mzGeometry, envelope, dTolerance);
    }

    public int filter(int tileLeft, int tileRight, int tileTop, int tileBottom, int level) {
        double tileWidth = schema.getWidthPerTile(level,
                schema.getTileSize());
        double mbrLeft = schema.getXOfTile(tileLeft, tileWidth);
        double mbrRight = schema.getXOfTile(tileRight, tileWidth) + tileWidth;

        // mbrTop is the bottom edge of row tileBottom and mbrBottom is the top edge of row
        // tileTop. They are passed in the same positions as top and bottom in the single-tile
        // check.
        double mbrTop = schema.getYOfTile(tileBottom, tileWidth) - tileWidth;
        double mbrBottom = schema.getYOfTile(tileTop, tileWidth);

        mzEnvelope envelope = new mzEnvelope(mbrLeft, mbrBottom, mbrRight, mbrTop);
        envelope.setSrid(srid);

        // 1：完全包含，0：相交，-1：不相交
        if (mzSpatialAnylize.IsContains(mzGeometry, envelope, dTolerance)) {
            return 1;
        } else if (mzSpatialAnylize.IsIntersect(mzGeometry, envelope, dTolerance)) {
            return 0;
        } else {
            return -1;
        }
    }

}
