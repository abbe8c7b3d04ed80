/*
 * Shows an inflated layout as a small square window added through the activity's WindowManager,
 * lets the user drag it, and passes clicks to a listener. The constructor inflates the view, makes
 * this object its touch listener and builds the layout params once from the display metrics. show
 * and dismiss add and remove that same view, and the isShowing flag turns repeated calls into
 * no-ops. While moveable, onTouch follows raw screen coordinates and moves the window through
 * updateViewPosition, then consumes the release that ends a drag so the click listener does not
 * fire.
 */
package com.lorvetec.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorvetec.common.R;
import com.calvira.dradavo.listen.MzOnClickListener;

public class MzFloatingButton implements View.OnTouchListener {

    private WindowManager windowManager;
    private View floatButton;
    private boolean isShowing;
    private boolean moveable = true;

    /**
     * Drag threshold in pixels (4dp); smaller finger movement is ignored so a tap still counts as
     * a click.
     */
    private int minMove;

    /**
     * downX and downY hold the raw point the window was last moved to, not the first press, and
     * moveX and moveY hold the offset from that point.
     */
    private float downX, downY, moveX, moveY;
    private boolean isMove;

    private int screenWidth, screenHeight, maxWidth, maxHeight, margin;

    private WindowManager.LayoutParams lp;

    public MzFloatingButton(Activity activity) {
        floatButton = LayoutInflater.from(activity).inflate(R.layout.view_float_button_layout, null);
        floatButton.setOnTouchListener(this);
        initLayoutParams(activity);
    }

    private void initLayoutParams(Activity activity) {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Every size scales with density; at density 2 the button is 120 px, the margin 32 px and
        // the drag threshold 8 px.
        int buttonSize = (int) (dm.density * 60);
        margin = (int) (dm.density * 16);
        minMove = (int) (dm.density * 4);
        // These are the largest x and y that keep the button one margin inside the right and
        // bottom edges; on a 1080 px wide screen at density 2 this is 1080 - 120 - 32 = 928.
        maxWidth = dm.widthPixels - buttonSize - margin;
        maxHeight = dm.heightPixels - buttonSize - margin;
        lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not touch modal lets touches outside the button reach the windows behind it, and not
        // focusable leaves key input with the activity.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With top-left gravity, lp.x and lp.y are pixel offsets from the screen's top-left
        // corner, and updateViewPosition adds drag offsets to them directly.
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = maxWidth;
        // The button starts in the right-hand column, raised 28dp above the lowest allowed
        // position.
        lp.y = maxHeight - (int) (dm.density * 28);
        lp.width = buttonSize;
        lp.height = buttonSize;
        lp.format = PixelFormat.TRANSPARENT;
    }

    public void show() {
        if (!isShowing) {
            isShowing = true;
            windowManager.addView(floatButton, lp);
        }
    }

    /**
     * The coordinates are top-left pixel offsets and are ignored if the button is already showing;
     * they stay in lp, so a later show() reuses them.
     */
    public void show(int x, int y) {
        if (!isShowing) {
            isShowing = true;
            lp.x = x;
            lp.y = y;
            windowManager.addView(floatButton, lp);
        }
    }

    /**
     * lp keeps the last dragged position, so the next show() puts the button back where it was
     * left.
     */
    public void dismiss() {
        if (isShowing) {
            isShowing = false;
            windowManager.removeView(floatButton);
        }
    }

    public boolean isMoveable() {
        return moveable;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public void setOnClickListener(MzOnClickListener onClickListener) {
        floatButton.setOnClickListener(onClickListener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (moveable) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are used because the view itself moves; view-relative
                    // coordinates would shift with every position update.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    isMove = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getRawX() - downX;
                    moveY = event.getRawY() - downY;
                    // The window moves only after the finger passes the threshold on either axis.
                    // The anchor then advances by the same offset, so the next MOVE measures from
                    // the new spot. With an 8 px threshold, moving from 100 to 103 does nothing;
                    // moving to 110 adds 10 to lp.x and makes 110 the new anchor.
                    if (Math.abs(moveX) > minMove || Math.abs(moveY) > minMove) {
                        downX += moveX;
                        downY += moveY;
                        updateViewPosition();
                        isMove = true;
                    }
                    // Returning false leaves the view's own press handling in place during the
                    // drag.
                    return false;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // consume the event after a drag so it is not treated as a click
                    if (isMove) {
                        isMove = false;
                        return true;
                    }
                // A release with no drag falls through to return false, so the view's normal click
                // handling runs.
                default:
            }
        }
        return false;
    }

    private void updateViewPosition() {
        lp.x += (int) moveX;
        lp.y += (int) moveY;
        windowManager.updateViewLayout(floatButton, lp);
    }
}
