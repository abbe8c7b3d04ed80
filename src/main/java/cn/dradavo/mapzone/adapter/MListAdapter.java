/*
 * Base list adapter that wraps each subclass-built content view in a shared row holding a
 * checkbox, a "more" view and a divider, and tracks which positions are selected. getView inflates
 * the row once and places getMyView's view between the checkbox and the more view. On every bind
 * it detaches the old listeners through MyHoler.remove and attaches them again with the new
 * position through reset. In STATE_NORMAL a row click goes to onMContainerClick; in the delete or
 * select state it toggles that position in selectIndex, which holds only true entries so its size
 * is the selected count. deleteData shifts selectIndex, delelteData, deleteAll and
 * deleteSelectFromData clear it, and both click listeners share one 130 ms debounce clock.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;

import com.calvira.dradavo.listen.MzCOnCheckedChangeListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表多数据类型适配器
 */

public abstract class MListAdapter<T> extends BaseAdapter {

    /**
     * Source-only annotation with no members, a marker for values meant to be one of the STATE_
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateLimit {
    }

    /**
     * 列表的返回数据，默认为空数组
     */
    protected List<T> data;

    /**
     * 普通状态，即点击某一项调用onMContainerClick()
     */
    public static final int STATE_NORMAL = 0;
    /**
     * 删除状态
     */
    public static final int STATE_DELETE = 1;
    /**
     * 选择状态
     */
    public static final int STATE_SELECT = 2;
    /**
     * 最小点击间隔，默认130ms
     */
    private static final int MIN_CLICK_DELAY_TIME = 130;


    /**
     * 点击位置
     */
    protected int clickIndex;
    /**
     * 是否显示更多视图，初始为false
     */
    public boolean hasMore;

    /**
     * 列表状态，见StateLimit
     */
    protected int state = STATE_NORMAL;

    /**
     * 适配器处理需要的上下文
     */
    protected Context context;
    /**
     * 加载布局用于获取view
     */
    protected LayoutInflater inflater;

    /**
     * 上次确实点击的时间，用于设置禁止连续点击
     */
    private long lastClickTime = 0;

    /**
     * 保存点击位置，只在非普通状态使用
     */
    protected SparseBooleanArray selectIndex;
    /**
     * item的自定义高度
     */
    protected int itemHeight = -1;
    /**
     * 是否设置item的点击事件
     */
    protected boolean isSetDefaultItemListen = true;
    /**
     * 是否带有选择框
     */
    protected boolean useCheckBox = true;
    /**
     * 非普通状态下点击item时是否仍调用 onMContainerClick(View v, int position)
     * <br>false：切换该项的选中状态
     * <br>true：调用onMContainerClick
     */
    protected boolean customItemListenStatusSelect = false;

    /**
     * 创建列表适配器
     */
    public MListAdapter(Context context, List<T> dataList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A null list becomes an empty ArrayList so methods that call data.clear() or data.size()
        // directly work from the start; setData can still store null, which getCount and getItem
        // tolerate.
        data = dataList == null ? new ArrayList<T>() : dataList;
        selectIndex = new SparseBooleanArray();
    }

    /**
     * 设置列表数据
     */
    public void setData(List<T> dataList) {
        this.data = dataList;
        notifyDataSetChanged();
    }

    /**
     * 添加一项数据
     *
     * @param add 是否先清空数据
     */
    public void appendData(T item, boolean add) {
        // add true clears first, so appendData(x, true) leaves exactly [x]; false appends x after
        // the existing items.
        if (item == null) {
            return;
        }
        if (data == null) {
            data = new ArrayList<T>();
        }
        if (add) {
            data.clear();
        }
        data.add(item);
        notifyDataSetChanged();
    }

