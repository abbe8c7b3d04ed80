/*
 * Renders polygon and multipolygon geometries on an Android Canvas with an optional fill and a
 * stroked border, and draws a legend swatch. Each setter stores its value and calls rebuildPaint,
 * so the two Paint objects match the current border width, colors and alpha before the next draw.
 * Both draw overloads reuse the fillPath and borderPath fields. They rewind them, let
 * GeometryUtils build them from the geometry, then paint the fill first and the border on top.
 * Because those paths are instance state, every draw on one instance overwrites the paths of the
 * previous one.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 区符号
 */
public class SimplePolygonSymbol implements IPolygonSymbol {
    /**
     * 是否需要填充
     */
    private boolean isFill = true;
    /**
     * 笔刷
     */
    private Paint paint = new Paint();
    /**
     * 区笔刷
     */
    private Paint brushPaint = new Paint();
    /**
     * 不透明度 0-255
     */
    private int alpha = 255;
    /**
     * 透明度参数
     */
    private static final int TRANS_ALPHA = 24;
    /**
     * 填充色
     */
    private int fillColor;
    /**
     * 边线色
     */
    private int borderColor;
    /**
     * 填充路径
     */
    private Path fillPath = new Path();
    /**
     * 边线路径
     */
    private Path borderPath = new Path();
    /**
     * 边线宽
     */
    private float borderMMWidth;
    /**
     * 实际边线宽
     */
    private float borderWidth;

    public SimplePolygonSymbol(float borderWidth, int borderColor, boolean isFill, int fillColor) {
        this.borderMMWidth = borderWidth;
        // The pixel width is what the paint strokes with and what GeometryUtils receives when
        // building paths; the millimetre value is only kept for getBorderWidth.
        this.borderWidth = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, borderWidth);
        this.isFill = isFill;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        //重新生成画笔
        rebuildPaint();
    }

    /**
     * Called by the constructor and by every setter. When filling is off,
     * brushPaint keeps its previous color and alpha.
     */
    private void rebuildPaint() {
        // The border paint is a stroke with round joins, so the corners of thick borders come out
        // rounded rather than mitred.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (isFill) {
            brushPaint.setStyle(Paint.Style.FILL);
            brushPaint.setColor(fillColor);
            // Alpha is applied after setColor because setColor also replaces the paint's alpha
            // with the color's own alpha channel.
            brushPaint.setAlpha(alpha);
            brushPaint.setStrokeMiter(1.7f);
        } else {
            brushPaint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    public void draw(IGeometry geometry, Canvas canvas, MapViewTransform mapViewTransform) {
        // A null geometry draws nothing and leaves the paths from the previous call as they were.
        if (geometry == null) {
            return;
        }
        // rewind clears the paths left by the previous draw while keeping their internal storage
        // for reuse.
        this.fillPath.rewind();
        this.borderPath.rewind();
        // Only GeoPolygon and GeoMultiPolygon are converted; any other geometry leaves both paths
        // empty, so the drawPath calls below paint nothing.
        if (geometry instanceof GeoPolygon) {
            GeoPolygon geoPolygon = (GeoPolygon) geometry;
            // This overload passes null as the reference transform and uses mapViewTransform as
            // the drawing transform; the four-argument draw passes both.
            GeometryUtils.geoPolygonToPath(fillPath, borderPath, borderWidth, geoPolygon, null, mapViewTransform);
        } else {
            if (geometry instanceof GeoMultiPolygon) {
                GeoMultiPolygon geoMultiPolygon = (GeoMultiPolygon) geometry;
                GeometryUtils.geoMultiPolygonToPath(fillPath, borderPath, borderWidth, geoMultiPolygon, null, mapViewTransform);
            }
        }
        //需要填充再填充
        if (isFill) {
            brushPaint.setAlpha(alpha);
            canvas.drawPath(fillPath, brushPaint);
        }
        // The border is drawn after the fill so it stays visible over the filled area, and it is
        // drawn whether or not filling is on.
        canvas.drawPath(borderPath, paint);
    }
    /**
     * draw区别。绘制符号时，以MapView中心为基准来转换坐标
     * @param geometry
     * @param canvas 目标画布
     * @param mapViewTransform 中心参考
     * @param drawTransform 可视坐标变换
     */
    public void draw(IGeometry geometry, Canvas canvas, MapViewTransform mapViewTransform, MapViewTransform drawTransform) {
        if (geometry == null) {
            return;
        }
        this.fillPath.rewind();
        this.borderPath.rewind();
        if (geometry instanceof GeoPolygon) {
            GeoPolygon geoPolygon = (GeoPolygon) geometry;
            // mapViewTransform is the reference transform here and drawTransform converts to
            // visible coordinates, per the method's own comment.
            GeometryUtils.geoPolygonToPath(fillPath, borderPath, borderWidth, geoPolygon, mapViewTransform, drawTransform);
        } else {
            if (geometry instanceof GeoMultiPolygon) {
                GeoMultiPolygon geoMultiPolygon = (GeoMultiPolygon) geometry;
                GeometryUtils.geoMultiPolygonToPath(fillPath, borderPath, borderWidth, geoMultiPolygon, mapViewTransform, drawTransform);
            }
        }
        //需要填充再填充
        if (isFill) {
            brushPaint.setAlpha(alpha);
            canvas.drawPath(fillPath, brushPaint);
        }
        canvas.drawPath(borderPath, paint);
    }

    @Override
    public boolean isFill() {
        return isFill;
    }

    /**
     * Turning fill off only switches brushPaint to stroke style; draw skips the fill pass anyway
     * because it checks isFill.
     */
    public void setFill(boolean fill) {
        isFill = fill;
        //重画笔
        rebuildPaint();
    }

    @Override
    public void drawLegend(Canvas canvas) {
        Paint bgPaint = new Paint();//底图背景色笔
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        // The legend fill does not use the alpha field: it is fully opaque when filling and fully
        // transparent otherwise, so only the white background and the border show.
        if (isFill) {
            fillPaint.setAlpha(255);
        } else {
            fillPaint.setAlpha(0);
        }
        fillPaint.setStrokeMiter(1.7f);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.WHITE);

        // A rectangle covering the whole canvas is painted three times: white background, then
        // fill, then the border with the same stroke paint used on the map.
        Path p = new Path();
        p.moveTo(0, 0);
        p.lineTo(canvas.getWidth(), 0);
        p.lineTo(canvas.getWidth(), canvas.getHeight());
        p.lineTo(0, canvas.getHeight());
        p.close();
        canvas.drawPath(p, bgPaint);
        canvas.drawPath(p, fillPaint);
        canvas.drawPath(p, paint);
    }

    @Override
    public int getBorderColor() {
        return borderColor;
    }

    @Override
    public float getBorderWidth() {
        // Returns the width in millimetres as given, not the pixel width used for drawing.
        return borderMMWidth;
    }

    public void setBorderMMWidth(float borderWidth) {
        this.borderMMWidth = borderWidth;
        this.borderWidth = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, borderWidth);
        //重画笔
        rebuildPaint();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        //重画笔
        rebuildPaint();
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        //重画笔
        rebuildPaint();
    }
    /**
     * 单位：0-255
     * @param alpha
     */
    @Override
    public void setAlpha(int alpha) {
        // rebuildPaint pushes the value into brushPaint only when filling is on; with fill off it
        // waits until setFill(true) or a filled draw applies it.
        this.alpha = alpha;
        //重画笔
        rebuildPaint();
    }
}
