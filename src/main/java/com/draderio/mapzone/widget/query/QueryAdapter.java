/*
 * Turns a page of DataRow records from its QueryList owner into list rows. setData stores the rows
 * and rebuilds the business actions: a detail action always, plus a locate-on-map action for
 * feature-layer tables. notifyDataSetChanged then collapses any expanded row and re-reads page
 * size, row height and display fields from the QueryList, capping the row count at the page size.
 * getView inflates or reuses a row, resizes its cell strip to the current field count and fills
 * each cell from the record. A row's layout can be expanded with a divider and a strip of action
 * buttons, and a popup menu lists the same actions; each action runs against the DataRow at the
 * position stored in the view's tag.
 */
package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.MListPopWindow.MListPopupWindow;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

public class QueryAdapter extends BaseAdapter {

    /**
     * Only read in the constructor's dimension lookups and when creating views; it comes from the
     * QueryList.
     */
    private Context mContext;
    //绑定的数据源
    private ArrayList<DataRow> data = new ArrayList<DataRow>();
    //业务操作列表
    private ArrayList<BusinessAction> actionList = new ArrayList<BusinessAction>();
    //item 个数
    private int itemCount;
    //item 高度
    private double itemHeight;
    //字体大小
    private int textSize = 14;
    //字体颜色
    private int textColor = Color.BLACK;
    //要显示的字段名
    private String[] showFields;
    //选中的序号
    private int selectIndex = -1;
    //上次选中的序号
    private int lastSelectIndex = -1;
    //居左 居中
    private int grivity = 0;
    //上次选中的 view
    private LinearLayout lastSelectView = null;

    /**
     * Source of the context, page size, row height, display fields, table name and query bean.
     */
    private QueryList queryList;

    /**
     * These LayoutParams are built once and shared by every view the adapter creates; width 0 with
     * weight 1 makes the field cells split the strip width equally.
     */
    private LinearLayout.LayoutParams parentChildParam;
    private LinearLayout.LayoutParams childParam;
    private LinearLayout.LayoutParams lineParam;

    //parent btn
    private static final Object VIEW_TAG_PARENT = new Object();

    //child list
    private static final Object VIEW_TAG_CHILD = new Object();

    //分割线
    private static final Object VIEW_TAG_LINE = new Object();

    //找 parent btn tag baseValue
    private static final int TAG_BASE = 0x02000000;
    //子item btn 对应的 item 序号
    private static final int TAG_ITEM_POSITION = TAG_BASE + 1;
    /**
     * View.setTag(int, Object) rejects keys whose top byte is below 2; building both keys on
     * 0x02000000 keeps them accepted.
     */
    private static final int TAG_BUSINESS_ACTION = TAG_BASE + 2;

    //是否是要素图层，决定是否显示定位按钮
    private boolean isFeatureLayer;

