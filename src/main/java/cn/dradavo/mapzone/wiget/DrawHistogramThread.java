/*
 * Draws the satellite bars on a background thread. UI-side calls to repaintSatellites,
 * setSurfaceSize and initBackGround replace the state under the object lock and set dirty. The run
 * loop checks dirty every 100 ms and redraws only when it is set. draw is synchronized as well, so
 * the list and the size cannot change in the middle of a frame. setRunning(false) or an interrupt
 * ends the loop.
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
 * Draws the signal bars of HistogramView on its surface: one bar per satellite, as high as its
 * signal to noise ratio (green when used in the fix). Runs until setRunning(false).
 */
public class DrawHistogramThread extends Thread {
    /**
     * An SNR at or above this value fills the whole bar height.
     */
    private static final float MAX_SNR = 60f;
    private final SurfaceHolder holder;
    private final float density;
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both flags are volatile, so values set on other threads are seen by the loop.
     */
    private volatile boolean running = true;
    /**
     * This starts as true, so the first pass draws the empty background once the surface can be
     * locked.
     */
    private volatile boolean dirty = true;
    private List<GpsSatellite> satellites = new ArrayList<>();
    private int width;
    private int height;

    public DrawHistogramThread(SurfaceHolder holder, Context context) {
        this.holder = holder;
        this.density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(9 * density);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public synchronized void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
        dirty = true;
    }

    public synchronized void repaintSatellites(List<GpsSatellite> list) {
        // The list is copied, so later changes to the caller's list do not reach a frame; null
        // becomes an empty list.
        satellites = list == null ? new ArrayList<GpsSatellite>() : new ArrayList<>(list);
        dirty = true;
    }

    /** Clears the bars. */
    public synchronized void initBackGround() {
        satellites = new ArrayList<>();
        dirty = true;
    }

    /**
     * This clears the bars without setting dirty, so the screen keeps the old frame until the next
     * change.
     */
    public void recycleAllBitmap() {
        satellites = new ArrayList<>();
    }

    @Override
    public void run() {
        while (running) {
            // With the 100 ms sleep, there are at most about 10 frames per second.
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
        if (canvas == null) {
            // lockCanvas returns null while the surface is not ready. dirty stays true, so the
            // next pass tries again.
            return;
        }
        try {
            // dirty is cleared while the lock is held. A change made during drawing waits for the
            // lock and then sets dirty again, which gives another frame.
            dirty = false;
            // A size that is still 0 falls back to the canvas size.
            int w = width > 0 ? width : canvas.getWidth();
            int h = height > 0 ? height : canvas.getHeight();
            canvas.drawColor(Color.WHITE);
            // The value is at least 1 so the slot width never divides by zero.
            int count = Math.max(1, satellites.size());
            float slot = w / (float) count;
            float base = h - 12 * density;
            for (int i = 0; i < satellites.size(); i++) {
                GpsSatellite s = satellites.get(i);
                // The bar height is proportional to the SNR. For example, h=300 at density 1 gives
                // base 288, and an SNR of 30 gives top 144. With w=300 and 10 satellites, each
                // slot is 30 px and the bar spans 4.5 to 25.5 inside it.
                float top = base - base * Math.min(s.getSnr(), MAX_SNR) / MAX_SNR;
                barPaint.setColor(s.usedInFix() ? Color.rgb(46, 157, 79) : Color.rgb(211, 47, 47));
                canvas.drawRect(i * slot + slot * 0.15f, top, (i + 1) * slot - slot * 0.15f, base, barPaint);
                // The PRN label sits under its bar in the 12 dp strip, with its baseline 2 dp
                // above the bottom.
                canvas.drawText(String.valueOf(s.getPrn()), i * slot + slot * 0.15f, h - 2 * density, textPaint);
            }
        } finally {
            // The canvas is posted in finally, so it is unlocked even when drawing throws.
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
