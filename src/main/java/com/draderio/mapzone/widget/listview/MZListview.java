/*
 * Custom LinearLayout that shows a RecordSet as a table: a header row of visible field aliases
 * above a pull-to-refresh expandable list whose groups are drawn by
 * MZListViewListener.MZListviewAdapter. setData stores the records and query, then loadLayout
 * inflates widget_listview and binds a new adapter. A pre-draw listener then builds the header
 * and, depending on loadMode and editMode, a footer of paging buttons, an add-record button or a
 * pull-to-refresh handler. Paging re-queries, through DataManager, the table named by the first
 * row, using zero-based page numbers with the stored fields, filter and page size. The adapter
 * calls back through ListViewListener to edit, delete or select rows, and each change hands the
 * RecordSet back to the adapter and notifies it.
 */
package com.draderio.mapzone.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.library.PullToRefreshBase;
import com.draderio.library.PullToRefreshExpandableListView;
import com.draderio.mapzone.business.IBusinessActionListener;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

public class MZListview extends LinearLayout implements ListViewListener {

    // 列表控件对象
    private MZListViewListener.MZListviewAdapter mzListviewNewAdapter;
    private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
    private ExpandableListView mContentListView;
    private MZListViewListener mzListViewListener;
    // 列表数据接口
    private RecordSet recordSet;
    // 用来获取数据的字段
    private String queryFields;
    // 表格宽度
    private int viewWidth = 0;
    /**
     * Together with viewWidth, lets the pre-draw listener keep re-measuring until a nonzero width
     * has been seen.
     */
    private boolean hasMeasured = false;
    // 表头行
    private LinearLayout heading_row;
    // 表头列是否已初始化
    private boolean headerColumnInited;
    /** head反色背景设置的默认值 */
    public static final int HEAD_TV_BACKGROUND_ALPHY = 0xBB;
    public static final int HEAD_TV_BACKGROUND_RED = 51;
    public static final int HEAD_TV_BACKGROUND_GREEN = 51;
    public static final int HEAD_TV_BACKGROUND_BLUE = 51;

    // 默认ListView显示的数据行数
    private int defalutListViewRecord = 1;
    // 每次添加ListVief数据行数
    private int addListViewRecord = 1;
    // 每页记录条数
    private int pageSize = 10;

    // 首页、下一页、上一页、最后页按钮
    private Button listview_home_page_btn, listview_next_page_btn, listview_previous_page_btn, listview_end_page_btn;

    /**
     * Starts at -1 and is overwritten by the first row-count query in getTotalCount.
     */
    public int totalCount = -1;
    public String tableName = "";
    /**
     * Holds the zero-based index of the last page, not the number of pages. loadLayout sets it to
     * -1 for an empty record set, which makes getPageCount return 0.
     */
    public int pageCount;
    /**
     * Zero-based; loadLayout resets it to 0 on every setData.
     */
    private int pageNumber;
    /**
     * Read only when the footer is built, so it must be set before the first draw after setData.
     */
    private LoadMode loadMode = LoadMode.LoadMode_Page;
    // 元素是否自动均分
    private boolean autoFit = true;
    /**
     * Read each time setDefaultViewClose installs the group-expand listener.
     */
    private boolean expandableListViewChildClick = true;
    public EditMode editMode = EditMode.EditModeClose;
    // 查询过滤条件
    private String queryFilter = "";
    //按钮
    private Button add_record_btn;
    // 是否显示添加按钮
    public boolean addMoreButtonShow = false;
    // 是否选中条目
    public boolean selectItemExist = false;
    // 选中的位置
    private int selectGroupPosition = 0;
    // 是否打开动作列表
    private boolean actionIsOpen;
    private IBusinessActionListener actionListener;
    private Context mContext;
    /**
     * loadLayout copies this into the adapter, so setting it after setData leaves the current
     * adapter without it.
     */
    private ListViewPannelListener pannelListener;
    // 构造数据空白数据行接口
    public interface EmptyDataRow {
        // 获取空白数据行
        DataRow getEmptyDataRow(int maxField);

