/*
 * Draws a preview of a line-hatch fill pattern across the whole view, choosing one of six patterns
 * from value on every onDraw. The setters for pattern, color and spacing each call invalidate, so
 * the next frame uses the new setting. onSizeChanged caches the view size. Every draw routine lays
 * its lines out from that cached width and height, using a spacing already converted from dp to
 * pixels.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jakewharton.disklrucache.DiskLruCache;

/**
 * 绘制线型填充样式预览
 */
public class InvertStyleView extends View {
    DiskLruCache diskLruCache;
    //当前状态 0横向线 1 纵向 线 2 左到右斜线 3.右到左斜线 4网格 5交叉斜线
    private int value = 0;
    //当前颜色
    private int color = Color.BLACK;
    //画笔对象
    private Paint paint;
    //之间的空隙
    private float spacing;
    /**
     * Screen density read in the constructor, used to turn dp into pixels for both stroke width
     * and spacing.
     */
    private float density;
    /**
     * Last size reported by onSizeChanged, read by every draw routine instead of asking the view
     * for its size.
     */
    private int w, h;

    public InvertStyleView(Context context, AttributeSet attrs, int defValue) {
        super(context, attrs, defValue);
        //转换像素密度
        density = context.getResources().getDisplayMetrics().density;

        paint = new Paint(color);
        paint.setAntiAlias(true);
        //线的大小
        paint.setStrokeWidth(1 * density);
        //默认空隙
        spacing = 4 * density;
    }


    public InvertStyleView(Context context) {
        this(context, null, 0);
    }

    public InvertStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * Takes spacing in dp and stores pixels, e.g. 6 at density 2 is stored as 12; the
     * constructor's default is 4dp.
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing * density;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = w;
        this.h = h;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A value outside 0 to 5 falls to default and leaves the canvas untouched.
        switch (value) {
            case 0:
                drawHorizontalLine(canvas);
                break;
            case 1:
                drawVerticalLine(canvas);
                break;
            case 2:
                drawSlashLine(canvas);
                break;
            case 3:
                drawBackslashLine(canvas);
                break;
            case 4:
                drawGridLine(canvas);
                break;
            case 5:
                drawSlashGridLine(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Takes count and start offset from the height for both directions, so vertical lines sit at
     * the same distances from the left edge as horizontal lines do from the top.
     */
    private void drawGridLine(Canvas canvas) {
        int count = (int) (h / spacing);
        float offset = (h - spacing * count + spacing) / 2;

        for (int i = 0; i < count; i++) {
            canvas.drawLine(0, offset, w, offset, paint);
            canvas.drawLine(offset, 0, offset, h, paint);
            offset += spacing;
        }


    }

    /**
     * Draws the descending family of drawBackslashLine and the rising family of drawSlashLine in
     * one loop, run count+1 times so the rising family, which starts one step in, also reaches the
     * last step.
     */
    private void drawSlashGridLine(Canvas canvas) {
        double spac = spacing / 0.8;
        int count = (int) (w / spac);
        float offset = w / count;
        float offsetEvenness = 0;
        float offsetprot = offset;
        for (int i = 0; i < count + 1; i++) {
            canvas.drawLine(offsetEvenness, 0, w, h - offsetEvenness, paint);
            canvas.drawLine(0, offsetEvenness, w - offsetEvenness, h, paint);
            canvas.drawLine(offsetprot, 0, 0, offsetprot, paint);
            canvas.drawLine(w, offsetprot, offsetprot, h, paint);

            offsetEvenness += offset;
            offsetprot += offset;
        }
    }

    private void drawBackslashLine(Canvas canvas) {
        // Diagonals use a gap 1.25 times spacing; the step w / count is integer division, e.g.
        // spacing 8 gives 10, so w=105 gives count 10 and step 10.
        double spac = spacing / 0.8;
        int count = (int) (w / spac);
        float offset = w / count;
        float offsetEvenness = 0;
        for (int i = 0; i < count; i++) {
            // Each pass draws one line from the top edge and one from the left edge, both
            // descending to the right; at i=0 both are the line from (0,0) to (w,h).
            canvas.drawLine(offsetEvenness, 0, w, h - offsetEvenness, paint);
            canvas.drawLine(0, offsetEvenness, w - offsetEvenness, h, paint);
            offsetEvenness += offset;
        }
    }

    private void drawSlashLine(Canvas canvas) {
        double spac = spacing / 0.8;
        int count = (int) (w / spac);


        float offset = w / count;

        float offsetth = offset;
        for (int i = 0; i < count; i++) {
            // The first segment of each pair cuts across the top-left corner, the second across
            // the bottom-right corner, moving one step further in on each pass.
            canvas.drawLine(offsetth, 0, 0, offsetth, paint);
            canvas.drawLine(w, offsetth, offsetth, h, paint);
            offsetth += offset;

        }

    }

    private void drawVerticalLine(Canvas canvas) {
        int count = (int) (w / spacing);
        // Centers the lines horizontally the same way drawHorizontalLine does vertically, leaving
        // equal margins on the left and right.
        float offset = (w - spacing * count + spacing) / 2;

        for (int i = 0; i < count; i++) {
            canvas.drawLine(offset, 0, offset, h, paint);
            offset += spacing;
        }

    }

    private void drawHorizontalLine(Canvas canvas) {
        int count = (int) (h / spacing);
        // Centers the lines, e.g. h=50 and spacing=8 give count 6 and offset (50-48+8)/2=5, so
        // lines fall at 5, 13, ..., 45 with 5 pixels free at the top and bottom.
        float offset = (h - spacing * count + spacing) / 2;

        for (int i = 0; i < count; i++) {
            canvas.drawLine(0, offset, w, offset, paint);
            offset += spacing;
        }

    }


}
