/*
 * A vertical table widget: a header row built from column definitions, a sliding list of data rows
 * under it and a thin bottom line, with cells edited through pop-up input panels. Setting the
 * columns (setMzList or setColumns) numbers them, rebuilds the child views and, if a table name is
 * already set, completes the field list and queries that table through a task whose rows go to
 * loadData and the adapter. The constructor wires the panel, cell and history listeners to a
 * CreateHelper, and later changes to table name, columns, menus and listeners are pushed into that
 * helper. While a cell is edited its view is highlighted, and when the panel resizes the list
 * scrolls to keep the cell above the panel.
 */
package com.draderio.mapzone.mzlistview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.panel.BasePanelFragment;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import com.draderio.mapzone.swipelistview.Menu;

public class MzListView extends LinearLayout implements IListView {

    private LinearLayout titleView;// 表头
    private SlideListView listView;// 表数据
    private MzList mzList; // 表头数据
    private CreateHelper createHelper;// 创建view
    private MzListAdapter listAdapter;
    private IListViewListen listListen;// 监听
    private CellListen cellListen;
    private ListHistoryListen historyListen;
    private OnCellFocusChangeListener cellFocusChangeListener;
    private CreateHelper.MenuListen menuListen;// 长按关联
    /**
     * Starts empty rather than null; setMenus may replace it with null, which createViews and
     * setMenus both treat as having no menu.
     */
    private ArrayList<Menu> menus = new ArrayList<Menu>();// 长按菜单
    private PanelListen panelListen;
    private MzOnItemClickListener itemClickListen;// 行点击事件
    /**
     * -1 means no color was set; the value is handed to the helper when the title bar is built or
     * updated.
     */
    private int titleBackgroundColor = -1;// 表头背景
    /**
     * Passed to each new MzListAdapter, in createViews and in setListViewType.
     */
    private int listViewType = LISTVIEW_TYPE_CELL_EDIT;
    public static final int LISTVIEW_TYPE_CELL_EDIT = 0;// 编辑状态，数据随属性变化
    public static final int LISTVIEW_TYPE_CELL_READONLY = 1;// 只读

    /**
     * Used by PanelListen to find the next cell's view, where the second argument is the cell's
     * field name; needs createViews to have built the adapter.
     */
    @Override
    public TextView getCellView(int position, String app_Status) {
        return listAdapter.getCellView(position, app_Status);
    }

    private boolean isReadOnly;

    private TextView currentEditView;// 正在编辑的控件
    private String tableName;
    private String queryFields;
    private String queryFilter;
    private MzCommonTask loadTask;// 加载数据
    public static int DEFAULT_TITLE_HEIGHT = 38;// 38dp
    public static int DEFAULT_ITEM_HEIGHT = 60;// 60dp
    /**
     * Read once in initData and used in makeValueCellVisible as the bottom of the visible area.
     */
    private int screenHeight;// 屏幕高度
    /**
     * Starts as 10 dp and is turned into pixels in initData, e.g. density 3 gives 30 px; it is the
     * gap kept above the panel and part of the list's bottom padding.
     */
    private int offset = 10;
    /**
     * loadData(rows) pads the list with new blank rows up to this count.
     */
    private int minCount;// 最小行数
    private boolean isCustomScrollView = false;// 是否自定义scrollview
    private ScrollView scrollView;// 滚动view
    /**
     * initData sets this to one dp rounded up; a new value only affects split lines added by a
     * later createViews.
     */
    private int titleSplitLineHeight = 0;
    private int titleSplitLineColor = -1;
    /**
     * When false, makeValueCellVisible does not scroll and the list keeps only a small bottom
     * padding.
     */
    private boolean showPanelScrollList = true;