    /**
     * 绑定数据
     *
     * @param queryList
     */
    public QueryAdapter(QueryList queryList) {
        // Divider height and button height are read only here, so later changes on the QueryList
        // do not reach existing LayoutParams.
        mContext = queryList.getContext();
        this.queryList = queryList;
        parentChildParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        parentChildParam.weight = 1;
        childParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.query_list_item_height));
        lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                queryList.getDividerHeight());
    }

    /**
     * 获取数据源
     */
    public ArrayList<DataRow> getData() {
        return data;
    }

    /**
     * 获取个数
     */
    @Override
    public int getCount() {
        // itemCount is only updated by notifyDataSetChanged, so it stays 0 until that has run.
        return itemCount;
    }

    /**
     * 获取一条记录
     */
    @Override
    public Object getItem(int i) {
        // Indexes the data list directly; positions beyond itemCount are never requested by the
        // list.
        return data.get(i);
    }

    /**
     * 获取id 其实是对应的第几条记录
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Odd and even rows have different backgrounds, so a recycled row keeps its parity.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for even and 1 for odd positions; createItem colours only odd rows and
        // resetItemView never changes the background, so this split keeps the stripes right on
        // reused views.
        return position % 2;
    }

    /**
     * 创建或重用当前view
     */
    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Any exception is printed and swallowed, so the returned view may be partly filled, or
        // null if inflation failed.
        try {
            if (view == null) {
                view = createItem(i, parent);
            } else {
                resetItemView(view, i);
            }

            // The locate button is tagged with the position even when hidden, because
            // locationListen reads the position from this tag.
            View locationBtn = view.findViewById(R.id.btn_location_query_list_item);
            locationBtn.setTag(i);
            loadData((LinearLayout) view, i);
            // The outer row view also carries its position as an Integer tag.
            view.setTag(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /****************************************
     parent
     {
     TextView child1
     TextView child2
     ...
     }
     ******************************************/
    private MzOnClickListener itemListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // Toggles expansion by position: tapping row 3 opens it, tapping 3 again closes it,
            // and tapping 5 next closes 3 and opens 5; selectIndex is updated even when the tap
            // only closes.
            Object tag = v.getTag();
            if (tag == null || !(tag instanceof Integer)) {
                return;
            }
            selectIndex = (Integer) tag;

            //点击的是上次点击的
            if (lastSelectIndex == selectIndex) {
                closeChildView(lastSelectView);
                lastSelectIndex = -1;
                lastSelectView = null;
                return;
            }

            //如果上一个有展开，先关闭上一个展开
            if (lastSelectView != null && lastSelectIndex != -1) {
                closeChildView(lastSelectView);
                lastSelectIndex = -1;
                lastSelectView = null;
            }

            //展开这一项
            LinearLayout parentLayout = (LinearLayout) v;
            // Only a layout holding fewer than two children gets the divider and action strip;
            // otherwise nothing opens and no selection is recorded.
            if (parentLayout.getChildCount() < 2) {
                openChildView(parentLayout, selectIndex);
                lastSelectIndex = selectIndex;
                lastSelectView = parentLayout;
            }

        }
    };

    private MzOnClickListener menuListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // The tag must be an Integer position; a null tag fails on unboxing.
            int postion = (int) v.getTag();
            showPopWin(v, postion);
        }
    };

    private MzOnClickListener actionListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            // Both keyed tags are set by createChildItem; a view missing either one is ignored.
            Object actionObj = view.getTag(TAG_BUSINESS_ACTION);
            if (actionObj == null || !(actionObj instanceof BusinessAction)) {
                return;
            }
            BusinessAction action = (BusinessAction) actionObj;
            Object itemPosObj = view.getTag(TAG_ITEM_POSITION);
            if (itemPosObj == null || !(itemPosObj instanceof Integer)) {
                return;
            }
            int itemPos = (Integer) itemPosObj;
            // The position was fixed when the button was built; notifyDataSetChanged removes open
            // action strips, so buttons do not outlive a data change.
            DataRow dataRow = data.get(itemPos);
            action.doAction(dataRow);
        }
    };

    private MzOnClickListener locationListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            // Passes the whole data list, the tapped position and the QueryList's bean so
            // DataManager can locate and select the matching feature.
            int itemPos = (int) view.getTag();
            DataManager.getInstance().
                    locateAndSelectFeature(data, itemPos,
                            queryList.getQueryBean());
        }
    };

    /**
     * Captures the row position and the action list at popup time, so a later setData replacing
     * the adapter's actionList does not change what this menu indexes.
     */
    private class MenuListen {
        private int itemPosition;
        private ArrayList<BusinessAction> actionList;

        public MenuListen(int itemPosition, ArrayList<BusinessAction> actionList) {
            this.itemPosition = itemPosition;
            this.actionList = actionList;
        }

        public MzOnItemClickListener onItemClickListener = new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // The menu position equals the action index because showPopWin adds names in
                // actionList order.
                BusinessAction action = actionList.get(position);
                action.doAction(data.get(itemPosition));
            }
        };
    }

    /**
     * 点击了 菜单按钮
     *
     * @param view
     */
    private void showPopWin(final View view, int parentPosition) {
        // icons and actionNames are filled in step, one entry per action in the same order; with
        // no actions both stay empty.
        ArrayList<Integer> icons = new ArrayList<Integer>();
        ArrayList<String> actionNames = new ArrayList<String>();
        if (actionList != null && actionList.size() > 0) {
            int actionCount = actionList.size();
            for (int i = 0; i < actionCount; i++) {
                BusinessAction action = actionList.get(i);
                actionNames.add(action.getActionText());
                // Icons are picked by the action's display text; actions other than "定位" and "详情"
                // get 0.
                if (action.getActionText().equals("定位")) {
                    icons.add(R.drawable.queryitemlocation);
                } else if (action.getActionText().equals("详情")) {
                    icons.add(R.drawable.queryitemdetail);
                } else {
                    icons.add(0);
                }
            }

        }

        MenuListen menuListen = new MenuListen(parentPosition, actionList);
        new MListPopupWindow(mContext,
                view, icons, actionNames, true, menuListen.onItemClickListener);

    }

    /**********************************************
     *
     * var parent:LinearLayout;

     child 为 child 布局
     var cell1:Button;
     var cell2:Button;
     var cell3:Button;
     ...
     **********************************************/

    /**
     * 创建子View组
     *
     * @param position
     * @return
     */
    private View createChildItem(int position) {
        // A right-aligned horizontal strip holding one button per business action, each tagged
        // with the row position and its action for actionListen.
        LinearLayout childLayout = new LinearLayout(mContext);
        childLayout.setGravity(Gravity.RIGHT);
        childLayout.setOrientation(LinearLayout.HORIZONTAL);
        childLayout.setLayoutParams(childParam);
        if (actionList != null && actionList.size() > 0) {

            LinearLayout.LayoutParams childBtnParam =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            (int) mContext.getResources().getDimension(R.dimen.query_list_item_height));
            //业务处理列表
            int actionCount = actionList.size();
            for (int index = 0; index < actionCount; index++) {
                BusinessAction action = actionList.get(index);
                Button actionButton = new Button(mContext);
                actionButton.setText(action.getActionText());
                actionButton.setTextColor(mContext.getResources().getColor(R.color.uni_panel_text_bg));
                actionButton.setTag(TAG_ITEM_POSITION, position);
                actionButton.setTag(TAG_BUSINESS_ACTION, action);
                actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                actionButton.setSingleLine(true);
                actionButton.setOnClickListener(actionListen);
                childLayout.addView(actionButton, childBtnParam);
            }


        }
        // The tag lets closeChildView find and remove this strip.
        childLayout.setTag(VIEW_TAG_CHILD);
        return childLayout;
    }

    /**
     * 添加子布局组 其中分割线是一个View
     *
     * @param parentLayout
     * @param childPosition
     */
    private void openChildView(ViewGroup parentLayout, int childPosition) {
        //添加子item 同时添加分割线view
        View childView = createChildItem(childPosition);
        // The divider is added before the action strip, and both are appended after the layout's
        // existing children.
        TextView lineView = new TextView(mContext);
        lineView.setBackgroundColor(mContext.getResources().getColor(R.color.item_line_backgraound));

        lineView.setTag(VIEW_TAG_LINE);

        parentLayout.addView(lineView, lineParam);
        parentLayout.addView(childView);


    }

    /**
     * 删除子布局组，即关闭子布局组 childLayout 为 linearLayout
     */
    private void closeChildView(ViewGroup parentLayout) {
        //删除linearLayout 下的分割线view
        View lineView = parentLayout.findViewWithTag(VIEW_TAG_LINE);
        if (lineView != null) {
            parentLayout.removeView(lineView);
        }
        //删除 linearLayout 下的 childlayout
        View childView = parentLayout.findViewWithTag(VIEW_TAG_CHILD);
        if (childView != null) {
            parentLayout.removeView(childView);
        }
    }

    /**********************************************
     *
     * var parent:LinearLayout;//parent btn
     * {
     * 	var child1:TextView;//child
     * 	var child2:TextView;//child
     * 	...
     * }
     **********************************************/
    private void resetItemView(View view, int position) {
        // Reused rows keep their old cells, so the cell count is brought to exactly
        // showFields.length before loadData fills them.
        LinearLayout parentBtn = (LinearLayout) view;
        LinearLayout parentLayout = (LinearLayout) parentBtn.findViewWithTag(VIEW_TAG_PARENT);
        ViewGroup.LayoutParams layoutParam = parentLayout.getLayoutParams();
        // Rounding the running total spreads fractional heights: with itemHeight 40.5, rows 0, 1
        // and 2 get 40, 41 and 40 pixels, so the first n rows always total about n times
        // itemHeight.
        layoutParam.height = (int) ((position + 1) * itemHeight) - (int) (position * itemHeight);
        int childCount = parentLayout.getChildCount();
        int showCount = showFields.length;

        if (childCount > showCount) {
            int removeCount = childCount - showCount;
            for (int i = 0; i < removeCount; i++) {
                // Removes from the end: with 5 cells and 3 fields it removes indexes 4 and then 3.
                parentLayout.removeViewAt(childCount - 1 - i);
            }

        } else if (childCount < showCount) {
            int addCount = showCount - childCount;
            addChildView(parentLayout, addCount);
        }

    }

    /**
     * 将一条记录的显示字段值填入对应的 TextView
     */
    private void loadData(LinearLayout view, int position) {
        // Cell i shows the value of showFields[i], so it relies on the cell count already matching
        // showFields.length.
        LinearLayout linearLayout = (LinearLayout) view.findViewWithTag(VIEW_TAG_PARENT);
        DataRow dataRow = data.get(position);
        int showCount = showFields.length;
        for (int index = 0; index < showCount; index++) {
            String fieldName = showFields[index];
            String fieldValue = dataRow.getValueName(fieldName);
            TextView textView = (TextView) linearLayout.getChildAt(index);
            textView.setText(fieldValue);
        }
    }

    /**
     * 给每一个item 的view添加子view
     * var parent:LinearLayout;
     *
     * @param itemPos
     * @param parent
     * @return
     */
    private LinearLayout createItem(int itemPos, ViewGroup parent) {
        // Inflated with attachToRoot false so the list attaches it; the strip height uses the same
        // rounding as resetItemView, and odd rows get the alternate background.
        LinearLayout mItemParentLayout = (LinearLayout) LayoutInflater.from(mContext).
                inflate(R.layout.item_query_list_layout, parent, false);

        if (itemPos % 2 == 1) {
            mItemParentLayout.setBackgroundColor(mContext.getResources().
                    getColor(R.color.item_backgraound));
        }

        LinearLayout mItemLayout = (LinearLayout) mItemParentLayout
                .findViewById(R.id.ll_cells_line_query_list);
        //设置每一行的高度
        mItemLayout.getLayoutParams().height =
                (int) ((itemPos + 1) * itemHeight) - (int) (itemPos * itemHeight);

        //定位按钮
        Button btn_location = (Button) mItemParentLayout
                .findViewById(R.id.btn_location_query_list_item);
        // The locate button is only shown and wired when isFeatureLayer is true at creation time;
        // reused rows are not rechecked.
        if (isFeatureLayer) {
            btn_location.setVisibility(View.VISIBLE);
            btn_location.setOnClickListener(locationListen);
        }

        addChildView(mItemLayout, showFields.length);
        mItemLayout.setTag(VIEW_TAG_PARENT);

        return mItemParentLayout;
    }

    /**
     * 为itemLayout 添加子布局
     *
     * @param mItemLayout
     * @param addCount
     */
    private void addChildView(LinearLayout mItemLayout, int addCount) {
        // Text size and colour are read when each cell is made; every cell is single-line,
        // ellipsized at the end and centred.
        LinearLayout.LayoutParams param = parentChildParam;
        for (int index = 0; index < addCount; index++) {
            TextView text = new TextView(mContext);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            text.setMaxLines(1);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setTextColor(textColor);
            text.setGravity(Gravity.CENTER);
            mItemLayout.addView(text, param);
        }
    }

    /**
     * 加载数据,除重新加载非本页数据之外，可调用该函数更新加载本页数据
     *
     * @param recordSet
     */
    public void setData(ArrayList<DataRow> recordSet) {
        // A null list becomes an empty one; otherwise the caller's list is kept by reference.
        if (recordSet == null) {
            data = new ArrayList<>();
        } else {
            data = recordSet;
        }
        String tableName = queryList.getTableName();
        BusinessObject businessObject = DataManager.getInstance().getBusinessObject(tableName);
        ArrayList<BusinessAction> actionList = new ArrayList<>();
        BusinessAction deatilAction = new BusinessAction("Action_DetailView",
                "详情", businessObject);
        actionList.add(deatilAction);
        Table table = DataManager.getInstance().getTableByName(tableName);
        // The locate action is added only when the table exists and is a feature layer; the detail
        // action is always first.
        if (table != null && table.isFeatureLayer()) {
            BusinessAction onMapViewAction = new
                    BusinessAction("Action_LocateOnMap",
                    "定位", businessObject);
            actionList.add(onMapViewAction);
        }
        this.actionList = actionList;
        notifyDataSetChanged();
    }

    /**
     * 重绘时 如果有打开的view，关闭
     * 否则 三个参数必须设置好
     * 要显示的页码或数据框高度改变，需修改数据调用该方法
     */
    @Override
    public void notifyDataSetChanged() {
        // showFields and itemHeight are set only here, so getView depends on this having run at
        // least once.
        if (data == null) {
            return;
        }

        // An open action strip holds old positions, so it is closed before the data is rebuilt.
        if (lastSelectView != null) {
            closeChildView(lastSelectView);
            lastSelectIndex = -1;
            lastSelectView = null;
        }

        //设置要显示的页码数据条数
        itemCount = Math.min(queryList.getPageSize(), data.size());
        itemHeight = queryList.getItemHeight();
        showFields = queryList.getShowFields();

        super.notifyDataSetChanged();
    }

    /**
     * 设置是否为要素图层数据，决定是否显示定位按钮
     *
     * @param isFeatureLayer
     */
    public void setIsFeatureLayer(boolean isFeatureLayer) {
        // Only affects rows created after the call, because createItem reads it and resetItemView
        // does not.
        this.isFeatureLayer = isFeatureLayer;
    }

    public void setContontGrivity() {
        grivity = 1;
    }

    public interface IQueryItemListen {
        boolean onDetailListen(DataRow dataRow);

        boolean onLocationListen(DataRow dataRow);

        boolean isLayerData();
    }


}
