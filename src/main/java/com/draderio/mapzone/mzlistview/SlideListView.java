/*
 * Adds swipe-to-reveal row menus to a ListView, and can also measure itself to fit every row. When
 * hasMenu is set, onInterceptTouchEvent records where a press started and which row's SlideItem it
 * hit, and closes any other open item. The first move past a small threshold marks the gesture as
 * horizontal or vertical. onTouchEvent then forwards horizontal moves and the final lift to the
 * SlideItem, and leaves vertical gestures to the list's scrolling. mTouchState, mTouchPosition and
 * mTouchView carry this state from one event to the next.
 */
package com.draderio.mapzone.mzlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import com.draderio.mapzone.swipelistview.SlideItem;

class SlideListView extends ListView {

    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    /**
     * Pixel thresholds for calling a move horizontal or vertical. They are static, so every
     * instance shares them, and the first construction replaces both starting values with 3dp.
     */
    private static int MAX_X = 3;
    private static int MAX_Y = 5;
    private float mDownX;
    private float mDownY;
    private int mTouchState;
    private int mTouchPosition = AdapterView.INVALID_POSITION;
    private SlideItem mTouchView = null;

    private boolean hasMenu = false;

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        /**
         * 由于dp与px之间，会有很相似的转换规则使用 density
         */
        float density = getResources().getDisplayMetrics().density;
        // Converts 3dp to pixels for both thresholds. With density 2.0 the result is 6, so a move
        // must exceed 6px before it is classified.
        MAX_X = MAX_Y = (int) (3 * density);

    }

    /**
     * @return 是否有删除、修改等菜单
     */
    public boolean isHasMenu() {
        return hasMenu;
    }

    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (!hasMenu) {
                return super.onInterceptTouchEvent(ev);
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    int oldPos = mTouchPosition;
                    mTouchState = TOUCH_STATE_NONE;

                    float x = ev.getX();
                    float y = ev.getY();

                    mDownX = x;
                    mDownY = y;
                    mTouchPosition = pointToPosition((int) x, (int) y);

                    // A press that hits no row is marked vertical, so later moves are never taken
                    // as a swipe.
                    if (mTouchPosition == AdapterView.INVALID_POSITION) {
                        mTouchState = TOUCH_STATE_Y;
                        return super.onInterceptTouchEvent(ev);
                    }

                    // This is a second press on the row whose item is already open. The press goes
                    // to the item. A press left of the menu is intercepted, so the row's children
                    // never see it, while a press on the menu itself passes through to the menu's
                    // views.
                    if (mTouchPosition == oldPos && mTouchView != null
                            && mTouchView.isOpen()) {
                        mTouchState = TOUCH_STATE_X;
                        mTouchView.onSwipe(ev);
                        if (ev.getX() < mTouchView.getMenuLeft()) {
                            return true;
                        }
                        return super.onInterceptTouchEvent(ev);
                    }

                    if (mTouchView != null && mTouchView.isOpen()) {
                        mTouchView.smoothCloseMenu();
                        mTouchView = null;
                    }

                    // getChildAt counts only visible children, so the adapter position is shifted
                    // by the first visible position.
                    View view = getChildAt(mTouchPosition
                            - getFirstVisiblePosition());
                    if (view != null && view instanceof SlideItem) {
                        mTouchView = (SlideItem) view;
                    }
                    if (mTouchView != null) {
                        mTouchView.onSwipe(ev);
                    }

                    return super.onInterceptTouchEvent(ev);
                }
                case MotionEvent.ACTION_MOVE: {
                    if (mTouchState == TOUCH_STATE_NONE) {
                        float dy = Math.abs((ev.getY() - mDownY));
                        float dx = Math.abs((ev.getX() - mDownX));
                        // Intercepting takes the gesture away from the row's children once it is
                        // clearly sideways, for example dx 10 and dy 4 against a 6px threshold.
                        if (dx > MAX_X && dx > dy) {
                            mTouchState = TOUCH_STATE_X;
                            return true;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (!hasMenu) {
                return super.onTouchEvent(ev);
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // While swiping, each move goes to the item and is consumed, so the list does
                    // not scroll.
                    if (mTouchState == TOUCH_STATE_X) {
                        if (mTouchView != null) {
                            mTouchView.onSwipe(ev);
                        }
                        return true;
                    } else if (mTouchState == TOUCH_STATE_NONE) {
                        float dy = Math.abs((ev.getY() - mDownY));
                        float dx = Math.abs((ev.getX() - mDownX));
                        // Each branch needs the move to pass its own threshold and also be longer
                        // than on the other axis, so equal distances leave the state undecided.
                        if (dy > MAX_Y && dy > dx) {
                            mTouchState = TOUCH_STATE_Y;
                        } else if (dx > MAX_X && dx > dy) {
                            mTouchState = TOUCH_STATE_X;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // The item receives the real lift first and settles open or closed; if it
                    // closed, the row is forgotten so the next press starts fresh. The same event
                    // is then rewritten as a cancel before the ListView sees it, so the list ends
                    // its gesture without treating the lift as a row click.
                    if (mTouchState == TOUCH_STATE_X) {
                        if (mTouchView != null) {
                            mTouchView.onSwipe(ev);
                            if (!mTouchView.isOpen()) {
                                mTouchPosition = AdapterView.INVALID_POSITION;
                                mTouchView = null;
                            }
                        }
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onTouchEvent(ev);
    }

    private boolean isWrapContent = false;

    /*
     *
     * 决定是否listview高度根据需要去设置
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("TAG", "onMeasure()");
        try {
            // An AT_MOST spec with this very large limit lets ListView measure its rows up to that
            // limit, so the list takes the height of all its rows rather than the height the
            // parent offered.
            if (isWrapContent) {
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(SLIDE_LISTVIEW_HEIGHT, View.MeasureSpec.AT_MOST));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWrapContent(boolean bl) {
        isWrapContent = bl;
    }

    /**
     * Equals Integer.MAX_VALUE >> 2, which is small enough to fit in the size bits of a
     * MeasureSpec.
     */
    private static final int SLIDE_LISTVIEW_HEIGHT = 536870911;

}
