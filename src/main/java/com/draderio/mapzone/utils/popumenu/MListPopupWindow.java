/*
 * A variant of the popup menu that pairs with this package's PopAdapter, which adds divider rows
 * in top-right mode and uses a different row layout in bottom mode. Its icon-list constructors
 * inflate the content and then show the popup straight away. It appears either full-window with a
 * translucent backdrop at the bottom of the activity content view, or at the top right below the
 * status bar and title area. Row taps dismiss the popup before reaching the caller's listener. The
 * context must be an Activity, since placement and dimming read its window.
 */
package com.draderio.mapzone.utils.popumenu;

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

  private RelativeLayout popContent;

  public MListPopupWindow(Context mContext, View parent, ArrayList<Integer> imags,
      ArrayList<String> list, MzOnItemClickListener listener) {
    this(mContext, parent, imags, list, false, listener);
  }

  /**
   * Shows the popup on construction, with the width taken from the pop_width dimension resource
   * already in pixels. isBottom, data and imag are set before createPopContentView, which reads
   * them. That call in turn precedes PopFromBottom, which needs lv_group and, in bottom mode,
   * popContent.
   */
  public MListPopupWindow(Context mContext, View parent, ArrayList<Integer> imags,
          ArrayList<String> list, boolean isBottom, MzOnItemClickListener listener) {

    this.context = mContext;
    this.parent = parent;
    this.itemListen = listener;
    width = mContext.getResources().getDimensionPixelSize(R.dimen.pop_width);
    // parent must be non-null here, since its height is read at once.
    parentHeight = parent.getHeight();
    density = mContext.getResources().getDisplayMetrics().density;

    maxheight = ViewGroup.LayoutParams.WRAP_CONTENT;
    // maxheight is WRAP_CONTENT (-2), so this always gives -2, and PopupWindow reads -2 as wrap content.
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
    public int getMaxheight(){
        // Full list height at 50 dp per row, independent of the WRAP_CONTENT height actually set;
        // for example, 5 items at density 3 give 750 px.
        return (int)(data.size()*50*density);
    }

    /**
     * 从底部弹出
     */

    private void PopFromBottom(boolean isPopFromBottom) {
        // The soft input mode is set for both branches, before either show call.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (isPopFromBottom) {
            // Bottom mode makes the popup fill the window so the translucent background covers the
            // activity. It animates the list itself in and aligns it to the bottom through
            // popContent's gravity.
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setBackgroundDrawable(new ColorDrawable(0x66000000));  //半透明黑色遮罩
            lv_group.setAnimation(AnimationUtils.loadAnimation(context,R.anim.pop_menu_land_in));
            setGravity(Gravity.BOTTOM);

            showAtLocation(getParentRootView(), Gravity.BOTTOM, 0, 0);
        } else {
            // Top-right mode keeps the pop_width width and the wrap-content height.
            this.setBackgroundDrawable(new ColorDrawable());

            this.show();
        }
    }

    private View getParentRootView() {
        Activity context = (Activity) this.context;
        return context.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
    }

    /**
     * Width and row height are in dp and scaled by density, with the height capped at four rows.
     * For example, width 150, height 45, density 2 and 3 items give 300 px wide and min(270, 360)
     * = 270 px tall. imag stays null, so the adapter makes every icon invisible, and this
     * constructor does not show the popup.
     */
    public MListPopupWindow(Context mContext, int width, int height, View parent,
            ArrayList<String> array, MzOnItemClickListener listener) {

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

    private final MzOnItemClickListener itemListen;

    /**
     * This builder does not dim the window, but its dismiss listener still calls
     * backgroundAlpha(1f), which restores full opacity and clears the dim flag.
     */
    protected View createContentView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content_view = layoutInflater.inflate(R.layout.popup_listadapter_layout, null);

        lv_group = content_view.findViewById(R.id.lv_listadapter_popup);
        PopAdapter adapter = new PopAdapter(context, imag,data);
        // 设置Adapter
        lv_group.setAdapter(adapter);
        lv_group.setOnItemClickListener(mzOnItemClickListener);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        return content_view;
    }

    protected View createPopContentView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content_view;

        // Bottom mode inflates a layout with the full-window popContent, whose click dismisses the
        // popup. It switches the adapter to bottom rows before the list requests any view, because
        // the adapter chooses row layouts only at inflation.
        if (isBottom) {
            content_view = layoutInflater.inflate(R.layout.popup_list_adapter_layout, null);
            popContent = content_view.findViewById(R.id.ll_pop_content);
            lv_group = content_view.findViewById(R.id.lv_listadapter_popup);
            PopAdapter adapter = new PopAdapter(context, imag, data);
            adapter.setBottom(true);
            // 设置Adapter
            lv_group.setAdapter(adapter);
            lv_group.setOnItemClickListener(mzOnItemClickListener);
            popContent.setOnClickListener(new MzOnClickListener() {
                @Override
                public void onClick_try(View view) {
                    dismiss();
                }
            });
        } else {
            content_view = layoutInflater.inflate(R.layout.popup_listadapter_layout, null);
            lv_group = content_view.findViewById(R.id.lv_listadapter_popup);
            PopAdapter adapter = new PopAdapter(context, imag,data);
            // 设置Adapter
            lv_group.setAdapter(adapter);
            lv_group.setOnItemClickListener(mzOnItemClickListener);
        }


        return content_view;
    }

    /**
     * Field initializer, so it is ready before the constructor calls createPopContentView; it
     * dismisses and then forwards the same arguments.
     */
    MzOnItemClickListener mzOnItemClickListener = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> parent, View item, int index, long id) throws Exception {

            MListPopupWindow.this.dismiss();
            itemListen.onItemClick_try(parent, item, index, id);

        }
    };

    /**
     * With TOP|RIGHT gravity the first offset is 8 dp in from the right edge and the second is
     * measured down from the top. That second offset is the status bar plus title_height minus 8
     * dp; for example, density 2, a 48 px bar and a 96 px title give 16 and 128, overlapping the
     * title area by 16 px.
     */
    public void show() {
        float density = this.context.getResources().getDisplayMetrics().density;
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View rootView = getParentRootView();
        float posY = 8 * density;
        float posX = 8 * density;

        int statusbarHeight = getStatusTitle();
        this.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, (int) posY,
                (int) (statusbarHeight + context.getResources().getDimensionPixelSize(R.dimen.title_height)-posY));
    }


  public int getStatusTitle() {
    int statusbarHeight;
    // The platform status_bar_height dimension is looked up by name, with -1 returned when it
    // cannot be found.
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
        // The alpha applies to the host activity window. Exactly 1 clears FLAG_DIM_BEHIND and
        // anything else sets it; setAttributes applies the change.
        Activity context = (Activity) this.context;
        Window window = context.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

}