    /**
     * Needs listView, so call it after the columns are set.
     */
    public void setShowPanelScrollList(boolean showPanelScrollList) {
        this.showPanelScrollList = showPanelScrollList;
        // 面板关闭时，panel下的view无边距
        if (!showPanelScrollList) {
            // Switches off the wrap-content mode that setScrollView or createListView may have
            // turned on.
            listView.setWrapContent(false);
            listView.setClipToPadding(false);
            int defaultOffsetViewH = 10; // dp ,在底部空出一段，使键盘不遮挡填写空间
            // 10 dp in pixels, truncated: at density 2 this is 20 px.
            int offsetPadding = (int) (defaultOffsetViewH * getResources().getDisplayMetrics().density);
            // 面板关闭距底部10dp
            listView.setPadding(0, 0, 0, offsetPadding);
            listView.postInvalidate();
        } else {
            // Same padding createListView gives: the panel's default height plus the offset, so
            // the last rows can scroll up above the panel.
            int paddingBPix = offset
                    + BasePanelFragment.getDefaultHeight((Activity) getContext());
            listView.setPadding(0, 0, 0, paddingBPix);
            listView.setClipToPadding(false);
        }
    }

    /**
     * Forwarded to cellListen; at construction cellListen gets the field's initial value, which is
     * false.
     */
    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        if (cellListen != null) {
            cellListen.setReadOnly(isReadOnly);
        }
    }

    public boolean isReadOnly() {
        return this.isReadOnly;
    }

    /**
     * The context must be an Activity, because initParam casts it; initParam runs first so the
     * window and focus settings are in place before the listeners are built.
     */
    public MzListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParam((Activity) context);
        initData(context);
    }

    private void initData(Context context) {

        // 分隔线高度
        titleSplitLineHeight = (int) Math.ceil(1 * context.getResources().getDisplayMetrics().density);
        // panelListen is made first because cellListen and historyListen both take it.
        panelListen = new PanelListen(context, this);
        cellListen = new CellListen(this, panelListen);
        cellListen.setReadOnly(isReadOnly);
        historyListen = new ListHistoryListen(this, panelListen);
        MzOnClickListener click = historyListen != null ? historyListen.clickListener : null;
        // At this point mzList, menu listener and list listener are still null, and
        // setCreateHelper passes them on as they are.
        setCreateHelper(new CreateHelper(context, cellListen, click));
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Runs once per instance, so offset is converted from dp to pixels only once.
        offset = (int) (offset * context.getResources().getDisplayMetrics().density);
        // 监听返回按钮，返回回收面板
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // 获取到屏幕上的键盘
                    // 没有获取到，则按照正常的流程处理
                    IBasePanel softKeyboard = InputTemplate.getCurrentPanel();
                    if (softKeyboard == null) {
                        return false;
                    }
                    // 会把当前的面板关闭
                    softKeyboard.close();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * FOCUS_BEFORE_DESCENDANTS lets this layout take focus ahead of its cells so the back-key
     * listener fires; SOFT_INPUT_ADJUST_PAN makes the window pan instead of resize when the
     * keyboard shows.
     */
    private void initParam(Activity activity) {
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        // 设置可获取焦点
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // 调整键盘弹出时的模式
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public MzListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzListView(Context context) {
        this(context, null);
    }

    /**
     * A null helper is ignored; otherwise the current columns, menus, listeners and panel listener
     * are pushed into it, and an existing adapter switches to it.
     */
    public void setCreateHelper(CreateHelper helper) {
        if (helper != null) {
            createHelper = helper;
            createHelper.setMzList(mzList);
            createHelper.setMenus(menus);
            createHelper.setMenuListen(menuListen);
            createHelper.setListViewListen(listListen);
            createHelper.setPanelListen(panelListen);
            if (listAdapter != null) {
                listAdapter.setCreateHelper(helper);
            }
        }
    }

    /**
     * @Title: setOnItemClickListen
     * @Description: 设置行点击事件
     */
    public void setOnItemClickListen(MzOnItemClickListener listen) {
        // Kept so that a list built later in createViews gets the same listener.
        itemClickListen = listen;
        if (listView != null) {
            listView.setOnItemClickListener(listen);
        }
    }

    /**
     * @Title: setListViewListen
     * @Description: 设置监听
     */
    public void setListViewListen(IListViewListen listen) {
        listListen = listen;
        if (createHelper != null) {
            createHelper.setListViewListen(listen);
            // The panel listener gets the list listener too, for its before and after cell-change
            // callbacks.
            panelListen.setListViewListen(listListen);
        }
    }

    /**
     * The list must not be null. Columns get indexes 0, 1, 2 in list order; with no columns
     * nothing is rebuilt or loaded.
     */
    public void setMzList(MzList list) {
        mzList = list;
        if (createHelper != null) {
            createHelper.setMzList(mzList);
        }
        ArrayList<Column> columns = list.getColumns();
        if (columns != null && columns.size() > 0) {
            int index = 0;
            for (Column column : columns) {
                column.setIndex(index++);
            }
            createViews(mzList);// 生成界面
            if (!TextUtils.isEmpty(tableName)) {
                // 加载数据
                queryFields = getQueryFields(tableName, queryFields, columns);
                loadListView(tableName, queryFilter, queryFields, "");
            }
        }
    }

    public void setTitleSplitLineHeight(int titleSplitLineHeight) {
        this.titleSplitLineHeight = titleSplitLineHeight;
    }

    public void setTitleSplitLineColor(int titleSplitLineColor) {
        this.titleSplitLineColor = titleSplitLineColor;
    }

    /**
     * @Title: setItemHeight
     * @Description: 表单体单元格的高度
     */
    public void setItemHeight(int height) {
        // The helper's item height is the divisor in scrollOffsetPix and scrollEnd.
        createHelper.setItemHeight(height);
    }

    public void setTitleHeight(int height) {
        createHelper.setTitleHeight(height);
    }

    /**
     * Wraps the columns in a new MzList bound to the current table name.
     */
    public void setColumns(ArrayList<Column> columns) {
        MzList list = new MzList(this.tableName, columns);
        setMzList(list);
    }

    public void loadData(final String tableName, String filter, String fields) {
        loadData(tableName, filter, fields, "");
    }

    /**
     * Without columns yet, only the table, filter and fields are stored and setMzList runs the
     * query later with an empty order; with columns, the query runs now.
     */
    public void loadData(final String tableName, String filter, String fields, String order) {
        setTableName(tableName);
        this.queryFilter = filter;
        if (mzList == null) {
            this.queryFields = fields;// 等上面重新设置mzlist后，方法内会重新获取queryFields
        } else {
            // 获取查询字段，如果传的字段是*，或者是mzlist对应的字段集合(mzlist不配置相注册字段，mzlist的字段集合=表对应注册字段），直接执行查询操作
            // 如果传的字段不是*或者不等于mzlist的对应列集合（mzlist配置的注册字段小于表对应的注册字段集合），获取整个表的注册字段（默认是插入型的注册字段，如果用户设置了其他的注册类型的字段，并且传入的字段中包括注册字段，则传的字段+该注册字段）为查询字段
            this.queryFields = getQueryFields(tableName, fields, mzList.getColumns());
            loadListView(this.tableName, this.queryFilter, this.queryFields, order);
        }

    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
        if (createHelper != null) {
            createHelper.setTableName(this.tableName);
        }
        if (mzList != null) {
            mzList.setTableName(this.tableName);
        }
    }

    /**
     * doingOperate returns null for an unknown table, so resultOperate skips it and the list keeps
     * its rows. The task is kept so onDestroy can dismiss its progress dialog.
     */
    private void loadListView(final String tableName, final String filter, final String fields, final String order) {
        loadTask = new MzCommonTask(getContext(), "加载数据中……", new CommonTaskListener() {

            @Override
            public void resultCancel(Context context) {

            }

            @Override
            public Object doingOperate() {
                // 查询表数据
                RecordSet rs = null;
                Table currentTable = DataManager.getInstance().getTableByName(tableName);
                if (currentTable == null) {
                    return null;
                }
                rs = currentTable.Query(fields, filter, order);
                return rs;
            }

            @Override
            public boolean resultOperate(Context context, Object result) {
                if (result != null) {
                    ArrayList<DataRow> temps = ((RecordSet) result).getDataRows();
                    loadData(temps);
                }
                return false;
            }

        });
        loadTask.execute();
    }

    /**
     * The title bar is updated only once views exist; otherwise the color is used by the next
     * createViews.
     */
    public void setTitleBackgroundColor(int color) {
        titleBackgroundColor = color;
        if (titleView != null) {
            createHelper.updateTitleBar(titleView, mzList.getColumns(), color);
        }
    }

    /**
     * Needs the columns set first. With 2 rows and minCount 5, addNewItem adds 3 rows and itself
     * runs initStateAndValue and the refresh, so only the else branch does them here.
     */
    public void loadData(ArrayList<DataRow> datas) {
        mzList.setDatas(datas);
        if (datas.size() < minCount) {
            addNewItem(minCount - datas.size());
        } else {
            if (listListen != null) {
                listListen.initStateAndValue(mzList);
            }
            refresh();
        }
    }

    public void refresh() {
        listAdapter.notifyDataSetChanged();
    }

    // 创建界面
    private void createViews(MzList mzList) {
        Context context = this.getContext();
        this.removeAllViews();
        addTitleSplitLine(context);
        titleView = (LinearLayout) createHelper.createTitleBar(context, mzList.getColumns(), titleBackgroundColor);
        addView(titleView);
        addTitleSplitLine(context);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.FILL_PARENT, 0);
        ll.weight = 1;
        listView = createListView(context);
        if (itemClickListen != null) {
            listView.setOnItemClickListener(itemClickListen);
        }
        addView(listView, ll);

        // 底部添加一条线
        View bottomLineView = new View(context);
        bottomLineView.setBackgroundColor(titleSplitLineColor);
        // Half a dp rounded: at density 2 this is 1 px, at density 3 Math.round(1.5) gives 2 px.
        int round = (int) Math.round(0.5 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, round);
        addView(bottomLineView, params);


        listAdapter = new MzListAdapter(context, createHelper, mzList, listViewType);
        listView.setAdapter(listAdapter);
        if (menus == null) {
            listView.setHasMenu(false);
        } else {
            listView.setHasMenu(!menus.isEmpty());
        }
    }

    /**
     * Without columns the type is only stored and createViews uses it; with columns a new adapter
     * is built now.
     */
    public void setListViewType(int listViewType) {
        this.listViewType = listViewType;
        if (mzList != null) {
            listAdapter = new MzListAdapter(this.getContext(), this.createHelper, this.mzList,
                    listViewType);
            listView.setAdapter(listAdapter);
        }
    }


    /**
     * Adds a full-width line only when a split-line color has been set.
     */
    private void addTitleSplitLine(Context context) {
        if (titleSplitLineColor != -1) {
            View line = new View(context);
            line.setBackgroundColor(titleSplitLineColor);
            addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleSplitLineHeight));
        }
    }

    // 创建列表第二部分
    private SlideListView createListView(Context context) {
        // 分隔线高度
        int divideLineHeight = (int) Math.ceil(1 * getResources().getDisplayMetrics().density);
        SlideListView lv = new SlideListView(context);
        //隐藏滚动条
        lv.setVerticalScrollBarEnabled(false);
        lv.setDivider(new ColorDrawable(context.getResources().getColor(R.color.uni_panel_view_bg)));
        lv.setDividerHeight(divideLineHeight);
        // Without an outer ScrollView the list pads its bottom by panel height plus offset and
        // draws into that padding, so the last rows can be scrolled above the panel; with one, it
        // wraps its content and the outer view scrolls.
        if (!isCustomScrollView) {
            lv.setPadding(0, 0, 0, offset + BasePanelFragment.getDefaultHeight(((Activity) context)));
            lv.setClipToPadding(false);
        } else {
            lv.setWrapContent(true);
        }
        return lv;
    }

    public void setDivider(Drawable decorator) {
        listView.setDivider(decorator);
    }

    public void setDividerHeight(int height) {
        listView.setDividerHeight(height);
    }

    public void addNewItem() {
        addNewItem(1);
    }

    /**
     * Each row comes from the listener if it gives one, else is a blank DataRow of the current
     * table. State setup and refresh run once after all rows; with count 0 nothing is added but
     * refresh and scroll still run.
     */
    public void addNewItem(int count) {
        for (int i = 0; i < count; i++) {
            DataRow newItem = null;
            if (listListen != null) {
                newItem = listListen.getNewDataRow();// 如有返回，则用之
            }
            if (newItem == null) {
                newItem = new DataRow(tableName);
            }
            mzList.add(newItem);
        }
        if (listListen != null) {
            listListen.initStateAndValue(mzList);
        }
        listAdapter.notifyDataSetChanged();
        if (!isCustomScrollView) {
            scrollEnd();
        }
    }

    /**
     * Unlike addNewItem, this does not scroll to the end.
     */
    public void addItem(DataRow row) {
        mzList.add(row);
        if (listListen != null) {
            listListen.initStateAndValue(mzList);
        }
        listAdapter.notifyDataSetChanged();
    }

    public void addItems(ArrayList<DataRow> rows) {
        mzList.addAll(rows);
        if (listListen != null) {
            listListen.initStateAndValue(mzList);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * A null from remove ends the call. The helper is told first; a listener returning true has
     * handled the stored record itself, otherwise the row is deleted with deleteInDB. The adapter
     * is refreshed in both cases.
     */
    public void deleteItem(int position) {
        DataRow data = mzList.remove(position);
        if (data != null) {
            if (createHelper != null) {
                createHelper.onDeleteItem(position);
            }
            boolean isChange = false;
            if (listListen != null) {
                isChange = listListen.onRemoveItem(position, data);// 如果是数据型，需要在该方法内删除记录
            }
            if (!isChange) {
                data.deleteInDB();
                listAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    // 获取配置的字段集合，和gettablename字段注册一致，不一致则补齐
    private String getQueryFields(String tableName, String fields, ArrayList<Column> columns) {
        if (fields.equals("*")) {
            return fields;
        }
        String[] cellFields = fields.split(",");
        // 1：获取配置的字段有哪些
        for (Column column : columns) {
            boolean isExist = false;
            // 是否存在,存在标识true
            for (String field : cellFields) {
                if (field.equalsIgnoreCase(column.getField())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                fields += "," + column.getField();
            }
        }
        // 2：获取注册字段，配置的字段中没有注册字段则加上注册字段，进行查询
        // 2.1：获取表的注册字段
        Table currentTable = DataManager.getInstance().getTableByName(tableName);
        if (currentTable == null) {
            return null;
        }
        String regFieldName = currentTable.getAutoIncrementField();

        // 2.2：设置查询字段
        // 字段集合中注册字段是否存在,存在标识true
        boolean flag = false;
        for (String item : fields.split(",")) {
            if (item.equalsIgnoreCase(regFieldName)) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            fields += "," + regFieldName;
        }
        return fields;
    }

    public void setFocusChangeListener(OnCellFocusChangeListener listen) {
        cellFocusChangeListener = listen;
    }

    /**
     * The previous view, if different, gets its normal background back from its Cell tag and loses
     * focus for the listener; the new view is recorded in the helper and highlighted. Passing null
     * clears the old one without a new highlight. Views must carry a Cell tag.
     */
    @Override
    public void setCurrentEditView(TextView tv) {
        if (currentEditView != null && currentEditView != tv) {
            if (currentEditView == tv) {
                return;
            }
            // 设置原来的编辑单元格为非键盘弹出时的背景色
            Cell cell = (Cell) currentEditView.getTag();// 旧的
            currentEditView.setBackgroundDrawable(createHelper.getBackground(getContext(), cell.getPosition(), cell
                    .getColumn(), currentEditView.getText().toString()));
            if (cellFocusChangeListener != null) {
                cellFocusChangeListener.onFocusChange(currentEditView, false);
            }
        }
        currentEditView = tv;
        if (currentEditView != null) {
            createHelper.setCurrentCellView(tv);// 记录当前编辑状态的单元格
            // 设置当前编辑单元格为键盘弹出时的背景色
            currentEditView.setBackgroundResource(R.drawable.shape_form_cell_highlight);
            if (cellFocusChangeListener != null) {
                Cell cell = (Cell) tv.getTag();
                cellFocusChangeListener.onFocusChange(tv, true);
            }
        }
    }

    @Override
    public void onPanelSizeChange(final int width, final int height) {
        makeValueCellVisible(this.currentEditView, height);
    }

    /**
     * Limit = screen height - panel height - offset. With 1920, 800 and 30 the limit is 1090; a
     * cell whose bottom is at 1200 scrolls the outer ScrollView, or the list through
     * scrollOffsetPix, by 110.
     */
    public void makeValueCellVisible(TextView tv, int height) {
        if (tv == null) {
            return;
        }

        // 仅当弹出面板有滚动列表时才需要处理
        if (!showPanelScrollList) {
            return;
        }
        int bottomYPixLimit = screenHeight - height - offset;// 底部线
        int[] locations = {0, 0};
        tv.getLocationOnScreen(locations);
        // 底部坐标
        int viewH = tv.getBottom() - tv.getTop();
        int viewBottom = locations[1] + viewH;
        if (viewBottom <= bottomYPixLimit) {
            return;
        }
        // 是否自定义ScrollView
        if (this.scrollView != null) {
            scrollView.scrollBy(0, viewBottom - bottomYPixLimit);
        }
        // 不自定义scrollView
        else {
            // 移动
            scrollOffsetPix(viewBottom - bottomYPixLimit);
        }
    }

    /**
     * Takes effect at the next loadData(rows).
     */
    public void setDefaultCount(int count) {
        setMinCount(count);
    }

    private void setMinCount(int count) {
        minCount = count;
    }

    /**
     * A null list means no menu; the list is updated only if it already exists.
     */
    public void setMenus(ArrayList<Menu> menus, CreateHelper.MenuListen listen) {
        this.menus = menus;
        this.menuListen = listen;
        if (createHelper != null) {
            createHelper.setMenus(menus);
            createHelper.setMenuListen(listen);
        }
        if (listView != null) {
            if (menus == null) {
                listView.setHasMenu(false);
            } else {
                listView.setHasMenu(!menus.isEmpty());
            }
        }
    }

    /**
     * The helper's backgrounds are cleared before the base class handles the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        createHelper.clearBackground();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public ArrayList<DataRow> getDatas() {
        return listAdapter.getDatas();
    }

    /**
     * Pixels become whole rows, rounded up: 110 px with item height 180 is 1 row, so with row 4
     * first visible, row 5 moves to the top.
     */
    public void scrollOffsetPix(double offsetPix) {// 往上拉，，则正
        int offsetItem = (int) Math.ceil(offsetPix / createHelper.getItemHeight());
        int startPostion = offsetItem + listView.getFirstVisiblePosition();
        listView.setSelectionFromTop(startPostion, 0);
    }

    public ArrayList<Column> getColumns() {
        return mzList.getColumns();
    }

    /**
     * Returns with fewer than two rows. With list height 1000 and item height 180, 1000/180-1 = 4
     * rows fit; for 20 rows the last index 19 gives first row 15. It only scrolls forward, never
     * back.
     */
    public void scrollEnd() {
        int total = listView.getAdapter().getCount() - 1;
        if (total < 1) {
            return;
        }
        int maxItemCount = listView.getHeight() / createHelper.getItemHeight() - 1;
        if (maxItemCount < total) {
            // 当前第一个显示
            int currentFirst = listView.getFirstVisiblePosition();
            int expectFirst = total - maxItemCount;
            if (currentFirst < expectFirst) {
                listView.setSelectionFromTop(expectFirst, 0);
            }
        }
    }

    /**
     * @Title: refreshItem
     * @Description: 刷新某行
     */
    public void refreshItem(int position) {
        listAdapter.refreshItem(position);
    }

    /**
     * @Title: getData
     * @Description: 获取一行数据
     */
    public DataRow getData(int position) {
        if (null == mzList)
            return null;
        return mzList.get(position);
    }

    /**
     * @Title: getListData
     * @Description: 获取列表数据
     */
    public ArrayList<DataRow> getListData() {
        return (mzList == null) ? null : mzList.getDatas();
    }

    /**
     * 设置自定义滚动控件 如果父控件有滚动则建议设置自定义滚动控件
     *
     * @param scrollView 滚动控件
     */
    public void setScrollView(ScrollView scrollView) {
        if (scrollView != null) {
            isCustomScrollView = true;
            if (listView != null) {
                listView.setWrapContent(true);
                listView.setPadding(0, 0, 0, 0);
                listView.setClipToPadding(true);
                listView.postInvalidate();
            }
            this.scrollView = scrollView;
        }
    }

    /**
     * @Title: getCell
     * @Description: 获取单元格单元
     */
    public Cell getCell(int position, String field) {
        return mzList == null ? null : mzList.getCell(field, position);
    }

    /**
     * @Title: setPaddingBottom
     * @Description: 设置listview 底部内边距
     */
    public void setPaddingBottom(int dipBottom) {
        // dp to pixels, truncated: 12 dp at density 1.5 is 18 px. Needs listView.
        float density = dipBottom * getResources().getDisplayMetrics().density;
        listView.setPadding(0, 0, 0, (int) density);
        listView.postInvalidate();
    }

    /**
     * Only the last load task's progress dialog is dismissed if showing; the task itself is not
     * cancelled.
     */
    public void onDestroy() {
        if (loadTask != null) {
            // 关闭加载进度框
            ProgressDialog progressDialog = loadTask.getDialog();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Reaches the list only when columns are set; it is not kept for a list set later.
     */
    public void setSizeChangeListen(IListSizeChangeListen listen) {
        if (mzList != null) {
            mzList.setSizeChangeListen(listen);
        }
    }

    /**
     * Restores the normal background and forgets the view, without calling the focus listener or
     * the helper.
     */
    @Override
    public void clearFocusView() {
        if (currentEditView != null) {
            Cell cell = (Cell) currentEditView.getTag();// 旧的
            currentEditView.setBackgroundDrawable(createHelper.getBackground(getContext(), cell.getPosition(), cell
                    .getColumn(), currentEditView.getText().toString()));
            currentEditView = null;
        }
    }


    /**
     * Both the cell and history listeners get the same parent view for their panels.
     */
    public void setPanelParentView(FrameLayout panelParentView) {
        cellListen.setPanelParentView(panelParentView);
        historyListen.setPanelParentView(panelParentView);
    }

    public void setKeyboardShowLayoutId(int layoutId) {
        cellListen.setShowPanelLayoutId(layoutId);
        historyListen.setShowPanelLayoutId(layoutId);
    }

    public void setVerticalLineColor(int color) {
        createHelper.setSplitLineColor(color);
    }

    public void setVerticalLineWidth(int width) {
        createHelper.setSplitLineWidth(width);
    }

}
