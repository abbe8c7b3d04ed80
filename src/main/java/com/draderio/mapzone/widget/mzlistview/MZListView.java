/*
 * A LinearLayout list widget that shows the rows of a RecordSet in an expandable list, with a
 * header row of visible field titles and a footer that holds either page buttons or
 * pull-to-refresh. The constructors inflate the layout and register a pre-draw listener. setData
 * stores the record set and query, pads it with blank rows, resets paging and hands the rows to
 * the adapter. It also clears headerColumnInited, so the next pre-draw rebuilds the header and
 * footer. The page buttons and pull refresh share pageNumber, pageCount and totalCount, and both
 * re-query the Table found by name through DataManager, replacing recordSet with one page.
 */
package com.draderio.mapzone.widget.mzlistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.library.PullToRefreshBase;
import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.panel.BasePanelFragment;
import com.draderio.mapzone.uniform.core.IUniViewContainer;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.widget.listview.DefaultParameters;
import com.draderio.mapzone.widget.listview.MZTextView;
import com.draderio.mapzone.widget.listview.UniListViewConst;
import com.draderio.mapzone.widget.listview.UniListViewListener;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 列表浏览控件
 */
public class MZListView extends LinearLayout implements UniListViewConst,
		IUniViewContainer {

	/**
	 * 加载模式
	 * 
	 * LoadMode_Page 分页方式加载 LoadMode_Pull 下拉方式加载 LoadMode_None 不加载
	 */
	public enum LoadMode {
		/** 分页加载 */
		LoadMode_Page,
		/** 下拉加载 */
		LoadMode_Pull,
		/** 不加载 */
		LoadMode_None
	};

	/**
	 * 是否可以编辑
	 */
	public boolean editable = false;
	/**
	 * 是否可子列点击 true:只展开被点击的位置,收缩其他项; false:展开时立即收缩被展开的项
	 */
	private boolean expandableListViewChildClick = true;

	/**
	 * 表头是否已初始化
	 */
	private boolean headerColumnInited = false;

	/**
	 * 显示更多操作菜单的开关 The switch controls whether more operation menu show
	 */
	private boolean showMoreActionMenu = false;

	/**
	 * 显示添加更多数据 The switch controls whether more data show
	 */
	public boolean showAddMoreButton = false;

	/**
	 * 列表项可选中 The switch controls whether item can be selected.
	 */
	public boolean itemSelectable = false;

	/**
	 * UI数据配置参数
	 */
	private RecordSet recordSet;
	/**
	 * Set by every constructor before reLayout and initAdapter, because inflation and the header
	 * text views both need it.
	 */
	private Context mContext;
	/**
	 * Relative widths indexed by visible column position, not by field index; while null, the
	 * per-field weights in weightMap decide the widths.
	 */
	private float[] columnWidths;

	/**
	 * Page size passed to QueryPage and used by getPageCount, which divides by it; setPageSize and
	 * setRowsPerPage both write this one field.
	 */
	private int maxRowsPerPage = 10;
	/**
	 * Number of rows the add button appends on each click.
	 */
	private int addNewRowsStep = 1;
	/**
	 * setData pads the record set up to this many rows; for example, an empty set with the default
	 * of 1 gets one row from the listener.
	 */
	private int initBlankRows = 1;

	/**
	 * Row count from Table.QueryRowCount under queryFilter; it is recomputed before each page
	 * indicator update.
	 */
	public int totalCount = 0;
	/**
	 * Zero-based index of the last page, not the number of pages; loadContentListView sets -1 to
	 * mark an empty record set.
	 */
	public int pageCount;
	/**
	 * Key for DataManager.getTableByName; an empty string makes getTotalCount return 0 without
	 * querying.
	 */
	public String tableName = "";
	private String queryFilter = "";
	private String queryFields;
	/**
	 * Zero-based current page; the indicator shows it plus one.
	 */
	private int pageNumber;
	/**
	 * Read only when the footer is built: LoadMode_Page selects page buttons, and every other
	 * value takes the pull-to-refresh branch.
	 */
	private LoadMode loadMode = LoadMode.LoadMode_Page;

	/**
	 * 主内容listView的适配器
	 */
	private UniListViewAdapter listViewAdapter;

	/**
	 * 属性加入控件中
	 */
	private PullListView mPullToRefreshExpandableListView;
	/**
	 * Inner expandable list from getRefreshableView; it holds the adapter and the group expand
	 * state.
	 */
	private PullListView.InternalExpandableListView mContentListView;

	/**
	 * Looked up again on each header build rather than cached at inflation.
	 */
	private LinearLayout headerLayout;

	/**
	 * Supplies new rows in addNewRows and receives selection and action callbacks; addNewRows and
	 * onActionDo call it without a null check, so it must be set before blank rows are added or
	 * actions arrive.
	 */
	private UniListViewListener listViewListener;

	/**
	 * 分页button
	 */
	private Button listview_home_page_btn;
	private Button listview_previous_page_btn;
	private Button listview_current_total_page;
	private Button listview_next_page_btn;
	private Button listview_end_page_btn;
	private Button add_record_btn;

	/**
	 * Cached measured width; most width helpers overwrite it with getMeasuredWidth before using
	 * it.
	 */
	private int viewWidth = 0;
	private boolean hasMeasured = false;

	/**
	 * 宽度参数
	 * 
	 */
	Map<String, Integer> weightMap = new HashMap<String, Integer>();

	/**
	 * reLayout registers the pre-draw listener before initAdapter inflates the layout; this works
	 * because the listener only runs at draw time, when the inflated views exist.
	 */
	public MZListView(Context context) {
		super(context);
		this.mContext = context;
		reLayout();
		initAdapter();
	}

	/**
	 * Same setup as the one-argument constructor, for inflation from XML.
	 */
	public MZListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		reLayout();
		initAdapter();
	}

	/**
	 * Same setup, with a default style attribute.
	 */
	public MZListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		reLayout();
		initAdapter();
	}

	/**
	 * 设置字段相对宽度
	 * 
	 * @param field
	 *            字段名称
	 * @param weight
	 *            相对宽度
	 */
	public void setFieldWeight(String field, int weight) {
		// Keyed by the name recordSet.getFieldName returns; the new weight is seen only when the
		// header and rows are measured again.
		weightMap.put(field, weight);
	}

	/**
	 * 获取字段相对宽度
	 * 
	 * @param field
	 *            字段名称
	 * @return 相对宽度
	 */
	private int getFieldWeight(String field) {
		// Fields without an entry weigh 1.
		if (weightMap.containsKey(field)) {
			return weightMap.get(field);
		}
		return 1;
	}

	/**
	 * 获取所有可见字段权重之和
	 * 
	 * @return 权重之和
	 */
	private int getSumWeight() {
		// Sums the map values, then adds 1 for each visible field beyond the map size; for
		// example, 4 visible fields with {name:3} give 3 + (4 - 1) = 6.
		int weightSum = 0;
		int count = getVisibleFieldCount();
		for (String key : weightMap.keySet()) {
			weightSum += weightMap.get(key);
		}
		weightSum += count - weightMap.size(); // 加上默认权重
		return weightSum;
	}

	/**
	 * 获取页记录条数
	 * 
	 * @return 页记录条数
	 */
	public int getPageSize() {
		return maxRowsPerPage;
	}

	/**
	 * 设置页记录条数
	 * 
	 * @param pageSize
	 *            页记录条数
	 */
	public void setPageSize(int pageSize) {
		this.maxRowsPerPage = pageSize;
	}

	/**
	 * 获新增的记录数
	 * 
	 * @return 整型的新增的记录数
	 */
	public int getAddNewRowsStep() {
		return addNewRowsStep;
	}

	/**
	 * 设置新增的记录数
	 * 
	 * @param addNewRowsStep
	 *            新增的记录数
	 */
	public void setAddNewRowsStep(int addNewRowsStep) {
		this.addNewRowsStep = addNewRowsStep;
	}

	/**
	 * 列表项是否可选
	 * 
	 * @return true 可选 false 不可选
	 */
	public boolean isItemSelectable() {
		return itemSelectable;
	}

	/**
	 * 设置列表项是否可选
	 * 
	 * @param selectable
	 *            true 可选 false 不可选
	 */
	public void setItemSelectable(boolean selectable) {
		this.itemSelectable = selectable;
	}

	/**
	 * 新增按钮显示
	 * 
	 * @return true 显示 false 不显示
	 */
	public boolean isAddMoreButtonShow() {
		return this.showAddMoreButton;
	}

	/**
	 * 设置新增按钮显示
	 * 
	 * @param addMoreButton
	 *            true 显示 false 不显示
	 */
	public void setAddMoreButtonShow(boolean addMoreButton) {
		this.showAddMoreButton = addMoreButton;
		if (showAddMoreButton) {
			// The add button and pull-to-refresh are kept apart: turning the button on disables
			// pull mode, and turning it off leaves the mode as it is.
			mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * 操作菜单显示
	 * 
	 * @return true 显示 false 不显示
	 */
	public boolean isShowMoreActionMenu() {
		return showMoreActionMenu;
	}

	/**
	 * 设置操作菜单显示
	 * 
	 * @param showMoreActionMenu
	 *            true 显示 false 不显示
	 */
	public void setIsShowMoreActionMenu(boolean showMoreActionMenu) {
		this.showMoreActionMenu = showMoreActionMenu;
	}

	/**
	 * 获取页记录条数
	 * 
	 * @return 整型的记录条数
	 */
	public int getRowsPerPage() {
		// Same field as getPageSize.
		return maxRowsPerPage;
	}

	/**
	 * 设置页记录条数
	 * 
	 * @param rowsOfPage
	 *            页记录条数
	 */
	public void setRowsPerPage(int rowsOfPage) {
		this.maxRowsPerPage = rowsOfPage;
	}

	/**
	 * 设置可子项点击
	 * 
	 * @param expandableListViewChildClick
	 *            true:只展开被点击的位置,收缩其他项; false:展开时立即收缩被展开的项
	 */
	public void setExpandableListViewChildClick(
			boolean expandableListViewChildClick) {
		// Read when setAllChildViewClose installs the expand listener, so a change takes effect on
		// the next setDefaultViewClose.
		this.expandableListViewChildClick = expandableListViewChildClick;
	}

	/**
	 * 设置加载模式
	 * 
	 * @param loadMode
	 *            LoadMode_Page 分页方式加载 LoadMode_Pull 下拉方式加载 LoadMode_None 不加载
	 */
	public void setLoadMode(LoadMode loadMode) {
		this.loadMode = loadMode;
	}

	/**
	 * 获取字段的个数
	 * 
	 * @return 字段的个数
	 */
	public int getFieldCount() {
		// Counts hidden fields as well; 0 when no record set is bound.
		if (recordSet == null) {
			return 0;
		}
		return recordSet.getFieldCount();
	}

	/**
	 * 通过字段下标获取字段的别名
	 * 
	 * @param position
	 *            字段的下标
	 * @return 字段的别名
	 */
	private String getFieldAliasName(int position) {
		// Returns null when no record set is bound.
		if (recordSet == null) {
			return null;
		}
		return recordSet.getFieldAliasName(position);
	}

	/**
	 * 实现布局
	 */
	private void reLayout() {
		/**
		 * 添加监听器 监听控件的初次布局和尺寸变化
		 */
		this.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// The width is captured on the first draw, and again while it is still
						// zero, i.e. before layout has measured the view.
						if (!hasMeasured || viewWidth == 0) {
							viewWidth = getMeasuredWidth();
							hasMeasured = true;
						}
						// Called on every frame but returns early once headerColumnInited is set;
						// returning true lets the draw go ahead.
						setHeaderAndFooter();
						return true;
					}
				});
	}

	/**
	 * 初始化数据
	 */
	private void initData(Context context) {
		// Estimates a keyboard height as screen height / 2.3 (1920 px gives 834), takes the larger
		// of that and the panel default, then adds 150 dp; at density 3 this is 834 + 450 = 1284.
		// The cast needs an Activity context.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		systemKeyboardHeight = (int) (point.y / 2.3);

		int defaultHeight = BasePanelFragment.getDefaultHeight((Activity) context);
		int keybordHeight = Math.max(systemKeyboardHeight, defaultHeight);
		float density = context.getResources().getDisplayMetrics().density;
		margingBottom = keybordHeight + (int) (density * 150);
	}

	/**
	 * Written only by initData.
	 */
	private int systemKeyboardHeight;

	private int margingBottom;

	/**
	 * 获得默认列宽
	 * 
	 * @return int 默认列宽
	 */
	private int getDefaultColumnWidth() {
		// Before layout the measured width is 0, so the fixed DefaultParameters width is used;
		// otherwise the width is split evenly, e.g. 1080 / 4 visible fields = 270.
		viewWidth = getMeasuredWidth();
		if (viewWidth == 0) {
			return (int) DefaultParameters.columnWidth;
		} else {
			int defaultNumColumn = getVisibleFieldCount();
			return viewWidth / defaultNumColumn;
		}
	}

	/**
	 * 按照字段权重获取列宽
	 * 
	 * @param fieldIndex
	 *            字段下标
	 * @return float 列宽
	 */
	private float getDefaultColumnWidth(int fieldIndex) {
		// Weighted share of the measured width; for example, 1080 px with weight 3 out of a sum of
		// 6 gives 540.
		viewWidth = getMeasuredWidth();
		if (viewWidth == 0) {
			return getDefaultColumnWidth();
		} else {
			String field = recordSet.getFieldName(fieldIndex);
			int weight = getFieldWeight(field);
			int totalWeight = getSumWeight();
			return viewWidth * ((float) weight / totalWeight);
		}
	}

	/**
	 * 依据字段下标获取列宽
	 * 
	 * @param columnNum
	 *            字段的下标
	 * @return float 列宽
	 */
	public float getColumnWidthByFieldIndex(int columnNum) {
		if (recordSet == null) { // 如果没有视图列没有记录，默认列宽
			return getDefaultColumnWidth(columnNum);
		}

		// Turns a field index into a visible column index by counting visible fields up to and
		// including columnNum; with visibility [T,F,T], field 2 maps to column 1. A hidden field
		// gets the index of the last visible field before it, and -1 (no visible field yet) gives
		// the even default width.
		int listViewColumnIndex = -1;
		for (int i = 0; i < getFieldCount(); i++) {
			if (recordSet.getFieldVisible(i)) {
				listViewColumnIndex++;
			}
			if (columnNum == i) {
				break;
			}
		}

		return (listViewColumnIndex >= 0) ? getColumnWidth(
				listViewColumnIndex, columnNum) : getDefaultColumnWidth();
	}

	/**
	 * 根据可见字段下标和字段下标获取列宽
	 * 
	 * @param listViewColumnIndex
	 *            可见字段下标
	 * @param fieldIndex
	 *            字段下标
	 * @return float 列宽
	 */
	private float getColumnWidth(int listViewColumnIndex, int fieldIndex) {
		// Without explicit widths, the per-field weights decide.
		if (columnWidths == null) { // 如果没有指定列宽，默认列宽
			return getDefaultColumnWidth(fieldIndex);
		}

		viewWidth = getMeasuredWidth();
		// 根据控件的总宽度，计算出总权重，每个字段的权重占总权重的比例
		float weightSum = 0;
		for (int i = 0; i < columnWidths.length; i++) {
			weightSum += columnWidths[i];
		}
		// Scales the relative widths to the measured width; {1,2,1} across 800 px gives a ratio of
		// 200, so column 1 is 400 px wide. Columns past the array's end fall back to weights.
		float defaultWidthRatio = viewWidth / weightSum;

		// 依据指定宽度列表计算列宽
		if (listViewColumnIndex < columnWidths.length) {
			return columnWidths[listViewColumnIndex] * defaultWidthRatio;
		}

		// 依据默认列宽计算宽度
		return getDefaultColumnWidth(fieldIndex);
	}

	/**
	 * 获得可见字段的个数
	 * 
	 * @return int 可见字段的个数
	 */
	public int getVisibleFieldCount() {
		// Rescans the visibility flags on every call.
		if (recordSet == null) {
			return 0;
		}

		int visibleFieldCount = 0;
		for (int i = 0; i < getFieldCount(); i++) {
			if (recordSet.getFieldVisible(i)) {
				visibleFieldCount++;
			}
		}
		return visibleFieldCount;
	}

	/**
	 * 设置各可见列的相对宽度
	 * 
	 * @param columnsWidth
	 *            各列的相对宽度
	 */
	public void setColumnsWith(float[] columnsWidth) {
		// Entries follow visible column order, as getColumnWidth reads them.
		this.columnWidths = columnsWidth;
	}

	/**
	 * 有两个目的： 1、inflate xml； 2、包装组件
	 * 
	 * 创建主内容listView的适配器
	 */
	private void initAdapter() {
		// attachToRoot is true, so the layout's views become children of this one; every
		// findViewById in this class depends on that.
		LayoutInflater.from(mContext).inflate(R.layout.widget_listview, this,
				true);
		mPullToRefreshExpandableListView = (PullListView) this
				.findViewById(R.id.mz_pulltorefresh_expandablelistview);
		// 使用控件
		mContentListView = (PullListView.InternalExpandableListView) mPullToRefreshExpandableListView
				.getRefreshableView();

		updateSize();

		// The adapter is given this view as its container.
		listViewAdapter = new UniListViewAdapter(mContext, this);
		// 主列表项的适配器
		mContentListView.setAdapter(listViewAdapter);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateSize();
	}

	/**
	 * 填充表头
	 * 
	 * 填充表尾
	 */
	private void setHeaderAndFooter() {
		// The lookup comes before the early return, so headerLayout is set even on frames that
		// skip the rebuild.
		headerLayout = (LinearLayout) this.findViewById(R.id.heading_row);
		if (headerColumnInited) {
			return;
		}
		// 填充表头
		headerLayout.removeAllViews();
		for (int i = 0; i < getFieldCount(); i++) {
			if (recordSet.getFieldVisible(i)) {
				MZTextView headerTextView = new MZTextView(mContext);
				headerTextView.modeTitle(MZTextView.TileSize.TileSizeH1);
				headerTextView.setText(getFieldAliasName(i));
				// Uses the same width calculation as the columns, so titles line up with the
				// cells.
				headerTextView.setWidth((int) getColumnWidthByFieldIndex(i));
				headerTextView.setTextAlign(Gravity.CENTER);
				headerLayout.addView(headerTextView);
			}
		}

		if (loadMode == LoadMode.LoadMode_Page) {
			setFooterLayout_LoadModePage();// 填充表尾(根据不同加载方式在不同wedget)
		} else {
			setFooterLayout_LoadModePull();
		}

		// Set only after the footer is built, so later pre-draws skip all of this until
		// loadContentListView clears it.
		headerColumnInited = true;
	}

	/**
	 * 分页方式添加footer
	 */
	private void setFooterLayout_LoadModePage() {

		// An empty record set gets no footer; because the caller still sets headerColumnInited,
		// none appears until the next setData.
		if (recordSet == null || recordSet.get(0) == null)
			return;
		if (isAddMoreButtonShow()) {
			createAddButton();
		}

		// 根据记录是否可编辑, 显示隐藏分页按钮
		if (this.editable || isAddMoreButtonShow()) {
			return;
		} else {
			showFootButtons();
			// 分页显示
			showPageIndicator(pageNumber);
		}
	}

	/**
	 * 显示footbutton
	 */
	private void showFootButtons() {
		// Listeners are attached each time this runs; all four page buttons share footButtonClick.
		findViewById(R.id.footer_row).setVisibility(View.VISIBLE);
		listview_home_page_btn = (Button) this
				.findViewById(R.id.listview_home_page_button);
		listview_previous_page_btn = (Button) this
				.findViewById(R.id.listview_previous_page_button);
		listview_current_total_page = (Button) this
				.findViewById(R.id.listview_current_total_page);
		listview_next_page_btn = (Button) this
				.findViewById(R.id.listview_next_page_button);
		listview_end_page_btn = (Button) this
				.findViewById(R.id.listview_end_page_button);
		// 分页button事件
		listview_home_page_btn.setOnClickListener(footButtonClick);
		listview_previous_page_btn.setOnClickListener(footButtonClick);
		listview_next_page_btn.setOnClickListener(footButtonClick);
		listview_end_page_btn.setOnClickListener(footButtonClick);
	}

	/**
	 * 创建按钮
	 */
	private void createAddButton() {
		// Each click appends rows, rebinds the adapter, selects the last row and scrolls so that
		// row sits near the bottom, offset by the list height minus the default column width.
		this.findViewById(R.id.add_record_btn).setVisibility(VISIBLE);
		this.add_record_btn = (Button) this.findViewById(R.id.add_record_btn);
		// 添加button事件
		this.add_record_btn.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				addNewRows(addNewRowsStep);
				listViewAdapter.setDataRow(recordSet);
				listViewAdapter.setSelectItem(recordSet.size() - 1);
				mContentListView.setSelectionFromTop(recordSet.size() - 1,
						mPullToRefreshExpandableListView.getHeight()
								- getDefaultColumnWidth());
				mPullToRefreshExpandableListView.requestLayout();
			}
		});
	}

	/**
	 * Each new row is handed the record set's field index, so it resolves field names the same way
	 * as the existing rows.
	 */
	private void addNewRows(int rowsNumber) {
		for (int i = 0; i < rowsNumber; i++) {
			DataRow dr = listViewListener.onNewDataRow();
			dr.setFieldsIndex(recordSet.getFieldsIndex());
			recordSet.addDataRow(dr);
		}
	}

	/**
	 * 下拉方式footer
	 */
	private void setFooterLayout_LoadModePull() {
		// 隐藏掉footerView底部的分页条
		findViewById(R.id.bottom_ll).setVisibility(GONE);
		// Loads the next page, rebinds it, collapses the groups, then calls onRefreshComplete to
		// end the refreshing state.
		mPullToRefreshExpandableListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						getNextData();
						listViewAdapter.setDataRow(recordSet);
						setDefaultViewClose();
						listViewAdapter.notifyDataSetChanged();
						mPullToRefreshExpandableListView.onRefreshComplete();
					}
				});
	}

	public void setDefaultViewClose() {
		// Collapses every group, then reinstalls the expand listener according to
		// expandableListViewChildClick.
		int groupCount = mContentListView.getExpandableListAdapter()
				.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			mContentListView.collapseGroup(i);
		}
		setAllChildViewClose();
	}

	/**
	 * ContentListView,设置子项是否可以多项点击展开
	 * 
	 */
	private void setAllChildViewClose() {

		// When true, expanding a group collapses all the others, so at most one stays open; when
		// false, the group just expanded is collapsed at once, so none stays open.
		if (expandableListViewChildClick) {
			mContentListView
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupMenu_position) {// 设置监听事件：设置一组只显示一项
							int groupCount = mContentListView
									.getExpandableListAdapter().getGroupCount();
							for (int i = 0; i < groupCount; i++) {
								if (groupMenu_position != i) {

									mContentListView.collapseGroup(i);
								}
							}
						}
					});
		} else {
			mContentListView
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

						@Override
						public void onGroupExpand(int groupPosition) {
							int groupCount = mContentListView
									.getExpandableListAdapter().getGroupCount();

							for (int i = 0; i < groupCount; i++) {
								if (groupPosition == i) {

									mContentListView.collapseGroup(i);
									return;
								}
							}

						}
					});
		}
	}

	/** 获取下一页的数据，下拉刷新 */
	private void getNextData() {
		// Takes the table name from the first row. On the last page getNextPage leaves pageNumber
		// unchanged, so the same page is loaded again; the loaded page replaces the rows rather
		// than being appended to them.
		if (recordSet.get(0) != null) {
			tableName = recordSet.get(0).getTableName();
			Table table = DataManager.getInstance().getTableByName(tableName);
			totalCount = getTotalCount();
			pageCount = getPageCount();
			pageNumber = getNextPage();
			recordSet = table.QueryPage(queryFields, queryFilter,
					maxRowsPerPage, pageNumber);
		}
	}

	/**
	 * 获得总记录数
	 * 
	 * @return int 总记录数
	 */
	private int getTotalCount() {
		// Without a table name, the count is 0 and no query runs.
		if (this.tableName.equals("")) {
			totalCount = 0;
			return totalCount;
		}
		Table table = DataManager.getInstance().getTableByName(tableName);
		totalCount = table.QueryRowCount(queryFilter);
		return totalCount;
	}

	/**
	 * 是否拥有前一页,不能向前就false
	 * 
	 * @return boolean 是否拥有前一页
	 */
	private boolean isHasPrePage() {
		// False only on page 0.
		if (pageNumber - 1 < 0) {
			return false;
		}
		return true;
	}

	/**
	 * 是否拥有下一页,不能向下就false
	 * 
	 * @return boolean 是否拥有下一页
	 */
	private boolean isNextPage() {
		// Compares against the last page index: on page 2 with a pageCount of 2 there is no next
		// page.
		if (pageNumber + 1 > getPageCount()) {
			return false;
		}
		return true;
	}

	/**
	 * 获得最后一页的页码
	 * 
	 * @return int 页码
	 */
	private int getPageCount() {
		// Zero-based last page: 20 rows at 10 per page give 1, and 21 rows give 2. A total of 0 or
		// a negative pageCount returns 0 and leaves pageCount as it was, so the -1 set for an
		// empty set remains until the next load.
		if (pageCount >= 0 && totalCount != 0) {
			if (totalCount % maxRowsPerPage == 0) {
				pageCount = totalCount / maxRowsPerPage - 1;
			} else {
				pageCount = totalCount / maxRowsPerPage;
			}
			return pageCount;
		}
		return 0;
	}

	/**
	 * 获得前一页编号
	 * 
	 * @return int 前一页编号
	 */
	private int getPrePage() {
		// Changes pageNumber as well as returning it, so callers that assign the result store the
		// same value.
		if (isHasPrePage()) {
			return --pageNumber;
		}
		return pageNumber;
	}

	/**
	 * 获得下一页编号
	 * 
	 * @return int 下一页编号
	 */
	private int getNextPage() {
		if (isNextPage()) {
			return ++pageNumber;
		}
		return pageNumber;
	}

	/**
	 * 显示页面指示器
	 * 
	 * @param pageNumber
	 *            页编号
	 */
	private void showPageIndicator(int pageNumber) {
		totalCount = getTotalCount();
		pageCount = getPageCount();
		// One-based display: page 0 with a last index of 2 shows "1/3".
		listview_current_total_page.setText(pageNumber + 1 + "/"
				+ (pageCount + 1));
	}

	/**
	 * 分页响应事件是外部按钮的，根据button.getId()生成响应事件，得到当前页面开始位置
	 */
	MzOnClickListener footButtonClick = new MzOnClickListener() {

		@Override
		public void onClick_try(View v) throws Exception {
			// In order: refreshes the counts, picks the new page from the button id, updates the
			// indicator, queries that page, rebinds the adapter and collapses the groups.
			String tableName = MZListView.this.tableName;
			Table table = DataManager.getInstance().getTableByName(tableName);
			MZListView.this.totalCount = getTotalCount();
			MZListView.this.pageCount = getPageCount();
			if (v.getId() == R.id.listview_home_page_button) {
				pageNumber = 0;
			} else if (v.getId() == R.id.listview_previous_page_button) {
				pageNumber = getPrePage();
			} else if (v.getId() == R.id.listview_next_page_button) {
				pageNumber = getNextPage();
			} else if (v.getId() == R.id.listview_end_page_button) {
				// The end button jumps to the last page index.
				pageNumber = getPageCount();
			}
			// 分页显示
			showPageIndicator(pageNumber);

			String field = MZListView.this.queryFields;
			recordSet = table.QueryPage(field, MZListView.this.queryFilter,
					maxRowsPerPage, pageNumber);

			// 填充数据
			listViewAdapter.setDataRow(recordSet);
			setDefaultViewClose();
			listViewAdapter.notifyDataSetChanged();

		}
	};

	/**
	 * Same as the three-argument form with an empty filter.
	 */
	public void setData(RecordSet recordSet, String queryFields) {
		setData(recordSet, queryFields, "");
	}

	/**
	 * 设置数据
	 * 
	 * @param recordSet
	 *            数据记录集
	 * @param queryFields
	 *            查询字段
	 * @param queryFilter
	 *            查询条件
	 */
	public void setData(RecordSet recordSet, String queryFields,
			String queryFilter) {
		// recordSet must be non-null; the table name used for later paging queries comes from it.
		this.recordSet = recordSet;
		this.tableName = recordSet.getTableName();
		this.queryFields = queryFields;
		this.queryFilter = queryFilter;
		if (recordSet.size() < initBlankRows) {
			int s = initBlankRows - recordSet.size();
			addNewRows(s);
		}
		loadContentListView();
	}

	/**
	 * 初始化加载内容列表
	 */
	private void loadContentListView() {
		// Resets paging; an empty set gets a pageCount of -1, and the indicator is updated only if
		// the footer buttons already exist.
		pageNumber = 0;
		pageCount = 0;
		if (recordSet.size() == 0) {
			pageCount = -1;
			if (listview_current_total_page != null) {
				// 分页显示
				showPageIndicator(0);
			}
		}
		// 填充数据
		listViewAdapter.setDataRow(recordSet);
		// Selects the first row and clears the header flag, so the next pre-draw rebuilds the
		// header and footer for the new data.
		listViewAdapter.setSelectItem(0);
		setDefaultViewClose();
		headerColumnInited = false;
	}

	// {{{ 编辑状态设置部分

	/**
	 * 通过外部按钮来控制此处的editable编辑状态，true则显示编辑视图否则显示查看视图
	 * 
	 * @param editable
	 *            boolean
	 */
	public void setEditable(boolean editable) {
		// Read when the footer is built; true hides the paging buttons.
		this.editable = editable;
	}

	/**
	 * 获取编辑状态标识
	 * 
	 * @return boolean editable
	 */
	public boolean getEditable() {
		return editable;
	}

	// }}}

	/**
	 * 设置单元格的值并保存
	 * 
	 * @param cell
	 *            文本控件
	 * @param value
	 *            需要设置的数据值
	 */
	@Override
	public void setValue(UniValueCell cell, String value) {
		// The cell's row index is a position in the current record set; the value is saved right
		// away, then the list redraws.
		DataRow dataRow = this.recordSet.getDataRows().get(
				cell.getRowIndex());
		dataRow.setValue(cell.getField(), value);
		dataRow.save();
		listViewAdapter.notifyDataSetChanged();

	}

	/**
	 * 删除选中项
	 */
	public void deleteItem(int selectItem) {
		// The row is removed from this list only, and the selection then returns to the first row.
		ArrayList<DataRow> dataRows = this.recordSet
				.getDataRows();

		DataRow item = dataRows.get(selectItem);
		dataRows.remove(item);
		// When the list becomes empty, the adapter's previous selection index is left as it is.
		if (dataRows.size() > 0) {
			setSelectItem(0);
		}
		listViewAdapter.notifyDataSetChanged();
	}

	public void onItemSelected(int sequence, DataRow dr) {
		// Safe with no listener.
		if (this.listViewListener != null)
			this.listViewListener.onItemSelected(sequence, dr);
	}

	/**
	 * 设置列表视图监听器
	 * 
	 * @param listViewListener
	 *            监听器
	 */
	public void setListViewListener(UniListViewListener listViewListener) {
		this.listViewListener = listViewListener;
	}

	/**
	 * 获取列表视图监听器
	 * 
	 * @return UniListViewListener 监听器
	 */
	@Override
	public UniListViewListener getListViewListener() {
		return listViewListener;
	}

	/**
	 * 业务动作响应，删除动作时删除选中项
	 * 
	 * @param act
	 *            业务动作
	 * @param dr
	 *            数据记录
	 */
	public void onActionDo(BusinessAction act, DataRow dr) {
		// The listener hears about the action before the local delete, which removes the adapter's
		// selected row rather than dr.
		listViewListener.onActionDo(act, dr);
		if (act.isDelete()) {
			deleteItem(listViewAdapter.getSelectItem());
		}
	}

	/**
	 * 获得表名
	 * 
	 * @return String 表名
	 */
	public String getTable() {
		return tableName;
	}

	/**
	 * 设置被选中项(即按钮事件选中的下标)
	 * 
	 * @param index
	 *            选中项的下标
	 */
	public void setSelectItem(int index) {
		// Redraws so the highlight moves at once.
		listViewAdapter.setSelectItem(index);
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 获得指定行的数据记录
	 */
	@Override
	public DataRow getDataRow(String table, int rowIndex) {
		// The table argument is not used; the row always comes from the current record set.
		return recordSet.get(rowIndex);
	}

	public int getInitBlankRows() {
		return initBlankRows;
	}

	public void setInitBlankRows(int blankRows) {
		this.initBlankRows = blankRows;
	}

	/**
	 * 刷新列表
	 */
	public void refreshUI() {
		this.listViewAdapter.notifyDataSetChanged();
	}

	@Override
	/**
	 * 获取值
	 */
	public String getValue(UniValueCell cell) {
		// Reads the cell's field from the row that getDataRow returns for the cell's row index.
		return getDataRow(cell.getTable(), cell.getRowIndex()).getValue(
				cell.getField());
	}

	private void updateSize() {
	}

	/**
	 * 占位方法
	 * 
	 * @param control
	 * @param column
	 * @param value
	 */
	public void bindEditableView(TextView control, int column, String value) {

	}

	/**
	 * 占位方法
	 * 
	 * @param control
	 * @param column
	 */
	public void bindReadOnlyView(View control, int column) {

	}

	@Override
	public void resetPosition() {
	}

	@Override
	public void startScroll(int dx, int dy, int fx, int fy) {
	}
}
