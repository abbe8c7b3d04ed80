/*
 * Draws a round capture button (a grey outer disc, a white inner disc and a green progress arc)
 * and uses a small state machine to turn touches into either a tap or a long press. ACTION_DOWN
 * moves IDLE to DOWN and posts LongPressRunnable after the system long-press timeout. Lifting
 * before it fires cancels it, plays the shrink animation and then calls onClickListen. If the
 * runnable fires first, it moves DOWN to LONG_PRESS and grows the ring before onLongTouchStart,
 * and a later lift calls onLongTouchEnd. Either path leaves the state at BAN, which returns to
 * IDLE only through setVisibility or a false onClickListen; the host drives the arc with
 * startShowProgressAnimation and resets with stopRecord.
 */
package com.lorvetec.camera.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.utils.MZLog;

public class CaptureButton extends View {
    /**
     * Scale from dp to pixels, e.g. density 3 turns the 70 dp button into 210 px and the 6 dp
     * stroke into 18 px.
     */
    private float density;
    private int center_X;//拍照按钮的中心点坐标
    private int center_Y;
    private int buttonSize;//拍照按钮大小
    private float inside_radius;//内圆半径
    private float outside_radius;//外圆半径

    private long touchTime;

    //进度动画
    private ValueAnimator progressAnimator;
    /**
     * Written from touch handling, the posted runnable, animation callbacks and public methods;
     * transitions that must test and write in one step go through checkAndSet or checkAndSetSate.
     */
    private int state;//按钮的几种状态：初始、按下、抬起、显示进度、禁止
    public static final int STATE_IDLE = 1;//初始
    public static final int STATE_DOWN = 2;//按下
    public static final int STATE_UP = 3;//抬起
    public static final int STATE_LONG_PRESS = 4;//显示进度
    public static final int STATE_BAN = 5;//禁止

    private Paint outPaint;
    private Paint inPaint;
    private Paint progressPaint;

    /**
     * Static, so shared by every button. With isVideo false the runnable returns and leaves DOWN,
     * so the later lift counts as a tap; with isPhoto false that tap then does nothing but leave
     * the state at BAN.
     */
    public static boolean isPhoto = true;
    public static boolean isVideo = true;

    // 长按任务以及进度属性
    private LongPressRunnable longPressRunnable;
    /**
     * Inset by 3 dp, half the 6 dp stroke width, so the stroked arc stays inside the view bounds.
     */
    private RectF rectProgress;
    /**
     * Sweep angle in degrees, 0 to 360, set by the progress animator.
     */
    private float progress;

    public CaptureButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 拍照回调
    public interface ViewListen {
        boolean onClickListen();

        void onLongTouchStart();

        void onLongTouchEnd();
    }

    private ViewListen clickListener;

    private interface AnimationCallback {
        void onAnimationEnd();
    }

    /**
     * 开启按钮手动点击事件
     */
    private void onClick() {

        if (!isPhoto) {
            return;
        }

        // Tap feedback shrinks the outer circle to 90% and the inner to 70%; at density 3 the
        // outer goes 105 to 94.5 px and the inner 81 to 56.7 px.
        float endx = outside_radius;
        float endx2 = outside_radius * 0.9f;
        float endy = inside_radius;
        float endy2 = inside_radius * 0.7f;
        startRecordAnimation(endx, endx2, endy, endy2, new AnimationCallback() {
            @Override
            public void onAnimationEnd() {

                // Snaps both radii back to rest size before the listener runs.
                initSize();

                // A false return re-arms the button; with no listener or a true return the state
                // stays BAN until setVisibility resets it.
                if (clickListener != null && !clickListener.onClickListen()) {
                    state = STATE_IDLE;
                }
            }
        });
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        buttonSize = (int) (70 * density);
        state = STATE_IDLE;

        inPaint = new Paint();
        inPaint.setStyle(Paint.Style.FILL);
        inPaint.setColor(Color.WHITE);
        inPaint.setAntiAlias(true);

        outPaint = new Paint();
        outPaint.setStyle(Paint.Style.FILL);
        outPaint.setColor(0xFFDCDCDC);
        outPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xFF39B54A);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(density * 6);

        longPressRunnable = new LongPressRunnable(getContext());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the centre follows the view size; the radii come from the fixed buttonSize.
        center_X = getMeasuredWidth() / 2;
        center_Y = getMeasuredHeight() / 2;

        float progressWidth = 3 * density;
        rectProgress = new RectF(progressWidth, progressWidth, getWidth() - progressWidth, getHeight() - progressWidth);

