/*
 * Draws the sky plot on a background thread. UI-side calls replace the satellite list or the size
 * under the object lock and set dirty. The run loop redraws at most every 100 ms, and only when
 * dirty is set. draw holds the same lock, so a frame always sees a consistent list and size.
 * setRunning(false) or an interrupt ends the loop.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.GpsSatellite;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the sky plot of SatellitesView on its surface: rings of elevation and each satellite at
 * its azimuth and elevation (green when used in the fix). Runs until setRunning(false).
 */
public class DrawSatellitesThread extends Thread {
    private final SurfaceHolder holder;
    private final float density;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both flags are volatile so the drawing thread sees changes made on other threads.
     */
    private volatile boolean running = true;
    private volatile boolean dirty = true;
    private List<GpsSatellite> satellites = new ArrayList<>();
    private int width;
    private int height;
    /**
     * Padding in pixels that shrinks the plot radius.
     */
    private int padding;

    public DrawSatellitesThread(SurfaceHolder holder, Context context) {
        this.holder = holder;
        this.density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(10 * density);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public synchronized void setSurfaceSize(int width, int height, int padding) {
        this.width = width;
        this.height = height;
        this.padding = padding;
        dirty = true;
    }

    public synchronized void repaintSatellites(List<GpsSatellite> list) {
        // The list is copied, so the caller may reuse it; null becomes an empty list.
        satellites = list == null ? new ArrayList<GpsSatellite>() : new ArrayList<>(list);
        dirty = true;
    }

    /** Clears the plot back to its empty rings. */
    public synchronized void initBackGround() {
        satellites = new ArrayList<>();
        dirty = true;
    }

    /**
     * This empties the list without setting dirty, so nothing is redrawn until the next change.
     */
    public void recycleAllBitmap() {
        satellites = new ArrayList<>();
    }

    @Override
    public void run() {
        while (running) {
            if (dirty) {
                draw();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private synchronized void draw() {
        Canvas canvas = holder.lockCanvas();
        // The surface is not ready yet. dirty stays true, so the next poll retries.
        if (canvas == null) {
            return;
        }
        try {
            // dirty is cleared under the lock, so a change that arrives while drawing sets it
            // again and triggers another frame.
            dirty = false;
            int w = width > 0 ? width : canvas.getWidth();
            int h = height > 0 ? height : canvas.getHeight();
            canvas.drawColor(Color.WHITE);
            float cx = w / 2f;
            float cy = h / 2f;
            // The radius leaves room for the padding plus 8 dp. For example, 400x300 px with
            // padding 10 at density 2 gives 150 - 10 - 16 = 124.
            float radius = Math.min(w, h) / 2f - padding - 8 * density;
            // The rings lie at one third, two thirds and the full radius, which are elevations of
            // 60°, 30° and 0°.
            for (int i = 1; i <= 3; i++) {
                canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
            }
            for (GpsSatellite s : satellites) {
                // Elevation 90° maps to the centre and 0° to the outer ring. Azimuth 0 points up
                // and 90 points right. For example, azimuth 90 and elevation 45 with a radius of
                // 124 give r = 62 and the point (cx + 62, cy).
                double r = radius * (90 - s.getElevation()) / 90.0;
                double a = Math.toRadians(s.getAzimuth());
                float x = (float) (cx + r * Math.sin(a));
                float y = (float) (cy - r * Math.cos(a));
                satPaint.setColor(s.usedInFix() ? Color.rgb(46, 157, 79) : Color.rgb(211, 47, 47));
                canvas.drawCircle(x, y, 6 * density, satPaint);
                // The label starts 7 dp right of the centre, just past the 6 dp dot.
                canvas.drawText(String.valueOf(s.getPrn()), x + 7 * density, y, textPaint);
            }
        } finally {
            // This posts in finally so the surface is always unlocked.
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
