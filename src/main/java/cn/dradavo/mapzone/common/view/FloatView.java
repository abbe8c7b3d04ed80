/*
 * Puts an inflated button view in a window of its own over the activity. By default it sits near
 * the lower-right corner; it can also be placed at given coordinates. The constructor inflates the
 * view and builds its layout params, and show and dismiss add and remove that same view. isShowing
 * stops a second add while attached, and stops a remove when nothing is attached.
 */
package cn.dradavo.mapzone.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lorvetec.common.R;

public class FloatView {
    private WindowManager windowManager;
    private WindowManager.LayoutParams lp;

    private View floatButton;

    private boolean isShowing;

    private int maxWidth;

    private int maxHeight;

    private int margin;

    public FloatView(Activity activity) {
        floatButton = LayoutInflater.from(activity).inflate(R.layout.view_float_button_layout, null);

        initLayoutParams(activity);
    }

    private void initLayoutParams(Activity activity) {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // Sizes scale with density. At density 2.0 on a 1080x1920 screen, size is 120 px and
        // margin is 32 px, giving maxWidth 928 and maxHeight 1768. The button therefore starts at
        // x 928, y 1712.
        int size = (int) (60 * outMetrics.density);
        margin = (int) (16 * outMetrics.density);
        maxWidth = outMetrics.widthPixels - size - margin;
        maxHeight = outMetrics.heightPixels - size - margin;

        lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so key input stays with the activity. Not touch modal, so touches outside
        // the button reach the windows behind it.
        lp.flags = lp.FLAG_NOT_FOCUSABLE | lp.FLAG_NOT_TOUCH_MODAL;
        // TOP|LEFT makes x and y offsets from the top-left corner of the screen.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = maxWidth;
        lp.y = maxHeight - (int) (28 * outMetrics.density);
        lp.width = size;
        lp.height = size;
        lp.format = PixelFormat.TRANSPARENT;
    }

    public void show() {
        if (!isShowing) {
            isShowing = true;
            windowManager.addView(floatButton, lp);
        }
    }

    /**
     * The given coordinates overwrite the stored params, so a later show() without arguments
     * reuses them instead of the default corner.
     */
    public void show(int x, int y) {
        if (!isShowing) {
            isShowing = true;
            lp.x = x;
            lp.y = y;
            windowManager.addView(floatButton, lp);
        }
    }

    public void dismiss() {
        if (isShowing) {
            isShowing = false;
            windowManager.removeView(floatButton);
        }
    }
}