        initSize();
    }

    /**
     * 初始化大小
     */
    private void initSize() {
        // buttonSize / 2 is integer division, e.g. 211 px gives 105, not 105.5.
        outside_radius = buttonSize / 2;
        // The inner disc is 8 dp smaller, which leaves an 8 dp grey ring.
        inside_radius = outside_radius - 8 * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("TAG", "ACTION_DOWN state =" + state);
                // Only IDLE accepts a press, so presses during BAN, DOWN or LONG_PRESS are ignored
                // but still consumed.
                if (checkAndSet(STATE_IDLE, STATE_DOWN)) {
                    touchTime = System.currentTimeMillis();
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL are handled alike. Moving to BAN before onClick blocks further
                // presses while the animation and the listener run.
                if (checkAndSet(STATE_DOWN, STATE_BAN)) {

                    removeCallbacks(longPressRunnable);
                    MZLog.MZStabilityLog("拍照界面 点击拍照");
                    onClick();
                } else if (checkAndSet(STATE_LONG_PRESS, STATE_BAN)) {
                    if (clickListener != null) {
                        clickListener.onLongTouchEnd();
                    }
                }
                break;
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Synchronized so the compare and the write happen as one step; checkAndSetSate does the same
     * on the same monitor.
     */
    private synchronized boolean checkAndSet(int preState, int nextState) {
        if (state == preState) {
            state = nextState;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(center_X, center_Y, outside_radius, outPaint);
        canvas.drawCircle(center_X, center_Y, inside_radius, inPaint);
        if (state == STATE_LONG_PRESS) {
            // Start angle 270 is 12 o'clock, so the arc grows clockwise from the top.
            canvas.drawArc(rectProgress, 270, progress, false, progressPaint);
        }

    }

    private class LongPressRunnable extends MzRunnable {
        public LongPressRunnable(Context context) {
            super(context);
        }

        @Override
        public void run_try(Context context) throws Exception {
            if (!isVideo) {
                return;
            }
            // Cleared so a sweep left over from an earlier recording is not drawn when LONG_PRESS
            // begins.
            progress = 0.0f;
            if (checkAndSetSate(STATE_DOWN, STATE_LONG_PRESS)) {
                float endx = outside_radius;
                // The long press grows the outer circle to half the view width, filling the view,
                // while the inner disc shrinks to 70%.
                float endx2 = getWidth() / 2;
                float endy = inside_radius;
                float endy2 = inside_radius * 0.7f;
                startRecordAnimation(endx, endx2, endy, endy2, new AnimationCallback() {
                    @Override
                    public void onAnimationEnd() {

                        if (clickListener != null && state == STATE_LONG_PRESS) {
                            // Fires only after the 200 ms grow animation ends, if still held.
                            clickListener.onLongTouchStart();
                        }
                    }
                });
            }

            removeCallbacks(longPressRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending long press and the progress animator so neither keeps running after
        // the view leaves the window.
        removeCallbacks(longPressRunnable);
        closeProgress();
    }

    private void closeProgress() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            // Nulled so a later stopRecord or detach finds nothing to cancel.
            progressAnimator = null;
        }
    }

    /**
     * 内圆外圆Bouncing Anim.
     */
    private void startRecordAnimation(float from, float to, float from2, float to2, final AnimationCallback callback) {

        // Only outside_anim has an update listener; it reads both animators' current values,
        // relying on playTogether and the shared 200 ms duration to keep them in step.
        final ValueAnimator outside_anim = ValueAnimator.ofFloat(from, to);
        final ValueAnimator inside_anim = ValueAnimator.ofFloat(from2, to2);

        outside_anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                outside_radius = (float) outside_anim.getAnimatedValue();
                inside_radius = (float) inside_anim.getAnimatedValue();

                invalidate();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(outside_anim, inside_anim);
        set.setDuration(200);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        set.start();
    }

    public void setViewListen(ViewListen clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every visibility change resets to IDLE, even during a long press; this is the public way
        // to re-arm the button after BAN.
        state = STATE_IDLE;
    }

    private synchronized boolean checkAndSetSate(int preState, int nextState) {
        if (state == preState) {
            state = nextState;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 停止录制视频之后回调
     */
    public void stopRecord() {
        // BAN blocks new touches until setVisibility is called.
        state = STATE_BAN;
        closeProgress();
        initSize();
    }

    public void startShowProgressAnimation() {
        // 0 to 360 degrees over 16 s fills the arc at 22.5 degrees per second.
        progressAnimator = ValueAnimator.ofFloat(0, 360);
        progressAnimator.setDuration(16000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progress = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }
}
