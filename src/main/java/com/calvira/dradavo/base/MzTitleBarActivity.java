/*
 * Provides an activity base that installs a shared layout with a title bar, a menu strip and a
 * content container, then routes subclass layouts into that container. During onCreate_try it
 * inflates the base layout, looks up the title, back and close views, wires the back and close
 * views to one close handler and applies the starting title-bar visibility. Menus are kept as a
 * list of ToolBarMenu objects: adding, removing, renaming or replacing menus rebuilds the whole
 * strip from that list and refills a map from menu text to its view. Helpers set the title text
 * and swap fragments into a remembered container id.
 */
package com.calvira.dradavo.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calvira.R;
import com.calvira.dradavo.bean.ToolBarMenu;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 继承该类可以显示基础的布局结构
 *
 */
public abstract class MzTitleBarActivity extends MzTryActivity {
    /**
     * 标题栏
     */
    private TextView tvTitle;
    /**
     * 菜单栏
     */
    private LinearLayout toolbar;

    /**
     * 放置Fragment的控件的ID
     */
    private int fragmentId = -1;

    /**
     * 放置内容的父类
     */
    protected LinearLayout contentView;

    /**
     * 头部的View
     */
    private View titleBar;

    /**
     * Shares closeListen with tool_bar_back; both are assigned in initView, so they are null until
     * onCreate_try has run.
     */
    ImageView btn_title_base_activity;

    private View tool_bar_back;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        // Superclass setup runs first, then initView, so each view field is null until this
        // returns; a subclass must call super.onCreate_try before using setContentView, setTitle
        // or the menu methods.
        super.onCreate_try(savedInstanceState);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        ///设置基础的content
        super.setContentView(R.layout.content_layout_acitivty_base);
        //触发子类实现的效果
        initHeadTitle();
        // initHeadTitle has already run at this point, so tvTitle and the other view fields were
        // still unset while it executed.
        tvTitle = (TextView) findViewAndSetListen(R.id.tv_title_base_activity);
        tool_bar_back = findViewAndSetListen(R.id.tool_bar_back);
        // closeListen is a field initialized when the object is constructed, so it is already set
        // when it is passed to setCloseListen below.
        btn_title_base_activity = (ImageView) findViewAndSetListen(R.id.btn_title_base_activity);
        // 设置关闭点击事件

        setCloseListen(closeListen);
        toolbar = findViewById(R.id.menu_bar_activity_base);
        titleBar = findViewById(R.id.toolbar_activity_base);
        // getTitleVisible is read only here, so overriding it sets the starting visibility; later
        // changes go through setIsShowTitleBar.
        titleBar.setVisibility(getTitleVisible());
        contentView = findViewById(R.id.content_view_activity_base);
        /// 设置View到背景样式（此处解决Activity多余的层级）

