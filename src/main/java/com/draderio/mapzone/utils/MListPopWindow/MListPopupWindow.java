/*
 * Builds and shows a popup menu whose rows are strings with optional icon resource ids, bound by
 * PopAdapter inside a ListView. The two list constructors inflate the content, and the icon-list
 * constructor also shows the popup at once. It appears either as a full-window translucent sheet
 * at the bottom of the activity content view, or as a small panel at the top right below the
 * status bar. Row taps go through an internal listener that dismisses the popup before forwarding
 * to the caller's listener. The context must be an Activity, because placement and dimming both
 * cast it to read its window.
 */
package com.draderio.mapzone.utils.MListPopWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

public class MListPopupWindow extends PopupWindow {
    protected Context context;
    protected TextView tvTitle;

    protected ListView lv_group;
    protected ArrayList<String> data;
    protected ArrayList<Integer> imag;
    protected View parent;
    protected Boolean isBottom;
    protected float density;
    // 弹层的宽度
    protected int width;
    protected int maxheight;
    protected int height;
    private int parentHeight;

    /**
     * popContent and popMenu are assigned only in the bottom branch of createPopContentView, so
     * they stay null in the other modes and only the bottom path of PopFromBottom touches them.
     */
    private RelativeLayout popContent;
    private LinearLayout popMenu;

    public MListPopupWindow(Context mContext, View parent, ArrayList<Integer> imags, ArrayList<String> list, MzOnItemClickListener listener) {
        this(mContext, parent, imags, list, false, listener);
    }

    /**
     * Constructing through this overload shows the popup immediately via PopFromBottom. The fields
     * are assigned before createPopContentView because it branches on isBottom (a Boolean that
     * must not be left null) and hands data and imag to the adapter. createPopContentView in turn
     * must run before PopFromBottom, which needs popMenu in bottom mode.
     */
    public MListPopupWindow(Context mContext, View parent, ArrayList<Integer> imags, ArrayList<String> list, boolean isBottom, MzOnItemClickListener listener) {

        this.context = mContext;
        this.parent = parent;
        this.itemListen = listener;
        // Only this constructor tolerates a null parent; the other two call parent.getHeight()
        // directly.
        if (parent != null) {
            parentHeight = parent.getHeight();
        }

        density = mContext.getResources().getDisplayMetrics().density;
        // Fixed width of about 184.8 dp, truncated to whole pixels; for example, density 2 gives
        // 369.6, which is cast to 369.
        width = (int) (184.79999999999998 * density);
        maxheight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // maxheight is WRAP_CONTENT (-2), so the min gives -2 for any list size, and PopupWindow
        // reads -2 as wrap content.
        height = (int) Math.min(list.size() * 50 * density, maxheight);
        this.setWidth(width);
        this.setHeight(height);
        this.data = list;
        this.imag = imags;
        this.isBottom = isBottom;

        // A focusable popup takes key focus, so the back key dismisses it.
        this.setFocusable(true);
        this.setOutsideTouchable(false);

        View content = createPopContentView();
        this.setContentView(content);
        PopFromBottom(isBottom);
    }


    private void setGravity(int gravity) {
        popContent.setGravity(gravity);
    }


    /**
     * 获取popmenu的最大高度
     */
    public int getMaxheight() {
        // Full list height at 50 dp per row, independent of the WRAP_CONTENT height actually set;
        // for example, 4 items at density 2 give 400 px.
        return (int) (data.size() * 50 * density);
    }

    /**
     * 从底部弹出
     */