    /**
     * 设置项数据
     */
    public void appendData(List<T> data, boolean add) {
        if (data != null) {
            int size = 0;
            // With add true and a non-empty current list, the passed list replaces this.data by
            // reference; otherwise its items are appended, e.g. current [a], add false, passing
            // [b,c] gives [a,b,c].
            if (this.data != null && (size = this.data.size()) >= 0) {
                if (add && size > 0) {
                    this.data = data;
                } else {
                    this.data.addAll(data);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 在顶部添加一项数据
     */
    public void appendDataTop(T item, boolean add) {
        // Inserts at index 0 without notifyDataSetChanged, so callers call update() afterwards to
        // show it.
        if (item == null) {
            return;
        }
        if (add) {
            data.clear();
        }
        data.add(0, item);
    }

    /**
     * 在顶部添加数据
     */
    public void appendDataTop(List<T> data, boolean add) {
        if (data == null) {
            return;
        }
        if (add) {
            this.data.clear();
        }
        // addAll at index 0 keeps the passed items in order ahead of the old ones: [c,d] in front
        // of [a,b] gives [c,d,a,b].
        this.data.addAll(0, data);
    }

    /**
     * 删除所有数据
     */
    public void deleteAll() {
        // Clears data and selection without redrawing; call update() afterwards.
        data.clear();
        selectIndex.clear();
    }

    /**
     * 移除某项数据，通用
     */
    public void deleteData(T item) {
        if (item == null) {
            return;
        }
        // indexOf finds the first equal element; an absent item gives -1, which the range check in
        // deleteData(int) ignores.
        deleteData(data.indexOf(item));
    }

    /**
     * 移除某项数据，通用
     */
    public void deleteData(int position) {
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            // Selection is keyed by position, so keys after the removed one must move down to keep
            // pointing at the same items.
            shiftSelectAfterRemove(position);
        }
    }

    /**
     * Builds a new map in which keys below the removed position stay, the removed key is dropped
     * and keys above move down by one; e.g. selected {1,3,5} after removing 3 gives {1,4}.
     */
    private void shiftSelectAfterRemove(int position) {
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < selectIndex.size(); i++) {
            int key = selectIndex.keyAt(i);
            if (key < position) {
                shifted.put(key, selectIndex.valueAt(i));
            } else if (key > position) {
                shifted.put(key - 1, selectIndex.valueAt(i));
            }
        }
        selectIndex = shifted;
    }

    /**
     * 移除指定数据
     */
    public void delelteData(ArrayList<T> delData) {
        if (delData == null || delData.size() == 0) {
            return;
        }
        // removeAll drops every element equal to one in delData, so many positions can move at
        // once and the selection is cleared rather than remapped.
        data.removeAll(delData);
        selectIndex.clear();
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * 更新布局
     */
    public void update() {
        notifyDataSetChanged();
    }

    /**
     * 清除列表数据
     */
    public void clear() {
        data.clear();
        update();
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        if (data == null || data.size() <= 0) {
            return null;
        }
        if (position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup convertViews;
        MyHoler holer;
        if (convertView == null) {
            // First use: inflate the row shell, whose child 0 is the checkbox and child 1 the more
            // view until the content view is inserted at index 1 and pushes the more view to index
            // 2.
            convertViews = (ViewGroup) inflater.inflate(R.layout.mlist_item_main, parent, false);
            holer = new MyHoler();
            holer.checkBox = (CheckBox) convertViews.getChildAt(0);
            holer.moreView = convertViews.getChildAt(1);
            holer.splitLine = convertViews.findViewById(R.id.mlist_item_splitline);
            // getMyView is called with the row shell as parent, and its view's layout params are
            // cast to RelativeLayout.LayoutParams below, so it must be inflated against that
            // parent or be given such params.
            holer.container = getMyView(position, null, convertViews);
            holer.convertView = convertViews;
            convertViews.addView(holer.container, 1);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holer.container.getLayoutParams();
            // RIGHT_OF the checkbox and LEFT_OF the more view keep the content between them in the
            // remaining width.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, holer.checkBox.getId());
            layoutParams.addRule(RelativeLayout.LEFT_OF, holer.moreView.getId());
            holer.container.setLayoutParams(layoutParams);
            convertViews.setTag(holer);
        } else {
            convertViews = (ViewGroup) convertView;
            holer = (MyHoler) convertViews.getTag();
            // On reuse the returned view is ignored and the existing container is passed in, so
            // getMyView must rebind that view in place.
            getMyView(position, holer.container, convertViews);
            // Listeners are detached before the checkbox state is set below, so setChecked does
            // not fire the old listener and write a stale position into selectIndex.
            holer.remove();
        }

        // -1 means no custom height, keeping the layout's own height.
        if (itemHeight != -1) {
            convertViews.getLayoutParams().height = itemHeight;
        }
        // The divider is hidden only under the last item.
        if (position == data.size() - 1) {
            holer.splitLine.setVisibility(View.GONE);
        } else {
            holer.splitLine.setVisibility(View.VISIBLE);
        }
        // 设置更多视图
        if (hasMore) {
            holer.moreView.setVisibility(View.VISIBLE);
        } else {
            holer.moreView.setVisibility(View.GONE);
        }

        if (state == STATE_NORMAL) {
            holer.checkBox.setVisibility(View.GONE);
        } else {
            holer.checkBox.setVisibility(View.VISIBLE);
            // selectIndex.get returns false for positions not stored, so unselected rows show
            // unchecked.
            holer.checkBox.setChecked(selectIndex.get(position));
        }
        holer.reset(position);
        return convertViews;
    }

    /**
     * 清除所有选项
     */
    public void clearSelect() {
        selectIndex.clear();
    }

    /**
     * 反选
     */
    public void reverseSelect() {
        if (data == null) {
            return;
        }
        if (data.size() == 0) {
            return;
        }
        // Each position is flipped, and deselected ones are deleted rather than set to false so
        // the size stays the selected count; e.g. three items with {0} selected become {1,2}.
        for (int i = 0; i < data.size(); i++) {
            if (selectIndex.get(i)) {
                selectIndex.delete(i);
            } else {
                selectIndex.put(i, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 选中所有
     */
    public void selectAll() {
        if (data == null) {
            return;
        }
        int size = data.size();
        // Because selectIndex stores only true entries, equal sizes mean everything is already
        // selected and no redraw is needed.
        if (size == 0 || size == selectIndex.size()) {
            return;
        }
        for (int i = 0; i < size; i++) {
            selectIndex.put(i, true);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置列表状态
     *
     * @param state 为 @StateLimit
     */
    public void setState(int state) {
        if (this.state == state) {
            return;
        }
        // Leaving the delete or select state, even for the other of the two, discards the
        // selection so the next selecting state starts empty.
        if (this.state == STATE_DELETE || this.state == STATE_SELECT) {
            selectIndex = new SparseBooleanArray();
        }
        this.state = state;
        // An empty list has no rows to change, so it is not redrawn.
        if (getCount() > 0) {
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 是否有选中
     */
    public boolean hasSelecte() {
        return selectIndex.size() > 0;
    }

    /**
     * 获取选中的对象
     */
    public ArrayList<T> getSelect() {
        ArrayList<T> result = new ArrayList<T>();
        for (int i = 0; i < selectIndex.size(); i++) {
            // Keys come out in ascending order, so results follow list order; every selected
            // position must still be inside data.
            result.add(data.get(selectIndex.keyAt(i)));
        }
        return result;
    }

    /**
     * 删除选中项
     */
    public void deleteSelect() {
        if (selectIndex.size() == 0) {
            // With nothing selected only a prompt is shown, with no confirmation dialog.
            AlertDialogs.getInstance().showCustomViewDialog(context, "请先选择删除项。");
            return;
        }
        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "确定删除当前选中项？",
                false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View v, Dialog dialog) {
                        dialog.dismiss();
                        // The dialog closes on any button, and only the cancel button skips
                        // deletion.
                        if (v.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        deleteSelectFromData();
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * 删除已选择项
     */
    public void deleteSelectFromData() {
        // Copies items into a SparseArray keyed by position so selected keys can be deleted
        // without indexes shifting mid-loop, then rebuilds data in ascending key order; e.g.
        // [a,b,c,d] with {1,3} selected becomes [a,c].
        SparseArray<T> tempData = new SparseArray<T>();
        for (int i = 0; i < data.size(); i++) {
            tempData.put(i, data.get(i));
        }
        data.clear();
        for (int i = 0; i < selectIndex.size(); i++) {
            tempData.delete(selectIndex.keyAt(i));
        }
        for (int i = 0; i < tempData.size(); i++) {
            data.add(tempData.valueAt(i));
        }
        // Positions no longer match after the rebuild, so the selection is cleared.
        selectIndex.clear();
    }

    /**
     * 处理更多视图的点击
     */
    protected abstract void onMClick(View v, int positon);

    /**
     * item布局的点击，仅当isSetDefaultItemListen为true时调用
     */
    protected abstract void onMContainerClick(View v, int position);


    /**
     * 创建或复用item的内容视图
     */
    protected abstract View getMyView(int position, View convertView, ViewGroup parent);

    /**
     * 更多视图的点击事件监听器
     */
    private MzOnClickListener mOnClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            long currentTime = System.currentTimeMillis();
            // Clicks within 130 ms of the last accepted click are ignored; lastClickTime is shared
            // with the row listener, so the two listeners also debounce each other.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                // The position comes from the tag set in MyHoler.reset.
                onMClick(v, (Integer) v.getTag());
            }
        }
    };

    /**
     * checkBox点击事件监听器
     */
    private MzCOnCheckedChangeListener mOnCheckedChangeListener = new MzCOnCheckedChangeListener() {

        @Override
        public void onCheckedChanged_try(CompoundButton buttonView, boolean ischecked) {
            // Checking stores true and unchecking deletes the key, keeping selectIndex to selected
            // positions only.
            if (ischecked) {
                selectIndex.put((int) buttonView.getTag(), true);
            } else {
                selectIndex.delete((int) buttonView.getTag());
            }
        }
    };

    /**
     * item布局的点击事件，普通状态下调用onMContainerClick()，其他状态下切换选中
     */
    private MzOnClickListener mCOnClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                // Position is read from a keyed tag under the row's id, because the row's plain
                // tag holds the MyHoler.
                int key = (int) v.getTag(v.getId());

                if (state == STATE_NORMAL) {
                    lastClickTime = currentTime;
                    onMContainerClick(v, key);
                } else {
                    // With customItemListenStatusSelect set, the delete and select states also
                    // pass the click to the subclass instead of toggling.
                    if (customItemListenStatusSelect) {
                        onMContainerClick(v, key);
                        return;
                    }
                    // Toggles the position and redraws so the checkbox shows the new selection.
                    if (selectIndex.get(key)) {
                        selectIndex.delete(key);
                    } else {
                        selectIndex.put(key, true);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 数据复用的holer
     */
    protected class MyHoler {
        View moreView;
        View splitLine;
        View container;
        CheckBox checkBox;
        View convertView;

        void remove() {
            checkBox.setOnCheckedChangeListener(null);
            // The more view only got a listener when hasMore was set.
            if (hasMore) {
                moreView.setOnClickListener(null);
            }
            convertView.setOnClickListener(null);
        }

        void reset(int position) {
            // The position is stored as a keyed tag on the row and a plain tag on the checkbox,
            // which the three listeners read back.
            convertView.setTag(convertView.getId(), position);
            checkBox.setTag(position);
            // Without useCheckBox the checkbox gets no change listener, so checking it by hand
            // does not touch selectIndex.
            if (useCheckBox) {
                checkBox.setClickable(true);
                checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }
            if (hasMore) {
                moreView.setTag(position);
                moreView.setOnClickListener(mOnClickListener);
            }
            // When isSetDefaultItemListen is false the row gets no click listener, so row taps
            // reach neither onMContainerClick nor the selection toggle.
            if (isSetDefaultItemListen) {
                convertView.setOnClickListener(mCOnClickListener);
            }
        }
    }
}
