/*
 * Animates a filled sine wave. Each onDraw fills the area below the curve. If the view is VISIBLE,
 * onDraw then advances the phase and schedules another redraw 50 ms later, so the animation drives
 * itself and stops once the view is hidden.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A moving wave shown while the photo wall loads.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(47, 111, 214));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        path.reset();
        // The path starts at the bottom left, follows the curve in 4 px steps, and closes through
        // the bottom right, so the area under the wave is filled. Each frame shows one full period
        // across the width. The curve swings by h/6 around the middle; for example, h=120 gives y
        // from 40 to 80.
        path.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            float y = (float) (h / 2f + h / 6f * Math.sin(2 * Math.PI * x / w + phase));
            path.lineTo(x, y);
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
        if (getVisibility() == VISIBLE) {
            // The phase moves 0.2 radians per 50 ms frame, which shifts the wave sideways.
            phase += 0.2f;
            postInvalidateDelayed(50);
        }
    }
}
