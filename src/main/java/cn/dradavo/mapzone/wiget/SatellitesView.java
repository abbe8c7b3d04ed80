/*
 * A square SurfaceView that hands satellite drawing to a DrawSatellitesThread, one per surface.
 * surfaceCreated stops any earlier thread and starts a fresh one on the new holder. surfaceChanged
 * passes the size on to it. Destroying the surface, hiding the view or calling onPause clears the
 * running flag, and startDrawGPS sets it again. Every call checks the thread for null, so any call
 * made before the first surface exists is ignored.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

/**
 * 卫星显示界面管理
 *
 */
public class SatellitesView extends SurfaceView implements SurfaceHolder.Callback {

    private DrawSatellitesThread thread;
    private SurfaceHolder holder;
    private Context mContext;
    private int padding;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller side sets both sides: a 1080×1500 spec measures as 1080×1080. This runs
        // after super.onMeasure so the square size replaces the default.
        int size = Math.min(widthSize, heightSize);
        setMeasuredDimension(size, size);
    }

    public SatellitesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        float density = context.getResources().getDisplayMetrics().density;
        setKeepScreenOn(true);
        // Without this registration the surface callbacks never run, no thread is created and
        // every method below does nothing.
        getHolder().addCallback(this);
        // 16 dp in pixels: density 2.0 gives 32.
        padding = (int) (16 * density);
    }

    public DrawSatellitesThread getThread() {
        return thread;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both stop drawing. Becoming VISIBLE does not restart it, so
        // startDrawGPS is needed for that.
        if (visibility != View.VISIBLE) {
            onPause();
        }
    }

    /**
     * 更新数据来源
     */
    public void repaintSatellites(List<GpsSatellite> list) {
        if (thread != null) {
            thread.repaintSatellites(list);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (thread != null) {
            // The old thread is stopped before the field is overwritten, because once replaced it
            // can no longer be reached to stop it.
            thread.setRunning(false);
        }
        thread = new DrawSatellitesThread(holder, mContext);
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(thread != null){
            thread.setSurfaceSize(width, height, 0);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (thread != null) {
            thread.setRunning(false);
        }
    }

    public void onPause(){
        if (thread != null) {
            thread.setRunning(false);
        }
    }

    /**
     * Stops the thread and then frees its bitmaps.
     */
    public void onDestroy(){
        if(thread != null){
            thread.setRunning(false);
            thread.recycleAllBitmap();
        }
    }

    /**
     * 清除背景
     */
    public void clear() {
        if (thread != null) {
            thread.setRunning(false);
            thread.initBackGround();
        }
    }
    
    /**
     * Only sets the flag on the thread made by the last surfaceCreated. It does not create a
     * thread.
     */
    public void startDrawGPS() {
    	if(thread != null){
    		thread.setRunning(true);
    	}
    }


}
