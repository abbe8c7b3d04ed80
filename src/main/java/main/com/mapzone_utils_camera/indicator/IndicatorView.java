/*
 * Draws a compass dial that turns with the current azimuth and shows how far the heading is from a
 * target angle. At construction the view takes the shared IndicatorModel from IndicatorManager,
 * once only, and registers itself as the model's listener. onAzimuthChanged filters out small or
 * too frequent changes and posts an invalidate; onDraw then reads the model's azimuth and target
 * and passes them to drawScale. Attaching and detaching are forwarded to the model's onStart and
 * onStop. If there is no model at construction, the view registers nothing and draws nothing.
 */
package main.com.mapzone_utils_camera.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorvetec_utils_camera.R;

/**
 *
 * 方位模块控件
 *
 */

public class IndicatorView extends View implements IndicatorModel.IndicatorListener {
    private Bitmap centerIcon;
    private final Paint paint;
    private final Paint arcPaint;
    private final float dp;
    //实例化方位数据
    private IndicatorModel model = IndicatorManager.getInstance().getIndicatorModel();
    private long lastTime = 0;
    /**
     * NaN makes the first 3-degree check fail, so the first update always reaches the timer check.
     */
    private float lastAzimuth = Float.NaN;
    /***
     * 当前控件的方位绘制主题
     */
    private IndicatorTheme theme;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (model != null) {
            model.setIndicatorListener(this);
        }
        theme = new IndicatorTheme(context);
        dp = context.getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(0xFF00FF00);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * 2 * dp);
    }

    /***
     * 中心图标
     */
    private Bitmap getRotateBitmap(Context context) {
        // Decodes the icon, draws it scaled into a new 24 dp square bitmap and recycles the
        // decoded original, so only the returned copy stays usable.
        Bitmap indicatorIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_indicator_center_icon);

        int movedWidth = (int) (24 * dp);
        int movedHeight = movedWidth;
        Bitmap newBitmap = Bitmap.createBitmap(movedWidth, movedHeight, Bitmap.Config.ARGB_8888);
        Canvas targetCanvas = new Canvas(newBitmap);
        targetCanvas.drawBitmap(indicatorIcon, null, new Rect(0, 0, movedWidth, movedHeight), null);
        indicatorIcon.recycle();
        return newBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (model != null) {
            int targetedAngle = model.getTargetedAngle();
            int azimuth = model.getAzimuth();
            drawScale(canvas, theme, azimuth, targetedAngle);
        }
    }

    private void drawScale(Canvas canvas, IndicatorTheme theme, float angle, int targetedAngle) {
        //记录当前画布状态
        canvas.save();
        //*************绘制指南针刻度表开始*****************
        final double padding = theme.getPadding();
        // Radius of the outer tick ends: half the smaller side, using integer division, minus
        // padding; e.g. a 200 x 300 px view with 4 px padding gives 96.
        final double r1 = Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2 - padding;  //绘制刻度表的边距
        final float x = getMeasuredWidth() / 2;   //控件中心X坐标
        final float y = getMeasuredHeight() / 2;  //控件中心Y坐标
        // Rotating by 360 - azimuth turns the dial counterclockwise by the azimuth; e.g. azimuth
        // 90 moves the 0 mark from the top to the left.
        canvas.rotate(360 - angle, x, y);

        //绘制刻度和刻度文字
        theme.setTextSize(14);
        Paint textPaint = theme.getTextPaint();   //基本刻度文字Paint
        float distanceBaseline = -textPaint.getFontMetrics().ascent;
        float arrowLength = 5 * dp;   //指南针绘制长度
        final double scaleBiggerLength = theme.getScaleLength();
        final double r2 = r1 - scaleBiggerLength;  //小刻度线绘制半径
        final double r3 = r1 - scaleBiggerLength * 1.5;//大刻度线绘制半径

        //循环绘制刻度线5个为一个刻度，6个为一个大刻度
        Paint scalePaint = theme.getScalePaint();  //绘制刻度线Paint
        // Offsetting by -90 puts i = 0 at the top. A tick is drawn every 5 degrees, and each
        // multiple of 30 gets the longer tick, reaching 1.5 tick lengths inward instead of 1.
        for (int i = 0; i < 360; i = i + 5) {
            double angle1 = angle2radian((double) (i - 90F));   //起始角度
            float x2 = (float) (x + r1 * Math.cos(angle1));   //起始坐标X
            float y2 = (float) (y + r1 * Math.sin(angle1));   //起始坐标Y
            if (i % 30 == 0) {  //大刻度线位置
                final float x3 = (float) (x + r3 * Math.cos(angle1));   //结束坐标X
                final float y3 = (float) (y + r3 * Math.sin(angle1));   //结束坐标Y
                canvas.drawLine(x2, y2, x3, y3, scalePaint);
            } else {  //小刻度线位置
                final float x4 = (float) (x + r2 * Math.cos(angle1));
                final float y4 = (float) (y + r2 * Math.sin(angle1));
                canvas.drawLine(x2, y2, x4, y4, scalePaint);
            }
        }
        //绘制刻度文字
        final double r4 = r3 - distanceBaseline;  //文字区域边界
        // -90 degrees in radians, which points straight up; each label is drawn there and the
        // canvas is rotated by j to move it into place.
        double tempAngle = -90F * 0.017453292519943295;
        float x5 = (float) (x + r4 * Math.cos(tempAngle));
        float y5 = (float) (y + r4 * Math.sin(tempAngle));
        for (int j = 0; j < 360; j = j + 30) {   //j + 刻度线个数
            canvas.save();
            String text = Integer.toString(j);
            float textWidth = textPaint.measureText(text);
            canvas.rotate(j, x, y);
            canvas.drawText(text, x5 - textWidth / 2, y5, textPaint);
            canvas.restore();
        }
        //绘制方位文字
        theme.setTextSize(20);   //设置方位文字大小
        double r5 = r3 - 6 * padding - distanceBaseline - arrowLength * 2;
        float tempAngle1 = (float) (x + r5 * Math.cos(tempAngle));
        float tempAngle2 = (float) (y + r5 * Math.sin(tempAngle));
        String[] textS = new String[]{"北", "东", "南", "西"};
        for (int k = 0; k < textS.length; k++) {
            canvas.save();
            String letter = textS[k];
            float letterWidth = textPaint.measureText(letter);
            canvas.rotate(k * 90, x, y);
            canvas.drawText(letter, tempAngle1 - letterWidth / 2, tempAngle2, textPaint);
            canvas.restore();
        }
        // Undoes the dial rotation, so the arc and target dot below use unrotated view
        // coordinates.
        canvas.restore();

        //*************绘制指南针刻度表结束*****************

        paint.setColor(0xFFFFFFFF);
        //绘制指示箭头
        float r6 = (float) (r2 - arrowLength * 2 - distanceBaseline);  //箭头绘制半径
        // Clockwise offset from target to heading, in 0..359 for angles in that range; e.g.
        // heading 100 and target 40 give 60, drawn as an arc from -150 to -90 degrees, from the
        // target dot to the top.
        float azimuthTemp = (angle + 360.0F - targetedAngle) % 360;  //箭头角度   targetedAngle 特定角度
        if (azimuthTemp > 0 && azimuthTemp < 180) {
            arcPaint.setColor(getColor(azimuthTemp));
            canvas.drawArc(new RectF(x - r6, y - r6, x + r6, y + r6), -90 - azimuthTemp, azimuthTemp, false, arcPaint);
        } else {
            // Offsets past 180 are measured the other way: heading 40 and target 100 give 300,
            // which becomes 60 and is drawn from the top clockwise to the dot at -30.
            if (azimuthTemp > 180) {
                azimuthTemp = 360 - azimuthTemp;
            }
            arcPaint.setColor(getColor(azimuthTemp));
            canvas.drawArc(new RectF(x - r6, y - r6, x + r6, y + r6), -90, azimuthTemp, false, arcPaint);
        }

        //绘制目标方位点
        paint.setColor(0x8800FF00);
        // Target position on the rotated dial: target minus heading, shifted by -90 so that 0 lies
        // at the top.
        final float xr = (float) (x + r6 * Math.cos(angle2radian(-angle + targetedAngle - 90)));
        final float yr = (float) (y + r6 * Math.sin(angle2radian(-angle + targetedAngle - 90)));
        canvas.drawCircle(xr, yr, arrowLength, paint);
    }

    /***
     * 角度转换弧度
     * @param angle
     * @return
     */
    private double angle2radian(double angle) {
        return angle * 0.017453292519943295;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (model != null) {
            model.onStart();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (model != null) {
            model.onStop();
        }
    }

    @Override
    public void onAzimuthChanged(float a) {

        //控件需要刷新
        float old = lastAzimuth;
        old %= 360;
        // Changes under 3 degrees from the last accepted value are ignored; plain subtraction
        // means 359 and 1 differ by 358 and do pass.
        if (Math.abs(old - a) < 3) {
            return;
        }
        //仅凭方位角小范围变动触发持续刷新
        long now = System.currentTimeMillis();
        // Allows at most one redraw per 50 ms; a change dropped here leaves lastAzimuth unchanged,
        // so the next call is compared with the older value.
        if (now - lastTime > 50) {  //50刷新一次
            lastTime = now;
            lastAzimuth = a;
            // post runs invalidate on the UI thread; onDraw then reads the model's current
            // azimuth, not the value passed here.
            post(new Runnable() {   //刷新view
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    /***
     * 根据角度范围值设置颜色
     * @param a 角度范围值
     * @return
     */
    private int getColor(float a) {
        // Deviation over 30 degrees gets the first color, over 15 the second, and 15 or less the
        // same translucent green used for the target dot; all three have alpha 0x88.
        if (a > 30) {
            return 0x88EF4236;
        } else if (a > 15) {
            return 0x88F37B1D;
        } else {
            return 0x8800FF00;
        }
    }
}
