/*
 * A LinearLayout that shows a RecordSet's rows in a pull-to-refresh expandable list, with a header
 * row of column titles and a footer for paging or adding rows. setData stores the record set and
 * its query, pads it with blank rows from the listener, and hands it to the adapter. A pre-draw
 * listener then builds the header and footer once for each data load, because loadContentListView
 * clears headerColumnInited. Column widths come either from explicit relative widths scaled to the
 * measured width or from per-field weights. Paging re-queries the table by name with the stored
 * fields and filter, using a zero-based page number, and pageCount holds the last page index.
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
import android.widget.Scroller;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.library.PullToRefreshBase;
import com.draderio.library.PullToRefreshExpandableListView;
import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.uniform.core.IUniViewContainer;
import com.draderio.mapzone.uniform.core.UniCellFormat;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UniListView extends LinearLayout implements UniListViewConst,IUniViewContainer   {
	/**
	 * Width cached by the pre-draw listener; the width helpers also overwrite it with
	 * getAllWidth().
	 */
	private int     viewWidth                 = 0;

	private boolean hasMeasured               = false;
	public  boolean editable                  = false;
	private Context                           mContext;

	private PullToRefreshExpandableListView   mPullToRefreshExpandableListView;                                         //下拉刷新
    private ExpandableListView                mContentListView;
	private LinearLayout                      headerLayout;
	//底部的按钮
	private Button                            add_record_btn;
    private Button                            listview_home_page_btn;
	private Button                            listview_previous_page_btn;
	private Button                            listview_current_total_page;

	private Button                            listview_next_page_btn;
	private Button 							  listview_end_page_btn;

	// 标题宽度
	private float[]                           columnWidths;
	// 系统像素密度
	private float                             density;
	private UniListViewAdapter listViewAdapter;
	private Scroller                          scroller;
	/**
	 * Chooses which group-expand listener setAllChildViewClose installs.
	 */
	private boolean                           expandableListViewChildClick            = true;

	/**
	 * 标题是否已初始化
	 */
	private boolean                 headerColumnInited = false;
	
	private boolean                 showMoreActionMenu = false;
	public  boolean                 showAddMoreButton  = false;
	public  boolean                 itemSelectable     = false;
	/**
	 * Read by setHeaderAndFooter to pick the footer; LoadMode_None gets no footer at all.
	 */
	private LoadMode                loadMode          = LoadMode.LoadMode_Page;
	/**
	 * Zero-based current page, reset to 0 on each data load.
	 */
	private int                     pageNumber        ;
    /**
     * Holds the last zero-based page index rather than a count; -1 marks an empty load, and
     * getPageCount then reports 0.
     */
    public int                      pageCount         ;
	private String                  queryFields;
	private String                  queryFilter       = "";
	private RecordSet               recordSet;
	private int                     maxRowsPerPage    = 10;
	private int                     addNewRowsStep    = 1;
    private int                     initBlankRows     = 1; // 初始化无数据时情况默认行数
	public int                      totalCount        = 0;
	public String                   tableName         = "";
	 /**
	  * Static, so one format is shared by every instance.
	  */
	 private static UniCellFormat defaultValueFormat =null;//默认的数据格式

	static{
		// -1 is the fallback when no size is configured, and in that case the default format stays
		// null.
		int size = MapzoneConfig.getInstance().getIntValue(Constance.FORM_TEXT_SIZE,-1);
		if (size != -1){
			setDefaultValueFormatSize(size);
		}
	}
	public UniListView(Context context) {
		super(context);
		mContext = context;
		// reLayout only registers the pre-draw listener, so header building runs later, after
		// initAdapter has inflated the layout it looks up.
		reLayout();
		initAdapter();
	}

	@SuppressWarnings("unused")
	public UniListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		reLayout();
		initAdapter();
	}

	@SuppressWarnings("unused")
	public UniListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		reLayout();
		initAdapter();
	}


	/**
	 * Fields with no entry count as weight 1 in the width calculation.
	 */
	Map<String, Integer> weightMap = new HashMap<String, Integer>();

    public void setFieldWeight(String fieldName, int weight) {
		weightMap.put(fieldName, weight);
	}
	
	private int getFieldWeight(String fieldName) {
		return weightMap.containsKey(fieldName) ? weightMap.get(fieldName)
				: 1;
	}
	
	private int getSumWeight() {
		int sumWeight = 0;
		for (String fieldName : weightMap.keySet()) {
			sumWeight += weightMap.get(fieldName);
		}
		// Adds 1 for each visible field without an entry; for example, with 3 visible fields and
		// {A:2} the sum is 2 + (3 - 1) = 4.
		return sumWeight + (getVisibleFieldCount() - weightMap.size());
	}

	public int getPageSize() {
		return maxRowsPerPage;
	}

	public void setPageSize(int pagesize) {
		maxRowsPerPage = pagesize;
	}


	public int getAddNewRowsStep() {
		return addNewRowsStep;
	}

	public void setAddNewRowsStep(int addNewRowsStep) {
		this.addNewRowsStep = addNewRowsStep;
	}



	public boolean isItemSelectable() {
		return itemSelectable;
	}

	public void setItemSelectable(boolean itemSelectable) {
		this.itemSelectable = itemSelectable;
	}

	public boolean isAddMoreButtonShow() {
		return showAddMoreButton;
	}

	public void setAddMoreButtonShow(boolean isAddMoreButtonShow) {
		this.showAddMoreButton = isAddMoreButtonShow;
		if (showAddMoreButton) {
			// Enabling the add button turns pull-to-refresh off; passing false later does not turn
			// it back on.
			mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	public boolean isShowMoreActionMenu() {
		return showMoreActionMenu;
	}

	public void setIsShowMoreActionMenu(boolean showAction) {
		this.showMoreActionMenu = showAction;
	}

	public int getRowsPerPage() {
		return maxRowsPerPage;
	}

	/**
	 * Sets the same field as setPageSize.
	 */
	public void setRowsPerPage(int rowsperpge) {
		this.maxRowsPerPage = rowsperpge;
	}
	
	/**
	 * 一级节点的点击事件
	 * 
	 * @param expandableListViewChildClick 行扩展 true 只能有一个行扩展；false 展开的行立即折叠
	 */
	public void setExpandableListViewChildClick(
			boolean expandableListViewChildClick) {
		this.expandableListViewChildClick = expandableListViewChildClick;
	}
	
	public void setLoadMode(LoadMode mode) {
		this.loadMode = mode;
	}

	public int getFieldCount() {
		if (recordSet == null)
			return 0;
		return recordSet.getFieldCount();
	}

	private String getFieldAliasName(int index) {
		if (recordSet == null)
			return null;
		return recordSet.getFieldAliasName(index);
	}

	private void reLayout() {
		scroller = new Scroller(mContext);

		getViewTreeObserver().addOnPreDrawListener(
			new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Width is captured on the first pass or while it is still zero; header setup
					// runs on every pre-draw but returns early once it has been built.
					if (!hasMeasured || viewWidth == 0) {
						viewWidth = getMeasuredWidth();
						hasMeasured = true;
					}
					setHeaderAndFooter();
					// Returning true lets the current draw pass proceed.
					return true;
				}
			});
	}

	/**
	 * 算出默认的标题宽度
	 * 
	 * @return
	 */
	private int getDefaultColumnWidth() {

		// Gives each visible field an equal share, e.g. 600 px over 4 fields is 150; when nothing
		// has been measured yet it falls back to DefaultParameters.columnWidth.
		viewWidth = getAllWidth();
		if (viewWidth != 0) {
			int fieldCount = getVisibleFieldCount();
			return viewWidth / fieldCount;
		}
		return (int) DefaultParameters.columnWidth;
	}

	private float getDefaultColumnWidth(int fieldIndex) {
		
		viewWidth = getAllWidth();
		if (viewWidth != 0) {
			String fieldName = recordSet.getFieldName(fieldIndex);
			// Weighted share of the available width, e.g. 600 px with weight 2 out of a sum of 4
			// gives 300.
			return viewWidth * ((float) getFieldWeight(fieldName) / getSumWeight());
		}
		return getDefaultColumnWidth();
	}
	
	/**
	 * 获取所有控件宽度
	 * 
	 * @return
	 */
	public int getAllWidth() {
		// The action menu's dimension is taken off the measured width so that the columns fit
		// beside it.
		if (isShowMoreActionMenu())
			return (int) (getMeasuredWidth() - mContext.getResources()
					.getDimension(R.dimen.listview_action_width));

		return getMeasuredWidth();
	}

	public float getColumnWidthByFieldIndex(int fieldindex) {

		if (null == recordSet)
			return getDefaultColumnWidth(fieldindex);

		// Maps a field index to its position among visible fields by counting visible fields up to
		// and including it; with visibility [true,false,true], field 2 maps to 1, and hidden field
		// 1 maps to 0. The result is -1 only when no field at or before it is visible.
		int fileldwidthIndex = -1;
		for (int i = 0; i < getFieldCount(); i++) {
			if (recordSet.getFieldVisible(i)) {
				fileldwidthIndex++;
			}
			if (fieldindex == i) {
				break;
			}
		}

		if (fileldwidthIndex >= 0) {
			return getColumnWidth(fileldwidthIndex, fieldindex);
		} else {
			return getDefaultColumnWidth();
		}
	}

	/**
	 * Relative widths are normalised to the available width: with {1,2,1} and 800 px, the scale is
	 * 200 and position 1 gets 400. Visible positions past the end of the array use the
	 * weight-based width.
	 */
	private float getColumnWidth(int index, int fieldIndex) {

		if (null == columnWidths) {
			return getDefaultColumnWidth(fieldIndex);
		}

		viewWidth = getAllWidth();

		float defaultcolumnwidth = 0;

		for (int i = 0; i < columnWidths.length; i++) {
			defaultcolumnwidth += columnWidths[i];
		}

		// The int width divided by a float sum gives a float scale.
		float sx = viewWidth / defaultcolumnwidth;

		if (index < columnWidths.length) {
			return columnWidths[index] * sx;
		} else {
			return getDefaultColumnWidth(fieldIndex);
		}
	}

	public int getVisibleFieldCount() {
		if (recordSet == null)
			return 0;

		int fileldcount = 0;

		for (int i = 0; i < getFieldCount(); i++) {
			if (recordSet.getFieldVisible(i)) {
				fileldcount++;
			}
		}

		return fileldcount;
	}

	public void setColumnsWith(float[] columnswidth) {
		columnWidths = columnswidth;
	}

	/**
	 * Inflates the layout into this view and wires the adapter; setData and setAddMoreButtonShow
	 * rely on the fields assigned here.
	 */
	private void initAdapter() {
		density = mContext.getResources().getDisplayMetrics().density;
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		layoutInflater.inflate(R.layout.widget_listview, this, true);

		//获取带下拉刷新的ExpandableListView
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.mz_pulltorefresh_expandablelistview);
		//获取ExpandableListView
		mContentListView = mPullToRefreshExpandableListView.getRefreshableView();
		listViewAdapter = new UniListViewAdapter(mContext, this);
		mContentListView.setAdapter(listViewAdapter);

	}

	public int getMoreActionWidth() {
		return (int) mContext.getResources().getDimension(
				R.dimen.listview_action_width);
	}

	private void setHeaderAndFooter() {
		// The header container is looked up on every pre-draw, before the built check.
		headerLayout = (LinearLayout) findViewById(R.id.heading_row);
		
		if (headerColumnInited)
			return;

		headerLayout.removeAllViews();

		// getFieldCount is 0 while no record set is loaded, so an early pre-draw adds no titles.
		// Each visible field gets a title sized by getColumnWidthByFieldIndex.
		for (int i = 0; i < getFieldCount(); i++) {
			if (recordSet.getFieldVisible(i)) {
                MZTextView fidcolumn =new MZTextView(mContext);
                fidcolumn.modeTitle(MZTextView.TileSize.TileSizeH1);
                fidcolumn.setText(getFieldAliasName(i));
                fidcolumn.setWidth((int) getColumnWidthByFieldIndex(i));
                fidcolumn.setTextAlign(Gravity.CENTER);
                headerLayout.addView(fidcolumn);
			}
		}

		if (loadMode == LoadMode.LoadMode_Page)
			setFooterLayout_LoadModePage();
		else if (loadMode != LoadMode.LoadMode_None) {
			setFooterLayout_LoadModePull();
		}

		// Later pre-draws skip the rebuild until loadContentListView clears this flag again.
		headerColumnInited = true;
	}

	/**
	 * 不滑动，直接点击底部按钮上下页
	 */
	private void setFooterLayout_LoadModePage() {

		// No footer is set up when the record set has no first row.
		if (null == recordSet || recordSet.get(0) == null)
			return;

		if (isAddMoreButtonShow()) {
			createAddButton();
		}

		//判断数据，显示列表底部翻页按钮
		if (!editable && !isAddMoreButtonShow()) {
			showFootButtons();
			//显示当前页/总页数
			showPageIndicator(pageNumber);
		}

	}

    /**
     * 显示底部翻页按钮
     */
    private void showFootButtons() {
		//显示底部项目
		findViewById(R.id.footer_row).setVisibility(View.VISIBLE);
		listview_home_page_btn = (Button) findViewById(R.id.listview_home_page_button);
		listview_previous_page_btn =  (Button) findViewById(R.id.listview_previous_page_button);
		listview_current_total_page = (Button)findViewById(R.id.listview_current_total_page);
		listview_next_page_btn = (Button) findViewById(R.id.listview_next_page_button);
		listview_end_page_btn = (Button) findViewById(R.id.listview_end_page_button);

		listview_home_page_btn.setOnClickListener(footButtonClick);
		listview_previous_page_btn.setOnClickListener(footButtonClick);
		listview_next_page_btn.setOnClickListener(footButtonClick);
		listview_end_page_btn.setOnClickListener(footButtonClick);
    }
	/**
	 * Recomputes the total and last page, moves pageNumber according to the pressed button,
	 * queries that page, and then rebinds the adapter and collapses all groups. The end button
	 * jumps to getPageCount(), which is the last zero-based index.
	 */
	public MzOnClickListener footButtonClick = new MzOnClickListener() {
		
		@Override
		public void onClick_try(View view) throws Exception {
			// The table is found by the name that setData stored.
			Table table = DataManager.getInstance().getTableByName(tableName);
			totalCount = getTotalCount();
			pageCount = getPageCount();
			if (view.getId() == R.id.listview_home_page_button){
				pageNumber = 0;
			}else if(view.getId() == R.id.listview_previous_page_button){
				pageNumber = getPrePage();
			}else if(view.getId() == R.id.listview_next_page_button){
				pageNumber = getNextPage();
			}else if(view.getId() == R.id.listview_end_page_button){
				pageNumber = getPageCount();
			}
			// The indicator is updated before the page query runs.
			showPageIndicator(pageNumber);
			recordSet = table.QueryPage(queryFields, queryFilter, maxRowsPerPage, pageNumber);
			listViewAdapter.setDataRow(recordSet);
			setDefaultViewClose();
			listViewAdapter.notifyDataSetChanged();
		}
	};
	
	
	private void createAddButton() {
		findViewById(R.id.add_record_btn).setVisibility(View.VISIBLE);
		add_record_btn = (Button) findViewById(R.id.add_record_btn);
		add_record_btn.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View view) throws Exception {
				addNewRows(addNewRowsStep);
				listViewAdapter.setDataRow(recordSet);
				// Selects the last row and positions it at an offset equal to the list height
				// minus the default column width.
				listViewAdapter.setSelectItem(recordSet.size() - 1);
				mContentListView.setSelectionFromTop(recordSet.size() - 1,
						mPullToRefreshExpandableListView.getHeight() - getDefaultColumnWidth());
			}
		});
	}
	/**
	 * Requires a listener set with setListViewListener, because it supplies every new row; each
	 * row gets the record set's field index so that its values resolve by field.
	 */
	private void addNewRows(int XRows){
		for (int i=0; i<XRows; i++) {
			 DataRow dataRow = listViewListener.onNewDataRow();
			 dataRow.setFieldsIndex(recordSet.getFieldsIndex()); 
			 recordSet.addDataRow(dataRow);			
		}
	}

	private void setFooterLayout_LoadModePull() {
		// Pull mode hides the bottom bar, and each pull loads the next page, which replaces the
		// shown rows rather than appending to them.
		findViewById(R.id.bottom_ll).setVisibility(GONE);
		
		// 下拉刷新数据
		mPullToRefreshExpandableListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						
						// 更新数据
						getNextData();
						listViewAdapter.setDataRow(recordSet);
						setDefaultViewClose();
						listViewAdapter.notifyDataSetChanged();
						// Ends the widget's refreshing state once the new rows are bound.
						mPullToRefreshExpandableListView.onRefreshComplete();
					}

				});
	}

	/**
	 * 点击列表中某节点时，其他节点的关闭问题
	 */
	public void setDefaultViewClose() {
		// 一级node行数
		int num = mContentListView.getExpandableListAdapter().getGroupCount();

		for (int i = 0; i < num; i++) {
			mContentListView.collapseGroup(i);//折叠所有group
		}

		setAllChildViewClose();
	}

	/**
	 * 一级node child点击时关闭的问题
	 */
	private void setAllChildViewClose() {
		// When true, expanding one group collapses all the others, so at most one stays open; when
		// false, a group collapses as soon as it expands.
		if (expandableListViewChildClick) {
			mContentListView
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int childPosition) {
							int num = mContentListView
									.getExpandableListAdapter().getGroupCount();

							for (int i = 0; i < num; i++) {
								if (childPosition != i) {
									mContentListView.collapseGroup(i);//折叠掉没使用的group,也就是展开当前group，折叠其他group
								}
							}
						}
					});
		} else {
			mContentListView
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int childPosition) {

							int num = mContentListView
									.getExpandableListAdapter().getGroupCount();
							for (int i = 0; i < num; i++) {
								// 展开的node立即关闭
								if (childPosition == i) {
									mContentListView.collapseGroup(i);//折叠当前group
									break;
								}
							}
						}
					});
		}
	}
	

	private void getNextData() {
		// The table name is taken from the first row, and nothing happens when there is none.
		if(recordSet.get(0) == null)
			return;

		tableName = recordSet.get(0).getTableName();
		Table table = DataManager.getInstance().getTableByName(tableName);
		totalCount = getTotalCount();
		pageCount = getPageCount();

		pageNumber = getNextPage();

		recordSet = table.QueryPage(queryFields, queryFilter, maxRowsPerPage, pageNumber);
	}

	/**
	 * An empty table name yields 0 without running a count query.
	 */
	private int getTotalCount(){
		if(tableName.equals(""))
			totalCount = 0;
		else
			totalCount = DataManager.getInstance().getTableByName(tableName).QueryRowCount(queryFilter);
        return totalCount;
	}

	private boolean isHasPrePage(){
		return pageNumber - 1 >= 0;
	}

	private boolean isNextPage(){
		// A next page exists while pageNumber + 1 does not exceed the last page index.
		return pageNumber + 1 <= getPageCount();
	}

	/**
	 * Returns the last zero-based page index: 25 rows at 10 per page gives 2 (pages 0 to 2), and
	 * 30 rows also gives 2. It returns 0 for an empty total or after an empty load has set
	 * pageCount to -1.
	 */
	private int getPageCount(){
		if(pageCount < 0 || totalCount == 0)
			return 0;
		if (totalCount % maxRowsPerPage == 0)
			pageCount = totalCount / maxRowsPerPage - 1;
		else
			pageCount = totalCount / maxRowsPerPage;

		return pageCount;
	}

	private int getPrePage(){
		// The pre-decrement changes pageNumber itself as well as returning it.
		if(isHasPrePage())
			return --pageNumber;

		return pageNumber;
	}

	private int getNextPage(){
		if(isNextPage())
			return ++pageNumber;

		return pageNumber;
	}

	/**
	 * Shows one-based "current/total" text, e.g. page 0 with a last index of 2 displays "1/3"; the
	 * parameter shadows the field.
	 */
	private void showPageIndicator(int pageNumber){
		totalCount = getTotalCount();
		pageCount = getPageCount();
		listview_current_total_page.setText((pageNumber + 1) + "/" + (pageCount + 1));
	}

	public void setData(RecordSet lrecordSet, String fieldname) {
		setData(lrecordSet, fieldname, "");
	}

	/**
	 * The condition becomes the filter for later page queries and row counts. A set with fewer
	 * rows than initBlankRows is padded, so with the default of 1, an empty set gets one new row
	 * from the listener.
	 */
	public void setData(RecordSet lrecordSet, String fieldname, String condition) {
		recordSet = lrecordSet;
		tableName = lrecordSet.getTableName();
		queryFields = fieldname;
		queryFilter = condition;

        if(recordSet.size() < initBlankRows)
            addNewRows(initBlankRows - recordSet.size());

		loadContentListView();
	}

	/**
	 * Resets paging for the new data. The indicator for an empty set updates only if the footer
	 * buttons were already looked up.
	 */
	private void loadContentListView() {
        pageNumber = 0;
        pageCount = 0;

		if(recordSet == null || recordSet.size() == 0) {
            pageCount = -1;

            if(listview_current_total_page != null)
                showPageIndicator(0);
        }

		listViewAdapter.setDataRow(recordSet);
		listViewAdapter.setSelectItem(0);
		setDefaultViewClose();

		// Forces the next pre-draw to rebuild the header and footer for the new fields.
		headerColumnInited = false;
	}
	
	/*
	 * 设置可编辑属性
	 */
	public void setEditable(boolean value)
	{
		editable = value;		
	}
	
	public boolean getEditable() {
		return editable;
	}



	@Override
	public void setValue(UniValueCell cell,String value){
		// Finds the row by the cell's row index, writes the field, saves the row at once, and then
		// refreshes the list.
		DataRow datarow =  this.recordSet.getDataRows().get(cell.getRowIndex());
		datarow.setValue(cell.getField(), value);
		datarow.save();
		listViewAdapter.notifyDataSetChanged();
	}

	public void deleteItem(int index) {
		ArrayList<DataRow> rows = recordSet.getDataRows();
		// The row at the index is removed by object, which drops the first equal row; selection
		// then moves to the first row if any rows remain.
		rows.remove(rows.get(index));
		if (rows.size() > 0) {
			this.setSelectItem(0);
		}
		listViewAdapter.notifyDataSetChanged();
	}
	
	public void deleteItem(DataRow drow) {
		ArrayList<DataRow> rows = recordSet.getDataRows();
		rows.remove(drow);
		if (rows.size() > 0) {
			this.setSelectItem(0);
		}
		listViewAdapter.notifyDataSetChanged();
	}

	public void onItemSelected(int position, DataRow drow) {
		if (listViewListener != null) {
			listViewListener.onItemSelected(position, drow);
		}
	}

	private UniListViewListener listViewListener;

	public void setListViewListener(UniListViewListener listener) {
		listViewListener = listener;
	}

	@Override
	public UniListViewListener getListViewListener() {
		return listViewListener;
	}

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the scroller is active, each draw moves the content to its current Y, and
        // postInvalidate requests further frames until the scroll finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());//这里使内容滑动，改变滚动条的位置
            postInvalidate();
        }
    }

    @Override
    public void resetPosition() {
        // A zero-distance scroll over 500 ms returns the content to the origin through
        // computeScroll.
        scroller.startScroll(0, 0, 0, 0, 500);
        invalidate();
    }

    @Override
    public void startScroll(int dx, int dy, int iDefX, int iDefY)
    {
        // Scrolls from (dx, dy) by (iDefX, iDefY) over 500 ms.
        scroller.startScroll(dx, dy, iDefX, iDefY, 500);
        invalidate();
    }
    
    public void onActionDo(BusinessAction action, DataRow record) {
    	// Delegates the action to the listener, and on a successful delete removes the row that
    	// the adapter has selected.
    	boolean actionSuccess = listViewListener.onActionDo(action, record);
    	
    	if (action.isDelete() && actionSuccess) {
    		this.deleteItem(listViewAdapter.getSelectItem());
    	}
    }

    public String getTable() {
		return tableName;
	}
	
	public void setSelectItem(int selectItem) {
		this.listViewAdapter.setSelectItem(selectItem);
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public DataRow getDataRow(String table, int rowIndex) {
		return recordSet.get(rowIndex);
	}

    public int getInitBlankRows() {
        return initBlankRows;
    }

    public void setInitBlankRows(int initBlankRows) {
        this.initBlankRows = initBlankRows;
    }

	public void refreshUI() {
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public String getValue(UniValueCell cell) {
		return getDataRow(cell.getTable(),cell.getRowIndex()).getValue(cell.getField());
	}


	public static void setDefaultValueFormatSize(int size) {
		// The shared format is created lazily on first use; after clearWidgetDefaultFormat,
		// getDefaultValueFormat returns null until a size is set again.
		if (defaultValueFormat == null){
			defaultValueFormat = UniCellFormat.createDefaultValueCellFormat();
		}
		defaultValueFormat.setTextSize(size);
	}

	public static void clearWidgetDefaultFormat(){
		defaultValueFormat = null;
	}

	public static UniCellFormat getDefaultValueFormat() {
		return defaultValueFormat;
	}

	public enum LoadMode {LoadMode_Page, LoadMode_Pull, LoadMode_None }

	public void bindEditableView(TextView view,int position,String value){

	}

	public void bindReadOnlyView(View view,int position){

	}
}
