/*
 * Builds a filter bar with a search box, a row of filter buttons, or both, chosen by setType.
 * setType and setFilterItems each run initView, which builds nothing until a type is set and, for
 * the two filter types, a non-empty item list is present. It then shows or hides parts of the
 * inflated layout and creates one MzFilterView per FilterItem. Tapping a button opens a date or
 * multi-choice panel, toggles a two-value switch or hands off to the listener, depending on item
 * type. Panel callbacks update the FilterItem and its button, then report the change and the
 * non-empty items to filterBarListen.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.FilterItem;
import com.lorvetec.common.bean.SwitchData;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.panel.DateSelectPanel;
import com.lorvetec.common.panel.MultipleChoicePanel;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 过滤筛选栏
 */
public class MzFilterBar extends FrameLayout implements TextWatcher,
        MultipleChoicePanel.MultipleChoicePanelListen, DateSelectPanel.DateSelectListen {
    /**
     * 只有搜索框
     */
    public static final int FILTER_TYPE_QUERY = 0;
    /**
     * 只有过滤器
     */
    public static final int FILTER_TYPE_FIELD_FILTER = 1;
    /**
     * 既有搜索框又有过滤器
     */
    public static final int FILTER_TYPE_FIELD_FILTER_AND_QUERY = 2;


    /**
     * Inflating with attachToRoot true returns the root passed in, so this field refers to the bar
     * itself and the layout's children become its children.
     */
    private ViewGroup contentView;
    private ViewGroup searchLayout;
    private ViewGroup filterLayoutTop;
    private EditText etInput;
    private TextView btnAllData;

    /**
     * The caller's list, held by reference: addCustomFilterItems appends to it and clear resets
     * every item in it.
     */
    private List<FilterItem> filterItems;
    /**
     * 存放每个过滤器的状态，方便其他方法可以快速查找
     */
    private HashMap<String, MzFilterView> filterViews;
    /**
     * -1 means no type has been chosen yet; initView does nothing while it holds.
     */
    private int type = -1;

    /**
     * Formats the labels of picked dates; setDateFormat replaces it, which affects only dates
     * picked afterwards.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private MzOnClickListener listen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            // This listener is only set on MzFilterView buttons in createFilterItemViews, so the
            // cast holds.
            MzFilterView mfv = (MzFilterView) view;
            FilterItem filterItem = mfv.getFilterItem();
            int filterType = filterItem.getType();
            // Item type codes: 0 multi-value choice, 1 switch, 2 date range, 3 custom; any other
            // value makes the tap do nothing.
            switch (filterType) {
                case 2: //日期
                    showTimeRangWindow(mfv.getContext(), filterItem);
                    break;
                case 1: //开关
                    switchState(mfv, filterItem);
                    break;
                case 3: //自定义
                    if (filterBarListen != null) {
                        filterBarListen.onCustomFilterItemClick(mfv, filterItem);
                    }
                    break;
                case 0: //多值选择
                    showSelectWindow(mfv.getContext(), filterItem);
                    break;
            }
        }
    };

    /**
     * The SwitchData is built on the first tap from the dictionary and cached on the item, so
     * later taps only toggle it. If no usable dictionary comes back, a toast is shown and nothing
     * changes.
     */
    private void switchState(MzFilterView mfv, FilterItem filterItem) {
        SwitchData switchData = filterItem.getSwitchData();
        if (switchData == null) {
            switchData = getSwitchData(filterItem);
            if (switchData == null) {
                Toast.makeText(mfv.getContext(), "没有获取到 " + filterItem.getName() + " 的字典", Toast.LENGTH_LONG).show();
                return;
            }
            filterItem.setSwitchData(switchData);
        }

        //切换状态
        switchData.toggle();

        //获取切换后的值
        DictionaryItem sateData = switchData.getSateData();
        List<DictionaryItem> list = new ArrayList<>();
        list.add(sateData);
        // The item's value becomes a one-entry list holding the state after the toggle.
        filterItem.setValue(list);

        mfv.setValue(sateData.toString());
        // Stays selected after every toggle, since a switch always holds one of its two values.
        mfv.setSelected(true);

        if (filterBarListen != null) {
            filterBarListen.onFilterChange(filterItem, getInputFilterItems(filterItems));
        }
    }

    /**
     * Keeps order and drops items that report isEmpty, so listeners only see filters that have a
     * value.
     */
    private List<FilterItem> getInputFilterItems(List<FilterItem> filterItems) {
        List<FilterItem> values = new ArrayList<>();
        for (FilterItem item : filterItems) {
            if (!item.isEmpty())
                values.add(item);
        }
        return values;
    }

    public List<FilterItem> getInputFilterItems() {
        return getInputFilterItems(filterItems);
    }

    /**
     * Needs a dictionary with at least two entries. Only the first two are used, passed as the
     * second entry then the first, with the flag true. Returns null when there is no listener, no
     * dictionary or too few entries.
     */
    private SwitchData getSwitchData(FilterItem filterItem) {
        Dictionary dictionary = getDictionary(filterItem);
        if (dictionary != null) {
            List<DictionaryItem> items = dictionary.getItems();
            if (items == null || items.size() < 2) {
                return null;
            }
            DictionaryItem item0 = items.get(0);
            DictionaryItem item1 = items.get(1);
            return new SwitchData(true, item1, item0);
        }
        return null;
    }

    /**
     * The listener is handed the currently filled items as well as the field it must supply a
     * dictionary for. Returns null when no listener is set.
     */
    private Dictionary getDictionary(FilterItem filterItem) {
        if (filterBarListen != null) {
            List<FilterItem> values = getInputFilterItems(filterItems); //过滤掉数据为空项
            return filterBarListen.getFilterItemDictionary(values, filterItem.getField());
        }
        return null;
    }

    public MzFilterBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzFilterBar(Context context) {
        this(context, null);
    }

    public MzFilterBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        filterViews = new HashMap<>();
        // The search layout and its input are looked up in initLayout, not here, so they stay null
        // until a type that uses them has been applied. setSearchLayoutWidth relies on that.
        contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_filter_bar_layout, this, true);
        //上部布局
        filterLayoutTop = (ViewGroup) findViewById(R.id.ll_filter_top_layout_filter_view);
        btnAllData = (TextView) findViewById(R.id.btn_all_data_filter_bar);
        btnAllData.setOnClickListener(allListen);
    }


    public void setDateFormat(String format) {
        this.simpleDateFormat = new SimpleDateFormat(format);
    }

    private MzOnClickListener allListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            // clear resets items and buttons without calling onFilterChange; showAllData is the
            // only notice the listener gets.
            clear(); //过滤栏清空
            if (filterBarListen != null) {
                filterBarListen.showAllData();
            }
        }
    };

    /**
     * 清空过滤栏
     */
    public void clear() {
        // Views are reset first, then items; filterItems must already be set, because the loop
        // reads it directly.
        for (MzFilterView view : filterViews.values()) {
            view.clear();
        }
        for (FilterItem item : filterItems) {
            item.clear();
        }
    }

    /**
     * 获取过滤栏类型
     */
    public int getType() {
        return type;
    }

    /**
     * 显示时间选择对话框，所有选项都在一个对话框里选中
     */
    private void showTimeRangWindow(Context context, FilterItem filterItem) {

        // The chosen range comes back through onSelectedDate, which finds the button again by this
        // field.
        DateSelectPanel rangePanel = new DateSelectPanel(context, filterItem.getField(), 1);
        rangePanel.setPanelListen(this);
        rangePanel.show();

    }


    /**
     * 显示多值选择对话框
     */
    private void showSelectWindow(Context context, FilterItem filterItem) {

        // With no dictionary, a toast is shown and no panel opens. Otherwise the panel gets the
        // codes of the values already chosen, so they start ticked.
        Dictionary dictionary = getDictionary(filterItem);
        if (dictionary != null) {
            MultipleChoicePanel panel = new MultipleChoicePanel(context, filterItem.getField(), filterItem.getName());
            List<String> selectedData = dicList2StrList(filterItem.getValue());
            panel.initData(dictionary, selectedData);
            panel.setPanelListen(this);
            panel.show();
        } else {
            Toast.makeText(context, "没有获取到 " + filterItem.getName() + " 的字典。", Toast.LENGTH_LONG).show();
        }

    }

    private List<String> dicList2StrList(List<DictionaryItem> value) {
        List<String> values = new ArrayList<>();
        // A null value gives an empty list rather than null; the order follows the input.
        if (value != null) {
            for (DictionaryItem item : value) {
                values.add(item.getCode());
            }
        }
        return values;
    }

    private SparseArray<Boolean> getState(List<DictionaryItem> dictionaryItems, List<DictionaryItem> filterItemItems) {
        // Returns null when nothing is chosen. Otherwise position i of the dictionary maps to
        // whether its code is among the chosen items; for example, codes a,b,c with b chosen give
        // false,true,false.
        if (filterItemItems == null || filterItemItems.isEmpty()) {
            return null;
        }
        SparseArray<Boolean> valueBooleanSparseArray = new SparseArray<>();

        int index = 0;
        for (DictionaryItem item : dictionaryItems) {
            valueBooleanSparseArray.put(index++, contains(filterItemItems, item.getCode()));
        }
        return valueBooleanSparseArray;
    }

    private Boolean contains(List<DictionaryItem> dictionaryItems, String code) {
        boolean isExists = false;
        // Scans the whole list without stopping at the first match; the result is the same either
        // way.
        for (DictionaryItem item : dictionaryItems) {
            if (item.getCode().equals(code)) isExists = true;
        }
        return isExists;
    }

    /**
     * 设置类型，并且与之相对应自动创建相应的过滤栏
     *
     * <p>
     * 需要与{@link #setFilterItems(List)}方法配合使用，才能创建过滤栏。
     * </p>
     *
     * @param type {@link #FILTER_TYPE_QUERY}、{@link #FILTER_TYPE_FIELD_FILTER}或{@link #FILTER_TYPE_FIELD_FILTER_AND_QUERY}
     */
    public void setType(int type) {
        // setType and setFilterItems may be called in either order; whichever call completes the
        // needed state builds the bar.
        this.type = type;
        initView();
    }

    private void initLayout(int type) {
        // Only shows, hides and wires parts of the existing layout; a type outside the three
        // constants changes nothing.
        switch (type) {
            case FILTER_TYPE_FIELD_FILTER_AND_QUERY:
                btnAllData.setVisibility(VISIBLE); //显示全部数据按钮
                filterLayoutTop.setVisibility(VISIBLE);//显示过滤栏

                searchLayout = (ViewGroup) findViewById(R.id.ll_search_top_layout_filter_view);
                etInput = (EditText) findViewById(R.id.et_input_top_filter_bar);
                searchLayout.setVisibility(VISIBLE);//显示搜索框

                // Keeps a single text listener however often initLayout runs for this type.
                etInput.removeTextChangedListener(this);
                etInput.addTextChangedListener(this);
                break;
            case FILTER_TYPE_FIELD_FILTER:
                searchLayout = (ViewGroup) findViewById(R.id.ll_search_top_layout_filter_view);
                // In this type etInput is never looked up, so no text listener is attached and
                // afterTextChanged does not fire.
                searchLayout.setVisibility(GONE);  //隐藏搜索框

                btnAllData.setVisibility(VISIBLE); //显示全部数据按钮
                filterLayoutTop.setVisibility(VISIBLE);//显示过滤栏
                break;
            case FILTER_TYPE_QUERY:
                btnAllData.setVisibility(GONE); //隐藏全部数据按钮
                filterLayoutTop.setVisibility(GONE);//隐藏过滤栏

                searchLayout = (ViewGroup) findViewById(R.id.ll_search_top_layout_filter_view);
                searchLayout.setVisibility(VISIBLE);//显示搜索框

                // Assumes the search layout sits in a LinearLayout. Margins are 16dp at the sides
                // and 8dp above and below; at density 2 that is 32px and 16px. The params object
                // is changed in place.
                LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
                float density = getResources().getDisplayMetrics().density;
                int margin = (int) (density * 16);
                int v_margin = (int) (density * 8);

                slp.setMargins(margin, v_margin, margin, v_margin);
                etInput = (EditText) findViewById(R.id.et_input_top_filter_bar);
                etInput.addTextChangedListener(this);
                break;
        }

    }

    /**
     * 设置需要显示的过滤栏条件数据
     */
    public void setFilterItems(List<FilterItem> filterItems) {
        this.filterItems = filterItems;
        initView();
    }

    private void initView() {
        if (type == -1) {
            return;
        }

        // Search-only bars need no items, so they are laid out even when filterItems is null.
        if (type == FILTER_TYPE_QUERY) {
            initLayout(type);     //初始化布局
            return; //只有搜索框的情况下，后续无需执行，所以直接滤过
        }

        //以下都是有过滤器的type，所以需要过滤条件数据不为空，才能创建过滤栏视图
        if (filterItems != null && !filterItems.isEmpty()) {
            // With a filter type and a null or empty list nothing happens here, so any previously
            // built buttons stay in place.
            initLayout(type);     //初始化布局
            createFilterItemViews(); //创建过滤项视图，实际上就是按钮
        }
    }

    private void createFilterItemViews() {
        // Removing everything before adding keeps the button row matching the current list on each
        // rebuild.
        filterLayoutTop.removeAllViewsInLayout(); //先移除再添加，确保视图顺序一致
        if (filterItems != null && filterItems.size() >= 0) {
            // The field-to-view map is rebuilt alongside the buttons. If two items share a field,
            // both buttons are added but only the later one stays in the map, so panel results for
            // that field reach the later button.
            filterViews.clear();
            Resources resources = getContext().getResources();
            float density = resources.getDisplayMetrics().density;
            int margin = (int) (density * 8);
            for (FilterItem filterItem : filterItems) {
                MzFilterView filterView = createFitlerItemView(filterItem);
                filterView.setOnClickListener(listen);

                LinearLayout.LayoutParams lp;
                // getViewWidth is in dp when positive; for example 80 at density 2 gives 160px.
                // Zero means wrap content. A negative value becomes a weight on zero width; for
                // example -2 gives weight 2.
                if (filterItem.getViewWidth() > 0) {
                    lp = new LinearLayout.LayoutParams((int) (density * filterItem.getViewWidth()), LayoutParams.MATCH_PARENT);
                } else if (filterItem.getViewWidth() == 0) {
                    lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                } else {
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                    lp.weight = -1 * filterItem.getViewWidth();
                }
                // 8dp on the left, top and bottom, none on the right.
                lp.setMargins(margin, margin, 0, margin);
                filterViews.put(filterItem.getField(), filterView);
                filterLayoutTop.addView(filterView, lp);
            }
        }
    }

    /**
     * Converts dp to px and drops the weight so the fixed width is used. It needs searchLayout
     * from initLayout. Only the params object is changed, so the new width takes effect at the
     * next layout pass.
     */
    public void setSearchLayoutWidth(int width) {
        float density = getResources().getDisplayMetrics().density;
        int i = (int) (density * width);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
        lp.width = i;
        lp.weight = 0;
    }

    public void setFilterLayoutWidth(int width) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) filterLayoutTop.getLayoutParams();
        // Values of zero or less pass through unconverted, so the LayoutParams constants
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) can be used; positive values are dp.
        if (width <= 0) {
            lp.width = width;
            lp.weight = 0;
        } else {
            float density = getResources().getDisplayMetrics().density;
            int i = (int) (density * width);
            lp.width = i;
            lp.weight = 0;
        }
    }

    /**
     * 创建过滤器所对应的视图
     */
    private MzFilterView createFitlerItemView(FilterItem filterItem) {
        MzFilterView filterView = new MzFilterView(getContext());
        filterView.setFilterItem(filterItem);
        return filterView;
    }

    public void setFilterBarListen(filterBarListen filterBarListen) {
        this.filterBarListen = filterBarListen;
    }


    //过滤栏操作监听者
    private filterBarListen filterBarListen;

    @Override
    public boolean onSelectItems(String field, List<DictionaryItem> items) {
        // Requires a button for this field in filterViews; the panel was opened with the item's
        // own field, which is the key used in createFilterItemViews.
        MzFilterView view = filterViews.get(field);
        FilterItem filterItem = view.getFilterItem();
        // The value is stored as given, null included, before the label is chosen.
        filterItem.setValue(items);
        if (items == null || items.isEmpty()) {
            view.setValue(filterItem.getName());
            view.setSelected(false);
        } else {
            String str = "";
            int index = 0;
            for (DictionaryItem item : items) {
                // Items are joined by commas with no trailing comma; for example A and B give
                // "A,B".
                if (index++ != 0) str += ",";
                str += item.toString();
            }
            view.setValue(str);
            view.setSelected(true);
        }

        if (filterBarListen != null) {
            filterBarListen.onFilterChange(filterItem, getInputFilterItems(filterItems));
        }
        return false;
    }

    @Override
    public boolean beforeValueChange(String field, List<DictionaryItem> items) {
        return false;
    }

    @Override
    public boolean onSelectedDate(String field, Date start, Date end) {
        MzFilterView view = filterViews.get(field);
        FilterItem filterItem = view.getFilterItem();
        // Both dates are stored on the item first, regardless of what the label shows.
        filterItem.setDate(start, end);

        // start decides the label. start alone shows one line at 16sp. start and end show two
        // lines at 14sp, split by a newline. No start resets the label to the item name and
        // ignores end.
        if (start != null) {
            String str = simpleDateFormat.format(start);
            if (end != null) {
                str += "\n" + simpleDateFormat.format(end);
                view.setMaxLines(2);
                view.setTextSize(14);
            } else {
                view.setMaxLines(1);
                view.setTextSize(16);
            }
            view.setValue(str);
            view.setSelected(true);
        } else {
            view.setSelected(false);
            view.setValue(filterItem.getName());
        }
        if (filterBarListen != null) {
            filterBarListen.onFilterChange(filterItem, getInputFilterItems(filterItems));
        }
        return false;
    }

    @Override
    public boolean beforeValueChange(String field, Date start, Date end) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit with the full search text. The text is not stored on any item, so
        // getInputFilterItems never includes it.
        if (filterBarListen != null) {
            filterBarListen.onFuzzyQueryChange(getInputFilterItems(filterItems), s.toString());
        }
    }

    /**
     * 查找某一字段名对应的FilterItem对象，没有找到则返回Null
     *
     * @param field 字段名
     */
    public FilterItem getFilterItem(String field) {
        FilterItem filterItem = null;
        // Returns the first item whose field equals the one given, scanning filterItems in order.
        for (FilterItem item : filterItems) {
            if (item.getField().equals(field)) {
                filterItem = item;
                break;
            }
        }
        return filterItem;
    }

    /**
     * 自定义添加过滤项，添加后，需要调用{@link #setFilterItems(List)} 才能生效。
     */
    public void addCustomFilterItems(FilterItem filterItem) {
        // Appends to the list handed to setFilterItems, so the caller's list grows too; no button
        // appears until setFilterItems runs again.
        filterItems.add(filterItem);
    }

    /**
     * 对过滤栏对应的监听处理
     */
    public interface filterBarListen {

        /**
         * 提供控件所对应的字典
         *
         * @return 字典对象或Null
         */
        Dictionary getFilterItemDictionary(List<FilterItem> values, String field);

        /**
         * 过滤项改变时的回调
         * <p/>
         * 该回调是对每个过滤项的操作，无论是选择时间或者是多值选择
         *
         * @param changeItem  操作有改变的过滤项
         * @param filterItems 当前过滤栏所有选中项
         */
        void onFilterChange(FilterItem changeItem, List<FilterItem> filterItems);

        /**
         * 查看全部数据按钮被点击的回调
         */
        void showAllData();

        /**
         * 搜索内容改变时会执行该回调
         *
         * @param filterItems 当前过滤栏选中项
         * @param content     搜索框输入的内容
         */
        void onFuzzyQueryChange(List<FilterItem> filterItems, String content);

        /**
         * 自定义的过滤项被点击时的回调
         */
        void onCustomFilterItemClick(MzFilterView filterView, FilterItem filterItem);
    }
}
