/*
 * Title bar compound view with a back button, a title and a row of menu views built from MzMenu
 * entries. The title and back listener take effect at once. Menus and the menu listener are only
 * stored until refresh rebuilds the row, making one MzMenuView per menu. All menu views share the
 * one listener, which tells them apart by the id each view takes from its menu.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.MzMenu;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础标题栏
 */

public class MzTitleBar extends FrameLayout {

    private TextView tvTitle;
    private LinearLayout menuLayout;

    private CharSequence titleName;
    private View btnBack;
    /**
     * Menus are held here until refresh; addMenu and addMenus append to whichever list is current.
     */
    private List<MzMenu> menus = new ArrayList<>();
    private MzOnClickListener menuListen;

    public MzTitleBar(Context context) {
        this(context, null);
    }

    public MzTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_title_bar_layout, this, true);
        btnBack = findViewById(R.id.btn_back_title_bar);
        tvTitle = findViewById(R.id.tv_title_name_title_bar);
        menuLayout = findViewById(R.id.ll_menu_layout_title_bar);
    }

    public void setTitle(CharSequence titleName) {
        this.titleName = titleName;
        // The null check covers a layout that lacks this view; the title is stored either way and
        // reapplied by refresh.
        if (tvTitle != null) {
            tvTitle.setText(titleName);
        }
    }

    public void setonBackListen(MzOnClickListener listen) {
        if (btnBack != null) {
            btnBack.setOnClickListener(listen);
        }
    }

    public void setMenuListen(MzOnClickListener listen) {
        this.menuListen = listen;
    }

    public void addMenu(MzMenu menu) {
        menus.add(menu);
    }

    public void addMenus(List<MzMenu> menus) {
        this.menus.addAll(menus);
    }

    public void refresh() {
        if (tvTitle != null) {
            tvTitle.setText(titleName);
        }
        // Old menu views are cleared first, so repeated refresh calls rebuild the row instead of
        // duplicating it.
        menuLayout.removeAllViewsInLayout();
        for (MzMenu menu : menus) {
            MzMenuView menuView = createMenu(menu);
            menuView.setMenu(menu);
            // The listener must be set before refresh; views built earlier keep whatever listener
            // they were given.
            menuView.setOnClickListener(menuListen);
            // Each menu is as tall as the bar and as wide as its own content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            menuLayout.addView(menuView, params);
        }
    }

    private MzMenuView createMenu(MzMenu menu) {
        return new MzMenuView(getContext());
    }

    public void setBackButtonVisibility(int visibility) {
        if (btnBack != null) {
            btnBack.setVisibility(visibility);
        }
    }

    public void setMenus(List<MzMenu> menus) {
        // The bar keeps the caller's list itself, so a later addMenu appends to that same list.
        this.menus = menus;
    }
}
