/*
 * Draws highlight symbols for identified geometries on an Android canvas. Polygons and
 * multipolygons are turned into a screen path and filled with a paint whose shader repeats a small
 * hatch bitmap. Polylines and multipolylines are stroked twice, first with a wide magenta border
 * and then with a thin blue line over it. Points and multipoints are passed to the merge point
 * symbol from SymbolUtils. The constructor builds the pattern fill first and the line paints
 * second, and updateType later swaps only the pattern fill.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class IdentifySymbol implements ISymbol {

    public IdentifySymbol(){
        // Field initializers have already run, so this uses the dp values: size = (int)(100/6) =
        // 16 cells. With density 2, width becomes 200 px and margin becomes 200/16 = 12.5 px, so
        // exactly 16 hatch spacings fit the scaled tile.
        size = (int)(width/margin);
        width *= density;
        margin = width/size;
        // Must follow the scaling above, because getBitMap sizes the tile and spaces the hatch
        // from width, margin and size.
        paint = initPaint(style,Color.YELLOW);

        // The line paints do not depend on the tile fields, so they are built separately.
        rebuildPaint();
    }

    // 様式
    public static final int STYLE_HORIZONTAL_LINE  = 0;
    public static final int STYLE_VERTICAL_LINE  = 1;
    public static final int STYLE_SLASH_LINE  = 2;
    public static final int STYLE_BACKSLASH_LINE  = 3;
    public static final int STYLE_GRID_LINE  = 4;
    public static final int STYLE_SLASH_GRID_LINE  = 5;

    /**
     * Shared by all draw calls and rewound at the start of each one, so a polygon outline from one
     * call never carries into the next.
     */
    private Path mainPath = new Path();

    private int style = STYLE_HORIZONTAL_LINE;
    /**
     * Read once per instance; every pixel size in this class derives from it.
     */
    private float density = SymbolUtils.getScreenDensity().density;
    /**
     * margin and width start in dp and hold pixels once the constructor has run; width is the side
     * of the square pattern tile.
     */
    private float margin = 6;
    private float width = 100;
    // 网格数量
    private int size ;

    /**
     * Pattern fill for polygons, which updateType replaces.
     */
    private Paint paint;

    /**
     * A 1 mm wide magenta stroke drawn under linePaint for polylines.
     */
    private Paint borderLinePaint;

    private Paint linePaint;

    private int type;

    @Override
    public void draw(IGeometry geo, Canvas canvas, MapViewTransform viewTransform) {
        // A null geometry draws nothing, and so does any geometry type that the chain below does
        // not match.
        if (geo == null) {
            return;
        }

        mainPath.rewind();
        if (geo.getGeometryType() == GeometryType.GeometryTypePolygon) {
            GeoPolygon polygon = (GeoPolygon)geo;
            // Projects the polygon through viewTransform into mainPath, which is then filled with
            // the tiled pattern.
            GeometryUtils.geoPolygonToPath(mainPath, null, 0, polygon,
                    null, viewTransform);
            canvas.drawPath(mainPath, this.paint);
        }else if (geo.getGeometryType() == GeometryType.GeometryTypeMultiPolygon) {
            GeoMultiPolygon multiPolygon = (GeoMultiPolygon)geo;
            GeometryUtils.geoMultiPolygonToPath(mainPath, null, 0, multiPolygon,
                    null, viewTransform);
            canvas.drawPath(mainPath, this.paint);
        }

        else if (geo.getGeometryType() == GeometryType.GeometryTypePolyline) {
            drawPolyline(geo, canvas, viewTransform);
        } else if (geo.getGeometryType() == GeometryType.GeometryTypeMultiPolyline) {
            drawMultiPolyline(geo, canvas, viewTransform);
        }

        // 点符号默认使用默认的symbol进行绘制
        else if (geo.getGeometryType() == GeometryType.GeometryTypePoint
                || geo.getGeometryType() == GeometryType.GeometryTypeMultiPoint) {
            SymbolUtils.createMergePointSymbol().draw(geo, canvas, viewTransform);
        }
    }

    @Override
    public void drawLegend(Canvas canvas) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    public void drawPolyline(IGeometry geo, Canvas canvas, MapViewTransform transform){

        // The cast requires a polyline geometry. Points come interleaved, so vertex i sits at 2i
        // and 2i+1. A single GeoPoint carrying the line's coordinate system is overwritten for
        // each vertex before it is mapped to screen.
        GeoLine geoLine = (GeoLine)geo;
        Path hlPath = new Path();
        hlPath.rewind();
        PointF screenP;
        int count = geoLine.getPointCount();
        GeoPoint p = new GeoPoint(geoLine.getCoordinateSystem(), 0, 0);
        boolean move = false;

        // screenPoint is the point in screen coordinate
        double[] points = geoLine.getPoints();

        for (int i = 0; i < count; i++) {

            p.setX(points[i * 2]);
            p.setY(points[i * 2 + 1]);

            // 转换到屏幕坐标系
            screenP = transform.mapPoint2ScreenPoint(p);

            // The first vertex starts the path with moveTo and each later vertex extends it; a
            // line with no points gives an empty path.
            if (move) {
                hlPath.lineTo(screenP.x, screenP.y);
            } else {
                hlPath.moveTo(screenP.x, screenP.y);
                move = true;
            }
        }

        // The border goes first so the thinner blue line stays visible on top of it.
        canvas.drawPath(hlPath, this.borderLinePaint);

        canvas.drawPath(hlPath, this.linePaint);
    }

    /**
     * Builds the same path and draws the same two-pass stroke as the geometry overload, but takes
     * its vertices from a list of GeoPoints, each mapped with its own coordinates.
     */
    public void drawPolyline(ArrayList<GeoPoint> line, Canvas canvas, MapViewTransform transform){

        Path hlPath = new Path();
        hlPath.rewind();
        PointF screenP = new PointF();
        int count = line.size();
        boolean move = false;

        for (int i = 0; i < count; i++) {

            // 转换到屏幕坐标系
            screenP = transform.mapPoint2ScreenPoint(line.get(i));

            if (move) {
                hlPath.lineTo(screenP.x, screenP.y);
            } else {
                hlPath.moveTo(screenP.x, screenP.y);
                move = true;
            }
        }

        canvas.drawPath(hlPath, this.borderLinePaint);

        canvas.drawPath(hlPath, this.linePaint);

    }

    public void drawMultiPolyline(IGeometry geo, Canvas canvas, MapViewTransform transform){
        GeoMultiLine geoMultiLine = (GeoMultiLine)geo;
        // Each member line is drawn whole, border then line, so where lines cross, a later line's
        // border covers an earlier line's blue stroke.
        for (int i = 0; i < geoMultiLine.getGeoLineCount();i++) {
            drawPolyline(geoMultiLine.getGeoLine(i),canvas,transform);
        }
    }

    /**
     * Paint p only draws the pattern into the tile bitmap, using a 0.5 dp stroke. The returned
     * Paint carries nothing but the repeating shader, so polygon color comes entirely from the
     * bitmap, and the tile repeats in both directions.
     */
    private Paint initPaint(int style, int color){
        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(density*0.5F);

        Bitmap mBitmap = getBitMap(p,style);
        BitmapShader mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Paint paint = new Paint();
        paint.setShader(mBitmapShader);
        return paint;
    }

    private void rebuildPaint() {

        // One millimetre converted to pixels for this screen.
        float borderWidth = (float)SymbolUtils.complexToDimensionPixelSize(SymbolUtils.COMPLEX_UNIT_MM, 1f);

        borderLinePaint = new Paint();
        borderLinePaint.setStyle(Paint.Style.STROKE);
        borderLinePaint.setStrokeWidth(borderWidth);
        borderLinePaint.setColor(Color.rgb(255,0,255));

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        // A 0.8 px stroke, much thinner than the border beneath it.
        linePaint.setStrokeWidth(Math.abs(0.8F));
        linePaint.setColor(Color.BLUE);
    }

    private Bitmap getBitMap(Paint p, int style) {
        // The tile is width by width pixels in ARGB_8888, so any pixel left undrawn stays
        // transparent; a style that matches no case gives a fully transparent fill.
        Bitmap mBitmap = Bitmap.createBitmap((int)width, (int)width, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mBitmap);
        switch (style) {
            case STYLE_HORIZONTAL_LINE:
                draw_horizontal(c,p);
                break;

            case STYLE_VERTICAL_LINE:
                draw_vertical(c, p);
                break;

            case STYLE_SLASH_LINE:
                draw_slash(c, p);
                break;

            case STYLE_BACKSLASH_LINE:
                draw_backslash(c, p);
                break;

            case STYLE_GRID_LINE:
                draw_grid(c, p);
                break;

            case STYLE_SLASH_GRID_LINE:
                draw_slash_grid(c, p);
                break;
        }
        return mBitmap;
    }

    /**
     * Draws lines of the form x + y = k·margin rather than horizontal ones. Because width =
     * 16·margin, the loop covers k = 1..15 in the upper-left triangle and k = 17..31 in the
     * lower-right, and the final call adds k = 16, so adjacent tiles continue the same diagonal
     * hatch.
     */
    private void draw_horizontal(Canvas c, Paint p) {
        float tmp = margin;

        for (int i = 0; i < size-1; i++) {

            // Goes from (tmp, 0) to (0, tmp); the next call goes from (tmp, width) to (width,
            // tmp), the same slope shifted by one tile width.
            c.drawLine(tmp,0,0,tmp,p);
            c.drawLine(tmp,width,width,tmp, p);
            tmp += margin;
        }
        c.drawLine(0, width, width, 0, p);
    }

    private void draw_vertical(Canvas c, Paint p) {

    }

    /**
     * The first argument is used as the pattern color, and the border and line paints are left as
     * they are.
     */
    public void updateType(int type, int style) {
        paint = initPaint(style, type);
    }

    /**
     * 绘制斜线
     * @param c
     */
    private void draw_slash(Canvas c, Paint p) {

    }

    /**
     * 绘制反斜线
     * @param c
     * @param p
     */
    private void draw_backslash(Canvas c, Paint p) {

    }

    /**
     * 绘制网格
     * @param c
     * @param p
     */
    private void draw_grid(Canvas c, Paint p) {

    }

    /**
     * 绘制斜网格
     * @param c
     * @param p
     */
    private void draw_slash_grid(Canvas c, Paint p) {

    }
}
