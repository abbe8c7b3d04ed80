/*
 * Draws a compass dial that turns so the current heading sits under a fixed mark at the top, fed
 * by the shared Compass singleton. Each heading passed to onCompassChanged starts a 200 ms
 * Scroller run from the drawn direction toward the new one, going the shorter way round.
 * computeScroll copies the scroller's x into direction and asks for another frame until the run
 * ends. onDraw paints a translucent disc and rotates the canvas by the heading. It then draws the
 * ticks, the degree numbers and the four cardinal labels, and finally the unrotated centre line.
 * Sizes come from onSizeChanged; colours come from MapzoneConfig at construction or from the
 * setters.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.location.Compass;
import main.cn.dradavo.mapzone.map_controls.gis.sensor.DSensorEvent;

/**
 * 自定义罗盘
 */

public class CompassView extends View implements Compass.CompassListener {

    /**
     * Heading in whole degrees that is currently drawn, written only from the scroller in
     * computeScroll; after a wrap it can run past 0..359 (350 to 10 animates to 370), which the
     * canvas rotation absorbs.
     */
    private int direction = 0;

    /**
     * Y of the outer end of the ticks inside the dial's own square, equal to margin; every tick,
     * number and label is placed relative to it.
     */
    private float scaleY = 0;

    /**
     * 罗盘的半径
     */
    private int maxRadius;

    /**
     * Centre of the view in whole pixels, because onSizeChanged divides ints before storing.
     */
    private float centerX;
    private float centerY;

    /**
     * Tick length and the gap above the ticks, both multiples of uniLength set in onSizeChanged.
     */
    private float scaleLenght;
    private float margin;

    /**
     * 显示角度数字的画笔
     */
    private Paint numberPaint;
    /**
     * 画罗盘上的刻度的画笔
     */
    private Paint scalePaint;

    /**
     * 文字画笔
     */
    private Paint textPaint;
    /**
     * 背景的画笔
     */
    private Paint backgroundPaint;
    /**
     * Both are in place before the constructor body runs.
     */
    private int numberColor = Color.WHITE;
    private int backGroundColor = Color.BLACK;
    /**
     * Field initializers run after the View super constructor returns, so getContext() here
     * already yields the constructor's context; drawCompass reads dimension resources through it.
     */
    private Context context = getContext();
    /**
     * Screen density, read first in the constructor because initPaint multiplies text sizes and
     * stroke widths by it.
     */
    private float density;
    /**
     * 数字宽度的一半, 为了数字居中
     */
    private int half_char_width;
    /**
     * 汉字宽度的一半， 为了汉字居中
     */
    private int half_word_width;

    private Compass compass;

    /**
     * Drives the heading animation: started in onCompassChanged and polled in computeScroll.
     */
    private Scroller mScroller;
    private MapzoneConfig mzConfig;

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;

        // Paints must exist before the text measurements below and before the colour setup at the
        // end, which writes into them.
        initPaint();

        // Half the width of one digit and of one Chinese glyph, measured once at the start-up text
        // sizes; drawCompass uses them to centre labels on the tick line.
        Rect rect = new Rect();
        numberPaint.getTextBounds("0", 0, 1, rect);
        half_char_width = rect.width() / 2;

        textPaint.getTextBounds("东", 0, 1, rect);
        half_word_width = rect.width() / 2;

        Path p = new Path();
        RectF rectf = new RectF(0, 0, 150, 150);
        p.addArc(rectf, -180, 180);

        // Registers with the shared compass so headings start arriving; registration is repeated
        // on attach and on becoming visible, and only onDetachedFromWindow removes it.
        compass = Compass.getInstance(context);
        compass.registerCompassListen(this);

        mScroller = new Scroller(context, new AccelerateInterpolator());

        mzConfig = MapzoneConfig.getInstance();