    private void PopFromBottom(boolean isPopFromBottom) {
        // Bottom mode replaces the fixed size with a full-window popup so the translucent
        // background covers the whole activity. It then pushes the menu down through popContent's
        // gravity and slides it in with the animation on popMenu.
        if (isPopFromBottom) {
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setBackgroundDrawable(new ColorDrawable(0x4D000000));  //半透明黑色遮罩
            popMenu.setAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_menu_land_in));
            setGravity(Gravity.BOTTOM);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Anchored to the activity content view; with Gravity.BOTTOM and zero offsets the
            // popup sits flush with the bottom edge.
            showAtLocation(getParentRootView(), Gravity.BOTTOM, 0, 0);
        } else {
            // Top-right mode keeps the width and wrap-content height set in the constructor and is
            // placed by show().
            this.setBackgroundDrawable(new ColorDrawable());

            this.show();
        }
    }

    /**
     * Returns the activity's content frame; a non-Activity context makes the cast throw
     * ClassCastException.
     */
    private View getParentRootView() {
        Activity context = (Activity) this.context;
        return context.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
    }

    /**
     * Width and row height are in dp and scaled by density, with the height capped at four rows.
     * For example, width 120, height 40, density 2 and six items give 240 px wide and min(480,
     * 320) = 320 px tall, so the later rows scroll. imag is left null here, so the adapter hides
     * every icon, and this constructor does not show the popup itself.
     */
    public MListPopupWindow(Context mContext, int width, int height, View parent, ArrayList<String> array, MzOnItemClickListener listener) {

        this.context = mContext;
        this.parent = parent;
        this.itemListen = listener;
        parentHeight = parent.getHeight();
        density = mContext.getResources().getDisplayMetrics().density;
        this.width = (int) (width * density);
        maxheight = (int) (height * 4 * density);
        this.height = (int) Math.min(array.size() * height * density, maxheight);
        this.setWidth(this.width);
        this.setHeight(this.height);
        this.data = array;

        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new ColorDrawable());

        View content = createContentView();
        this.setContentView(content);
    }

    /**
     * Sets only the context, listener, density and a white background; no content view or size is
     * set here.
     */
    public MListPopupWindow(Context mContext, View parent, MzOnItemClickListener listener) {


        this.context = mContext;
        this.parent = parent;
        this.itemListen = listener;
        parentHeight = parent.getHeight();

        density = mContext.getResources().getDisplayMetrics().density;

        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }


    /**
     * Final and assigned in every constructor; the wrapper listener below forwards row taps to it.
     */
    private final MzOnItemClickListener itemListen;

    /**
     * backgroundAlpha(0.6f) runs while the view is built, so the activity window dims as soon as
     * this popup is constructed; the dismiss listener restores full opacity.
     */
    protected View createContentView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content_view = layoutInflater.inflate(R.layout.popup_listadapter_layout, null);

        lv_group = content_view.findViewById(R.id.lv_listadapter_popup);
        PopAdapter adapter = new PopAdapter(context, imag, data);
        // 设置Adapter
        lv_group.setAdapter(adapter);
        lv_group.setOnItemClickListener(onItemClickListener);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        backgroundAlpha(0.6f); // 0.0-1.0
        return content_view;
    }

    protected View createPopContentView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content_view;

        // The bottom layout wraps the list in popContent, a full-window area whose click dismisses
        // the popup, so a tap on the translucent part closes the menu; the other layout holds only
        // the list.
        if (isBottom) {
            content_view = layoutInflater.inflate(R.layout.popup_list_adapter_layout_base, null);
            popContent = content_view.findViewById(R.id.ll_pop_content);
            popMenu = content_view.findViewById(R.id.ll_popup_base);
            lv_group = content_view.findViewById(R.id.lv_listadapter_popup);
            PopAdapter adapter = new PopAdapter(context, imag, data);
            // 设置Adapter

            lv_group.setAdapter(adapter);
            lv_group.setOnItemClickListener(onItemClickListener);
            popContent.setOnClickListener(new MzOnClickListener() {
                @Override
                public void onClick_try(View view) {
                    dismiss();
                }
            });
        } else {
            content_view = layoutInflater.inflate(R.layout.popup_listadapter_layout, null);
            lv_group = content_view.findViewById(R.id.lv_listadapter_popup);
            PopAdapter adapter = new PopAdapter(context, imag, data);
            // 设置Adapter
            lv_group.setAdapter(adapter);
            lv_group.setOnItemClickListener(onItemClickListener);
        }

        return content_view;
    }

    /**
     * Instance field initializer, so it exists before any constructor body runs and can be
     * attached in createPopContentView. It dismisses first, then hands the same arguments to the
     * caller's listener.
     */
    MzOnItemClickListener onItemClickListener = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> parent, View item, int index, long id) throws Exception {
            MListPopupWindow.this.dismiss();

            itemListen.onItemClick_try(parent, item, index, id);

        }
    };

    /**
     * With TOP|RIGHT gravity the first offset counts in from the right edge and the second counts
     * down from the top. The result is 8 dp from the right and the status bar height plus 8 dp
     * down; for example, density 2 with a 48 px bar gives 16 and 64.
     */
    public void show() {
        float density = this.context.getResources().getDisplayMetrics().density;
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View rootView = getParentRootView();
        float posY = 8 * density;
        float posX = 8 * density;

        int statusbarHeight = getStatusTitle();
        this.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, (int) posY, (int) (statusbarHeight + posX));
    }

    public int getStatusTitle() {
        int statusbarHeight;
        // Looks up the platform status_bar_height dimension by name and returns -1 when it is
        // absent, which shifts show() up by one pixel rather than failing.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusbarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            statusbarHeight = -1;
        }

        return statusbarHeight;
    }


    /**
     * 设置屏幕透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole host activity window. Only exactly 1 clears
        // FLAG_DIM_BEHIND and every other value sets it; setAttributes runs last so the changed
        // alpha takes effect.
        Activity context = (Activity) this.context;
        Window window = context.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

}
