/*
 * A LinearLayout that inflates a pull-to-refresh expandable list and shows one page of a
 * RecordSet, with a header row of visible field aliases and either a paging footer or
 * pull-to-load. setData stores the record set and query, pads it with blank rows from the listener
 * and resets paging; the pre-draw listener then builds the header and footer once per setData.
 * Column widths come from setColumnsWith ratios or per-field weights, scaled to the view width
 * minus the action area. pageNumber, pageCount and totalCount are shared by the footer buttons and
 * the refresh handler, and each page change re-queries the Table with the stored fields and filter
 * and rebinds the adapter.
 */
package com.draderio.mapzone.widget.customlistview;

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
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.utils.Constance;
import com.draderio.mapzone.widget.listview.DefaultParameters;
import com.draderio.mapzone.widget.listview.MZTextView;
import com.draderio.mapzone.widget.listview.UniListView;
import com.draderio.mapzone.widget.listview.UniListViewConst;
import com.draderio.mapzone.widget.listview.UniListViewListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomListView extends LinearLayout implements UniListViewConst,
		IUniViewContainer {
	/**
	 * Zero-based; moved only through getNextPage, getPrePage or the footer buttons, and reset to 0
	 * by loadContentListView.
	 */
	private int pageNumber;// 当前页码
	/**
	 * Set to -1 when the loaded record set is empty, which makes getPageCount return 0 without
	 * recomputing.
	 */
	public int pageCount;// 遵循java下表从0开始的规则，所以pageCount是总页数减一
	/**
	 * 加载模式
	 */
	public enum LoadMode {
		/**
		 * 按页码加载
		 */
		LoadMode_Page,
		/**
		 * 上拉刷新
		 */
		LoadMode_Pull,
		/**
		 * 直接加载，没有分页
		 */
		LoadMode_None
	}

	/**
	 * Only used to forward onShowActionClick; may stay null.
	 */
	private CustomListViewListener customListViewListener;
	private Context mContext;
	/**
	 * Cached width from the first pre-draw, but every width calculation overwrites it with
	 * getAllWidth.
	 */
	private int viewWidth = 0;// 列表宽度
	private boolean hasMeasured = false;
	// 列表适配器
	private CustomListViewAdapter listViewAdapter;
	/**
	 * 可编辑的，字段值可以点击修改
	 */
	public boolean editable = false;
	// 重复点击Group是否将已经展开的Group关闭(true：关闭，false：不关闭)
	private boolean expandableListViewChildClick = true;
	private LinearLayout headerLayout;
	/**
	 * Guards setHeaderAndFooter so the header and footer are built once; loadContentListView
	 * clears it so the next frame rebuilds them for new data.
	 */
	private boolean headerColumnInited = false;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	private ExpandableListView mContentListView;// 数据列表
	// 监听事件
	private UniListViewListener listViewListener;
	/**
	 * Looked up in showFootButtons; listview_current_total_page stays null until then, which
	 * loadContentListView checks before updating the indicator.
	 */
	private Button listview_home_page_btn, listview_previous_page_btn,
			listview_next_page_btn, listview_end_page_btn, add_record_btn,
			listview_current_total_page;
	/**
	 * Drives the animated vertical offset read in computeScroll.
	 */
	private Scroller scroller;
	private float density;
	// 显示更多菜单
	private boolean showMoreActionMenu = false;
	/**
	 * 允许新增多行记录
	 */
	public boolean showAddMoreButton = false;
	/**
	 * 行可选中
	 */
	public boolean itemSelectable = false;
	/**
	 * Page size for QueryPage and the page count; getPageSize and getRowsPerPage both return it,
	 * and it must be positive because getPageCount divides by it.
	 */
	private int maxRowsPerPage = 10;
	/**
	 * 新增多行记录时，每次增加的行数
	 */
	private int addNewRowsStep = 1;

	/**
	 * setData pads the record set up to this many rows through the listener's onNewDataRow, so a
	 * listener must be set before setData when fewer rows come back.
	 */
	private int initBlankRows = 1;
	// 总数据条数，遵循规则，从1开始
	public int totalCount = 0;
	/**
	 * The current page only; replaced on every page change and handed to the adapter.
	 */
	private RecordSet recordSet;
	/**
	 * Ratios indexed by visible column position, not by field index.
	 */
	private float[] columnWidths;
	public String tableName = "";
	// 字段名对应的列宽权重
	Map<String, Integer> weightMap = new HashMap<>();

	static {

		// 动态设置文本大小
		int iDefaultTextSize = MapzoneConfig.getInstance()
				.getIntValue(Constance.FORM_TEXT_SIZE, -1);
		// -1 means no size is configured, so UniListView keeps its default; this runs once for all
		// instances when the class loads.
		if (iDefaultTextSize != -1) {
			UniListView.setDefaultValueFormatSize(iDefaultTextSize);
		}

	}
	private String queryFields;
	/**
	 * Used by both QueryPage and QueryRowCount, so page contents and the page count follow the
	 * same filter.
	 */
	private String queryFilter = "";

	public CustomListView(Context context) {
		super(context);
		mContext = context;
		// The pre-draw listener registered here only runs at draw time, after initAdapter has
		// inflated the layout it looks up.
		reLayout();
		initAdapter();
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		reLayout();
		initAdapter();
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		reLayout();
		initAdapter();
	}

	/**
	 * 通过字段名设置字段的宽度比例，实现不同字段列的宽度自定义设置
	 * 
	 * @param fieldName
	 *            字段名称
	 * @param weight
	 *            字段权重
	 */
	public void setFieldWeight(String fieldName, int weight) {
		// Fields never given a weight count as weight 1.
		weightMap.put(fieldName, weight);
	}

	private int getFieldWeight(String fieldName) {
		int weight = 1;
		if (weightMap.containsKey(fieldName)) {
			weight = weightMap.get(fieldName);
		}
		return weight;
	}

	/**
	 * Adds the explicit weights, then 1 for each visible field beyond the map size; e.g. 4 visible
	 * fields with only one entry of weight 3 gives 3 + 3 = 6.
	 */
	private int getSumWeight() {
		int sumWeight = 0;

		Object[] keys = weightMap.keySet().toArray();
		for (Object key : keys) {
			sumWeight += weightMap.get(key);
		}

		// 没有设置权重的字段，默认权重为1
		int OtherWeightCount = getVisibleFieldCount() - weightMap.size();
		sumWeight += OtherWeightCount;
		return sumWeight;
	}

	public int getPageSize() {
		return maxRowsPerPage;
	}

	public void setPageSize(int pageSize) {
		maxRowsPerPage = pageSize;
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

	/**
	 * Only disables pull mode; passing false does not re-enable it.
	 */
	public void setAddMoreButtonShow(boolean showAddMoreButton) {
		this.showAddMoreButton = showAddMoreButton;
		if (showAddMoreButton)
			// 禁用上拉刷新
			mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	public boolean isShowMoreActionMenu() {
		return showMoreActionMenu;
	}

	public void setIsShowMoreActionMenu(boolean showMoreActionMenu) {
		this.showMoreActionMenu = showMoreActionMenu;
	}

	/**
	 * 获取分页每页显示的行数
	 * 
	 * @return
	 */
	public int getRowsPerPage() {
		return maxRowsPerPage;
	}

	/**
	 * 设置分页每页显示的行数
	 * 
	 * @param rowsPerPage
	 *            每页显示的行数
	 */
	public void setRowsPerPage(int rowsPerPage) {
		this.maxRowsPerPage = rowsPerPage;
	}

	/**
	 * Read by setAllChildViewClose, so a change applies at the next setData or page change.
	 */
	public void setExpandableListViewChildClick(
			boolean expandableListViewChildClick) {
		this.expandableListViewChildClick = expandableListViewChildClick;
	}

	/**
	 * 加载模式<br/>
	 * 枚举类LoadMode（public enum LoadMode{}）：<br/>
	 * 1、LoadMode_Page：按页码加载数据 2、LoadMode_Pull：上拉刷新模式<br/>
	 * 
	 * @see LoadMode
	 */

	private LoadMode loadMode = LoadMode.LoadMode_Page;

	/**
	 * Read when the footer is built; any value other than LoadMode_Page, including LoadMode_None,
	 * takes the pull-to-load footer.
	 */
	public void setLoadMode(LoadMode loadMode) {
		this.loadMode = loadMode;
	}

	/**
	 * 获取字段数量
	 * 
	 * @return
	 */
	public int getFieldCount() {
		if (recordSet == null) {
			return 0;
		}
		int nCount = recordSet.getFieldCount();
		return nCount;
	}

	/**
	 * Returns null before setData.
	 */
	private String getFieldAliasName(int nFieldIndex) {
		if (recordSet == null) {
			return null;
		}
		return recordSet.getFieldAliasName(nFieldIndex);
	}

	/**
	 * 布局重置
	 */
	private void reLayout() {
		// 滑动对象
		scroller = new Scroller(mContext);
		// 添加对列表布局的监听
		ViewTreeObserver vto = getViewTreeObserver();
		// Runs before every frame: records the width while it is still unknown or zero, then calls
		// setHeaderAndFooter, which returns early once built; returning true lets the frame draw.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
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
	 * 设置字段列的默认宽度
	 * 
	 * @return
	 */
	private int getDefaultColumnWidth() {
		// Splits the width evenly, e.g. 600 px over 3 visible fields gives 200; before measuring
		// (width 0) it falls back to DefaultParameters.columnWidth.
		viewWidth = getAllWidth();
		if (viewWidth != 0) {
			int nFieldCount = getVisibleFieldCount();
			return viewWidth / nFieldCount;
		}
		return (int) DefaultParameters.columnWidth;
	}

	/**
	 * Weighted share of the width, e.g. 600 px with weight 3 and a weight sum of 6 gives 300.
	 */
	private float getDefaultColumnWidth(int nFieldIndex) {
		viewWidth = getAllWidth();
		if (viewWidth != 0) {

			// 根据设置的字段对应权重，计算字段列的显示宽度
			String fieldName = recordSet.getFieldName(nFieldIndex);
			int weight = getFieldWeight(fieldName);
			int sumWeight = getSumWeight();

			return viewWidth * ((float) weight / sumWeight);
		}
		return getDefaultColumnWidth();
	}

	/**
	 * 根据字段索引号获取列宽
	 * 
	 * @param nFieldIndex
	 * @return
	 */
	public float getColumnWidthByFieldIndex(int nFieldIndex) {
		// Converts a field index into a visible-column index by counting visible fields up to and
		// including it; with visibility [true, false, true], field 2 maps to column 1.
		if (recordSet == null) {
			return getDefaultColumnWidth(nFieldIndex);
		}
		int nColumnIndex = -1;
		for (int i = 0; i < getFieldCount(); i++) {
			if (recordSet.getFieldVisible(i)) {
				nColumnIndex++;
			}
			if (nFieldIndex == i) {
				break;
			}
		}
		int nSize = nColumnIndex;
		// -1 means no visible field at or before the index, so the even default width is used.
		if (nSize >= 0) {
			return getColumnWidth(nColumnIndex, nFieldIndex);
		}
		return getDefaultColumnWidth();
	}

	/**
	 * 根据可见索引获取字段列宽
	 * 
	 * @param nColumnIndex
	 * @param nFieldIndex
	 * @return
	 */
	private float getColumnWidth(int nColumnIndex, int nFieldIndex) {
		// Scales the ratio array to the available width, e.g. ratios {1, 2, 1} over 800 px give a
		// rate of 200 and column 1 gets 400; columns past the array end use the weighted default.
		if (columnWidths == null) {
			return getDefaultColumnWidth(nFieldIndex);
		}
		viewWidth = getAllWidth();
		float sum = 0;
		for (int i = 0; i < columnWidths.length; i++) {
			sum += columnWidths[i];
		}
		float rate = (float) viewWidth / sum;
		if (nColumnIndex < columnWidths.length) {
			sum = columnWidths[nColumnIndex] * rate;
			return sum;
		} else {
			return getDefaultColumnWidth(nFieldIndex);
		}
	}

	/**
	 * 根据是否显示快捷菜单（操作和详细信息）来获取显示列表宽度
	 * 
	 * @return
	 */
	public int getAllWidth() {
		// Subtracts the action area's dimension so field columns share only the remaining width.
		if (isShowMoreActionMenu()) {
			return (int) (getMeasuredWidth() - mContext.getResources()
					.getDimension(R.dimen.listview_action_width));
		}
		return getMeasuredWidth();
	}

	/**
	 * 获取显示字段列的数量
	 * 
	 * @return
	 */
	public int getVisibleFieldCount() {
		if (recordSet == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < getFieldCount(); i++) {
			boolean visible = recordSet.getFieldVisible(i);
			if (visible) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 设置自定义列宽
	 * 
	 * @param widthWeight
	 *            列宽权重比例数组
	 */
	public void setColumnsWith(float[] widthWeight) {
		// Stores the caller's array itself, so later changes to it alter the widths.
		columnWidths = widthWeight;
	}

	/**
	 * 初始化列表适配器
	 */
	private void initAdapter() {
		density = mContext.getResources().getDisplayMetrics().density;
		// Attaches widget_listview into this layout, so findViewById on this view finds its
		// children from here on.
		LayoutInflater.from(mContext).inflate(R.layout.widget_listview, this,
				true);
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.mz_pulltorefresh_expandablelistview);

		mContentListView = mPullToRefreshExpandableListView.getRefreshableView();
		listViewAdapter = new CustomListViewAdapter(mContext, this);
		mContentListView.setAdapter(listViewAdapter);
		

	}

	/**
	 * 获取更多按钮的宽度
	 */
	public int getMoreActionWidth() {
		// 13 dp converted to pixels using the density captured in initAdapter.
		return (int) (density * 13.0f);
	}

	/**
	 * 设置列表当前页码顶部栏和底部栏
	 */
	private void setHeaderAndFooter() {
		// 设置列表顶部标题栏内容
		headerLayout = (LinearLayout) findViewById(R.id.heading_row);
		// The header container is looked up on every frame, but columns are built only while
		// headerColumnInited is false.
		if (headerColumnInited)
			return;
		headerLayout.removeAllViews();
		for (int i = 0; i < getFieldCount(); i++) {
			if (recordSet.getFieldVisible(i)) {
				// -1 keeps the title style size set by modeTitle when no default value format
				// exists.
				float fontSize = -1;
				MZTextView textView = new MZTextView(mContext);

				/** 设置标题文本样式 */
				textView.modeTitle(MZTextView.TileSize.TileSizeH1);
				if (UniListView.getDefaultValueFormat() != null)
					fontSize = UniListView.getDefaultValueFormat().getTextSize();
				if (fontSize != -1)
					textView.setTextSize(fontSize);
				textView.setText(getFieldAliasName(i));
				// Uses the same public width method as field columns so the header lines up with
				// the field columns.
				textView.setWidth((int) getColumnWidthByFieldIndex(i));
				textView.setTextAlign(Gravity.CENTER_VERTICAL
						| Gravity.CENTER_HORIZONTAL);
				headerLayout.addView(textView);
			}
		}

		if (loadMode == LoadMode.LoadMode_Page) {
			setFooterLayout_LoadModePage();
		} else {
			setFooterLayout_LoadModePull();
		}
		// Also set when no data is loaded yet (zero fields, footer skipped); loadContentListView
		// clears it again.
		headerColumnInited = true;
	}

	/**
	 * 按分页加载,设置列表底部按钮及事件
	 */
	private void setFooterLayout_LoadModePage() {
		// Needs a record set whose first row is non-null before any footer is shown.
		if (recordSet == null || recordSet.get(0) == null) {
			return;
		}
		if (isAddMoreButtonShow()) {
			createAddButton();
		}

		// Paging buttons appear only in read-only mode without the add button.
		if (!editable && !isAddMoreButtonShow()) {
			// 显示列表当前页码的各个按钮
			showFootButtons();
			// 显示当前所在页码和总页数
			showPageIndicator(pageNumber);
		}
	}

	/**
	 * Must run before showPageIndicator, which writes into listview_current_total_page found here.
	 */
	private void showFootButtons() {
		findViewById(R.id.footer_row).setVisibility(View.VISIBLE);
		listview_home_page_btn = (Button) findViewById(R.id.listview_home_page_button);
		listview_previous_page_btn = (Button) findViewById(R.id.listview_previous_page_button);
		listview_current_total_page = (Button) findViewById(R.id.listview_current_total_page);
		listview_next_page_btn = (Button) findViewById(R.id.listview_next_page_button);
		listview_end_page_btn = (Button) findViewById(R.id.listview_end_page_button);
		listview_home_page_btn.setOnClickListener(footButtonClick);
		listview_previous_page_btn.setOnClickListener(footButtonClick);
		listview_next_page_btn.setOnClickListener(footButtonClick);
		listview_end_page_btn.setOnClickListener(footButtonClick);
	}

	private void createAddButton() {
		findViewById(R.id.add_record_btn).setVisibility(View.VISIBLE);
		add_record_btn = (Button) findViewById(R.id.add_record_btn);
		// Appends addNewRowsStep rows, selects the last one and scrolls so it sits at the list
		// height minus one default column width from the top.
		add_record_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addNewRows(addNewRowsStep);
				listViewAdapter.setDataRow(recordSet);
				listViewAdapter.setSelectItem(recordSet.size() - 1);
				// 滑动到指定位置
				mContentListView.setSelectionFromTop(recordSet.size() - 1,
						mPullToRefreshExpandableListView.getHeight() - getDefaultColumnWidth());
			}
		});
	}

	/**
	 * Needs listViewListener set; each new row gets the record set's field index so field names
	 * resolve, and rows are appended in memory only.
	 */
	private void addNewRows(int nCount) {
		for (int i = 0; i < nCount; i++) {
			DataRow row = listViewListener.onNewDataRow();
			row.setFieldsIndex(recordSet.getFieldsIndex());
			recordSet.addDataRow(row);
		}
	}

	private void setFooterLayout_LoadModePull() {
		findViewById(R.id.bottom_ll).setVisibility(View.GONE);
		// Each pull replaces the record set with the next page rather than appending; on the last
		// page getNextPage does not advance, so that page is queried again.
		mPullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				getNextData();
				listViewAdapter.setDataRow(recordSet);
				setDefaultViewClose();// 默认关闭所有view
				listViewAdapter.notifyDataSetChanged();
				mPullToRefreshExpandableListView.onRefreshComplete();

			}
		});
	}

	/**
	 * Collapses every group, then installs the expand listener chosen by
	 * expandableListViewChildClick.
	 */
	public void setDefaultViewClose() {
		int groupCount = mContentListView.getExpandableListAdapter()
				.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			mContentListView.collapseGroup(i);
		}
		setAllChildViewClose();
	}

	/**
	 * 设置关闭所有子View
	 */
	private void setAllChildViewClose() {
		// With true, expanding a group collapses every other group so at most one stays open.
		if (expandableListViewChildClick) {
			mContentListView
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							try {
								int groupCount = mContentListView
										.getExpandableListAdapter()
										.getGroupCount();
								for (int i = 0; i < groupCount; i++) {
									if (groupPosition != i) {
										mContentListView.collapseGroup(i);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			mContentListView
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							try {
								int groupCount = mContentListView
										.getExpandableListAdapter()
										.getGroupCount();
								for (int i = 0; i < groupCount; i++) {
									if (groupPosition == i) {
										mContentListView.collapseGroup(i);
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}

	}

	/**
	 * Takes the table name from the first row, refreshes the counts, advances the page if one
	 * remains and queries it; the record set must be non-null.
	 */
	private void getNextData() {
		if (recordSet.get(0) == null) {
			return;
		}
		tableName = recordSet.get(0).getTableName();
		Table table = DataManager.getInstance().getTableByName(tableName);
		totalCount = getTotalCount();
		pageCount = getPageCount();
		pageNumber = getNextPage();
		recordSet = table.QueryPage(queryFields, queryFilter, maxRowsPerPage, pageNumber);
	}

	/**
	 * 取总记录数
	 */
	private int getTotalCount() {
		// An empty table name gives 0 without querying any table.
		if (tableName.equals("")) {
			totalCount = 0;
			return totalCount;
		}
		Table table = DataManager.getInstance().getTableByName(tableName);
		totalCount = table.QueryRowCount(queryFilter);
		return totalCount;
	}

	private boolean isHasPrePage() {
		return pageNumber - 1 >= 0;
	}

	private boolean isNextPage() {
		return pageNumber + 1 <= getPageCount();
	}

	/**
	 * Returns the last zero-based page index: 25 rows at 10 per page gives 2, 20 rows gives 1; a
	 * negative pageCount or zero rows returns 0 and leaves pageCount unchanged.
	 */
	private int getPageCount() {
		if (pageCount < 0 || totalCount == 0)
			return 0;
		int nextPageData = 0;
		if (totalCount % maxRowsPerPage == 0) {
			nextPageData = totalCount / maxRowsPerPage - 1;
		} else {
			nextPageData = totalCount / maxRowsPerPage;
		}
		pageCount = nextPageData;
		return pageCount;
	}

	/**
	 * Stays on page 0 instead of going negative.
	 */
	private int getPrePage() {
		if (isHasPrePage()) {
			pageNumber = pageNumber - 1;
		}
		return pageNumber;
	}

	/**
	 * Stays on the last page instead of passing pageCount.
	 */
	private int getNextPage() {
		if (isNextPage()) {
			pageNumber = pageNumber + 1;
		}
		return pageNumber;
	}

	/**
	 * 显示图层当前页码与图层总页数
	 */
	private void showPageIndicator(int page) {
		totalCount = getTotalCount();
		pageCount = getPageCount();
		listview_current_total_page.setText(page + 1 + "/" + (pageCount + 1));
	}

	/**
	 * Refreshes the counts, picks the target page from the button id (clamped by getPrePage and
	 * getNextPage; end jumps to the last index), then re-queries that page, rebinds the adapter
	 * and collapses all groups.
	 */
	MzOnClickListener footButtonClick = new MzOnClickListener() {
		@Override
		public void onClick_try(View v) throws Exception {
			Table table = DataManager.getInstance().getTableByName(tableName);
			totalCount = getTotalCount();
			pageCount = getPageCount();
			if (v.getId() == R.id.listview_home_page_button) {
				pageNumber = 0;
			} else if (v.getId() == R.id.listview_previous_page_button) {
				pageNumber = getPrePage();
			} else if (v.getId() == R.id.listview_next_page_button) {
				pageNumber = getNextPage();
			} else if (v.getId() == R.id.listview_end_page_button) {
				pageNumber = getPageCount();
			}
			showPageIndicator(pageNumber);
			recordSet = table.QueryPage(queryFields, queryFilter, maxRowsPerPage, pageNumber);
			listViewAdapter.setDataRow(recordSet);
			setDefaultViewClose();// 默认关闭所有view
			listViewAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 设置显示的数据源，不带过滤条件
	 * 
	 * @param recordSet
	 *            记录集
	 * @param queryFields
	 *            查询字段
	 */
	public void setData(RecordSet recordSet, String queryFields) {
		setData(recordSet, queryFields, "");
	}

	/**
	 * 设置显示的数据源
	 * 
	 * @param recordSet
	 *            查询出来的记录集
	 * @param queryFields
	 *            查询字段
	 * @param queryFilter
	 *            查询过滤条件
	 */
	public void setData(RecordSet recordSet, String queryFields, String queryFilter) {
		// The record set is dereferenced at once, so it must not be null; the table name for later
		// paging comes from it.
		this.recordSet = recordSet;
		this.tableName = recordSet.getTableName();
		this.queryFields = queryFields;
		this.queryFilter = queryFilter;

		int nSize = this.recordSet.size();
		// With the default of 1, an empty result gets one blank row, so the empty branch in
		// loadContentListView is reached only when initBlankRows is 0 or less.
		if (nSize < initBlankRows) {
			addNewRows(initBlankRows - this.recordSet.size());
		}

		loadContentListView();
	}

	private void loadContentListView() {
		pageNumber = 0;
		pageCount = 0;
		if (this.recordSet.size() == 0) {
			// Marks an empty set; the indicator is updated only if the footer buttons were already
			// looked up.
			pageCount = -1;
			if (listview_current_total_page != null)
				showPageIndicator(0);
		}
		listViewAdapter.setDataRow(this.recordSet);
		listViewAdapter.setSelectItem(0);// 选中第一条记录
		setDefaultViewClose();// 默认关闭所有view
		// Forces the next pre-draw to rebuild the header and footer for the new fields.
		headerColumnInited = false;
	}

	/**
	 * 设置字段值可编辑
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean getEditable() {
		return this.editable;
	}

	public void bindEditableView(final TextView tv, int nRowIndex,
			String tableName) {
	}

	public void bindReadOnlyView(View tv, int nRowIndex) {
	}

	@Override
	public void setValue(UniValueCell cell, String value) {
		// The cell's row index addresses the current page; the row is saved at once, before the
		// list refreshes.
		DataRow dataRow = recordSet.getDataRows().get(cell.getRowIndex());
		dataRow.setValue(cell.getField(), value);
		dataRow.save();
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除一个
	 * 
	 * @param index
	 */
	public void deleteItem(int index) {
		ArrayList<DataRow> rows = recordSet.getDataRows();
		// Removes the row from the in-memory page only, then selects the first remaining row if
		// any.
		rows.remove(rows.get(index));
		if (rows.size() > 0) {
			setSelectItem(0);
		}
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除一个
	 * 
	 * @param row
	 */
	public void deleteItem(DataRow row) {
		ArrayList<DataRow> rows = recordSet.getDataRows();
		rows.remove(row);
		if (rows.size() > 0) {
			setSelectItem(0);
		}
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 行的选中事件<br/>
	 * 参数：<br/>
	 * 　　Index :选中行的索引号，从0开始<br/>
	 * 　　Row :选中的行数据<br/>
	 * 无返回值<br/>
	 * 
	 * @see DataRow
	 * @param index
	 *            行的索引号
	 * @param row
	 *            选中行的数据
	 */

	public void onItemSelected(int index, DataRow row) {
		// Does nothing when no listener is set.
		if (listViewListener != null) {
			listViewListener.onItemSelected(index, row);
		}
	}

	/**
	 * 设置列表listView的点击事件，从而手动重写点击相应
	 * 
	 * @param listViewListener
	 */
	public void setListViewListener(UniListViewListener listViewListener) {
		this.listViewListener = listViewListener;
	}

	/**
	 * 获取设置列表listView的点击事件
	 * 
	 * @return
	 */
	@Override
	public UniListViewListener getListViewListener() {
		return listViewListener;
	}

	/**
	 * 数据列表滚动控制
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the animation runs, each frame scrolls vertically to the scroller's current Y and
		// requests another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public void startScroll(int fx, int fy, int dx, int dy) {
		// Animates over 500 ms from fy toward fy + dy, but the direct scrollTo first jumps to dy
		// until computeScroll takes over.
		scroller.startScroll(fx, fy, dx, dy, 500);
		invalidate();
		scrollTo(0, dy);
	}

	@Override
	public void resetPosition() {
		// A zero-distance animation makes computeScroll scroll back to Y 0 for the next 500 ms.
		scroller.startScroll(0, 0, 0, 0, 500);
		invalidate();
	}

	/**
	 * 执行相应操作的方法
	 * 
	 * @param action
	 *            操作对象
	 * @param row
	 *            数据行
	 */
	public void onActionDo(BusinessAction action, DataRow row) {
		// The listener is required; its result decides whether the adapter's selected row, not the
		// passed row, is removed locally after a delete action.
		boolean isDeleteSucc = listViewListener.onActionDo(action, row);
		/** 删除状态根据返回状态而定 */
		if (action.isDelete() && isDeleteSucc) {
			deleteItem(listViewAdapter.getSelectItem());
		}
	}

	public String getTable() {
		return tableName;
	}

	public void setSelectItem(int n) {
		listViewAdapter.setSelectItem(n);
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public DataRow getDataRow(String table, int nRowIndex) {
		// The table argument is ignored; the index addresses the current page.
		return recordSet.get(nRowIndex);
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
		DataRow row = getDataRow(cell.getTable(), cell.getRowIndex());
		return row.getValue(cell.getField());
	}

	public CustomListViewListener getCustomListViewListener() {
		return customListViewListener;
	}

	public void setCustomListViewListener(
			CustomListViewListener customListViewListener) {
		this.customListViewListener = customListViewListener;
	}

	public void onShowActionClick(View v, int position, DataRow row) {
		// Forwarded only when a custom listener is set.
		if (customListViewListener != null) {
			customListViewListener.onShowActionClick(v, position, row);
		}
	}

}