        // The default colours are replaced by the configured ones, which go through the same
        // conversion the setters use.
        initBackGroundColor(mzConfig.getCompassBackGroundColor());
        initNumberColor(mzConfig.getCompassColor());
    }

    public int getNumberColor() {
        return numberColor;
    }

    public void setNumberColor(int numberColor) {
        // Compares with the stored value, which initNumberColor may already have converted, so an
        // alpha-less colour never matches and is applied again each time.
        if (this.numberColor == numberColor) {
            return;
        }
        initNumberColor(numberColor);
        invalidate();
    }

    public CompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getBackGroundColor() {
        return this.backGroundColor;
    }

    public void setBackGroundColor(int backGroundColor) {
        if (backGroundColor == this.backGroundColor) {
            return;
        }
        initBackGroundColor(backGroundColor);
        invalidate();
    }

    private void initBackGroundColor(int backGroundColor) {
        this.backGroundColor = backGroundColor;
        int correctBackGroundColor;
        // Colour ints with full alpha are negative in Java, so an RGB-only value lies in
        // 0..0xFFFFFF; subtracting 0x1000000 makes it opaque, e.g. 0x00336699 becomes 0xFF336699.
        // Negative inputs also pass this test, but setAlpha(55) below replaces the alpha byte, so
        // only their RGB part matters.
        if (backGroundColor < 0x1000000) {
            correctBackGroundColor = backGroundColor - 0x1000000;
        } else {
            correctBackGroundColor = backGroundColor;
        }
        backgroundPaint.setColor(correctBackGroundColor);
        // About 22% opacity, so whatever lies behind the view shows through the disc.
        backgroundPaint.setAlpha(55);
    }

    private void initNumberColor(int numberColor) {
        this.numberColor = numberColor;
        // Same alpha-adding step as the background but limited to non-negative values; the
        // converted colour is what getNumberColor returns afterwards.
        if (numberColor >= 0 && numberColor < 0x1000000) {
            numberColor = numberColor - 0x1000000;
        }
        this.numberColor = numberColor;
        numberPaint.setColor(this.numberColor);
        scalePaint.setColor(this.numberColor);
        textPaint.setColor(this.numberColor);

        // All three paints are forced fully opaque whatever alpha the colour carried.
        numberPaint.setAlpha(255);
        scalePaint.setAlpha(255);
        textPaint.setAlpha(255);
    }

    private void initPaint() {

        numberPaint = new Paint();
        numberPaint.setColor(getNumberColor());
        numberPaint.setTextSize(10 * density);
        numberPaint.setAntiAlias(true);

        // Copies numberPaint's colour and antialiasing; only the text size differs.
        textPaint = new Paint(this.numberPaint);
        textPaint.setTextSize(18 * density);

        scalePaint = new Paint();
        scalePaint.setColor(getNumberColor());
        scalePaint.setStrokeWidth(density);
        scalePaint.setAntiAlias(true);
        scalePaint.setStyle(Paint.Style.STROKE);

        // Its colour is set later by initBackGroundColor.
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // View的实际测量大小，
        centerX = w / 2;
        centerY = h / 2;


        // For example, a 400 x 300 view gives centre (200, 150), radius 150, uniLength 1, margin
        // 30 and tick length 10, while a 600 px square gives uniLength 2 and doubles each.
        maxRadius = Math.min((int) centerX, (int) centerY);
        // Integer division, kept at 1 or more so a radius under 150 px still draws the scale at
        // the 300 px proportions.
        uniLength = Math.max(1, maxRadius / 150);
        margin = uniLength * 30;

        scaleLenght = uniLength * 10;
        scaleY = margin;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Re-registers when shown again; hiding the view does not unregister it.
        if (visibility == VISIBLE) {
            compass.registerCompassListen(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        compass.registerCompassListen(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The compass is shared and outlives the screen, so a detached view is no longer told.
        compass.unRegisterCompassListen(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, maxRadius, backgroundPaint);
        // Moves the origin to the top-left of the dial's square, so (maxRadius, maxRadius) is the
        // dial centre for both drawCompass and drawText.
        canvas.translate(centerX - maxRadius, centerY - maxRadius);
        canvas.save();
        // Ticks are drawn at the top and stepped clockwise, so tick i ends up i - direction
        // degrees from the top; rotating by 360 - direction brings the heading under the fixed top
        // line, e.g. heading 90 puts 东 at the top.
        canvas.rotate(360 - direction, maxRadius, maxRadius);

        drawCompass(canvas, maxRadius);


        // Drops the rotation so the centre line drawn next stays fixed.
        canvas.restore();

        drawText(canvas);
    }

    /**
     * 画中心线
     */
    private void drawText(Canvas canvas) {
        //画中心线
        numberPaint.setTextSize(16 * density);
        // Borrows numberPaint in opaque white with a 5 dp stroke, then puts size and colour back
        // because drawCompass uses it for the degree numbers.
        numberPaint.setColor(0xffffffff);
        numberPaint.setStrokeWidth(5 * density);
        // Vertical mark from 50 dp above the tick tops down to the tick bottoms, on the dial's
        // centre x.
        canvas.drawLine(maxRadius, scaleY - density * 50, maxRadius, scaleY + scaleLenght,
                numberPaint);
        numberPaint.setTextSize(10 * density);
        numberPaint.setColor(getNumberColor());
    }

    String stringDirection = "";

    public String getDirection() {
        return stringDirection;
    }

    private String[] dirArray = new String[]{"北", "东", "南", "西"};

    private int uniLength;

    /**
     * The maxRadius parameter shadows the field and receives the same value from onDraw.
     */
    private void drawCompass(Canvas canvas, int maxRadius) {
        canvas.save();

        numberPaint.setAlpha(255);
        // The per-frame sizes come from dimension resources and override the 10 dp set in
        // initPaint and drawText.
        numberPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size12));

        scalePaint.setAlpha(255);
        textPaint.setAlpha(255);

        // 180 steps of 2 degrees; each draws at the top and then turns the canvas 2 degrees about
        // the centre, a full 360 in total.
        for (int i = 0; i < 360; i += 2) {
            int remainder = i % 30;
            // Every 30 degrees (12 times) there is a 3 dp tick and its degree number above it,
            // shifted left half a digit per character, e.g. "120" by 3 half-widths.
            if (remainder == 0) {
                scalePaint.setStrokeWidth(3 * density);
                canvas.drawLine(maxRadius, scaleY - uniLength * 8, maxRadius, scaleY + scaleLenght, scalePaint);

                String degree_number = "" + i;
                canvas.drawText(degree_number, maxRadius - degree_number.length() * half_char_width,
                        scaleY - scaleLenght, this.numberPaint);


                // At the four cardinal angles a thin inner line is also drawn, 60 to 120 units
                // below the tick tops.
                if (i == 180 || i == 90 || i == 0 || i == 270) {
                    scalePaint.setStrokeWidth(1 * density);
                    canvas.drawLine(maxRadius, scaleY + uniLength * 60, maxRadius, scaleY + uniLength * 120, scalePaint);
                }
            } else if (i % 2 == 0 && remainder != 0) {
                // Every other even degree gets a thin 1 dp tick of the same length.
                scalePaint.setStrokeWidth(1 * density);
                canvas.drawLine(maxRadius, scaleY - uniLength * 8, maxRadius, scaleY + scaleLenght, scalePaint);
            }
            //旋转图纸
            canvas.rotate(2, maxRadius, maxRadius);
        }
        canvas.restore();

        // 绘制东,南,西,北
        canvas.save();
        int maxCount = 4;
        for (int i = 0; i < maxCount; i++) {
            scalePaint.setStrokeWidth(1 * density);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size20));
            // Each label sits below the ticks; the rotation after each one maps 北, 东, 南, 西 to 0,
            // 90, 180 and 270 degrees.
            canvas.drawText(dirArray[i], maxRadius - half_word_width, scaleY + 2 * scaleLenght + 25 * uniLength, this.textPaint);
            canvas.rotate(90f, maxRadius, maxRadius);
        }
        canvas.restore();
    }

    private int targetDirection;
    private boolean scrollerIsRun;

    @Override
    public void onCompassChanged(float angle, DSensorEvent event) {
        // The fraction is cut toward zero.
        int newDirection = (int) angle;
        // While a run is in progress, readings within 3 degrees of its target are dropped, so
        // small jitter does not restart the animation.
        if (!scrollerIsRun || Math.abs(targetDirection - newDirection) > 3) {
            int i = newDirection - this.direction;
            // Takes the shorter way round: going from 350 to 10, i = -340 becomes +20 and the dial
            // turns forward through north.
            if (Math.abs(i) > 180) {
                if (i < 0) {
                    i += 360;
                } else {
                    i -= 360;
                }
            }
            this.targetDirection = newDirection;
            // Starts a 200 ms run from the drawn heading, replacing any run in progress.
            mScroller.startScroll(this.direction, 0, i, 0, 200);
            // Only the first frame needs a request; computeScroll keeps requesting frames while
            // the run lasts.
            if (!scrollerIsRun) {
                postInvalidate();
            }
            scrollerIsRun = true;
        }
    }

    @Override
    public void computeScroll() {
        // Called during each redraw; while the scroller still runs, it advances direction and asks
        // for the next frame.
        if (mScroller.computeScrollOffset()) {
            this.direction = mScroller.getCurrX();
            postInvalidate();
        } else {
            // Lets the next reading start an animation regardless of the 3 degree threshold.
            scrollerIsRun = false;
        }
        super.computeScroll();
    }

    public Compass getCompass() {
        return this.compass;
    }

    /**
     * The view does not react to the compass starting or closing.
     */
    @Override
    public void onCompassStart() {

    }

    @Override
    public void onCompassClose() {

    }
}