        // 获取DataRow中最大field的个数
        int getDataRowMaxField(RecordSet recordSet);
    }

    /**
     * Set only by the four-argument setData; while it is null, addRecordData does nothing.
     */
    private EmptyDataRow emptyDR;
    // 加载模式
    public enum LoadMode {
        LoadMode_Page, LoadMode_Pull, LoadMode_None,
    }
    // 编辑模式
    public enum EditMode {
        EditModeOpen, EditModeClose,
    }

    /**
     * Every constructor only registers the pre-draw hook. Child views exist only after setData
     * inflates the layout, so header setup returns early until then.
     */
    public MZListview(Context context) {
        super(context);
        mContext = context;
        reLayout();
    }

    public MZListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        reLayout();
    }

    public MZListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        reLayout();
    }

    /**
     * Only this constructor sets actionListener; with the others, getActionListener returns null.
     */
    public MZListview(Context context, IBusinessActionListener actionListener) {
        super(context);
        mContext = context;
        this.actionListener = actionListener;
        reLayout();
    }

    /** 编辑模式初始化ListView个数 */
    public int getDefalutListViewRecord() {
        return defalutListViewRecord;
    }

    public void setDefalutListViewRecord(int defalutListViewRecord) {
        this.defalutListViewRecord = defalutListViewRecord;
    }

    /** 面板监听 */
    public ListViewPannelListener getPannelListener() {
        return pannelListener;
    }

    public void setPannelListener(ListViewPannelListener pannelListener) {
        this.pannelListener = pannelListener;
    }

    /** 每次添加ListView的记录数 默认1条 */
    public int getAddListViewRecord() {
        return addListViewRecord;
    }

    public void setAddListViewRecord(int addListViewRecord) {
        this.addListViewRecord = addListViewRecord;
    }

    /** 选择ExpandListView的位置 */
    public int getSelectGroupPosition() {
        return selectGroupPosition;
    }

    public void setSelectGroupPosition(int selectGroupPosition) {
        this.selectGroupPosition = selectGroupPosition;
    }

    /** 选中条目状态 */
    public boolean isSelectItemExist() {
        return selectItemExist;
    }

    public void setSelectItemExist(boolean selectItemExist) {
        this.selectItemExist = selectItemExist;
    }

    /** 是否显示增加按钮 */
    public boolean isAddMoreButtonShow() {
        return addMoreButtonShow;
    }

    public void setAddMoreButtonShow(boolean addMoreButtonShow) {
        this.addMoreButtonShow = addMoreButtonShow;
    }

    /** 是否打开动作列表 */
    public boolean isActionOpen() {
        return actionIsOpen;
    }

    public void setActionIsOpen(boolean actionIsOpen) {
        this.actionIsOpen = actionIsOpen;
    }

    public IBusinessActionListener getActionListener() {
        return actionListener;
    }

    /** 每页显示记录条数 */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    //是否打开expandlistView点击
    public void setExpandableListViewChildClick(boolean expandableListViewChildClick) {
        this.expandableListViewChildClick = expandableListViewChildClick;
    }

    public void setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
    }

    public int getColumnCount() {
        if (recordSet == null)
            return 0;
        return recordSet.getFieldCount();
    }

    private String getColumnText(int col) {
        if (recordSet == null)
            return null;
        return recordSet.getFieldAliasName(col);
    }

    /**
     * The listener runs before every draw and returns true so drawing goes ahead. It records the
     * width until a nonzero measurement appears, then calls setHeaderAndFooter, which does real
     * work only once per loadLayout because of headerColumnInited.
     */
    private void reLayout() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (!hasMeasured || viewWidth == 0) {
                    viewWidth = getMeasuredWidth();
                    hasMeasured = true;
                }
                setHeaderAndFooter();
                return true;
            }
        });
    }

    /**
     * With autoFit on and a measured width, the width is split evenly over the visible fields; for
     * example, 720 px over 4 visible fields gives 180 each. Otherwise it falls back to
     * DefaultParameters.columnWidth. It is called only from the header loop for a visible field,
     * so the visible count there is at least one.
     */
    protected int getDefaultColumnWidth() {
        viewWidth = getMeasuredWidth();
        if (autoFit && viewWidth != 0) {
            int columnCount = getShowFieldColumnCount();
            return viewWidth / columnCount;
        } else
            return (int) DefaultParameters.columnWidth;
    }

    /**
     * Counts only fields flagged visible, matching the cells the header loop creates; returns 0
     * when no record set has been given.
     */
    public int getShowFieldColumnCount() {
        if (recordSet == null) {
            return 0;
        }
        int columnCount = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            if (recordSet.getFieldVisible(i)) {
                columnCount++;
            }
        }
        return columnCount;
    }

    public void setAutoFitColumns(boolean autoFit) {
        this.autoFit = autoFit;
    }

    /**
     * heading_row is looked up on each call because loadLayout replaces all children. Returning
     * while it is null skips the work before the layout is inflated. The header is built once per
     * loadLayout, since the flag is reset there and set at the end.
     */
    private void setHeaderAndFooter() {
        heading_row = (LinearLayout) findViewById(R.id.heading_row);
        if (headerColumnInited || heading_row == null) {
            return;
        }
        // Clears titles left from any earlier build before adding one cell per visible field, in
        // field order.
        heading_row.removeAllViews();
        for (int i = 0; i < getColumnCount(); i++) {
            if (recordSet.getFieldVisible(i)) {
                MZTextView textView = new MZTextView(mContext);
                textView.modeTitle(MZTextView.TileSize.TileSizeH1);
                textView.setText(getColumnText(i));
                textView.setWidth(getDefaultColumnWidth());
                textView.setTextAlign(Gravity.CENTER);
                heading_row.addView(textView);
            }
        }
        // Page mode builds the paging footer; Pull and None both hide bottom_ll and install the
        // pull-to-refresh handler.
        if (loadMode == LoadMode.LoadMode_Page) {
            setFooterLayout_LoadModePage();
        } else {
            findViewById(R.id.bottom_ll).setVisibility(View.GONE);
            setFooterLayout_LoadModePull();
        }
        headerColumnInited = true;
    }

    //加载布局页面设置
    private void setFooterLayout_LoadModePage() {

        // Without a first row there is no table name to page over, so no footer control is set up.
        if(recordSet.get(0)==null) return;

        tableName = recordSet.get(0).getTableName();
        // In closed edit mode the add button and the paging buttons are mutually exclusive; open
        // edit mode can only ever show the add button.
        if (editMode == EditMode.EditModeClose){

            if(isAddMoreButtonShow()){
                findViewById(R.id.add_record_btn).setVisibility(View.VISIBLE);

                add_record_btn = (Button) findViewById(R.id.add_record_btn);
                add_record_btn.setOnClickListener(new MzOnClickListener() {
                    @Override
                    public void onClick_try(View v) throws Exception {
                        addRecordData();
                    }
                });
            }else{

                findViewById(R.id.footer_row).setVisibility(View.VISIBLE);
                listview_home_page_btn = (Button) findViewById(R.id.listview_home_page_button);
                listview_previous_page_btn = (Button) findViewById(R.id.listview_previous_page_button);

                listview_current_total_page = (Button) findViewById(R.id.listview_current_total_page);

                listview_next_page_btn = (Button) findViewById(R.id.listview_next_page_button);
                listview_end_page_btn = (Button) findViewById(R.id.listview_end_page_button);
                // Must come after the label button is bound just above, since showCurrentTotalPage
                // writes to it.
                showCurrentTotalPage(pageNumber);
                listview_home_page_btn.setOnClickListener(onClickListener);
                listview_previous_page_btn.setOnClickListener(onClickListener);
                listview_next_page_btn.setOnClickListener(onClickListener);
                listview_end_page_btn.setOnClickListener(onClickListener);
            }
        }

        if (editMode == EditMode.EditModeOpen){
            if(isAddMoreButtonShow()){
                findViewById(R.id.add_record_btn).setVisibility(View.VISIBLE);

                add_record_btn = (Button) findViewById(R.id.add_record_btn);
                add_record_btn.setOnClickListener(new MzOnClickListener() {
                    @Override
                    public void onClick_try(View v) throws Exception {
                        addRecordData();
                    }
                });
            }
        }
    }

    /**
     * Appends getAddListViewRecord blank rows (1 by default) to the current record set and selects
     * the last row, so the newest blank row is the one highlighted.
     */
    private void addRecordData() {
        if(emptyDR != null){
            recordSet = setRecodSetDataRow(recordSet, emptyDR,getAddListViewRecord());
            mzListviewNewAdapter.setSelectGroupPosition(recordSet.size()-1);
            mzListviewNewAdapter.setDataRow(recordSet);
            mzListviewNewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each pull loads the next page, which replaces the shown rows rather than extending them. It
     * then collapses all groups and ends the refresh state.
     */
    private void setFooterLayout_LoadModePull() {

        mPullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                getNextData();
                mzListviewNewAdapter.setDataRow(recordSet);
                setDefaultViewClose();
                mzListviewNewAdapter.notifyDataSetChanged();
                mPullToRefreshExpandableListView.onRefreshComplete();
            }
        });
    }

    //簇节点设置全部状态
    public void setDefaultViewClose() {
        // Reads the group count from the adapter, so the adapter must already be set on the list.
        int groupCount = mContentListView.getExpandableListAdapter().getGroupCount();
        //更新的界面展开状态默认全是关闭状态
        for (int i = 0; i < groupCount; i++) {
            mContentListView.collapseGroup(i);
        }
        //设置open监听状态
        setAllChildViewClose();
    }

    //检测簇节点状况
    private void setAllChildViewClose() {
        // With child click enabled, expanding a group collapses every other group, so at most one
        // stays open. When disabled, any group that expands is collapsed again at once, so none
        // stays open.
        if (expandableListViewChildClick) {

            mContentListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    int count = mContentListView.getExpandableListAdapter().getGroupCount();
                    for (int i = 0; i < count; i++) {
                        if (groupPosition != i) {
                            mContentListView.collapseGroup(i);//关闭其它分组
                        }
                    }
                }
            });
        } else {
            mContentListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    int count = mContentListView.getExpandableListAdapter().getGroupCount();
                    for (int i = 0; i < count; i++) {
                        if (groupPosition == i) {
                            mContentListView.collapseGroup(i);//关闭当前分组
                            break;
                        }
                    }
                }
            });
        }
    }

    //获取下一页数据
    private void getNextData() {
        // Takes the table name from the first row and refreshes the row count and last page index.
        // pageNumber advances only if a later page exists, so at the last page the same page is
        // queried again.
        if(recordSet.get(0)==null) return;
        tableName = recordSet.get(0).getTableName();
        Table table = DataManager.getInstance().getTable(tableName);
        totalCount = getTotalCount();
        pageCount = getPageCount();
        pageNumber = getNextPage();
        recordSet = table.QueryPage(queryFields, queryFilter, pageSize,
                pageNumber);
    }
    //获取记录总数
    private int getTotalCount() {
        // An empty table name yields 0 without querying DataManager.
        if (tableName.equals("")) {
            totalCount = 0;
            return totalCount;
        }
        totalCount = DataManager.getInstance().getTable(tableName)
                .QueryRowCount(queryFilter);
        return totalCount;
    }
    //是否有上一页
    private boolean isHasPrePage() {
        // Page 0 is the first, so a previous page exists whenever pageNumber is at least 1.
        return (pageNumber - 1) >= 0;
    }
    //是否有下一页
    private boolean isNextPage() {
        // Calls getPageCount, which recomputes the last index from the stored totalCount; a next
        // page exists while pageNumber+1 does not pass that index.
        return (pageNumber + 1) <= getPageCount();
    }
    //获取最后一页的页号
    private int getPageCount() {
        // Computes the zero-based last page index. With page size 10, 25 rows gives 25/10 = 2
        // (pages 0 to 2) and 20 rows gives 20/10 - 1 = 1. A negative stored value or a zero total
        // returns 0 without updating the field.
        if (pageCount >= 0 && totalCount != 0) {
            if (totalCount % pageSize == 0) {
                pageCount = totalCount / pageSize - 1;
            } else {
                pageCount = totalCount / pageSize;
            }
            return pageCount;
        }
        return 0;
    }
    //获取上一页
    private int getPrePage() {
        // Steps back one page when possible; at page 0 it returns the page unchanged, so the
        // caller reloads the same page.
        if (isHasPrePage()) {
            pageNumber = pageNumber - 1;
            return pageNumber;
        }
        return pageNumber;
    }
    //获取下一页
    private int getNextPage() {
        // Steps forward one page when possible; at the last page it returns the page unchanged.
        if (isNextPage()) {
            pageNumber = pageNumber + 1;
            return pageNumber;
        }
        return pageNumber;
    }
    //显示数据总页数
    private Button listview_current_total_page;

    /**
     * Shows one-based numbers, so pageNumber 0 with last index 2 reads 1/3. It re-queries the row
     * count first, so the label follows the current filter.
     */
    private void showCurrentTotalPage(int pageNumber) {
        totalCount = getTotalCount();
        pageCount = getPageCount();
        listview_current_total_page.setText((pageNumber + 1) + "/"
                + (pageCount + 1));
    }

    /**
     * Replaces the records and query and rebuilds the whole view; paging restarts at page 0, and
     * the header and footer are rebuilt on the next draw.
     */
    public void setData(RecordSet recordSet, String queryFields,
                        String queryFilter) {
        this.recordSet = recordSet;
        this.queryFields = queryFields;
        this.queryFilter = queryFilter;
        loadLayout();
    }

    /**
     * Same as the three-argument form with an empty filter.
     */
    public void setData(RecordSet recordSet, String queryFields){
        this.recordSet = recordSet;
        this.queryFields = queryFields;
        this.queryFilter = "";
        loadLayout();
    }

    //数据
    public void setData(RecordSet recordSet, EmptyDataRow emptyDR,
                        String queryFields, String queryFilter) {

        // Pads with blank rows when the first row is missing or there are fewer than ten rows. The
        // pad count is getDefalutListViewRecord minus the current size, so with the default of 1
        // an empty set gets one row and a three-row set gets none, because a negative count skips
        // the loop. The rows are added to the passed record set, and that same object is then
        // shown.
        this.emptyDR = emptyDR;
        RecordSet recordSetNew;
        if((recordSet.get(0) == null)
                || (recordSet.size()<10 )){
            recordSetNew = setRecodSetDataRow(recordSet, emptyDR,getDefalutListViewRecord()-recordSet.size());
        }else{
            recordSetNew = recordSet;
        }

        setData(recordSetNew, queryFields, queryFilter);
    }

    /**
     * Resets paging to page 0. An empty record set marks pageCount -1 and, if a page label
     * survives from an earlier layout, refreshes that label before the views are replaced.
     */
    private void loadLayout() {

        this.pageNumber = 0;
        this.pageCount = 0;
        if(this.recordSet.size()==0){ this.pageCount = -1;
            if(listview_current_total_page != null) showCurrentTotalPage(0);}
        removeAllViews();
        // Inflating with attach set to true makes the layout's views children of this widget,
        // which the findViewById calls below depend on.
        LayoutInflater.from(mContext).inflate(R.layout.widget_listview, this, true);

        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.mz_pulltorefresh_expandablelistview);
        mContentListView = mPullToRefreshExpandableListView.getRefreshableView();
        // This widget is passed as both callback arguments, so the adapter's edit, delete and
        // select calls come back to the overrides below.
        mzListviewNewAdapter = new MZListViewListener.MZListviewAdapter(mContext,this, this);

        mzListviewNewAdapter.setDataRow(recordSet);
        mzListviewNewAdapter.setPannelListener(pannelListener);
        mzListviewNewAdapter.setSelectGroupPosition(getSelectGroupPosition());

        mContentListView.setAdapter(mzListviewNewAdapter);
        // Has to follow setAdapter, because collapsing reads the group count from the adapter.
        setDefaultViewClose();

        // Cleared last so the next pre-draw rebuilds the header and footer for the newly inflated
        // views.
        headerColumnInited = false;
    }

    //激活编辑模式
    public void setEditModeOpen(boolean editModeOpen) {
        // Only stored; it takes effect when the footer is next built, which is on the first draw
        // after a loadLayout.
        this.editMode = editModeOpen ? EditMode.EditModeOpen : EditMode.EditModeClose;
    }

    public EditMode getEditMode(){
        return editMode;
    }
    //修改源数据
    @Override
    public void setDataRowValue(String alias,String content,int position){

        DataRow dataRow = recordSet.getDataRows().get(position);
        dataRow.setValue(alias,content);
        dataRow.save();

        mzListviewNewAdapter.setDataRow(recordSet);
        mzListviewNewAdapter.notifyDataSetChanged();

        if (mzListViewListener!= null)
        mzListViewListener.setEditTextPos(position);
    }

    //刷新数据
    public void refreshUI(RecordSet recordSet){
        this.recordSet = recordSet;
        mzListviewNewAdapter.setDataRow(recordSet);
        mzListviewNewAdapter.notifyDataSetChanged();
    }

    //根据操作更新新数据
    @Override
    public void updateListViewUI(int position, boolean deleteItem) {

        if(deleteItem){
            ArrayList<DataRow> dataRows = recordSet.getDataRows();
            dataRows.remove(dataRows.get(position));
            mzListviewNewAdapter.setDataRow(recordSet);
            mzListviewNewAdapter.notifyDataSetChanged();
        }
    }

    //设置数据空白行
    public RecordSet setRecodSetDataRow(RecordSet recordSet,EmptyDataRow dr,int maxRecord){
        DataRow dataRow;

        for(int i =0;i<maxRecord;i++){
            int maxField = dr.getDataRowMaxField(recordSet);
            dataRow = dr.getEmptyDataRow(maxField);
            recordSet.addDataRow(dataRow);
        }

        return recordSet;
    }

    //设置点击位置
    @Override
    public void selPosUpdateListViewUi(final int groupPosition, final String expandOperation) {

        if(mzListViewListener!=null) mzListViewListener.setSelectItemPosition(groupPosition, expandOperation);

        mzListviewNewAdapter.setSelectGroupPosition(groupPosition);
        mzListviewNewAdapter.notifyDataSetChanged();
    }


    //事件监听器
    public MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            Table mTable = DataManager.getInstance().getTable(tableName);
            totalCount = getTotalCount();
            pageCount = getPageCount();

            int view_id = v.getId();

            if (view_id == R.id.listview_home_page_button) {
                pageNumber = 0;
                recordSet = mTable.QueryPage(queryFields, queryFilter,
                        pageSize, pageNumber);
            }

            if (view_id == R.id.listview_previous_page_button) {
                pageNumber = getPrePage();
                recordSet = mTable.QueryPage(queryFields, queryFilter,
                        pageSize, pageNumber);
            }

            if (view_id == R.id.listview_next_page_button) {

                pageNumber = getNextPage();
                recordSet = mTable.QueryPage(queryFields, queryFilter,
                        pageSize, pageNumber);
            }

            if (view_id == R.id.listview_end_page_button) {
                pageNumber = getPageCount();
                recordSet = mTable.QueryPage(queryFields, queryFilter,
                        pageSize, pageNumber);
            }

            showCurrentTotalPage(pageNumber);
            mzListviewNewAdapter.setDataRow(recordSet);
            setDefaultViewClose();
            mzListviewNewAdapter.notifyDataSetChanged();
        }
    };

    //增加动态更新listview的操作
    public void setMZListViewListener(MZListViewListener mzListViewListener) {
        this.mzListViewListener = mzListViewListener;
    }

}
