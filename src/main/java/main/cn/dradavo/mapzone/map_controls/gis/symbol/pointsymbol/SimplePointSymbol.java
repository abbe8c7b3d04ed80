/*
 * Draws map point geometries on an Android canvas as a circle, square, triangle or bitmap, and
 * draws the same shape as a legend swatch. Sizes and border widths are kept in millimetres and
 * converted to pixels through SymbolUtils; rebuildPaint then pushes those pixel values, the colors
 * and the alpha into shared Paint objects that every drawing routine reads. draw picks a routine
 * by geometry type, maps each point to screen coordinates through the transform, then picks a
 * shape routine by the style string and draws focus rings on top when focus is set. The style
 * string must not be null, since every switch on it throws on null.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class SimplePointSymbol implements ISymbol {
    /**
     * Style values compared against pointStyleShapeType in every switch; a string matching none of
     * them is drawn as a circle.
     */
    public static final String PointStyleCircle = "circle";//"单点样式圆形
    public static final String PointStyleTrangle = "triangle";//"单点样式三角形
    public static final String PointStyleSquare = "square";//"点样式为正方形
    public static final String PointStyleRectangle = "rectangle";//"单点样式矩形
    public static final String PointStyleSVG = "SVG";
    /**
     * Outline paint for every shape, also passed when drawing the bitmap, so its alpha applies to
     * the bitmap too.
     */
    protected Paint paint;
    /**
     * Fill paint; rebuildPaint makes it transparent when isFill is false, so the fill calls still
     * run but leave no visible mark.
     */
    protected Paint brushPaint;
    /**
     * Fills the disc drawn behind the bitmap in drawSvg.
     */
    protected Paint svgBackgroundPaint;
    protected int borderColor;
    /**
     * Each mm field has a pixel twin derived from it; these initial values are replaced in init.
     */
    protected float sizeInPixel = 10;
    protected float sizeInMM = 2;
    protected float borderWidthInMM = 0.4f;
    protected float borderWidthInPixel = 10;

    /**
     * Radius base for the focus rings; DrawFocusCircle scales it by 1.2 and 1.35.
     */
    private float focusSizeInPixel = 25;

    private final float DEFAULT_FOCUS_SIZE_INMM = 3;
    private float focusSizeInMM = DEFAULT_FOCUS_SIZE_INMM;

    private final float DEFAULT_FOCUS_BORDER_WIDTH_INMM = 0.3f;
    private final float DEFAULT_FOCUS_BORDER2_WIDTH_INMM = 0.4f;

    private float focusBorderInPixel = 1;
    private float focusBorderInMM = DEFAULT_FOCUS_BORDER_WIDTH_INMM;
    private float focusBorder2InPixel = 2.5f;
    private float focusBorder2InMM = DEFAULT_FOCUS_BORDER2_WIDTH_INMM;
    protected Paint focusBorderPaint = new Paint();//焦点边框画笔
    protected Paint focusBorder2Paint = new Paint();//焦点边框画笔

    private boolean isFill;
    private int fillColor;

    private boolean isFocus = false;
    private String pointStyleShapeType;//点样式类型，取值为上面的 PointStyle 常量

    private Rect rect = new Rect();
    /**
     * Fill alpha from 0 to 255, applied to the brush only in the square case.
     */
    private int fillTransparent = 255;

    public Bitmap getSvgBitMap() {
        return svgBitMap;
    }

    public void setSvgBitMap(Bitmap svgBitMap) {
        this.svgBitMap = svgBitMap;
    }

    private Bitmap svgBitMap;

    /**
     * Same as the longer constructor with a fully opaque fill alpha of 255.
     */
    public SimplePointSymbol(String type, float radius, float border, int color, boolean isFill, int fillColor) {
        paint = new Paint();
        brushPaint = new Paint();
        svgBackgroundPaint = new Paint();
        init(type, radius, border, color, isFill, fillColor, 255);
    }

    public SimplePointSymbol(String type, float radius, float border, int color, boolean isFill, int fillColor, int fillTransparent) {
        paint = new Paint();
        brushPaint = new Paint();
        svgBackgroundPaint = new Paint();
        init(type, radius, border, color, isFill, fillColor, fillTransparent);
    }

    /**
     * The paints must exist before this runs, which is why both constructors create them first;
     * every field read by rebuildPaint is set before it is called at the end.
     */
    private void init(String type, float radius, float border, int color, boolean isFill, int fillColor, int fillTransparent) {
        this.borderWidthInMM = border;
        pointStyleShapeType = type;
        sizeInMM = radius;
        sizeInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, radius);
        borderWidthInMM = border;
        borderWidthInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, border);

        focusSizeInMM = 3;
        focusSizeInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, focusSizeInMM);
        focusBorderInMM = DEFAULT_FOCUS_BORDER_WIDTH_INMM;
        focusBorderInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, focusBorderInMM);
        focusBorder2InMM = DEFAULT_FOCUS_BORDER2_WIDTH_INMM;
        focusBorder2InPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, focusBorder2InMM);

        borderColor = color;
        this.isFill = isFill;
        this.fillColor = fillColor;
        this.fillTransparent = fillTransparent;
        rebuildPaint();
    }

    /**
     * The new pixel size affects only the focus ring radii.
     */
    public void setFocusSizeInMM(float size) {
        focusSizeInMM = size;
        focusSizeInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, focusSizeInMM);
        rebuildPaint();
    }

    public String getPointSymbolShapeType() {
        return pointStyleShapeType;
    }

    /**
     * Unlike setShapeType, this leaves the paints as they are until something calls rebuildPaint.
     */
    public void setPointSymbolShapeType(String pointSymbolShapeType) {
        this.pointStyleShapeType = pointSymbolShapeType;
    }

    public String getSvgFileName() {
        return svgFileName;
    }

    public void setSvgFileName(String svgFileName) {
        this.svgFileName = svgFileName;
    }

    private String svgFileName = "";
    /**
     * Rebuilds the paints because each style sets different paint properties.
     */
    public void setShapeType(String type) {
        this.pointStyleShapeType = type;
        rebuildPaint();
    }

    private int alpha = 255;

    /**
     * @return 获取透明度
     */
    public int getAlpha() {
        return alpha;
    }

    /**
     * 画笔透明度
     *
     * @param alpha 0-255 透明到不透明
     */
    @Override
    public void setAlpha(int alpha) {
        // Only stored here; the value reaches the paints the next time rebuildPaint runs, through
        // setFillColor, setBorderColor or a size setter.
        this.alpha = alpha;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        rebuildPaint();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        rebuildPaint();
    }

    public void setBorderWidthToMM(float width) {
        this.borderWidthInMM = width;
        borderWidthInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, width);
        rebuildPaint();
    }

    public void setSizeInMM(float sizeToMM) {
        sizeInMM = sizeToMM;
        sizeInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, sizeToMM);
        rebuildPaint();
    }

    public float getSizeInMM() {
        return sizeInMM;
    }

    public float getBorderWidthInMM() {
        return borderWidthInMM;
    }

    /**
     * Sets up the shared paints from the current fields; any setter that changes a color, width or
     * style must call this for drawing to pick up the change.
     */
    private void rebuildPaint() {
        paint.setTypeface(Typeface.DEFAULT);

        switch (pointStyleShapeType) {
            // Circle and triangle fill with the symbol alpha, while the square fills with
            // fillTransparent.
            case PointStyleCircle:
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(borderColor);
                paint.setStrokeWidth(borderWidthInPixel);
                paint.setAlpha(alpha);
                if (isFill) {
                    brushPaint.setStyle(Paint.Style.FILL);
                    brushPaint.setColor(fillColor);
                    brushPaint.setAlpha(alpha);
                }
                break;
            case PointStyleSquare:
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(borderColor);
                paint.setStrokeWidth(borderWidthInPixel);
                paint.setAlpha(alpha);
                if (isFill) {
                    brushPaint.setStyle(Paint.Style.FILL);
                    brushPaint.setColor(fillColor);
                    brushPaint.setAlpha(fillTransparent);
                }

                break;
            case PointStyleTrangle:
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(borderColor);
                paint.setStrokeWidth(borderWidthInPixel);
                paint.setAlpha(alpha);
                if (isFill) {
                    brushPaint.setStyle(Paint.Style.FILL);
                    brushPaint.setColor(fillColor);
                    brushPaint.setAlpha(alpha);
                }
                break;
            // No stroke width is set here, and the case runs on into default, which only breaks.
            case PointStyleSVG:
                svgBackgroundPaint.setColor(fillColor);
                svgBackgroundPaint.setStyle(Paint.Style.FILL);
                svgBackgroundPaint.setAlpha(alpha);
                paint.setColor(borderColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAlpha(alpha);
            default:
                break;
        }
        // Applies to every style, so an unfilled symbol's brush stays transparent even if an
        // earlier rebuild gave it a color.
        if (!isFill) {
            brushPaint.setColor(Color.TRANSPARENT);
        }
        // The focus paints are reset on every rebuild; DrawFocusCircle still overwrites
        // focusBorderPaint's color on each call.
        focusBorderPaint.setStyle(Paint.Style.STROKE);
        focusBorderPaint.setColor(Color.YELLOW);
        focusBorderPaint.setStrokeWidth(focusBorderInPixel);

        focusBorder2Paint.setStyle(Paint.Style.STROKE);
        focusBorder2Paint.setColor(Color.WHITE);
        focusBorder2Paint.setStrokeWidth(focusBorder2InPixel);

        focusBorderPaint.setAntiAlias(true);
        focusBorder2Paint.setAntiAlias(true);
        brushPaint.setAntiAlias(true);
        paint.setAntiAlias(true);
        svgBackgroundPaint.setAntiAlias(true);
    }

    @Override
    public void draw(IGeometry geometry, Canvas canvas, MapViewTransform transform) {
        // Geometry types other than point and multipoint are ignored without drawing.
        if (geometry.getGeometryType() == GeometryType.GeometryTypePoint) {
            drawPoint(geometry, canvas, transform);
        } else if (geometry.getGeometryType() == GeometryType.GeometryTypeMultiPoint) {
            drawMultiPoint(geometry, canvas, transform);
        }
    }

    private void drawPoint(IGeometry geometry, Canvas canvas, MapViewTransform transform) {
        GeoPoint point = (GeoPoint) geometry;
        PointF pointF = new PointF();
        pointF = transform.mapPoint2ScreenPoint(point);
        switch (pointStyleShapeType) {
            case PointStyleCircle:
                DrawCircle(canvas, pointF.x, pointF.y);

                break;
            case PointStyleSquare:
                // Half the size is passed as the square's half-side, so the filled side equals
                // sizeInPixel; the triangle gets the full size.
                DrawSqure(canvas, pointF.x, pointF.y, sizeInPixel / 2);
                break;
            case PointStyleTrangle:
                DrawSqure1(canvas, pointF.x, pointF.y, sizeInPixel);
                break;
            case PointStyleSVG:
                // With no bitmap loaded yet, the SVG style falls back to a circle.
                if (svgBitMap == null) {
                    DrawCircle(canvas, pointF.x, pointF.y);
                }else {
                    drawSvg(canvas,pointF.x,pointF.y);
                }
                break;
            default:
                DrawCircle(canvas, pointF.x, pointF.y);
                break;
        }

        // Drawn after the shape so the rings lie on top of it.
        if (isFocus()) {
            DrawFocusCircle(canvas, pointF.x, pointF.y);
        }

    }

    private void drawMultiPoint(IGeometry geometry, Canvas canvas, MapViewTransform transform) {
        GeoMultiPoint multiPoint = (GeoMultiPoint) geometry;
        int count = multiPoint.getGeoPointCount();
        for (int i = 0; i < count; i++) {
            // Each member point goes through drawPoint, so focus rings are drawn around every
            // member.
            drawPoint(multiPoint.getGeoPoint(i), canvas, transform);
        }
    }
    /**
     * 按线段端点坐标绘制点
     *
     * @param points 坐标数组，每 4 个值为一段的起点和终点
     * @param canvas 画布
     */
    public void drawPoints(float[] points, Canvas canvas) {
        // Every style ends up drawing circles here.
        switch (pointStyleShapeType) {
            case PointStyleCircle:
                DrawCirclePoints(canvas, points);
                break;
            default:
                DrawCirclePoints(canvas, points);
                break;
        }
    }

    /**
     * The array holds segment start and end pairs in groups of four, so its length must be a
     * multiple of four. Only the first segment's start is drawn, then every segment's end; for
     * chained segments {0,0,10,0, 10,0,20,5} this draws (0,0), (10,0) and (20,5), so a shared
     * vertex is drawn once.
     */
    private void DrawCirclePoints(Canvas canvas, float[] points) {
        for (int i = 0; i < points.length; i += 4) {
            if (i == 0) {
                DrawCircle(canvas, points[i], points[i + 1]);
            }
            DrawCircle(canvas, points[i + 2], points[i + 3]);
        }
    }

    /**
     * The fill covers size on each side of the centre; the outline path is pushed out by half the
     * border width so the centered stroke starts where the fill ends. With size 10 and border 4,
     * fill spans x-10 to x+10, and the stroke on the 12 path spans 10 to 14.
     */
    private void DrawSqure(Canvas canvas, float x, float y, float size) {
        canvas.drawRect(x - size, y - size, x + size, y + size, brushPaint);
        size = size + borderWidthInPixel / 2;
        canvas.drawRect(x - size, y - size, x + size, y + size, paint);
    }

    /**
     * Triangle with its base at y+size/2 from x-size/2 to x+size/2 and apex at (x, y-size/2); the
     * outline uses size plus half the border, so each outline vertex sits a quarter border width
     * further out. With size 20 and border 4 the fill base is at y+10 and the outline base at
     * y+11.
     */
    private void DrawSqure1(Canvas canvas, float x, float y, float size) {
        Path path = new Path();
        path.moveTo(x - size / 2, y + size / 2);
        path.lineTo(x + size / 2, y + size / 2);
        path.lineTo(x, y - size / 2);
        path.close();
        canvas.drawPath(path, brushPaint);
        size = size + borderWidthInPixel / 2;
        Path path1 = new Path();
        path1.moveTo(x - size / 2, y + size / 2);
        path1.lineTo(x + size / 2, y + size / 2);
        path1.lineTo(x, y - size / 2);
        path1.close();
        canvas.drawPath(path1, paint);
    }

    /**
     * The stroke is centered on radius r+b/2 with width b, so it covers r to r+b and meets the
     * fill at r without overlap. With size 20 and border 4, the ring spans 10 to 14 and the fill 0
     * to 10.
     */
    protected void DrawCircle(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, sizeInPixel / 2 + borderWidthInPixel / 2, paint);
        canvas.drawCircle(x, y, sizeInPixel / 2, brushPaint);
    }

    /**
     * Both rings use the focus border width; the inner takes the symbol's border color and the
     * outer white. With focusSizeInPixel 30, the radii are 36 and 40.5.
     */
    protected void DrawFocusCircle(Canvas canvas, float x, float y) {
        focusBorderPaint.setColor(borderColor);
        canvas.drawCircle(x, y, focusSizeInPixel * 1.2f, focusBorderPaint);
        focusBorderPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, focusSizeInPixel * 1.35f, focusBorderPaint);
    }

    /**
     * Plain x,y pairs, so the array length must be even.
     */
    public void drawPoints(Canvas canvas, float[] points) {
        for (int i = 0; i < points.length; i += 2) {
            DrawCircle(canvas, points[i], points[i + 1]);
        }
    }

    /**
     * endIndex is inclusive and is the index of the last x, so the reads reach endIndex+1. With
     * start 0 and end 4, pairs at 0, 2 and 4 are drawn.
     */
    public void drawPoints(Canvas canvas, float[] points, int startIndex, int endIndex) {
        for (int i = startIndex; i <= endIndex; i += 2) {
            DrawCircle(canvas, points[i], points[i + 1]);
        }
    }

    @Override
    public void drawLegend(Canvas canvas) {
        // The whole canvas is painted white first so the swatch does not show earlier content.
        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.FILL);
        paint1.setColor(Color.WHITE);
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(canvas.getWidth(), 0);
        path.lineTo(canvas.getWidth(), canvas.getHeight());
        path.lineTo(0, canvas.getHeight());
        path.close();
        canvas.drawPath(path, paint1);
        switch (pointStyleShapeType) {
            case PointStyleCircle:
                // Width and height are ints, so an odd size centers half a pixel toward the
                // origin.
                DrawCircle(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2);
                break;
            case PointStyleSquare:
                DrawSqure(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2, sizeInPixel / 2);
                break;
            case PointStyleTrangle:
                DrawSqure1(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2, sizeInPixel);
                break;
            case PointStyleSVG:
                if (svgBitMap == null) {
                    DrawCircle(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2);
                } else {
                    drawSvg(canvas,canvas.getWidth() / 2,canvas.getHeight() / 2);
                }
                break;
            default:
                DrawCircle(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2);
                break;

        }
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public int getFillTransparent() {
        return fillTransparent;
    }

    /**
     * Stored only; it reaches brushPaint at the next rebuildPaint and only for the square style.
     */
    public void setFillTransparent(int fillTransparent) {
        this.fillTransparent = fillTransparent;
    }

    /**
     * Same outline ring as DrawCircle without the fill.
     */
    public void drawHollowCircle(Canvas canvas, PointF pointF) {
        canvas.drawCircle(pointF.x, pointF.y, sizeInPixel / 2 + borderWidthInPixel / 2, paint);
    }

    /**
     * The backing disc has radius 1.3 times half the bitmap width. The bitmap's top-left is offset
     * by half its width on both axes, so it is centered for square bitmaps such as those built
     * below; width 40 gives a disc radius of 26 and a draw from x-20, y-20.
     */
    private void  drawSvg(Canvas canvas,float x,float y ){
        canvas.drawCircle(x, y, (svgBitMap.getWidth() / 2) * 1.3f, svgBackgroundPaint);
        canvas.drawBitmap(svgBitMap, x - svgBitMap.getWidth() / 2, y - svgBitMap.getWidth() / 2, paint);
    }

    /**
     * Looks the name up among the app package's drawable resources and renders it into a new
     * square bitmap, tinted with borderColor through SRC_IN so only the drawable's own pixels take
     * the color.
     */
    public void  getBitmapFromVectorDrawable(Context context, String drawableId) {
        svgFileName = drawableId;
        Drawable drawable = ContextCompat.getDrawable(context, context.getResources().getIdentifier(drawableId, "drawable", context.getPackageName()));
        if (Build.VERSION.SDK_INT < 21) {
            // On older platforms the drawable is wrapped and mutated before the color filter is
            // set.
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }
        // The cast binds before the multiply, so a sizeInPixel of 12.6 gives a side of 24; the
        // side is fixed at this call, so the bitmap must be rebuilt after a size change.
        svgBitMap = Bitmap.createBitmap((int) sizeInPixel * 2, (int) sizeInPixel * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(svgBitMap);
        drawable.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
        drawable.setBounds(0, 0, (int) sizeInPixel * 2, (int) sizeInPixel * 2);
        drawable.draw(canvas);
    }
}
