/*
 * Bundles the paints and sizes used to draw the compass dial, converting dp and sp inputs to
 * pixels with the display metrics. Setters take dp (padding, tick length) or sp (text size) and
 * store pixels, so the getters always return pixels. The text and tick paints are single shared
 * objects, so a caller that changes the text size while drawing, as IndicatorView does, changes it
 * for every later use.
 */
package main.com.mapzone_utils_camera.indicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

/**
 * 方位Theme，主要用于方位面板绘制
 *
 */

public class IndicatorTheme {
    /**
     * ARGB with alpha 0x88, a semi-transparent dark gray.
     */
    private int bgColor = 0x88333333;

    private final Paint textPaint;
    private final Paint scalePaint;
    /***
     * 设置边距
     */
    private double padding;
    /***
     * 小刻度线距离，简单地说就是像时钟刻度的长度
     */
    private double scaleLength;
    //dp转换
    private final float dp;
    //sp转换
    private final float sp;

    public IndicatorTheme(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        dp = dm.density;
        sp = dm.scaledDensity;

        textPaint = new Paint();  //绘制刻度文字Paint
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        scalePaint = new Paint(); //绘制刻度线Paint
        scalePaint.setAntiAlias(true);
        scalePaint.setColor(Color.WHITE);
        scalePaint.setTextAlign(Paint.Align.LEFT);
        // A 1 dp stroke, e.g. 2 px at density 2.
        scalePaint.setStrokeWidth(1 * dp);

        // Runs after dp and sp are set because these setters multiply by them; at density 2,
        // padding 2 becomes 4 px and tick length 12 becomes 24 px.
        setTextSize(9);
        setPadding(2);
        setScaleLength(12);
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size * sp);
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getScalePaint() {
        return scalePaint;
    }

    public double getPadding() {
        return padding;
    }

    /***
     *
     * @param padding 边距 单位dp
     */
    public void setPadding(double padding) {
        this.padding = padding * dp;
    }

    public double getScaleLength() {
        return scaleLength;
    }

    /***
     *
     * @param scaleLength 大刻度线突出的高度，单位dp
     */
    public void setScaleLength(double scaleLength) {
        this.scaleLength = scaleLength * dp;
    }
}
