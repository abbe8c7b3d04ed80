/*
 * Lays out a row as a full-width content view with a menu bar to its right, and reveals the menu
 * by scrolling the row horizontally: scrollX 0 is closed, and scrollX equal to the menu's measured
 * width is fully open. A list forwards touch events to onSwipe, which drags the offset and, on
 * release, hands off to a Scroller that computeScroll applies frame by frame. Offset changes from
 * dragging, settling and close() are reported to the SlideListen through onMove.
 */
package com.draderio.mapzone.swipelistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可横向滑动的列表项：左边是内容视图，右边是菜单栏。向左滑动露出菜单栏，松手时按滑过的距离平滑打开或关闭。
 */
public class SlideItem extends LinearLayout {

    /**
     * 滑动过程的回调
     */
    public interface SlideListen {
        /**
         * 列表项在移动（手指拖动或平滑滚动中）
         */
        void onMove(int position, SlideItem view);

        void onSmoothOpenMenu(int position, SlideItem view);

        void onSmoothCloseMenu(int position, SlideItem view);
    }

    /**
     * Both views are null until setContentView runs; measuring and layout fall back to plain
     * LinearLayout behaviour while either one is missing.
     */
    private View contentView;
    private View menuView;
    private SlideListen slideListen;
    /**
     * Row index passed to each SlideListen callback; it holds whatever setPosition last stored,
     * and 0 by default.
     */
    private int position;
    /**
     * Animates scrollX toward 0 or toward the menu width; computeScroll copies its current
     * position onto the view.
     */
    private final Scroller scroller;
    /**
     * Touch x and scroll offset captured on ACTION_DOWN. Each ACTION_MOVE measures the drag from
     * these, so a drag that starts on a half-open item continues from its current offset.
     */
    private float downX;
    private int downScrollX;

    public SlideItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
    }

    /**
     * 设置内容视图与菜单栏视图
     */
    public void setContentView(View contentView, View menuView) {
        // Removing the old children first lets a reused item take a new pair of views without
        // keeping the previous one.
        removeAllViews();
        this.contentView = contentView;
        this.menuView = menuView;
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Resets the offset so the item starts closed; this reset does not notify the listener.
        scrollTo(0, 0);
    }

    public View getContentView() {
        return contentView;
    }

    public View getMenuView() {
        return menuView;
    }

    public void setSlideListen(SlideListen slideListen) {
        this.slideListen = slideListen;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 内容视图占满整行，菜单栏在其右侧（滑动时露出）
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Falls back to LinearLayout measuring when either view is missing or the given width is
        // 0.
        if (contentView != null && menuView != null && width > 0) {
            measureChild(contentView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            int height = contentView.getMeasuredHeight();
            // The menu takes its natural width and is forced to the content's height, so the bar
            // lines up with the row; its measured width is the largest scroll offset allowed.
            measureChild(menuView, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Only vertical padding is added. The width is the given size, so the menu sits beyond
            // the right edge until it is scrolled in.
            setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (contentView != null && menuView != null) {
            int top = getPaddingTop();
            int contentWidth = contentView.getMeasuredWidth();
            contentView.layout(0, top, contentWidth, top + contentView.getMeasuredHeight());
            // Placed directly right of the content, starting at x = contentWidth, so it is off
            // screen while scrollX is 0; left padding is not applied to either child.
            menuView.layout(contentWidth, top, contentWidth + menuView.getMeasuredWidth(),
                    top + menuView.getMeasuredHeight());
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    private int getMenuWidth() {
        return menuView == null ? 0 : menuView.getMeasuredWidth();
    }

    /**
     * 菜单栏是否（完全或部分）打开
     */
    public boolean isOpen() {
        // True as soon as any part of the menu shows, including mid-animation; isOpenFinish is the
        // strict check.
        return getScrollX() > 0;
    }

    public boolean isOpenFinish() {
        // Needs the animation finished and a non-zero menu width, so an item whose menu is empty
        // or unmeasured never counts as fully open.
        return scroller.isFinished() && getMenuWidth() > 0 && getScrollX() >= getMenuWidth();
    }

    public boolean isCloseFinish() {
        return scroller.isFinished() && getScrollX() <= 0;
    }

    /**
     * 菜单栏左边在本视图中的位置
     */
    public int getMenuLeft() {
        if (contentView == null) {
            return getWidth();
        }
        // Example: content width 1080 and scrollX 120 give 960, the x where the visible part of
        // the menu begins.
        return contentView.getMeasuredWidth() - getScrollX();
    }

    /**
     * 处理列表转交的滑动事件
     */
    public boolean onSwipe(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running settle at its current offset, so the finger takes over from
                // there and the animation does not keep moving underneath it.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = event.getX();
                downScrollX = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging left (finger x decreasing) increases the offset. Example: downScrollX
                // 0, downX 300 and the finger at 180 give 120.
                int x = (int) (downScrollX + downX - event.getX());
                // Clamps to the range 0 to the menu width. With a menu width of 200, a drag to 260
                // stops at 200, and a rightward drag past 0 stops at 0.
                x = Math.max(0, Math.min(getMenuWidth(), x));
                scrollTo(x, 0);
                if (slideListen != null) {
                    slideListen.onMove(position, this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens only past half the menu width. Example: with width 200, offset 120 (> 100)
                // opens and offset 100 closes. With width 0 the clamp keeps the offset at 0, so
                // the item closes.
                if (getScrollX() > getMenuWidth() / 2) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                }
                break;
            default:
                break;
        }
        // Reports the event as consumed whatever the action.
        return true;
    }

    public void smoothOpenMenu() {
        if (slideListen != null) {
            // The listener hears of the open before the animation starts, while getScrollX still
            // holds the starting offset.
            slideListen.onSmoothOpenMenu(position, this);
        }
        // Scrolls the remaining distance to the full menu width over 300 ms; postInvalidate
        // triggers the draw that calls computeScroll.
        scroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, 300);
        postInvalidate();
        notifyMove();
    }

    public void smoothCloseMenu() {
        if (slideListen != null) {
            slideListen.onSmoothCloseMenu(position, this);
        }
        // Scrolls back by the current offset, ending at 0, over 300 ms.
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
        postInvalidate();
        notifyMove();
    }

    /**
     * 立即关闭菜单栏
     */
    public void close() {
        // Aborting first keeps a pending animation from moving the item again after the jump to 0.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scrollTo(0, 0);
        notifyMove();
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; each frame copies the scroller position and requests
        // another draw until the animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
        // Runs on every computeScroll, including after the animation ends, so onMove can fire for
        // draws that do not move the item.
        notifyMove();
    }

    private void notifyMove() {
        if (slideListen != null) {
            slideListen.onMove(position, this);
        }
    }
}
