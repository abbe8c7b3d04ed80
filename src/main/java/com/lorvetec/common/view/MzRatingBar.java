/*
 * Custom view that draws a row of identical star paths and lets the user set a whole-number rating
 * by touching or dragging. Attributes give the star count, initial value, gap and two colours.
 * onMeasure takes the star size from the height and the width from the count, then builds the star
 * path. onDraw paints every star in the normal colour, then paints the first value stars again in
 * the selected colour. setValue redraws and notifies the SelectListen only when the value actually
 * changes.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorvetec.common.R;

public class MzRatingBar extends View {

    private int numStars;
    private int starMargin;
    private int startNormalColor;
    private int startSelectColor;
    private SelectListen selectListen;

    private Paint mPaint;
    private Path mPath;

    /**
     * Side length in pixels of each star's square cell, equal to the content height; set in
     * onMeasure.
     */
    private int startWidth;
    /**
     * Number of filled stars; touch input keeps it within 0 to numStars.
     */
    private int value;

    public MzRatingBar(Context context) {
        this(context, null);
    }

    public MzRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MzRatingBar, defStyleAttr, 0);
        numStars = typedArray.getInt(R.styleable.MzRatingBar_numStars, 5);
        value = typedArray.getInt(R.styleable.MzRatingBar_init_value, 0);
        // The default gap between stars is 8dp.
        starMargin = typedArray.getDimensionPixelOffset(R.styleable.MzRatingBar_star_margin, (int) (8 * density));
        startNormalColor = typedArray.getColor(R.styleable.MzRatingBar_start_normal_color, 0xFFE4E5EA);
        startSelectColor = typedArray.getColor(R.styleable.MzRatingBar_start_select_color, 0xFFF6E65D);
        typedArray.recycle();
        mPaint = new Paint();
        mPaint.setColor(startNormalColor);
        mPaint.setStrokeWidth(density);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    /**
     * An empty override discards any click listener, so taps reach only onTouchEvent.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // 禁用点击监听
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Only the height spec is used; the width always comes from the stars. With height 48, no
        // padding, 5 stars and a margin of 16: startWidth is 48 and the width is 5*48 + 4*16 =
        // 304.
        startWidth = heightSize - (getPaddingTop() + getPaddingBottom());
        int widthSize = (startWidth * numStars) + (starMargin * (numStars - 1))
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(widthSize, heightSize);
        // The path is rebuilt on every measure because the star size depends on the height.
        initPath();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                x -= getPaddingLeft();
                // 计算实际点击位置
                int value = (int) Math.ceil(x / (startWidth + starMargin));
                value = Math.min(numStars, value);
                value = Math.max(0, value);
                if (value != this.value) {
                    setValue(value);
                }
            default:
        }
        // Returning true for every event, including DOWN, keeps the later MOVE and UP events of
        // the gesture coming to this view.
        return true;
    }

    private void initPath() {
        // The outer radius is half the cell and the inner radius a quarter, so the star fits its
        // cell.
        mPath = getStarPath(5, startWidth / 2F, startWidth * 1 / 4F);
    }

    public void setSelectListen(SelectListen selectListen) {
        this.selectListen = selectListen;
    }

    /**
     * Values set from code are not clamped, and the listener is notified for them as well as for
     * touches.
     */
    public void setValue(int value) {
        if (this.value != value) {
            this.value = value;
            invalidate();
            if (selectListen != null) {
                selectListen.onSelectChange(this, value);
            }
        }
    }

    public int getNumStars() {
        return numStars;
    }

    public void setNumStars(int numStars) {
        this.numStars = numStars;
    }

    public int getStarMargin() {
        return starMargin;
    }

    public void setStarMargin(int starMargin) {
        this.starMargin = starMargin;
    }

    public int getStartNormalColor() {
        return startNormalColor;
    }

    public void setStartNormalColor(int startNormalColor) {
        this.startNormalColor = startNormalColor;
    }

    public int getStartSelectColor() {
        return startSelectColor;
    }

    public void setStartSelectColor(int startSelectColor) {
        this.startSelectColor = startSelectColor;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each pass moves the canvas one step per star. Restoring returns to the first cell, so
        // the filled pass paints over the first value empty stars.
        canvas.save();
        // 绘制空星星
        mPaint.setColor(startNormalColor);
        for (int i = 0; i < numStars; i++) {
            canvas.drawPath(mPath, mPaint);
            canvas.translate(startWidth + starMargin, 0);
        }
        canvas.restore();

        canvas.save();
        // 绘制实星星
        mPaint.setColor(startSelectColor);
        for (int i = 0; i < value; i++) {
            canvas.drawPath(mPath, mPaint);
            canvas.translate(startWidth + starMargin, 0);
        }
        canvas.restore();
    }

    /**
     * 五角星
     *
     * @param x0 中心点 x
     * @param y0 中心点 y
     * @param r  半径
     * @return 路径
     */
    private Path getFiveStarPath(float x0, float y0, int r) {
        Path path = new Path();
        float x1 = (float) (x0 + r * Math.sin(Math.toRadians(18)));
        float y1 = (float) (y0 + r * Math.cos(Math.toRadians(18)));
        float x2 = (float) (x0 - r * Math.sin(Math.toRadians(18)));
        float y2 = (float) (y0 + r * Math.cos(Math.toRadians(18)));
        float x3 = x0 + r / 2;
        float y3 = (float) (y0 + Math.sqrt(Math.pow((x1 - x2), 2) - Math.pow(r / 2, 2)));
        float x4 = x0 - r / 2;
        float y4 = y3;
        float[] floats = {x0, y0, x2, y2, x3, y3, x4, y4, x1, y1, x0, y0};
        for (int i = 0; i < floats.length - 1; i++) {
            if (i == 0) {
                path.moveTo(floats[i], floats[++i]);
            } else {
                path.lineTo(floats[i], floats[++i]);
            }
        }
        return path;
    }

    /**
     * 生成 n 角星
     * 要求： 角数 > 2
     * 原理：正n边形的顶点以及顶点的外切（非等）n边形的顶点连接成为外切线：两根外切线向原正n边形的中心点延长相交，则形成了一个正n边形的n角星。
     *
     * @param corners 星数
     * @param rMax    最大半径(外切线的交点）
     * @param rMin    最小半径（正n边形中心到顶点的距离）
     * @return 路径
     */
    private Path getStarPath(int corners, float rMax, float rMin) {
        Path path = new Path();
        // 每个扇形的角度
        float fanShapedDegrees = 360 / corners;
        // 每个扇形切点与边的夹角角度
        float halfFanShapedDegrees = fanShapedDegrees / 2F / 2F;
        // 每个相邻切点与外切线交点的连线与上一切点到圆心（外切到外切）之间的夹角角度
        float halfFanShaped1 = 360 / (corners - 1) / 2 - halfFanShapedDegrees / 2F;
        halfFanShaped1 += halfFanShapedDegrees;

        double degrees = (halfFanShapedDegrees + fanShapedDegrees * 0) / 180 * Math.PI;
        // y is negated because canvas y grows downward. The centre is shifted to (rMax*cos18°,
        // rMax), so the outer point at 162 degrees lands on x = 0 and the star sits flush with the
        // cell's left edge.
        path.moveTo(
                (float) (rMax * Math.cos(degrees) + rMax * Math.cos(halfFanShapedDegrees / 180 * Math.PI)),
                (float) (-rMax * Math.sin(degrees) + rMax));
        // Each pass draws one outer tip and the inner point after it; the first lineTo repeats the
        // moveTo point, and close joins the last inner point back to the start.
        for (int i = 0; i < corners; i++) {
            degrees = (fanShapedDegrees * i + halfFanShapedDegrees) / 180 * Math.PI;
            path.lineTo(
                    (float) (rMax * Math.cos(degrees) + rMax * Math.cos(halfFanShapedDegrees / 180 * Math.PI)),
                    (float) (-rMax * Math.sin(degrees) + rMax));
            degrees = (fanShapedDegrees * i + halfFanShaped1) / 180 * Math.PI;
            path.lineTo(
                    (float) (rMin * Math.cos(degrees) + rMax * Math.cos(halfFanShapedDegrees / 180 * Math.PI)),
                    (float) (-rMin * Math.sin(degrees) + rMax));
        }
        path.close();
        return path;
    }

    public interface SelectListen {
        void onSelectChange(MzRatingBar ratingBar, int value);
    }
}
