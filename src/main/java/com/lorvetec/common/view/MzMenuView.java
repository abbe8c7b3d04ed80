/*
 * Compound view that shows one MzMenu as either an icon or a text label inside a FrameLayout. The
 * shorter constructors chain to the three-argument one, which inflates the layout into this view
 * and keeps references to both children. setMenu stores the menu and calls refresh to apply it.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.MzMenu;

public class MzMenuView extends FrameLayout {

    private MzMenu menu;

    private TextView tvTitle;
    private ImageView imIcon;

    public MzMenuView(Context context) {
        this(context, null);
    }

    public MzMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaching to this view makes the inflated children direct descendants, which is why
        // findViewById on this view finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_menu_layout, this, true);
        tvTitle = findViewById(R.id.tv_title_name_menu_view);
        imIcon = findViewById(R.id.im_menu_icon_menu_view);
    }

    public MzMenu getMenu() {
        return menu;
    }

    public void setMenu(MzMenu menu) {
        this.menu = menu;
        refresh();
    }

    /**
     * A menu must be set before this is called, because its fields are read without a null check.
     */
    public void refresh() {
        // A positive icon resource wins over the name. Only the chosen child is made visible, and
        // the other is hidden here.
        if (menu.getIcon() > 0) {
            tvTitle.setVisibility(GONE);
            imIcon.setVisibility(VISIBLE);
            imIcon.setImageResource(menu.getIcon());
        } else {
            imIcon.setVisibility(GONE);
            tvTitle.setVisibility(VISIBLE);
            tvTitle.setText(menu.getName());
        }
        // The view takes the menu's id, so one shared click listener can tell menus apart by
        // v.getId().
        setId(menu.getId());
    }
}
