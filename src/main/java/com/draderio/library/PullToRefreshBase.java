/*
 * Wraps one content view built by the subclass and turns an over-scroll gesture into scrolling of
 * this whole layout. onInterceptTouchEvent takes the gesture from the child once the finger moves
 * past the touch slop in the pull direction while the subclass reports the content at its edge.
 * onTouchEvent then scrolls by half the finger travel and, on release, either fires the listener
 * or snaps back. While isRefreshing is set, all touches are ignored until onRefreshComplete clears
 * it.
 */
package com.draderio.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉（或上拉）刷新容器：内容视图滚到顶部后继续下拉（或滚到底部后继续上拉），超过阈值松手即调用刷新监听；
 * 刷新完成后调用 onRefreshComplete 复位。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 可下拉的方向
     */
    public enum Mode {
        DISABLED,
        /** 顶部下拉刷新 */
        PULL_DOWN_TO_REFRESH,
        /** 底部上拉刷新（加载更多） */
        PULL_UP_TO_REFRESH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this value, so a 120 px pull scrolls the layout 60 px.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener<T> onRefreshListener;
    private final int touchSlop;
    private float initialY;
    private float lastY;
    private boolean isBeingDragged = false;
    private boolean isRefreshing = false;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Called from this constructor before any subclass constructor body or field initializer
        // runs, so an override must not rely on subclass fields.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 创建被包装的内容视图
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 内容视图是否已在顶部，可以开始下拉
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 内容视图是否已在底部，可以开始上拉
     */
    protected abstract boolean isReadyForPullEnd();

    private boolean isReadyForPull() {
        // Any mode other than PULL_DOWN_TO_REFRESH checks the bottom edge. DISABLED never gets
        // here, because both touch handlers return first.
        return mode == Mode.PULL_DOWN_TO_REFRESH ? isReadyForPullStart() : isReadyForPullEnd();
    }

    /**
     * 手指移动的距离朝可拉的方向为正
     */
    private float pullDistance(float fromY, float toY) {
        // For example, moving from y=100 to y=150 gives 50 in PULL_DOWN_TO_REFRESH and -50 in
        // PULL_UP_TO_REFRESH.
        return mode == Mode.PULL_DOWN_TO_REFRESH ? toY - fromY : fromY - toY;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * 刷新完成，复位
     */
    public void onRefreshComplete() {
        isRefreshing = false;
        isBeingDragged = false;
        // Scrolling back to 0 removes the pull offset. Until this is called, the view stays offset
        // and ignores touches.
        scrollTo(0, 0);
    }

    private int getRefreshThreshold() {
        // 60 dp in pixels, for example 180 px at density 3.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both anchors start at the touch point, and a new gesture clears any drag flag
                // left over.
                initialY = lastY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = pullDistance(lastY, event.getY());
                // lastY does not move until dragging starts, so dy is the distance from the down
                // point. Once isBeingDragged is true, returning it takes the following events away
                // from the child.
                if (dy > touchSlop && isReadyForPull()) {
                    lastY = event.getY();
                    isBeingDragged = true;
                }
                break;
            default:
                // UP, CANCEL and other actions end the drag, so a tap is never intercepted.
                isBeingDragged = false;
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a down when the content is not at its edge means this view
                // receives no more events of that gesture.
                if (!isReadyForPull()) {
                    return false;
                }
                initialY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // 事件未经拦截直接到达本视图时（内容视图不处理按下），在这里开始拖动
                if (!isBeingDragged && pullDistance(initialY, event.getY()) > touchSlop && isReadyForPull()) {
                    isBeingDragged = true;
                }
                if (isBeingDragged) {
                    lastY = event.getY();
                    // Backward travel is clamped at 0, so the layout never scrolls past its rest
                    // position. A negative scrollY shows space above the content for a top pull; a
                    // positive one shows space below it for a bottom pull.
                    int distance = Math.round(Math.max(pullDistance(initialY, lastY), 0) / FRICTION);
                    scrollTo(0, mode == Mode.PULL_DOWN_TO_REFRESH ? -distance : distance);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // The threshold is compared with the scroll, which FRICTION has already
                    // halved, so the finger must travel about 120 dp. With no listener set, the
                    // view always snaps back.
                    if (Math.abs(getScrollY()) >= getRefreshThreshold() && onRefreshListener != null) {
                        // The layout stays scrolled during the refresh, so the offset remains
                        // visible until onRefreshComplete.
                        isRefreshing = true;
                        onRefreshListener.onRefresh(this);
                    } else {
                        scrollTo(0, 0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
