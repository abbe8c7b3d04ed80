/*
 * Turns vertical drags over the first child into refresh and load-more requests. A move past the
 * touch slop, in a direction the child can no longer scroll, is claimed and stored in
 * pullDirection: 1 for a pull down and -1 for a pull up. On release, the matching start method
 * sets a busy flag and calls the listener. While either busy flag is set, new pulls are not
 * detected; only the owner's stop calls clear the flags. Nothing is drawn or moved during a pull;
 * only the listener reacts.
 */
package com.zallabex.zmnmodule.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame around one scrolling view: pulling down while the view is at its top starts a refresh,
 * pulling up while it is at its end starts loading more. The listener is told once per pull;
 * stopRefresh / stopLoadmore end the pull.
 */
public class SKRPullRefreshLayout extends FrameLayout implements SKRPullRefresh {
    /**
     * Gets the start callbacks; while it is null, a finished pull neither calls anything nor sets
     * a busy flag.
     */
    private OnStartListener onStartListener;
    /**
     * Minimum travel in px before a drag counts as a pull, taken from the platform's scaled touch
     * slop.
     */
    private final int touchSlop;
    /**
     * Y of the last ACTION_DOWN; every pull distance is measured from here.
     */
    private float downY;
    /**
     * Set by startRefresh and cleared only by stopRefresh; while set, touches pass straight to the
     * child.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * 0 until a pull is recognised; reset on each down, release and cancel, so one gesture can
     * start at most one request.
     */
    private int pullDirection;

    public SKRPullRefreshLayout(Context context) {
        this(context, null);
    }

    public SKRPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStartListener(OnStartListener onStartListener) {
        this.onStartListener = onStartListener;
    }

    /**
     * Only the first child is checked for scrolling; with no children there is nothing to pull.
     */
    private View target() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = target();
        // While busy or empty, interception is left to FrameLayout, so the child scrolls as usual.
        if (target == null || refreshing || loadingMore) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // canScrollVertically(-1) false means the child is at its top; e.g. with a slop of
                // 8 px, a finger 10 px below downY over a list at its top is claimed as a refresh
                // pull.
                if (dy > touchSlop && !target.canScrollVertically(-1)) {
                    pullDirection = 1;
                    return true;
                }
                if (dy < -touchSlop && !target.canScrollVertically(1)) {
                    pullDirection = -1;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The down is accepted so that the rest of the gesture comes here when no child took it.
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullDirection = 0;
            return true;
        }
        // The same test as in interception, for gestures that reach this view directly, e.g. when
        // the touch lands where no child consumes it.
        if (action == MotionEvent.ACTION_MOVE && pullDirection == 0 && !refreshing && !loadingMore) {
            View target = target();
            float dy = ev.getY() - downY;
            if (target != null && dy > touchSlop && !target.canScrollVertically(-1)) {
                pullDirection = 1;
            } else if (target != null && dy < -touchSlop && !target.canScrollVertically(1)) {
                pullDirection = -1;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Work starts only on release; a cancelled gesture just clears the direction.
            if (pullDirection > 0) {
                startRefresh();
            } else if (pullDirection < 0) {
                startLoadmore();
            }
            pullDirection = 0;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pullDirection = 0;
        }
        return true;
    }

    private void startRefresh() {
        // Ignores a second start while one is running, and does nothing without a listener.
        if (refreshing || onStartListener == null) {
            return;
        }
        refreshing = true;
        onStartListener.onStartRefresh(this);
    }

    private void startLoadmore() {
        if (loadingMore || onStartListener == null) {
            return;
        }
        loadingMore = true;
        onStartListener.onStartLoadmore(this);
    }

    @Override
    public void stopRefresh() {
        refreshing = false;
    }

    @Override
    public void stopLoadmore() {
        loadingMore = false;
    }
}
