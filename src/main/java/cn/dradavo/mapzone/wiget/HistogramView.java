/*
 * Shows a square drawing surface whose rendering is handed to a DrawHistogramThread. Each surface
 * creation calls setRunning(false) on any previous thread, then starts a fresh one. Later calls
 * reach the current thread through the thread field. The repaint, pause, clear, start and destroy
 * methods do nothing while no thread exists.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

public class HistogramView extends SurfaceView implements SurfaceHolder.Callback {
	private DrawHistogramThread thread;
	private SurfaceHolder holder;
	private Context mContext;

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setKeepScreenOn(true); // 开始屏幕常亮
		getHolder().addCallback(this); // 注册surface回调
		mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 int width = View.MeasureSpec.getSize(widthMeasureSpec);
		 setMeasuredDimension(width,width);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility != VISIBLE) {
			onPause();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
	}

	public DrawHistogramThread getThread() {
		return thread;
	}

	public void surfaceCreated(SurfaceHolder holder) {
			this.holder = holder;
			if (thread != null) {
				thread.setRunning(false);
			}
			thread = new DrawHistogramThread(holder, mContext);
			thread.start();

	}

	/**
	 * Satellite lists that arrive before the first surface is created are dropped.
	 */
	public void repaintSatellites(List<GpsSatellite> pis) {
		if (thread != null)
			thread.repaintSatellites(pis);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (thread != null) {
			thread.setRunning(false);
		}
	}

	public void onPause() {
		if (thread != null) {
			thread.setRunning(false);
		}
	}

	public void onDestroy() {
		if (thread != null) {
			thread.setRunning(false);
			thread.recycleAllBitmap();
		}
	}

	public void clear() {
		if (thread != null) {
			thread.setRunning(false);
			thread.initBackGround();
		}
	}

	public void startDrawGPS() {
		if (thread != null) {
			thread.setRunning(true);
		}
	}
}
