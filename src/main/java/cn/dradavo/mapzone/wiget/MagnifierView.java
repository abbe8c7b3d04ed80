/*
 * Shows an enlarged circular piece of a MapControl's cached map image around a point, with a
 * crosshair, on a transparent surface kept on top. Callers queue points with addTask. A worker
 * thread started in surfaceCreated waits on the queue and takes points oldest first. For each
 * point it crops a square from the cache bitmap and draws it magnified inside an oval mask.
 * setBitmapSource must be called before the surface is created, because surfaceCreated reads the
 * map centre from it. closePrepare ends the worker's loop.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.error.TryRunMethod;

import java.util.LinkedList;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MagnifierView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "MagnifierView";
	private int[] bitmapSourceLocation;
	/**
	 * 显示的图片
	 */
	private Bitmap mBitmap;

	/**
	 * 画笔
	 */
	private Paint mBitmapPaint;
	private Paint centerPaintOut;
	private Paint centerPaint;
	/**
	 * 缩放比例
	 */

	private int scale = 3;


	private Canvas canvas;

	private MapControl bitmapSource;

	private float size = getResources().getDimension(R.dimen.magnifier_size_in);// 凸透镜尺寸



	private SurfaceHolder holder;
	private MagnifierCreateListener createListener;

	private LinkedList<PointF> prepareQueue;
	private PrepareBitmapThread prepareBitmapThread;
	private boolean isCanPrepare = false;
	private float offsetX;
	private float offsetY;

	/**
	 * Two thirds of the outer crosshair stroke width, used as the top-left position of the lens
	 * image on the surface.
	 */
	private float drawOffset = getResources().getDimension(R.dimen.magnifier_linesize_out) / 3 * 2; // 整体偏移量


	public MagnifierView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBitmapPaint = new Paint();

		centerPaintOut = new Paint();
		centerPaintOut.setAntiAlias(true);
		centerPaintOut.setStrokeWidth(getResources().getDimension(R.dimen.magnifier_linesize_out));
		centerPaintOut.setColor(Color.WHITE);
		centerPaintOut.setStyle(Paint.Style.FILL_AND_STROKE);

		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setStrokeWidth(getResources().getDimension(R.dimen.magnifier_linesize));
		centerPaint.setColor(Color.BLUE);
		centerPaint.setStyle(Paint.Style.STROKE);

		setFocusable(true);// 开启焦点
		setClickable(true);
		holder = this.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);// 使surfaceview放到最顶层，向上
	}

	private void drawBitmap() {
		if(canvas!=null){
			// 每次绘制后清空画布
			canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			if (mBitmap != null) {
				canvas.drawBitmap(getOvalBitmap(mBitmap), drawOffset, drawOffset, mBitmapPaint);
			}
			// 画准星
			canvas.drawLine(size / 4, size / 2, size * 3 / 4,
					size / 2, centerPaintOut);
			canvas.drawLine(size / 2, size / 4, size / 2,
					size * 3 / 4, centerPaintOut);
			// The thin blue strokes go over the wider white strokes on the same lines, which gives
			// the crosshair a white outline. Drawing them in the other order would hide the blue.
			canvas.drawLine(size / 4, size / 2, size * 3 / 4,
					size / 2, centerPaint);
			canvas.drawLine(size / 2, size / 4, size / 2,
					size * 3 / 4, centerPaint);
		}

	}

	//将现实区域设置为圆形，添加移动效果
	public Bitmap getOvalBitmap(Bitmap bitmap) {
		Bitmap canvasTempBitmap = Bitmap.createBitmap(bitmap.getWidth() * scale, bitmap.getHeight() * scale, Config.ARGB_8888);

		Canvas canvas = new Canvas(canvasTempBitmap);
		canvas.save();
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawOval(rectF, paint);
		// The oval is drawn unscaled, so it fills the whole enlarged bitmap. Only the map image
		// drawn after this is scaled and shifted.
		canvas.restore();
		canvas.scale(scale, scale);
		// The shift is in source pixels, applied before the scale. It moves the image so that the
		// requested point stays at the lens centre even when the crop was clamped at the bitmap
		// edge.
		canvas.translate(offsetX, offsetY);
		// SRC_IN keeps map pixels only where the white oval is opaque, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		// 因为canvas 还持有bitmap，所以后面需要对bitmap 进行recycle
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return canvasTempBitmap;
	}


	public void setBitmapSource(MapControl bitmapSource) {
		this.bitmapSource = bitmapSource;
		bitmapSourceLocation = new int[2];
		this.bitmapSource.getLocationInWindow(bitmapSourceLocation);
	}

	private void setBitmap(Bitmap b) {
		// A null bitmap is logged and ignored, leaving the previous image shown. Otherwise the old
		// image is recycled before it is replaced.
		if (b == null) {
			Log.e(TAG, "mBitmap == null");
			return;
		}
		if (mBitmap != null) {
			mBitmap.recycle();
		}

		mBitmap = b;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isCanPrepare = true;
		prepareQueue = new LinkedList<PointF>();
		prepareBitmapThread = new PrepareBitmapThread();
		prepareBitmapThread.start();
		// The map centre, truncated to int, is the first point queued, so the lens shows something
		// as soon as the surface exists.
		addTask(new PointF(Double.valueOf(bitmapSource.getGeoMap().getMapCenterX()).intValue(), Double
				.valueOf(bitmapSource.getGeoMap().getMapCenterY()).intValue()));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void addTask(PointF t) {
		// Until surfaceCreated sets the flag, points are dropped without touching the queue, which
		// does not exist yet.
		if (isCanPrepare) {
			synchronized (prepareQueue) {
				// addLast adds at the tail and the worker takes from the head, so points are drawn
				// in order and the newest point is drawn last.
				prepareQueue.addLast(t);
				prepareQueue.notify();
			}
		}
	}

	public void closePrepare() {
		// Clearing the flag and waking the worker lets both its wait loop and its outer loop end.
		isCanPrepare = false;
		try {
			synchronized (prepareQueue) {
				prepareQueue.notify();
			}
		} catch (Exception e) {
		}
	}

	private class PrepareBitmapThread extends Thread {
		public void run() {
			super.run();
			new TryRunMethod(getContext()) {

				@Override
				public void run_try(Context context) throws Exception {
					setActionInfo("");
					while (isCanPrepare) {
						synchronized (prepareQueue) {
							while (isCanPrepare && prepareQueue.isEmpty()) {
								try {
									prepareQueue.wait();
								} catch (InterruptedException e) {
									Log.e(TAG, "InterruptedException:" + e.getMessage());
								}
							}

							try {
								// The canvas is stored in the field because drawBitmap draws
								// through it. The finally block posts it even when cropping fails.
								canvas = holder.lockCanvas();
								// 从缓存图中按队首中心点截取图片进行显示
								Bitmap cropBitmap = imageCrop(bitmapSource.getGeoMap().getCacheBitmap(),
										prepareQueue.removeFirst());
								if (cropBitmap != null) {
									setBitmap(cropBitmap);
									drawBitmap();
								}
							} catch (Exception e) {
								Log.e(MagnifierView.TAG, "Exception:" + e.getMessage());
							} finally {
								// 将Surface内容发布，结束锁绘图
								try {
									holder.unlockCanvasAndPost(canvas);
								} catch (Exception e) {
									Log.e(MagnifierView.TAG, "Exception:" + e.getMessage());
								}
							}
						}
					}
				}
			};
		}

	}

	public Bitmap imageCrop(Bitmap originbmp, PointF point) {
		if (originbmp == null) {
			return null;
		}
		// The crop's top-left is the point minus half the crop side. For example, size 300, scale
		// 3 and point (30, 500) give x = 30 - 50 = -20.
		int x = (int) (point.x - (size / scale) / 2);
		int y = (int) (point.y - (size / scale) / 2);
		int wight = originbmp.getWidth();
		int hight = originbmp.getHeight();

		// When the crop would leave the bitmap, the offset records how far it is pushed back. x =
		// -20 gives offsetX = 20. On a 1000px-wide bitmap, x = 930 gives offsetX = 1000 - 930 -
		// 100 = -30.
		if (x < 0) {
			this.offsetX = 0 - x;
		} else if (x + size / scale > wight) {
			this.offsetX = wight - x - size / scale;
		} else {
			this.offsetX = 0;
		}
		if (y < 0) {
			offsetY = 0 - y;
		} else if (y + size / scale > hight) {
			this.offsetY = hight - y - size / scale;
		} else {
			this.offsetY = 0;
		}
		// Clamping keeps the crop inside the bitmap: -20 becomes 0 and 930 becomes 900. The offset
		// then moves the point back to the lens centre in getOvalBitmap.
		x = x < 0 ? 0 : x;
		x = (x + size / scale) > wight ? (int) (wight - size / scale) : x;
		y = y < 0 ? 0 : y;
		y = (y + size / scale) > hight ? (int) (hight - size / scale) : y;
		return Bitmap.createBitmap(originbmp, x,
				y, (int) (size / scale), (int) (size / scale), null, false);
	}

	public interface MagnifierCreateListener {
		void onCreate();
	}

	public void setCreateListener(MagnifierCreateListener createListener) {
		this.createListener = createListener;
	}
}
