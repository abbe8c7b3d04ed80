/*
 * Popup list menu built from Menu entries. It shows either as a full-screen dimmed sheet at the
 * bottom or as a fixed-width dropdown at the top right, below the status bar and title bar. Each
 * showing dims the host activity window to alpha 0.3. On dismiss, the installed listener restores
 * full alpha unless the item listener returned false. A tap on an enabled entry goes to the
 * PopupMenuClickListener, which must be set before such a tap, and then the popup closes. The
 * anchor's context must be an Activity, because it is cast to reach the window.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PopMenuAdapter;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

public class PopupMenuWindow extends PopupWindow {
    private PopupMenuClickListener itemListen;
    protected ArrayList<Menu> data;
    protected View parent;

    protected Context context;
    protected ListView lv_group;
    protected Boolean isBottom;

    public PopupMenuWindow(View parent, ArrayList<Menu> data) {
        this(parent, data, false, true);
    }

    /**
     * bo_isBottom picks the bottom-sheet layout and sizing. The recoverWindowAlpha parameter only
     * decides whether the alpha-restoring dismiss listener is installed, and it is separate from
     * the field of the same name.
     */
    public PopupMenuWindow(View parent, ArrayList<Menu> data, boolean bo_isBottom, boolean recoverWindowAlpha) {
        this.context = parent.getContext();
        this.parent = parent;
        this.data = data;
        this.isBottom = bo_isBottom;
        this.initData(recoverWindowAlpha);
    }

    public void setItemListen(PopupMenuClickListener itemListen) {
        this.itemListen = itemListen;
    }

    private View contentView;

    /**
     * isBottom is assigned before this runs, and both the sizing and the content builders branch
     * on it.
     */
    private void initData(boolean recoverWindowAlpha) {
        setFocusable(true);
        setOutsideTouchable(false);
        if (isBottom) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Bottom mode covers the whole window with a translucent black backdrop. The dropdown
            // uses the pop_width dimension and wraps its height.
            setBackgroundDrawable(new ColorDrawable(0x66000000));
        } else {
            setWidth(this.context.getResources().getDimensionPixelSize(R.dimen.pop_width));
            setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(new ColorDrawable());
        }
        contentView = createContentView();
        this.setContentView(contentView);
        if (recoverWindowAlpha)
            this.setOnDismissListener(dismissListener);

    }

    /**
     * Reads the recoverWindowAlpha field at dismiss time, so a false result from the item listener
     * leaves the window dimmed.
     */
    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (recoverWindowAlpha)
                setWindowAlpha(1.0f);
        }
    };

    /**
     * Set back to true by every setWindowAlpha call below 1, which happens on every show. It is
     * overwritten by the item listener's return value when an enabled entry is tapped.
     */
    private boolean recoverWindowAlpha = true;

    /**
     * Alpha 1 also clears FLAG_DIM_BEHIND. Any other value sets the restore flag again and adds
     * the dim flag.
     */
    private void setWindowAlpha(float alpha) {
        Window window = ((Activity) parent.getContext()).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        if (alpha == 1.0f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            recoverWindowAlpha = true;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
    }

    private void setGravity(int gravity) {
        RelativeLayout ll_pop_content = (RelativeLayout) contentView.findViewById(R.id.ll_pop_content);
        ll_pop_content.setGravity(gravity);
    }

    public void show() {

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (isBottom) {
            // The slide-in animation is applied to the list only. The content root gets bottom
            // gravity so the list sits at the bottom of the full-screen popup.
            Animation bottomInAnimation = AnimationUtils.loadAnimation(context, R.anim.pop_menu_land_in);
            lv_group.setAnimation(bottomInAnimation);
            setGravity(Gravity.BOTTOM);
            showAtLocation(getParentRootView(), Gravity.BOTTOM, 0, 0);
        } else {
            // The dropdown sits 8dp from the right edge and is moved down by the status bar height
            // plus title_height, less 8dp. For example, at density 2 with a 48px status bar and a
            // 96px title, y = 48+96-16 = 128 and x = 16.
            float density = context.getResources().getDisplayMetrics().density;
            showAtLocation(getParentRootView(), Gravity.TOP | Gravity.RIGHT, (int) (8 * density), (int) (this.getStatusTitle() + context.getResources().getDimensionPixelSize(R.dimen.title_height) - 8 * density));
        }
    }

    private View getParentRootView() {
        return ((Activity) context).getWindow().findViewById(android.R.id.content);
    }

    protected View createContentView() {
        View contentView = getPopContentView();
        lv_group = (ListView) contentView.findViewById(R.id.lv_listadapter_popup);
        PopMenuAdapter adapter = new PopMenuAdapter(context, data);
        lv_group.setAdapter(adapter);
        lv_group.setOnItemClickListener(onItemClickListener);
        if (isBottom) {
            adapter.setBottom(true);
            // In bottom mode, a tap on the content root (the backdrop) dismisses the popup.
            RelativeLayout ll_pop_content = (RelativeLayout) contentView.findViewById(R.id.ll_pop_content);
            ll_pop_content.setOnClickListener(new MzOnClickListener() {

                @Override
                public void onClick_try(View v) throws Exception {
                    dismiss();
                }
            });
        }
        return contentView;
    }

    private MzOnItemClickListener onItemClickListener = new MzOnItemClickListener() {

        @Override
        public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
            // Disabled entries ignore taps and leave the popup open. The dim flag is cleared
            // before the listener runs, and its boolean result decides whether full alpha is
            // restored on dismiss.
            if (data.get(position).enabled) {
                ((Activity) parent.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                recoverWindowAlpha = itemListen.onItemClick(parent, view, position, id);
                dismiss();
            }
        }
    };

    /**
     * With the int-id constructors, action equals name. The action-string constructor sets id to
     * -1, and the two-argument form is enabled.
     */
    public static class Menu {

        public Menu(int id_, String name_, int ImageId_, boolean enabled_) {
            this.id = id_;
            this.imageId = ImageId_;
            this.name = name_;
            this.action = name_;
            this.enabled = enabled_;
        }

        public Menu(String name_, int ImageId_) {
            this(-1, name_, ImageId_, true);
        }

        public Menu(String action_, String name_, int ImageId_, boolean enabled_) {
            this.id = -1;

            this.imageId = ImageId_;
            this.action = action_;
            this.name = name_;
            this.enabled = enabled_;
        }

        public Menu(String name_, int imageId_, boolean enabled_) {
            this(-1, name_, imageId_, enabled_);
        }

        public int id;
        public String name;
        public String action;
        public int imageId;
        public boolean enabled;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims the window first, so every showAtLocation, including the ones from show, dims it
        // and turns alpha recovery back on.
        setWindowAlpha(0.3f);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Returns the system status bar height in pixels, or -1 when the resource is not found, which
     * moves the dropdown up by one pixel.
     */
    public int getStatusTitle() {
        int result = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Bottom mode and dropdown mode use different layouts. Both must contain lv_listadapter_popup,
     * and bottom mode also needs ll_pop_content.
     */
    public View getPopContentView() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isBottom) {
            return inflate.inflate(R.layout.popup_list_adapter_layout, null);
        } else {
            return inflate.inflate(R.layout.popup_lvadapter_layout, null);
        }
    }

    public interface PopupMenuClickListener {

        public boolean onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
