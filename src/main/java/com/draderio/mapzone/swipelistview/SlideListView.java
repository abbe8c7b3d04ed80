/*
 * Adds swipe-to-reveal menus to a ListView by deciding, for each gesture, whether a drag belongs
 * to one row or to the list's own scrolling. Horizontal drags are forwarded to the SlideItem under
 * the finger. onInterceptTouchEvent records the down point and the touched row, and claims the
 * gesture once horizontal travel wins; onTouchEvent then keeps feeding that row until the finger
 * lifts. mTouchState, mTouchView and mTouchPosition carry that decision between the two methods
 * and into the next gesture, so an already open row is recognised on the next touch. None of this
 * runs unless setAdapter saw a SlideAdapter with at least one menu.
 */
package com.draderio.mapzone.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class SlideListView extends ListView {

	/**
	 * Row receiving swipe events; it is kept after the gesture while its menu stays open, so the
	 * next down on it can reuse it.
	 */
	private SlideItem mTouchView = null;
	private float mDownX;
	private float mDownY;
	private int mTouchState;
	/**
	 * Adapter position of the tracked row, or -1 when none is tracked; it is compared on the next
	 * down to detect a touch on the row that is already open.
	 */
	private int mTouchPosition = -1;
	private boolean hasMenu = false;
	/**
	 * Slop thresholds in pixels; they are static, so every instance shares whatever value initView
	 * last set.
	 */
	private static int MAX_X = 3;
	private static int MAX_Y = 5;
	private boolean isWrapContent = false;
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;
	

	public SlideListView(Context context) {
		this(context, null);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView(){
		float density = getResources().getDisplayMetrics().density;
		// Converts 3 dp to pixels for both axes, e.g. density 2.0 gives 6 px.
		MAX_Y = MAX_X = (int)(3.0f * density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			if (!hasMenu) {
				return super.onInterceptTouchEvent(ev);
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int oldPos = mTouchPosition;
				mDownX = ev.getX();
				mDownY = ev.getY();
				mTouchState = TOUCH_STATE_NONE;
				// A touch outside every row is treated as vertical, so no row is swiped and the
				// list handles it.
				mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (mTouchPosition == INVALID_POSITION) {
					mTouchState = TOUCH_STATE_Y;
					return super.onInterceptTouchEvent(ev);
				} else if (mTouchPosition == oldPos && mTouchView != null && mTouchView.isOpen()) {
					mTouchState = TOUCH_STATE_X;
					mTouchView.onSwipe(ev);
					// Touches left of the revealed menu are intercepted and go to onTouchEvent
					// rather than to the row's children; touches on the menu itself fall through
					// to the row.
					if (ev.getX() < mTouchView.getMenuLeft()) {
						return true; // menu
					}
					return super.onInterceptTouchEvent(ev);
				} else {
					// A down on a different row first closes the previously open menu, so it does
					// not stay open beside the new one.
					if (mTouchView != null && mTouchView.isOpen()) {
						mTouchView.smoothCloseMenu();
						mTouchView = null;
					}

					// getChildAt takes an index among the visible children, hence the subtraction
					// of the first visible position.
					View view = getChildAt(mTouchPosition - getFirstVisiblePosition());
					if (view != null && view instanceof SlideItem) {
						mTouchView = (SlideItem) view;
					}

					if (mTouchView != null) {
						mTouchView.onSwipe(ev);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(mTouchState == TOUCH_STATE_NONE){
					float dy = Math.abs((ev.getY() - mDownY));
					float dx = Math.abs((ev.getX() - mDownX));
					// Intercepting only after horizontal travel passes MAX_X and beats vertical
					// travel lets taps and vertical flings reach the rows and the list unchanged.
					if (dx > MAX_X && dx > dy) {
						mTouchState = TOUCH_STATE_X;
						return true; // Item
					}
				}
				break;
			default:
				break;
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
			case MotionEvent.ACTION_MOVE:
				// Returning true without calling super keeps the list from scrolling while a row
				// is dragged.
				if (mTouchState == TOUCH_STATE_X) {
					if (mTouchView != null) {
						mTouchView.onSwipe(ev);
					}
					return true; // Item
				} else if(mTouchState == TOUCH_STATE_NONE){
					float dy = Math.abs((ev.getY() - mDownY));
					float dx = Math.abs((ev.getX() - mDownX));
					if(dy > MAX_Y && dy > dx){
						mTouchState = TOUCH_STATE_Y; // ListView
						break;
					}
					if (dx > MAX_X && dx > dy) {
						mTouchState = TOUCH_STATE_X; // Item
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mTouchState == TOUCH_STATE_X) {
					if (mTouchView != null) {
						mTouchView.onSwipe(ev);
						// A row that ended closed is forgotten, so the next down treats every row
						// as new.
						if(!mTouchView.isOpen()){
							mTouchPosition = -1;
							mTouchView = null;
						}
					}

					// 横向滑动结束时，以取消事件交给列表，避免触发条目点击
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true; // Item
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			if (isWrapContent) {
				// The size part of a MeasureSpec holds 30 bits, so MAX_VALUE >> 2 is the largest
				// height that fits, and the list can measure as tall as its content.
				int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
				super.onMeasure(widthMeasureSpec, expandSpec);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		try {
			// Only a SlideAdapter changes hasMenu; any other adapter leaves the previous value in
			// place.
			if (adapter instanceof SlideAdapter) {
				ArrayList<Menu> menuList = ((SlideAdapter) adapter).getMenus();
				if (menuList == null || menuList.size() <= 0) {
					hasMenu = false;
				} else {
					hasMenu = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.setAdapter(adapter);
	}

	public void setWrapContent(boolean isWrapContent) {
		this.isWrapContent = isWrapContent;
	}

}
