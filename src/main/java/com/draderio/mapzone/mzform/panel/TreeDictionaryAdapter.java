/*
 * Presents a tree of DictionaryItem nodes as a flat list for a ListView, keeping showItems as the
 * rows currently visible. setData flattens the roots depth-first and lists children only under
 * expanded parents. A row click then expands or collapses that row in place, inserting its direct
 * children after it or removing the deeper-level rows that follow it. setShowItems and
 * setFilterItems replace the rows wholesale, and the latter switches getView to a flat, unindented
 * style. Row highlighting depends on modeType: in MODE_SINGLE_HINT the row matching choiceItem is
 * highlighted, and in MODE_MULTIPLE the rows found in multipleResult are.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class TreeDictionaryAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<DictionaryItem> items;
    private OnItemClickListen onItemListen;

    /**
     * Rows in display order, indexed by position in getView, getCount and both click listeners.
     * Expand and collapse call add and remove on this list, so any list passed to setShowItems or
     * setFilterItems must support them.
     */
    private List<DictionaryItem> showItems = new ArrayList<>();

    /**
     * Both values are in pixels, converted from dp in the constructor.
     */
    private int itemHeight;
    private int tab;
    private Vibrator vibrator;

    /**
     * The top byte of this key is 0x08, so it is not zero. View.setTag(int, Object) needs such a
     * key, and this one holds the row position apart from the ViewHolder stored in the plain tag.
     */
    private static final int TAG_KEY_POSITION = 1 << 27;
    private boolean isShowMenuBtn = false;
    private int showType;
    /**
     * When true, getView draws every row flat, with no indent, no expand icon and no highlight.
     */
    private boolean isShowFilterData = false;
    private ArrayList<DictionaryItem> multipleResult = new ArrayList<>();
    private int modeType = MODE_SINGLE_DEFAULT;
    /**
     * Set through setChoiceItem or on each row click, and matched by id in MODE_SINGLE_HINT.
     */
    private DictionaryItem choiceItem;

    /**
     * 选择多个字典元素时的模式
     */
    public static final int MODE_MULTIPLE = 3;
    /**
     * 选择单个字典元素时的模式
     */
    public static final int MODE_SINGLE_HINT = 1;
    /**
     * 选择单个字典元素时的模式
     */
    public static final int MODE_SINGLE_DEFAULT = 0;

    //行高，使用dp
    public static final int DEFAULT_ITEM_HEIGHT = 36;

    public void setChoiceItem(DictionaryItem choiceItem) {
        this.choiceItem = choiceItem;
    }

    /**
     * 构造方法
     *
     * @param context     上下文
     * @param onItemListen 处理界面与事件的接口
     */
    public TreeDictionaryAdapter(Context context, OnItemClickListen onItemListen) {
        // Uses 36dp rows, no menu button and a 12dp indent for each level.
        this(context, onItemListen, DEFAULT_ITEM_HEIGHT, false, 12);
    }

    /**
     * 构造方法
     *
     * @param context     上下文
     * @param onItemListen 处理界面与事件的接口
     * @param itemHeight  指定每一项的高度 单位：dp
     * @param isShowMenuBtn  是否显示字典子项的菜单按钮
     * @param tab         缩进距离（每层） 单位：dp
     */
    public TreeDictionaryAdapter(Context context, OnItemClickListen onItemListen, int itemHeight, boolean isShowMenuBtn, int tab) {
        super();
        this.mContext = context;
        this.onItemListen = onItemListen;
        // For example, at density 2.0 a 36dp row becomes 72px and a 12dp tab becomes 24px.
        float density = this.mContext.getResources().getDisplayMetrics().density;
        this.tab = (int) (tab * density);
        this.itemHeight = (int) (itemHeight * density);
        this.isShowMenuBtn = isShowMenuBtn;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Does not notify the ListView, so callers must call notifyDataSetChanged. Rows are drawn tree
     * style, indented by level.
     */
    public void setShowItems(List<DictionaryItem> items) {
        isShowFilterData = false;
        this.showItems = items;
    }

    /**
     * 显示过滤后的数据，所有项均置为展开
     *
     * @param items 过滤后的数据
     */
    public void setFilterItems(List<DictionaryItem> items) {
        // Expanded state lives on the items themselves, so this change stays on them after the
        // filter is replaced. No notify is sent here either.
        for (DictionaryItem item : items) {
            item.setExpanded(true);
        }
        isShowFilterData = true;
        this.showItems = items;
    }

    public void vibrate() {
        vibrator.vibrate(40);
    }

    @Override
    public int getCount() {
        return showItems.size();
    }

    @Override
    public DictionaryItem getItem(int position) {
        return showItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_tree_dic_panel, parent, false);
            holder = new ViewHolder();
            // Height is set only at inflation, and recycled views keep it.
            convertView.getLayoutParams().height = itemHeight;

            holder.text = (TextView) convertView.findViewById(R.id.buss_tree_item_value);
            holder.icon = (ImageView) convertView.findViewById(R.id.buss_tree_item_icon);
            // The menu button is wired only when a row is inflated. With isShowMenuBtn off,
            // holder.btnMenu stays null and the button keeps its layout visibility.
            if (isShowMenuBtn) {
                ViewGroup v = (ViewGroup) convertView.findViewById(R.id.fl_btn_menu_tree_dic_item);
                v.setVisibility(View.VISIBLE);
                v.setOnClickListener(menuListen);
                holder.btnMenu = v;
            }
            convertView.setTag(holder);
            // A single listener serves every row and reads the row's position back from the
            // TAG_KEY_POSITION tag.
            convertView.setOnClickListener(icOnClickListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DictionaryItem item = getItem(position);

        // Position tags are rewritten on every bind because a recycled view can show a different
        // position.
        convertView.setTag(TAG_KEY_POSITION, position);
        if (holder.btnMenu != null) {
            holder.btnMenu.setTag(position);
        }


        holder.text.setText(StructField.getShowText(showType, item));
        if (isShowFilterData) {
            holder.icon.setVisibility(View.INVISIBLE);
            convertView.setPadding(0, 0, 0, 0);
            convertView.setBackgroundResource(R.drawable.panel_btn_list_item);
            return convertView;
        }
        // Indent grows with depth. With a 24px tab, level 1 gets 0px and level 3 gets 48px of left
        // padding.
        convertView.setPadding(tab * (item.getLevel() - 1), 0, 0, 0);
        if (item.isParent()) {
            if (item.isExpanded()) {
                holder.icon.setImageResource(R.drawable.ic_gird_item_expand);
            } else {
                holder.icon.setImageResource(R.drawable.ic_gird_item_collapse);
            }
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        // The background is reset first so a recycled view does not carry a highlight over from
        // the row it showed before.
        convertView.setBackgroundResource(R.drawable.panel_btn_list_item);
        if (MODE_SINGLE_HINT == modeType) {
            // Rows are matched to the choice by the id field, not by object identity.
            if (null != choiceItem && item.id == choiceItem.id) {
                convertView.setBackgroundColor(0x8800CCFF);
            }
        } else if (MODE_MULTIPLE == modeType) {
            // Membership uses DictionaryItem's equals through List.contains.
            if (multipleResult.contains(item)) {
                convertView.setBackgroundColor(0x8800CCFF);
            }
        }
        return convertView;
    }

    private MzOnClickListener menuListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            // Reads the position that getView wrote onto btnMenu's plain tag.
            final Object tag = v.getTag();
            if (tag == null || !(tag instanceof Integer)) {
                return;
            }
            int position = (int) tag;
            if (onItemListen != null) {
                onItemListen.onItemMenuClick(v, showItems.get(position));
            }
        }
    };

    private MzOnClickListener icOnClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View icView) {
            vibrate();

            int position = (int) icView.getTag(TAG_KEY_POSITION);
            DictionaryItem item = showItems.get(position);
            // choiceItem is updated before the listener runs, even when the listener then consumes
            // the click.
            choiceItem = item;
            if (onItemListen != null) {
                // Returning true consumes the click, so the row is neither expanded nor collapsed.
                if (onItemListen.onItemClick(item)) {
                    return;
                }
            }
            int nextPos = position + 1;

            // Collapse removes the following rows while their level is deeper than this row's, and
            // marks each removed row collapsed so a later expand shows only direct children. For
            // rows [A(1), B(2), C(3), D(1)], clicking A removes B and C and stops at D. The loop
            // re-checks getCount because the list shrinks.
            if (item.isExpanded()) {
                item.setExpanded(false);
                int level = item.getLevel();
                // Skips removal when the clicked row is the last one.
                if (nextPos < getCount()) {
                    do {
                        if (level >= showItems.get(nextPos).getLevel()) {
                            break;
                        }
                        DictionaryItem temp = showItems.remove(nextPos);
                        temp.setExpanded(false);
                    } while (nextPos != getCount());
                }
            } else {
                item.setExpanded(true);
                List<DictionaryItem> children = item.getChildren();

                // Expand inserts only the direct children right after the row. For example, A at 0
                // with children B and C puts B at 1 and C at 2.
                if (nextPos == getCount()) {
                    showItems.addAll(children);
                } else {
                    int size = children.size();
                    for (int i = 0; i < size; i++) {
                        showItems.add(nextPos + i, children.get(i));
                    }
                }
            }
            notifyDataSetChanged();

        }
    };

    public static class ViewHolder {
        /**
         * 标题
         */
        public TextView text;

        /**
         * 图标
         */
        public ImageView icon;
        public ViewGroup btnMenu;
    }

    /**
     * 递归调用，获取需要显示的项
     *
     * @param results 返回结果
     * @param item    从此元素开始递归调用
     */
    private void getExpandedItem(List<DictionaryItem> results, DictionaryItem item) {
        if (item.isParent()) {
            results.add(item);
            if (item.isExpanded()) {
                for (DictionaryItem child : item.getChildren()) {
                    getExpandedItem(results, child);
                }
            }
        } else {
            results.add(item);
        }
    }

    /**
     * 设置数据
     *
     * @param items 数据
     */
    public void setData(ArrayList<DictionaryItem> items) {
        setData(items, false);
    }

    /**
     * Resets filter mode, optionally marks every parent expanded, rebuilds the visible rows from
     * the roots and redraws.
     */
    public void setData(ArrayList<DictionaryItem> items, boolean expandAll) {
        isShowFilterData = false;
        this.items = items;
        if (expandAll) {
            // Expansion must happen before flattening so that every descendant appears in the
            // rows.
            openAllTree(items);
        }
        this.showItems = this.getShowItems(items);
        notifyDataSetChanged();
    }

    /**
     * 递归展开所有父节点
     *
     * @param items 数据
     */
    private void openAllTree(ArrayList<DictionaryItem> items) {
        for (DictionaryItem item : items) {
            if (item.isParent()) {
                item.setExpanded(true);
                openAllTree(item.getChildren());
            }
        }

    }

    private List<DictionaryItem> getShowItems(ArrayList<DictionaryItem> items) {
        // Also assigns the field, and setData then assigns the same list again.
        this.showItems = new ArrayList<>();
        for (DictionaryItem item : items) {
            this.getExpandedItem(this.showItems, item);
        }
        return this.showItems;
    }

    /**
     * <dl>
     * 处理显示与用户界面的事件接口
     * </dl>
     */
    public interface OnItemClickListen {
        /**
         * 字典项点击后触发的事件
         *
         * @return 是否处理
         */
        boolean onItemClick(DictionaryItem item);

        /**
         * 字典项菜单按钮点击后触发的事件
         */
        boolean onItemMenuClick(View v, DictionaryItem item);
    }

    /**
     * @param multipleResult 多选结果
     */
    public void upDateMultipleValue(ArrayList<DictionaryItem> multipleResult) {
        // Stores the caller's list reference and redraws so the highlights follow it.
        this.multipleResult = multipleResult;
        this.notifyDataSetChanged();
    }

    /**
     * @param modeType 选择模式
     */
    public void setChoiceMode(int modeType) {
        // Redraws right away so highlighting switches to the new mode.
        this.modeType = modeType;
        this.notifyDataSetChanged();
    }

    /**
     * @param i 显示方式
     */
    public void setShowType(int i) {
        // Sets how StructField.getShowText renders row text, without redrawing.
        this.showType = i;
    }

}
