/*
 * Shows a list of Menu entries through PopMenuAdapter in one of two modes chosen at construction.
 * One mode is a full-screen bottom sheet over a translucent dark background; the other is a
 * wrap-content white drop-down at the top right, below the parent view. Clicking an enabled item
 * dismisses the window and then calls the listener set by setItemListen; disabled items are
 * ignored. With recoverWindowAlpha, show dims the activity window to 0.3 and dismissal restores it
 * to 1.0.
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
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draderio.R;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

/**
 * 弹出菜单：底部弹出（半透明遮罩，点遮罩关闭）或右上角下拉。不可用的菜单项点击无效。
 */
public class PopupMenuWindow extends android.widget.PopupWindow {
    private final Context context;
    private final View parent;
    private final ArrayList<Menu> data;
    private final boolean isBottom;
    /**
     * When true, show() dims the host window and the dismiss listener undoes it; when false, the
     * window alpha is left alone.
     */
    private final boolean recoverWindowAlpha;
    /**
     * Set by createContentView during construction; show() animates it in bottom mode.
     */
    private ListView lv_group;
    private MzOnItemClickListener itemListen;

    public PopupMenuWindow(View parent, ArrayList<Menu> data, boolean isBottom, boolean recoverWindowAlpha) {
        this.context = parent.getContext();
        this.parent = parent;
        this.data = data;
        this.isBottom = isBottom;
        this.recoverWindowAlpha = recoverWindowAlpha;
        // Outside touches do not dismiss the popup; bottom mode closes through the click handler
        // on its content view instead.
        setFocusable(true);
        setOutsideTouchable(false);
        if (isBottom) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Fills the screen so the translucent black background dims everything behind the menu
            // and catches taps.
            setBackgroundDrawable(new ColorDrawable(0x66000000));
        } else {
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        // createContentView reads onItemClickListener; as a field initializer, it is already
        // assigned before this constructor body runs.
        setContentView(createContentView());
        if (recoverWindowAlpha) {
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
        }
    }

    public void setItemListen(MzOnItemClickListener itemListen) {
        this.itemListen = itemListen;
    }

    private View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.popup_listadapter_layout, null);
        lv_group = (ListView) contentView.findViewById(R.id.lv_listadapter_popup);
        PopMenuAdapter adapter = new PopMenuAdapter(context, data);
        adapter.setBottom(isBottom);
        lv_group.setAdapter(adapter);
        lv_group.setOnItemClickListener(onItemClickListener);
        if (isBottom) {
            // A click on the ll_pop_content view dismisses the sheet.
            View popContent = contentView.findViewById(R.id.ll_pop_content);
            popContent.setOnClickListener(new MzOnClickListener() {
                @Override
                public void onClick_try(View view) {
                    dismiss();
                }
            });
        }
        return contentView;
    }

    private final MzOnItemClickListener onItemClickListener = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) throws Exception {
            // position indexes data directly, because the adapter was built from the same list. A
            // disabled item keeps the menu open and the listener is not called.
            if (!data.get(position).enabled) {
                return;
            }
            // Dismisses before forwarding, so the popup is already closed when the listener acts.
            dismiss();
            if (itemListen != null) {
                itemListen.onItemClick_try(parent, view, position, id);
            }
        }
    };

    public void show() {
        // Resize mode lets the window shrink, rather than be covered, when a soft keyboard opens.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Casts context to Activity, so show() requires the parent view to belong to an Activity;
        // the popup is placed on that activity's content root.
        View rootView = ((Activity) context).getWindow().findViewById(android.R.id.content);
        if (recoverWindowAlpha) {
            // Dims only when the constructor installed the dismiss listener that restores the
            // alpha.
            setWindowAlpha(0.3f);
        }
        if (isBottom) {
            // The slide-in animation is set on the list, not the window, so the dim background
            // appears without it.
            lv_group.setAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_menu_land_in));
            showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // x is an 8 dp margin from the right edge (8 × density, for example 24 px at density
            // 3); y is parent.getBottom(), the parent's bottom edge within its own container.
            showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, (int) (8 * density),
                    parent.getBottom());
        }
    }

    private void setWindowAlpha(float alpha) {
        // Does nothing when the context is not an Activity.
        if (!(context instanceof Activity)) {
            return;
        }
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        // Alpha applies to the whole activity window: 0.3 while the menu shows, 1.0 after
        // dismissal.
        params.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(params);
    }

    /**
     * 菜单项：名称、图标（0 为无图标）、是否可用
     */
    public static class Menu {
        public String name;
        public int imageId;
        public boolean enabled;

        public Menu(String name, int imageId, boolean enabled) {
            this.name = name;
            this.imageId = imageId;
            this.enabled = enabled;
        }
    }
}
