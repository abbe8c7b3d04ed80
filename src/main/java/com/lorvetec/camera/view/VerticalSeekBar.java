/*
 * Implements a vertical slider drawn as a rounded track, whose filled part runs from the thumb
 * down to the bottom, with progress growing upward over a fixed range of 0 to 100. The thumb's y
 * coordinate, mY, is the shared state. onSizeChanged and setProgress derive it from progress, and
 * dragging sets it from the touch and derives progress from it. onDraw paints the track and thumb
 * from it. Changes made by dragging are reported to a SeekBar listener with a null SeekBar
 * argument.
 */
package com.lorvetec.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

public class VerticalSeekBar extends View{
	private int mProgress=0;//进度值
	private int mRadius;//圆角半径
	private int mRadius_rect;//矩形圆角半径
	/**上下限值*/
	private int max, min;//最大最小进度
	/**滑动到的高度*/
	private int mY;
	/**边框矩形*/
	private RectF rect_bg_borde;
	/**背景矩形*/
	private RectF rect_bg;
	/**进度矩形*/
	private RectF rect_pg;
	/**中心x坐标*/
	private int mCentX;
	
	private final Paint mPaint;
    private boolean mIsDragging=false;
    
    private float density;//屏幕分辨率密度（dp*density）
    
	private final int mScaledTouchSlop;
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;//拖动监听接口
    
    public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public VerticalSeekBar(Context context){
		this(context, null);
	}
	
	public VerticalSeekBar(Context context, AttributeSet attrs){
		this(context,attrs,0);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		density=getResources().getDisplayMetrics().density;
		
		mScaledTouchSlop=ViewConfiguration.get(context).getScaledTouchSlop();
		min=0;
		max=100;
		
		mRadius=(int) (13*density);
		
		mPaint=new Paint();
		mPaint.setAntiAlias(true);//消除锯齿
        mPaint.setStyle(Paint.Style.FILL);//填充
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCentX=w/2;
		// The thumb sits at the height that matches the current progress.
		double p=getMax() - getMin();
		// Example: h 200, padding 10 and 10, progress 25 gives mY = 75/100*180+10 = 145, so higher
		// progress sits nearer the top.
		mY=(int) ((p-mProgress)/p*(h-this.getPaddingTop()-this.getPaddingBottom()) + this.getPaddingTop());
		// Half the inner width, so both ends of the track become full semicircles.
		mRadius_rect=(w-this.getPaddingLeft()-this.getPaddingRight())/2;
		
		rect_bg=new RectF(
				this.getPaddingLeft(),
				this.getPaddingTop(),
				w-this.getPaddingRight(),
				h-this.getPaddingBottom());
		
		rect_bg_borde=new RectF(
				this.getPaddingLeft()-this.density,
				this.getPaddingTop()-this.density,
				w-this.getPaddingRight()+this.density,
				h-this.getPaddingBottom()+this.density);
		
		rect_pg=new RectF(
				this.getPaddingLeft(),
				this.getPaddingTop(),
				w-this.getPaddingRight(),
				h-this.getPaddingBottom());
	}
	
	@Override  
    public boolean onTouchEvent(MotionEvent event){

		final int action=event.getAction();
		
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A drag starts only when the touch lands within one view width, above or below,
				// of the thumb's current height; otherwise moves are ignored until the next down.
				if (isInScrollingContainer(event)) {
                    mIsDragging = true;
                }
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsDragging) {
                    trackTouchEvent(event);
                }
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsDragging = false;
				if (onSeekBarChangeListener!=null) {
					// Sent on every up or cancel, whether or not a drag was active.
					onSeekBarChangeListener.onStopTrackingTouch(null);
				}
				break;
			default:
				break;
		}
		
		// Consuming every event, the down included, is what keeps the following move and up events
		// coming to this view.
		return true;
    }
	
	/**事件位置是否在进度条范围内？*/
	private boolean isInScrollingContainer(MotionEvent event){
		return Math.abs(event.getY()-mY)<getWidth();
	}
	
	/**根据触摸事件判断触摸位置，计算返回的进度*/
    private void trackTouchEvent(MotionEvent event) {
    	/**
    	 * 拖动时的y坐标
    	 */
        mY = Math.round(event.getY());
        
        final int height = getHeight();
        
        final int availableHeight = height - getPaddingTop() - getPaddingBottom();
        final float scale;
        float progress = getMin();

        // Touches below the bottom padding clamp to min and touches above the top padding clamp to
        // max, pinning the thumb to the track ends.
        if (mY > height - getPaddingBottom()) {
            scale = 0.0f;
            mY=height - getPaddingBottom();
        } else if (mY < getPaddingTop()) {
            scale = 1.0f;
            mY=getPaddingTop();
        } else {
            // Example: height 200, padding 10 and 10, touch at 55 gives (180-55+10)/180 = 0.75, so
            // progress becomes 75.
            scale = (float)(availableHeight-mY+getPaddingTop()) / (float)availableHeight;
        }

        progress += scale * (getMax() - getMin());
        
        progress = (int) progress ;
        
		// Redrawn before the equality check because the thumb follows the finger even when the
		// whole-number progress is unchanged; the listener fires only on a change.
		this.invalidate();
		if (progress == mProgress) {
            return;
        }
		mProgress = (int) progress;
		if (onSeekBarChangeListener!=null) {
			onSeekBarChangeListener.onProgressChanged(null, mProgress, false);
		}
        
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
        mPaint.setColor(0x66aaaaaa);
        mPaint.setStyle(Paint.Style.STROKE);//描边
		canvas.drawRoundRect(rect_bg_borde, mRadius_rect+density, mRadius_rect+density, mPaint);
		
        mPaint.setColor(0x66dddddd);
        mPaint.setStyle(Paint.Style.FILL);//填充  
        canvas.drawRoundRect(rect_bg, mRadius_rect, mRadius_rect, mPaint);
        
        // Moving the top of the progress rectangle to the thumb fills the track from the thumb
        // down to the bottom; all three rectangles come from onSizeChanged.
        rect_pg.top=mY;
        mPaint.setColor(0xddffffff);
        canvas.drawRoundRect(rect_pg, mRadius_rect, mRadius_rect, mPaint);
        
        mPaint.setColor(0x66aaaaaa);
        canvas.drawCircle(mCentX, mY, mRadius, mPaint);
        
        mPaint.setColor(0xccffffff);
        canvas.drawCircle(mCentX, mY, mRadius/2, mPaint);
	}
	
	/**
     * 进度监听
     * @param onSeekBarChangeListener
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }
	
    /**
     * 设置进度
     * @param pProgress
     */
    public void setProgress(int pProgress){
    	// Setting the same value does nothing, and no listener is notified here; before layout the
    	// height is zero, and onSizeChanged later recomputes mY from the stored progress.
    	if (pProgress == mProgress) return;
    	mProgress = pProgress;
    	double p=getMax() - getMin();
    	final int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		mY = (int) ((p-mProgress)/p*availableHeight + getPaddingTop());
		this.invalidate();
    }
}
