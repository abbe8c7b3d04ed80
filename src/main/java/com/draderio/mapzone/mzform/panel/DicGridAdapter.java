/*
 * Feeds a grid of dictionary items, reusing row views through a ViewHolder. Each cell shows the
 * text that StructField.getShowText produces for the current showType. In multiple-choice mode,
 * any item found in the multipleResult list gets a blue-grey background, and every other cell gets
 * a white-grey one. The setters replace the data, the selection or the mode and then refresh the
 * grid, except setShowType, which takes effect at the next redraw.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典项: 网格适配器
 */
public class DicGridAdapter extends BaseAdapter {

    /**字典项: 上下文  */
    private Context context;
    /**字典项显示值: 显示的字典项的列表 */
    private List<DictionaryItem> showDicItems = new ArrayList<>();
    /** 字典项的显示类型 */
    private int showType;

    /** 是否支持多选用于多选样式展示 */
    private boolean isMultipleMode;
    /** 多选的结果，用于多选样式展示时 */
    private ArrayList<DictionaryItem> multipleResult = new ArrayList<>();

    /**
     * 带参数的构造器
     *
     * @param context      上下文
     * @param showDicItems 数据
     */
    public DicGridAdapter(Context context, List<DictionaryItem> showDicItems) {
        this.context = context;
        // Keeps a reference to the caller's list, so later changes to that list show up after a
        // refresh; a null list would fail in getCount.
        this.showDicItems = showDicItems;
    }

    public void setShowDicItems(List<DictionaryItem> showDicItems) {
        this.showDicItems = showDicItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return showDicItems.size();
    }

    @Override
    public DictionaryItem getItem(int position) {
        return showDicItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and tags a new holder only when there is no recycled view; recycled views reuse
        // the holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dictionary, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dic_item = (TextView) convertView.findViewById(R.id.dic_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DictionaryItem dictionaryItem = showDicItems.get(position);

        // 显示文本
        viewHolder.dic_item.setText(StructField.getShowText(showType, dictionaryItem));

        // 判断是否支持多选展示
        if (isMultipleMode && multipleResult.contains(dictionaryItem)) {
            // 当前为多选状态
            convertView.setBackgroundResource(R.drawable.selector_blue_grey);
        } else {
            // The background is set on every path, because a recycled view may still carry the
            // selected background from an earlier item.
            convertView.setBackgroundResource(R.drawable.selector_white_grey);
        }
        return convertView;
    }

    /** 更新多选结果，更新数据显示 */
    public void updateMultiple(ArrayList<DictionaryItem> multipleResult) {
        // A null argument is replaced with an empty list, so contains in getView never fails and
        // every item shows as unselected.
        if (multipleResult == null) {
            this.multipleResult = new ArrayList<>();
        } else {
            this.multipleResult = multipleResult;
        }
        this.notifyDataSetChanged();
    }

    /** 设置是否支持多选，choiceMode为1时为多选模式 */
    public void setChoiceMode(int choiceMode) {
        // Only the value 1 turns on multiple mode; any other value turns it off.
        this.isMultipleMode = (1 == choiceMode);
        this.notifyDataSetChanged();
    }

    /**
     * 设置字典项显示类型
     *
     * @param showType
     */
    public void setShowType(int showType) {
        // No notifyDataSetChanged here, so visible cells keep their old text until the next
        // refresh.
        this.showType = showType;
    }

    // 列表项视图缓存
    class ViewHolder {
        /**
         * Cached label view, which saves a findViewById call each time a row is bound.
         */
        private TextView dic_item;
    }
}
