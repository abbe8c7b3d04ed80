/*
 * Previews a single label by passing the canvas, a fixed anchor point and the label's parts data
 * to the ILabel set through setLm. Until setLm has been called, onDraw draws no label.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.PartsDataInLabel;

/**
 * 标注预览视图
 */
public class LabelTestView extends View {

    private ILabel lm;
    private PointF labelPoint;
    private PartsDataInLabel partsDataInLabel;

    public LabelTestView(Context context) {
        super(context);
    }

    public LabelTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelTestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        int[] location = new int[2];
        //从中心向左偏移20dp
        int w2 = (int) (getResources().getDisplayMetrics().density * 20);
        // E.g. a 300-pixel-wide view at density 2 puts the anchor at x=150-40=110, with y at half
        // the height.
        location[0] = (getWidth() / 2) - w2;
        location[1] = getHeight() / 2;
        labelPoint = new PointF(location[0], location[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Skips drawing until setLm supplies a label; the anchor itself comes from the last size
        // change.
        if (lm != null) {
            lm.draw(canvas, labelPoint, partsDataInLabel);
        }

        super.onDraw(canvas);

    }


    /**
     * Stores both values and redraws; the anchor point is not changed by this call.
     */
    public void setLm(ILabel lm, PartsDataInLabel partsDataInLabel) {
        this.partsDataInLabel = partsDataInLabel;
        this.lm = lm;
        invalidate();
    }


}