        getWindow().setBackgroundDrawable(null);
    }

    /**
     * 作用:
     * 设置点击关闭按钮的事件
     * @param onClick
     */
    public void setCloseListen(View.OnClickListener onClick) {
        // The close button and the back view get the same listener, so passing a new one replaces
        // the default close flow for both.
        btn_title_base_activity.setOnClickListener(onClick);
        tool_bar_back.setOnClickListener(onClick);
    }

    /**
     * 隐藏左侧返回按钮
     */
    public void goneBarBack() {
        // Only the back view is hidden; the close button keeps its listener.
        tool_bar_back.setVisibility(View.GONE);
    }

    /**
     * 设置是否显示标题栏
     *
     * @param flag
     */
    public void setIsShowTitleBar(boolean flag) {
        if (flag) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with contentView as parent for layout params but not attached,
        // then appended. Each call therefore adds another child after earlier ones instead of
        // replacing them, and initView calls super.setContentView to avoid this path.
        View view = LayoutInflater.from(context).inflate(layoutResID, contentView, false);
        contentView.addView(view);
    }

    /***
     * toolBar start
     */
    /**
     * 一级菜单
     */
    private List<ToolBarMenu> menuArray = new ArrayList<ToolBarMenu>();
    /**
     * 保存一级菜单的View
     */
    private HashMap<String, View> menuMap = new HashMap<String, View>();

    /**
     * 增加菜单
     *
     * @param menuView
     */
    public void addMenuButton(View menuView) {
        // Each add rebuilds the whole strip; addMenus adds a batch with a single rebuild.
        menuArray.add(new ToolBarMenu(menuView));
        // 更新菜单栏
        updateMenus();
    }


    /**
     * 增加菜单
     *
     * @param menu
     */
    public void addMenuButton(ToolBarMenu menu) {
        menuArray.add(menu);
        // 更新菜单栏
        updateMenus();
    }

    /**
     * 增加菜单
     *
     * @param menuArray 要添加的菜单对象
     */
    public void addMenus(List<ToolBarMenu> menuArray) {

        this.menuArray.addAll(menuArray);
        // 更新菜单栏
        updateMenus();
    }

    /**
     * 设置菜单列表
     *
     * @param menuArray 要添加的菜单对象
     */
    public void setMenus(List<ToolBarMenu> menuArray) {
        // Keeps the caller's list itself, not a copy, so later add and remove calls change that
        // list and the caller's own edits appear on the next rebuild.
        this.menuArray = menuArray;
        // 更新菜单栏
        updateMenus();
    }


    /**
     * 增加菜单
     *
     * @param menu 要添加的菜单文本
     * @param listen
     */
    public void addMenuButton(String menu, MzOnClickListener listen) {
        menuArray.add(new ToolBarMenu(menu, listen));
        updateMenus();
    }

    /**
     * 增加菜单
     *
     * @param menuImageId
     * @param oc
     */
    public void addMenuButton(int menuImageId, MzOnClickListener oc) {
        menuArray.add(new ToolBarMenu(menuImageId, oc));
        updateMenus();
    }

    /**
     * 删除菜单
     *
     * @param menu 菜单名称
     * @return 是否删除成功
     */
    public boolean removeMenuButton(String menu) {
        int index = 0;
        for (ToolBarMenu menuItem : menuArray) {
            if (menuItem.getText().equals(menu)) {
                // Only the first menu with matching text is removed, and returning right away
                // stops the for-each before it would continue over the changed list.
                removeMenuButtonByIndex(index);
                return true;
            }
            index++;
        }
        return false;
    }

    /**
     * 根据位置删除菜单
     *
     * @param index 位置
     */
    public void removeMenuButtonByIndex(int index) {
        // List.remove throws IndexOutOfBoundsException for an index outside 0..size-1.
        menuArray.remove(index);
        updateMenus();
    }

    /**
     * 修改菜单名称
     *
     * @param oldName 原名称
     * @param newName 新名称
     */
    public void setMenuName(String oldName, String newName) {

        // The lookup is only an existence check; the loop then renames every menu with that text,
        // e.g. two menus named "Edit" both get newName, followed by one rebuild.
        if (getIndexByMenuArray(oldName) == -1)
            return;
        int len = menuArray.size();
        for (int i = 0; i < len; i++) {
            if (oldName.equals(menuArray.get(i).getText()))
                menuArray.get(i).setText(newName);
        }
        updateMenus();
    }

    /**
     * 获取菜单坐标
     *
     * @param menu
     */
    private int getIndexByMenuArray(String menu) {
        int allCount = menuArray.size();
        for (int i = 0; i < allCount; i++) {
            if (menu.equals(menuArray.get(i).getText())) {
                return i;
            }
        }
        return -1;
    }

    public void clearMenus() {
        menuArray.clear();
        toolbar.removeAllViews();
        toolbar.invalidate();
    }

    /**
     * 获取菜单集合
     *
     * @return
     */
    public List<ToolBarMenu> getMenuArray() {
        // Returns the live list; changes made through it are drawn only when a method that
        // rebuilds the strip runs.
        return menuArray;
    }

    /**
     * 重新填充菜单
     */
    private void updateMenus() {
        toolbar.removeAllViews();
        menuMap.clear();
        // Walks from last to first, so for [A, B, C] the strip holds C, B, A. Menus with equal
        // text share one map key, and because index 0 is visited last, two "X" menus at 0 and 2
        // leave index 0's view in the map.
        int i = menuArray.size() - 1;
        ToolBarMenu menu;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        while (i >= 0) {
            menu = menuArray.get(i);

            // 如果是自定义View,直接填充
            if (menu.getView() != null) {
                // A custom view is added again after removeAllViews detached it; the tag holds the
                // ToolBarMenu so a click handler can read it from the view.
                toolbar.addView(menu.getView());
                // 设置Tag
                menu.getView().setTag(menu);
                menuMap.put(menu.getText(), menu.getView());
            }
            // 如果是显示图片的菜单,构造图片按钮
            else if (menu.isImageMenu()) {
                // Buttons are inflated fresh on every rebuild with attachToRoot false, so they
                // take the toolbar's layout params and are added explicitly.
                ImageButton iv = (ImageButton) layoutInflater.inflate(
                        R.layout.menu_more_button, toolbar, false);
                iv.setOnClickListener(menu.getListen());
                iv.setImageResource(menu.getImageId());
                iv.setTag(menu);
                menuMap.put(menu.getText(), iv);
                toolbar.addView(iv);
            } else {
                TextView tv = (TextView) layoutInflater.inflate(R.layout.menu_button,
                        toolbar, false);
                tv.setText(menu.getText());
                tv.setOnClickListener(menu.getListen());
                tv.setTag(menu);
                menuMap.put(menu.getText(), tv);
                toolbar.addView(tv);
            }
            i--;
        }
        toolbar.invalidate();
    }

    /**
     * 获取子菜单对应的View实例的对象
     *
     * @param menuName 子菜单名称
     * @return
     */
    public View getMenuView(String menuName) {
        // Returns null for a name with no menu, or before any rebuild has run.
        return menuMap.get(menuName);
    }

    /***
     * toolBar end
     */

    /**
     * 重写setTitle方法
     */
    @Override
    public void setTitle(CharSequence title) {
        // Writes to the title TextView instead of the window title; setTitle(int) routes here too.
        tvTitle.setText(title);
    }

    /**
     * 给title加上监听方法
     *
     * @param title
     * @param listen
     */
    public void setTitleListen(String title, View.OnClickListener listen) {
        setTitle(title);
        titleListen = listen;
        tvTitle.setOnClickListener(titleListen);
    }

    private View.OnClickListener titleListen;

    /**
     * 获取标题的View
     *
     * @return
     */
    public View getBaseheadlineView() {
        return tvTitle;
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource with getText, then uses the CharSequence overload so the text
        // lands in tvTitle.
        setTitle(getText(titleId));
    }

    public void setFragmentId(int resId) {
        fragmentId = resId;
    }

    public void repaceFragment(Fragment fragment) {
        // Does nothing until an id is stored by setFragmentId or replaceFragment(int, Fragment).
        if (fragmentId == -1)
            return;
        // commit throws IllegalStateException if it runs after the activity state is saved, unlike
        // the commitAllowingStateLoss used by the two-argument replace methods.
        getSupportFragmentManager().beginTransaction()
                .replace(fragmentId, fragment).commit();
    }

    /**
     * 通过替换的形式用当前指定的Fragment来替换
     *
     * @param fragmentId
     * @param fragment
     */
    public void replaceFragment(int fragmentId, Fragment fragment) {
        if (fragmentId == -1)
            return;
        // Remembers the id so the single-argument repaceFragment later targets the same container.
        this.fragmentId = fragmentId;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss still applies the change after state is saved, but the change
        // can be lost when the activity is restored from that state.
        transaction.replace(fragmentId, fragment).commitAllowingStateLoss();
    }

    public void repaceFragment(int fragmentId, Fragment fragment) {
        // Unlike replaceFragment, this neither checks for -1 nor stores the id.
        getSupportFragmentManager().beginTransaction()
                .replace(fragmentId, fragment).commitAllowingStateLoss();
    }

    public void addFragment(int fragmentId, Fragment fragment) {
        // add places the fragment alongside any already in the container instead of replacing
        // them.
        getSupportFragmentManager().beginTransaction()
                .add(fragmentId, fragment).commit();
    }

    /**
     * 获取头部的可见性
     *
     * @return
     */
    protected int getTitleVisible() {
        return View.VISIBLE;
    }

    /**
     * 点击操作
     */
    private MzOnClickListener closeListen = new MzOnClickListener() {
        // If keycodeBack returns true, the click counts as handled and nothing else runs;
        // otherwise beforeActivityFinish can stop the close by returning false, and closeActivity
        // runs only when neither has stopped it.
        @Override
        public void onClick_try(View v) {
            // 按下标题栏退出按钮的时候通知后续处理事件
            if (keycodeBack())
                return;

            // 关闭Activity前先做点操作
            if (!beforeActivityFinish())
                return;

            closeActivity();
        }
    };
}
