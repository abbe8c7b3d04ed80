/*
 * Draws text labels on an Android Canvas in two passes: a black, stroked, fake-bold pass
 * underneath and a white fill pass on top, which gives an outlined look. Map positions are
 * converted to screen points through MapViewTransform and then handed to the Canvas-level draw,
 * optionally shifted by a pixel offset. The font and text size setters update both TextPaint
 * objects together, so the two passes keep the same glyph shapes and size.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.enums.TextHorizontalAlignment;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.enums.TextVerticalAlignment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class SimpleTextSymbol implements ITextSymbol{
    private Context context;
    private int color = Color.BLACK;
    /**
     * These defaults describe the same 3 mm size the constructor gives both paints: textSizeToMM
     * holds the number as passed, textSize the converted pixel size.
     */
    private float textSize = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3);
    private float textSizeToMM = 3.0f;
    private Typeface typeface;
    //描边的粗细
    private int strokeWidth = 3;
    //文字画笔
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    //填充颜色文字画笔
    private TextPaint textPaintIn;

    public SimpleTextSymbol() {
        textPaint.setColor(Color.BLACK);
        // A 3-pixel stroke with FILL_AND_STROKE widens the black glyphs, so they show as an
        // outline around the white glyphs drawn on top of them.
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setFakeBoldText(true);
        // Both paints start at 3 mm, matching the textSize field default.
        textPaint.setTextSize(SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3));

        textPaintIn = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaintIn.setTextSize(SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3));
        textPaintIn.setColor(Color.WHITE);
        // Width 0 gives a hairline stroke, so the white pass keeps the plain glyph shape inside
        // the black outline.
        textPaintIn.setStrokeWidth(0);
        textPaintIn.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaintIn.setFakeBoldText(false);
    }

    /**
     * The paint replaces the outline paint as given; nothing here sets its size, color or font,
     * and later setFont and setTextSize calls change this new paint.
     */
    public void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

    /**
     * @param pointDraw      文字描点位置 float类型
     */
    public void draw(Canvas canvas, PointF pointDraw, String text){
        // strokeWidth / 2 is integer division, so with the default 3 the outline pass is shifted 1
        // pixel left and 1 pixel down from the anchor, while the white pass draws exactly at the
        // anchor.
        canvas.drawText(text, pointDraw.x - strokeWidth / 2, pointDraw.y + strokeWidth / 2, textPaint);
        canvas.drawText(text, pointDraw.x, pointDraw.y, textPaintIn);
    }

    public void draw(GeoPoint geoPoint, String text, Canvas canvas,MapViewTransform transform){

        // Empty text is replaced by a fixed placeholder so a label still appears; a null text
        // throws a NullPointerException on isEmpty.
        if(text.isEmpty()){
            text="空的";
        }
        PointF pointF = transform.mapPoint2ScreenPoint(geoPoint);
        draw(canvas, pointF,text);
    }

    /**
     * 绘制带偏移的文字
     */
    public void drawOffset(GeoPoint geoPoint, String text, Canvas canvas, MapViewTransform transform, int offSetX, int offSetY){
        if(text.isEmpty()){
            text="空的";
        }
        PointF pointDraw = transform.mapPoint2ScreenPoint(geoPoint);
        // The offset is added in screen pixels after projection by changing the returned PointF in
        // place; for example, offsets 10 and -5 move the anchor 10 px right and 5 px up from the
        // projected point.
        pointDraw.x = pointDraw.x + offSetX;
        pointDraw.y = pointDraw.y + offSetY;
        draw(canvas, pointDraw,text);
    }


    @Override
    public float getAngle() {
        return 0;
    }

    public int getBreakCharacter() {
        return 0;
    }

    public boolean getClip() {
        return false;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public Typeface getFont() {
        return typeface;
    }

    @Override
    public TextHorizontalAlignment getHorizontalAlignment() {
        return null;
    }

    @Override
    public boolean getRightToLeft() {
        return false;
    }

    @Override
    public float getSize() {
        return 0;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public Rect getTextBounds(String text) {
        return null;
    }

    public Object getTextPath() {
        return null;
    }

    @Override
    public TextVerticalAlignment getVerticalAlignment() {
        return null;
    }

    public int getXOffset() {
        return 0;
    }

    public int getYOffset() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setAngle() {

    }

    public void setBreakCharacter(int breakCharacter) {

    }

    public void setClip(boolean isClip) {

    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setFont(Typeface typeface) {
        // The typeface goes to both paints so the outline and inner passes render the same glyph
        // shapes and stay aligned.
        this.typeface = typeface;
        this.textPaint.setTypeface(typeface);
        this.textPaintIn.setTypeface(typeface);
    }

    @Override
    public void setHorizontalAlignment(TextHorizontalAlignment textHorizontalAlignment) {

    }

    @Override
    public void setRightToLeft(boolean rightToLeft) {

    }

    @Override
    public float setSize(float size) {
        return 0;
    }

    @Override
    public void setVerticalAlignment(TextVerticalAlignment textVerticalAlignment) {

    }

    public void setXOffset(int x_offset) {

    }

    public void setYOffset(int y_offset) {

    }

    @Override
    public void setText(String text) {

    }

    public void setTextPath(Object obj) {

    }

    @Override
    public void setTextSize(float textSizeToMM) {
        this.textSizeToMM = textSizeToMM;
        // The value passed is kept for getTextSizeToMM, and it is converted through SymbolUtils
        // using the point unit; the converted size goes to both paints.
        this.textSize = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_PT, textSizeToMM);
        this.textPaint.setTextSize(this.textSize);
        this.textPaintIn.setTextSize(this.textSize);
    }

    @Override
    public float getTextSize() {
        // Returns the converted size, not the number passed to setTextSize.
        return textSize;
    }

    @Override
    public float getTextSizeToMM() {
        return textSizeToMM;
    }

    @Override
    public void draw(IGeometry geometry, Canvas canvas, MapViewTransform mapViewTransform) {

    }

    @Override
    public void drawLegend(Canvas canvas) {

    }

    private static SimpleTextSymbol simpleTextSymbol;

    public boolean isUnderLine() {
        // Reads from the current outline paint, which may be one supplied through setTextPaint.
        return textPaint.isUnderlineText();
    }
}
