/*
 * Overlay view that redraws the geo map's debug drawing every 500 ms once started. initDebugView
 * shows the view and starts a self-reposting runnable that invalidates it; each draw asks the map
 * to draw its debug layer with the current transform. The timer stops on detach and resumes on
 * reattach only if it was started.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.error.MzRunnable;

public class DebugView extends View {
    /**
     * Redraw interval in milliseconds, used both for the first post and for each repost.
     */
    private int TIME = 500;
    Handler handler = new Handler();
    private boolean debugStarted = false;
    MzRunnable runnable=new MzRunnable(getContext()) {
        @Override
        public void run_try(Context context) throws Exception {
            try {
                // Reposting before invalidating keeps the loop going; it runs until
                // removeCallbacks in onDetachedFromWindow.
                handler.postDelayed(this, TIME);
                invalidate();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    public DebugView(Context context) {
        super(context);
    }

    public DebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DebugView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Must be called to start the loop; until then attach events do not post anything.
     */
    public void initDebugView() {
        setVisibility(View.VISIBLE);
        debugStarted = true;
        handler.postDelayed(runnable, TIME);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (debugStarted) {
            // Removing first ensures only one repost chain runs even if a callback is still
            // queued.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws with the map's current transform, so the overlay follows panning and zooming on
        // each tick.
        MapzoneApplication.getInstance().getGeoMap().drawDebug(canvas, MapzoneApplication.getInstance().getGeoMap().getTransform());
        super.onDraw(canvas);
    }
}
