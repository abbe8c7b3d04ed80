/*
 * Base adapter for lists whose rows slide sideways to reveal a menu bar. getView wraps each
 * subclass content view in a SlideItem, together with a menu bar built from getMenus, and
 * registers this adapter as the item's slide listener. The slide callbacks keep a per-position
 * state map that getItemState reads. That map also fires onMenuOpen and onMenuClose once an
 * animation is seen to finish. A menu click finds its row from the position tag on the menu bar
 * and hands the row and the Menu to onMenuClick.
 */
package com.draderio.mapzone.swipelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class SlideAdapter extends BaseAdapter implements SlideItem.SlideListen {

    // 列表项状态
    public static final int ITEM_STATE_CLOSE = 0;// 菜单栏关闭
    public static final int ITEM_STATE_MOVE = 1;// 用户手指正在移动item的view
    public static final int ITEM_STATE_OPEN = 2;// 菜单栏打开
    public static final int ITEM_STATE_SMOOTH_CLOSE = 3;// 菜单栏平滑关闭
    public static final int ITEM_STATE_SMOOTH_OPEN = 4;// 菜单栏平滑打开
    protected Context context;
    // key:position,value:state
    private HashMap<Integer, Integer> states = new HashMap<>();// 记录相应item的状态

    /**
     * A single listener serves every menu view. It relies on the MenuBean tag set in createMenu
     * and on the Integer position tag that getView puts on the menu bar.
     */
    private View.OnClickListener menuViewListen = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // 根据点击菜单项的位置 查找该item的视图position
            MenuBean mb = (MenuBean) view.getTag();
            int itemViewPosition = (Integer) mb.menubar.getTag();
            // 执行菜单点击事件
            onMenuClick(itemViewPosition, mb.menu);
        }
    };

    public SlideAdapter(Context context) {
        this.context = context;
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * 子类需要重写该方法，返回菜单项 menu 集合
     */
    protected abstract ArrayList<Menu> getMenus();

    /**
     * 当列表项的菜单项被点击时调用<br>
     * 在这里可以是做一些删除或其他特定的操作
     */
    protected abstract void onMenuClick(int position, Menu menu);

    /**
     * 当打开菜单栏时调用
     */
    protected void onMenuOpen(int position) {
    }

    /**
     * 当关闭菜单栏时调用
     */
    protected void onMenuClose(int position) {
    }

    @Override
    public SlideItem getView(int position, View convertView, ViewGroup parent) {
        SlideItem itemView = null;
        try {
            if (convertView == null) {
                // A new row gets its content from getItemView with a null convertView, plus a
                // freshly built menu bar.
                itemView = new SlideItem(context);
                itemView.setSlideListen(this);
                // 设置布局参数，宽等于父视图，高等于子视图
                itemView.setLayoutParams(
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                // 设置列表项内容视图和菜单栏视图
                itemView.setContentView(getItemView(position, null, itemView), createMenuBar(context));
            } else {
                itemView = (SlideItem) convertView;
                View itemContent = itemView.getContentView();
                View newItemContent = getItemView(position, itemContent, itemView);
                // If the subclass returned a different content view instead of reusing the old
                // one, a whole new SlideItem is built around it and the recycled wrapper is
                // dropped.
                if (newItemContent != itemContent) {
                    itemView = new SlideItem(context);
                    itemView.setSlideListen(this);
                    itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    itemView.setContentView(newItemContent, createMenuBar(context));
                }
            }
            // Position and the menu bar tag are set on every call, recycled or not, since the same
            // SlideItem can appear at another position. The menu click reads that tag to find its
            // row.
            itemView.setPosition(position);
            // 设置菜单栏视图的tag为被绘制的视图的位置
            itemView.getMenuView().setTag(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }

    /**
     * 根据{@link #getMenus()}创建{@link SlideItem}的菜单栏视图
     */
    protected View createMenuBar(Context context) {
        // 创建一个LinearLayout 作为容器，在这一步可以对该容器进行定制
        LinearLayout menuBar = new LinearLayout(context);
        menuBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // 获取菜单项数据集合
        ArrayList<Menu> data = getMenus();
        // A null menu list yields an empty bar, so the row can still be built.
        if (data == null) {
            return menuBar;
        }
        // 遍历菜单项集合创建菜单项并添加到容器中
        for (Menu menu : data) {
            View view = createMenu(context, menu, menuBar);
            menuBar.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        return menuBar;
    }

    /**
     * 菜单视图创建方法
     */
    protected View createMenu(Context context, Menu menu, LinearLayout menuBar) {
        // 创建文本视图(如果要使用自定义的菜单视图可以重写该方法)
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 24 dp of horizontal padding to pixels: at density 2.0 this is 48 px, and the
        // cast truncates any fraction.
        int menuPadding = (int) (24 * density);
        TextView textView = new TextView(context);
        textView.setText(menu.getName());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(menu.getTextColor());
        textView.setBackgroundColor(menu.getBackgroundColor());
        // TextView.setTextSize(float) takes scaled pixels, so this is 16 sp.
        textView.setTextSize(16);
        textView.setPadding(menuPadding, 0, menuPadding, 0);
        // 将菜单视图的tag设置为菜单项数据
        textView.setTag(new MenuBean(menu, menuBar));
        textView.setOnClickListener(menuViewListen);
        return textView;
    }

    /** 记录{@link #getItemState(int)}应返回的列表项状态 */
    @Override
    public void onMove(int position, SlideItem _v) {
        // Called as the item moves. An unknown position is first recorded as closed, since 0 is
        // ITEM_STATE_CLOSE.
        Integer state = states.get(position);
        if (state == null) {
            states.put(position, ITEM_STATE_CLOSE);
            state = 0;
        }
        // Closed or open go to MOVE, and MOVE stays as it is. The smooth states settle to CLOSE or
        // OPEN only once the SlideItem reports its animation finished, and only then fire
        // onMenuClose or onMenuOpen.
        switch (state) {
            case ITEM_STATE_CLOSE:
                states.put(position, ITEM_STATE_MOVE);
                break;
            case ITEM_STATE_MOVE:
                break;
            case ITEM_STATE_OPEN:
                states.put(position, ITEM_STATE_MOVE);
                break;
            case ITEM_STATE_SMOOTH_CLOSE: {
                if (_v.isCloseFinish()) {
                    states.put(position, ITEM_STATE_CLOSE);
                    onMenuClose(position);
                }
                break;
            }
            case ITEM_STATE_SMOOTH_OPEN: {
                if (_v.isOpenFinish()) {
                    states.put(position, ITEM_STATE_OPEN);
                    onMenuOpen(position);
                }
                break;
            }
        }
    }

    /**
     * 获取当前item的状态
     */
    public int getItemState(int position) {
        Integer state = states.get(position);
        if (state == null) {
            return ITEM_STATE_CLOSE;
        } else {
            return state;
        }
    }

    @Override
    public void onSmoothOpenMenu(int position, SlideItem _v) {
        // Marks the start of an opening animation, which onMove later turns into ITEM_STATE_OPEN.
        states.put(position, ITEM_STATE_SMOOTH_OPEN);
    }

    @Override
    public void onSmoothCloseMenu(int position, SlideItem _v) {
        states.put(position, ITEM_STATE_SMOOTH_CLOSE);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        try {
            // Every recorded position is set back to closed after the data changes. Replacing the
            // value of an existing key is not a structural change to the HashMap, so doing it
            // while iterating the key set does not fail.
            Iterator<Integer> keys = states.keySet().iterator();
            while (keys.hasNext()) {
                Integer key = keys.next();
                states.put(key, ITEM_STATE_CLOSE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tag object for a menu view, holding the Menu it stands for and the bar that contains it.
     */
    protected static class MenuBean {

        public Menu menu;
        public View menubar;

        public MenuBean(Menu menu, View menuBar) {
            this.menu = menu;
            this.menubar = menuBar;
        }
    }
}
