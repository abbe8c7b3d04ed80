/*
 * Handles pull-to-refresh and pull-to-load by intercepting vertical drags and moving its own
 * children with translationY; the header or footer, added to another parent, only changes
 * visibility and state. A drag starts only when no refresh or load is running and the matching
 * header or footer exists. The move must also pass the touch slop, be more vertical than
 * horizontal, and be allowed by the forwarding helper or the child's edge test. offset is the
 * single shared position: touch handling adds to it, release snaps it, and setContentOffset
 * applies it.
 */
package com.lorvetec.common.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layout whose list can be pulled down (refresh) and up (load more). The header and footer are
 * put into the given parent, above and below the list; a pull past their height starts the work
 * through the BounceCallBack, and setRefreshCompleted / setLoadingMoreCompleted end it.
 */
public class BounceLayout extends FrameLayout {
    private BounceHandler bounceHandler;
    private View child;
    private BounceCallBack bounceCallBack;
    private EventForwardingHelper forwardingHelper;
    private BounceView headerView;
    private BounceView footerView;
    /**
     * System touch slop in pixels; smaller moves are not intercepted and stay with the child.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    /**
     * Current content shift in pixels: positive pulls down toward the header, negative up toward
     * the footer.
     */
    private float offset;
    private boolean dragging;
    private boolean refreshing;
    private boolean loadingMore;

    public BounceLayout(Context context) {
        this(context, null);
    }

    public BounceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setBounceHandler(BounceHandler bounceHandler, View child) {
        this.bounceHandler = bounceHandler;
        this.child = child;
    }

    public void setBounceCallBack(BounceCallBack bounceCallBack) {
        this.bounceCallBack = bounceCallBack;
    }

    public void setEventForwardingHelper(EventForwardingHelper forwardingHelper) {
        this.forwardingHelper = forwardingHelper;
    }

    public void setHeaderView(View header, ViewGroup parent) {
        headerView = replace(headerView, header, parent, Gravity.TOP);
    }

    public void setFooterView(View footer, ViewGroup parent) {
        footerView = replace(footerView, footer, parent, Gravity.BOTTOM);
    }

    private BounceView replace(BounceView old, View view, ViewGroup parent, int gravity) {
        // Removes the previous header or footer from wherever it was added, so repeated calls do
        // not stack views.
        if (old != null && old.getParent() != null) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        // A view that is not a BounceView, or no parent, leaves that side null, which blocks pulls
        // in that direction through canPull.
        if (!(view instanceof BounceView) || parent == null) {
            return null;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        parent.addView(view, params);
        view.setVisibility(View.GONE);
        return (BounceView) view;
    }

    public void setRefreshCompleted() {
        refreshing = false;
        finish(headerView);
    }

    public void setLoadingMoreCompleted() {
        loadingMore = false;
        finish(footerView);
    }

    private void finish(BounceView view) {
        if (view != null) {
            view.setState(BounceView.STATE_NORMAL);
            view.setVisibility(View.GONE);
        }
        // Snaps the content back, which also resets offset to 0, so the next drag starts from
        // rest.
        setContentOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                // Cleared on every down, so a new gesture never inherits the last one's drag
                // state.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && canPull(dy)) {
                    if ((forwardingHelper != null && !forwardingHelper.notForwarding(ev.getX(), ev.getY(), dx, dy))
                            || childAtEdge(dy)) {
                        dragging = true;
                        // Resetting lastY here keeps the distance spent passing the slop out of
                        // the offset.
                        lastY = ev.getY();
                        // Returning true takes the rest of the gesture from the child and sends it
                        // to onTouchEvent.
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean canPull(float dy) {
        // Blocks a new pull while either operation still waits for its completion call.
        if (refreshing || loadingMore) {
            return false;
        }
        return (dy > 0 && headerView != null) || (dy < 0 && footerView != null);
    }

    private boolean childAtEdge(float dy) {
        if (bounceHandler == null || child == null) {
            return false;
        }
        // The pull direction picks the handler test: canChildPull for down, canChildDrag for up.
        return dy > 0 ? bounceHandler.canChildPull(child) : bounceHandler.canChildDrag(child);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Halving the finger travel gives resistance: a 300 px pull moves the content 150
                // px.
                offset += (event.getY() - lastY) / 2;
                lastY = event.getY();
                setContentOffset(offset);
                BounceView view = offset > 0 ? headerView : footerView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    // READY once the shift reaches the view's height; with a 120 px header that
                    // takes a 240 px finger pull.
                    view.setState(Math.abs(offset) >= view.getHeight() ? BounceView.STATE_READY : BounceView.STATE_NORMAL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release();
                return true;
            default:
                return true;
        }
    }

    private void release() {
        // Example: a 120 px header and offset 150 start a refresh and snap the content to 120, so
        // the header stays in view until setRefreshCompleted.
        if (offset > 0 && headerView != null && offset >= headerView.getHeight()) {
            refreshing = true;
            headerView.setState(BounceView.STATE_WORKING);
            setContentOffset(headerView.getHeight());
            if (bounceCallBack != null) {
                bounceCallBack.startRefresh();
            }
        } else if (offset < 0 && footerView != null && -offset >= footerView.getHeight()) {
            loadingMore = true;
            footerView.setState(BounceView.STATE_WORKING);
            setContentOffset(-footerView.getHeight());
            if (bounceCallBack != null) {
                bounceCallBack.startLoadingMore();
            }
        } else {
            // Short of either threshold, both sides are hidden and the content returns to rest.
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
            }
            setContentOffset(0);
        }
    }

    private void setContentOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(value);
        }
    }
}
