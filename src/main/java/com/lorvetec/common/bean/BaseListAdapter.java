/*
 * Abstract RecyclerView adapter that appends one footer row after the subclass's rows and offers a
 * long-press row menu. Subclasses supply rows through getCount, getItemType,
 * onCreateItemViewHolder and onBindItemViewHolder. This class wraps each row in a card layout,
 * tags it with its position and routes clicks to the ListListener. A long press records the row in
 * menuPosition and rebinds everything; binding then overlays the menu on that row's card and
 * removes it from all others. The footer is visible only after setLoadAllData(true).
 */
package com.lorvetec.common.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.view.ListMenuView;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表adapter基类，封装底部加载更多和长按加菜单的功能
 *
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter {
    protected Context context;

    /**
     * When false the footer row is bound as GONE; it starts false.
     */
    private boolean isLoadAllData;
    private String footerText;
    private List<ListMenu> itemMenu;

    /**
     * Row whose menu is open, or -1 when none is; binding uses it to decide which card shows the
     * overlay.
     */
    private int menuPosition;
    private ListListener listListener;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.itemMenu = new ArrayList<>();
        this.menuPosition = -1;
        this.isLoadAllData = false;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    /**
     * 显示一列菜单
     */
    private void showMenuView(View itemView, int position) {
        // The menu view is stored as a tag on the card, so a second bind of the same row does not
        // add a second overlay; cards whose root is not a FrameLayout never get one.
        if (itemView.getTag(R.dimen.tag_common_list_item_menu_view) == null) {
            if (itemView instanceof FrameLayout) {
                FrameLayout cardView = (FrameLayout) itemView;
                View menuView = createMenuView(itemMenu, position);
                cardView.addView(menuView);
                cardView.setTag(R.dimen.tag_common_list_item_menu_view, menuView);
            }
        }
    }

    /**
     * 创建一列菜单View
     *
     * @param menus 菜单
     */
    private View createMenuView(List<ListMenu> menus, int position) {
        LinearLayout layoutMenu = new LinearLayout(context);
        layoutMenu.setOrientation(LinearLayout.HORIZONTAL);
        layoutMenu.setBackgroundColor(0x40000000);
        layoutMenu.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        layoutMenu.setClickable(true);
        // 获取屏幕密度
        float density = context.getResources().getDisplayMetrics().density;

        // Each ListMenu becomes a square button whose tag holds the menu and whose position tag
        // lets the click listener report the row.
        for (ListMenu menu : menus) {
            ListMenuView txtMenu = new ListMenuView(context);
            txtMenu.setBackgroundColor(menu.getBgColor());
            txtMenu.setTextColor(menu.getTextColor());
            txtMenu.setText(menu.getTitle());
            // viewSize is in density-independent units: a viewSize of 48 at density 2.0 gives a 96
            // by 96 pixel button, with a 16-unit right margin (32 pixels) to its neighbour.
            int size = (int) (menu.getViewSize() * density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(0, 0, (int) (16 * density), 0);
            txtMenu.setTag(menu);

            // 长度<=5且为偶数的，按圆形处理
            int length = menu.getTitle().length();
            // For example, a 2- or 4-character title gets 14-unit side padding, while a
            // 3-character or 6-character title gets only 4.
            if (length <= 5 && length % 2 == 0) {
                int padding = (int) (14 * density);
                txtMenu.setPadding(padding, 0, padding, 0);
            } else {
                int padding = (int) (4 * density);
                txtMenu.setPadding(padding, 0, padding, 0);
            }

            txtMenu.setTag(R.dimen.tag_common_list_item_position, position);
            txtMenu.setOnClickListener(menuListen);
            layoutMenu.addView(txtMenu, lp);
        }
        return layoutMenu;
    }

    public void setListListener(ListListener listListener) {
        this.listListener = listListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The footer view type is Integer.MAX_VALUE, as returned by getItemViewType.
        if (isFooterViewType(viewType)) {
            viewHolder = createFooterViewHolder(parent);
        } else {
            View card = LayoutInflater.from(context).inflate(R.layout.item_common_list_card_view, parent, false);
            // The subclass builds its holder on the inflated card, so the click and long-press
            // listeners set below sit on the card.
            viewHolder = onCreateItemViewHolder((ViewGroup) card, viewType);
            viewHolder.itemView.setOnClickListener(itemListen);
            viewHolder.itemView.setOnLongClickListener(itemLongListen);
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        View footerView = LayoutInflater.from(context).inflate(R.layout.item_common_list_footer_view, parent, false);
        return new RecyclerView.ViewHolder(footerView) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isFooterPosition = isFooterPosition(position);
        if (isFooterPosition) {
            // 设置底部提示语
            if (!TextUtils.isEmpty(footerText)) {
                TextView tvTitle = holder.itemView.findViewById(R.id.tv_title_common_list_footer_view);
                tvTitle.setText(footerText);
            }
            // 设置是否已经加载完成
            holder.itemView.setVisibility(isLoadAllData ? View.VISIBLE : View.GONE);
        } else {
            onBindItemViewHolder(holder, position);
            // 设置菜单坐标
            holder.itemView.setTag(R.dimen.tag_common_list_item_position, position);

            // Views are recycled, so every bind must either add or remove the overlay; otherwise a
            // recycled card could keep another row's menu.
            if (menuPosition == position) {
                showMenuView(holder.itemView, position);
            } else {
                clearMenuView((ViewGroup) holder.itemView);
            }
        }
    }

    /**
     * 清除一列菜单
     */
    private void clearMenuView(ViewGroup parent) {
        Object tag = parent.getTag(R.dimen.tag_common_list_item_menu_view);
        if (tag != null) {
            View menu = (View) tag;
            parent.removeView(menu);
            parent.setTag(R.dimen.tag_common_list_item_menu_view, null);
        }
    }

    /**
     * Item点击事件
     */
    private MzOnClickListener itemListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            // Without a ListListener the click is ignored, and an open menu stays open.
            if (listListener != null) {
                int position = (int) v.getTag(R.dimen.tag_common_list_item_position);
                // Clicking another row closes the open menu before the click is reported; clicking
                // the row whose menu is open leaves it open.
                if (position != menuPosition) {
                    closeMenuView();
                }
                listListener.onItemClick(v, position);
            }
        }
    };

    /**
     * Item长按事件
     */
    private View.OnLongClickListener itemLongListen = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // With no menus registered a long press changes nothing; the listener returns false,
            // so the long press is reported as not consumed.
            if (itemMenu.size() > 0) {
                menuPosition = (int) v.getTag(R.dimen.tag_common_list_item_position);
                notifyDataSetChanged();
            }
            return false;
        }
    };

    @Override
    public final int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            // Integer.MAX_VALUE is reserved for the footer, so subclass item types must use other
            // values.
            return Integer.MAX_VALUE;
        }
        return getItemType(position);
    }

    @Override
    public final int getItemCount() {
        // The extra row is the footer, present even when getCount is 0, in which case position 0
        // is the footer.
        return getCount() + 1;
    }

    /**
     * 增加长按菜单行
     *
     * @param menu 菜单
     */
    public void addItemMenu(ListMenu menu) {
        itemMenu.add(menu);
    }

    public void addItemMenus(List<ListMenu> menu) {
        itemMenu.addAll(menu);
    }

    /**
     * 菜单点击事件
     */
    private MzOnClickListener menuListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            if (listListener != null) {
                // Reads the ListMenu stored by createMenuView and the row position stored
                // alongside it.
                ListMenu menu = (ListMenu) v.getTag();
                int position = (int) v.getTag(R.dimen.tag_common_list_item_position);
                listListener.onMenuClick(v, menu, position);
            }
            // The menu closes after any menu click, whether or not a listener is set.
            closeMenuView();
        }
    };

    /**
     * 关闭当前的长按菜单状态
     */
    public void closeMenuView() {
        // Skips the full refresh when no menu is open.
        if (menuPosition >= 0) {
            menuPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * 设置是否加载完成的标志位 （当标志位为false的时候，隐藏底部提示View）
     *
     * @param isLoadAllData 是否加载全部完成
     */
    public void setLoadAllData(boolean isLoadAllData) {
        this.isLoadAllData = isLoadAllData;
        // Only the footer, the last position, is rebound.
        notifyItemChanged(getItemCount() - 1);
    }

    private boolean isFooterViewType(int viewType) {
        return viewType == Integer.MAX_VALUE;
    }

    /**
     * 是否最后一项底部View的位置
     */
    private boolean isFooterPosition(int position) {
        return position == getItemCount() - 1;
    }

    /**
     * 获取填充数据的条数
     */
    protected abstract int getCount();

    /**
     * 获取Item的类型
     */
    protected abstract int getItemType(int position);

    /**
     * 创建Item的ViewHolder
     */
    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * 绑定Item内容
     */
    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * 列表行事件接口
     */
    public interface ListListener {
        /**
         * 行单击事件
         *
         * @param item     行View
         * @param position 行号
         */
        void onItemClick(View item, int position);

        /**
         * 行菜单点击事件
         *
         * @param item     菜单View
         * @param menu     菜单
         * @param position 行号
         */
        void onMenuClick(View item, ListMenu menu, int position);
    }
}
