/*
 * Abstract BaseAdapter that draws each row of a ListCellContainer as a horizontal LinearLayout of
 * cell views, with data read from an MzListDataProvider through subclass hooks. getView reuses or
 * rebuilds the row with getItemView, fills it with initItemData, and stores the row's ViewHolder
 * in viewCache under its position so getCellView can later find a live cell view by row. Split
 * lines come from the row's background colour showing through a left margin on each cell and a
 * right padding on the row. The title bar is built separately, with one title per cell of row 0.
 * refreshAll asks the provider to refresh, and onRefreshSucceed then calls notifyDataSetChanged.
 */
package com.draderio.mapzone.mzlistview_new;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.mapzone.mzlistview.CellStyle;
import com.draderio.mapzone.mzlistview.CreateHelper;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;
import com.draderio.mapzone.swipelistview.SlideItem;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MzListAdapter extends BaseAdapter implements
		MzDataProvider.IRefreshListen {

	/**
	 * 父控件容器(主要包含Row,Column,Cell数据)
	 */
	protected ListCellContainer cellContainer;

	protected Context context;
	
	// 按行位置缓存的ViewHolder
	protected SparseArray<ViewHolder> viewCache = new SparseArray<ViewHolder>();

	protected CellStyle titleStyle;
	protected CellStyle valueStyle;
	// 分割线颜色
	protected int splitLineColor;
	// 分割线宽度
	protected int splitLineWidth;
	// 标题栏高度
	protected int titleHeight;
	// 标题栏背景
	protected int titleBackgroundColor;
	// 单元格文字距离边框的距离
	protected int cellPadding;


	// 数据提供者
	protected MzListDataProvider dataProvider;

	public ListCellContainer getCellContainer() {
		return cellContainer;
	}

	public MzListDataProvider getDataProvider() {
		return dataProvider;
	}

	public int getSplitLineColor() {
		return splitLineColor;
	}

	public int getSplitLineWidth() {
		return splitLineWidth;
	}

	// 设置分割线宽度
	public void setSplitLineWidth(int splitLineWidth) {
		this.splitLineWidth = splitLineWidth;
	}

	// 设置单元格边框距离填充距离
	public void setCellPadding(int padding) {
		cellPadding = padding;
	}

	// 设置标题高度
	public void setTitleHeight(int height) {
		titleHeight = height;
	}

	// 设置分割线颜色
	public void setSplitLineColor(int color) {
		splitLineColor = color;
	}

	// 设置标题背景颜色
	public void setTitleBackgroundColor(int color) {
		titleBackgroundColor = color;
	}

	// 设置标题样式
	public void setTitleStyle(CellStyle style) {
		titleStyle = style;
	}

	// 设置值样式
	public void setValueStyle(CellStyle style) {
		valueStyle = style;
	}

	/**
	 * 设置容器
	 * 
	 * @param container
	 *            单元格容器
	 */
	public void setCellContainer(ListCellContainer container) {
		cellContainer = container;
	}

	/**
	 * 设置适配器的数据源
	 * 
	 * @param source
	 *            数据源
	 */
	public void setDataProvider(MzListDataProvider source) {
		dataProvider = source;
	}

	/**
	 * Sizes are set in dp and turned into pixels with the screen density, rounded down: density
	 * 2.0 gives a 2px split line, a 96px title and 12px padding, while density 1.5 gives a 1px
	 * line and 9px padding.
	 */
	public MzListAdapter(Context context,
			ListCellContainer container, MzListDataProvider source) {
		super();
		this.context = context;
		setCellContainer(container);
		setDataProvider(source);

		// 初始化样式
		titleStyle = new CellStyle(16, Color.BLACK, Gravity.CENTER, false);
		valueStyle = new CellStyle(16, Color.BLACK, Gravity.CENTER, false);
		float density = context.getResources().getDisplayMetrics().density;
		splitLineColor = 0xffcccccc;
		splitLineWidth = (int) Math.floor(1f * density);
		titleHeight = (int) Math.floor(48f * density);
		titleBackgroundColor = Color.WHITE;
		cellPadding = (int) Math.floor(6f * density);
	}

	@Override
	public int getCount() {
		// Row 0 is counted here as an ordinary row, even though getTitleRow also uses it as the
		// model for the title bar.
		return cellContainer.getRows();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps cell views by column number only, so one holder fits any row with the same set of
	 * columns; position stays -1 until getView binds it.
	 */
	private class ViewHolder {
		private HashMap<String, View> views;

		private int position = -1;

		public ViewHolder() {
			views = new HashMap<String, View>();
		}

		public void addView(Cell cell, View view) {
			String key = getCellKey(cell);
			views.put(key, view);
		}

		private String getCellKey(Cell cell) {
			// Two cells with the same column share one key, so the later view replaces the earlier
			// one.
			return Integer.toString(cell.getColumn());
		}

		public View getView(Cell cell) {
			String key = getCellKey(cell);
			return views.get(key);
		}

		public int size() {
			return views.size();
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An exception while binding is printed, and convertView is returned in whatever state it
		// has reached.
		try {
			List<Cell> cells = cellContainer.getRow(position);
			// A recycled view is kept only when its holder has as many cells as the new row;
			// otherwise the same LinearLayout is emptied and refilled, so a 3-cell view reused for
			// a 4-cell row is rebuilt.
			if (convertView == null) {
				convertView = getItemView(null, cells, parent);
			} else if (((ViewHolder) convertView.getTag()).size() != cells
					.size()) {
				convertView = getItemView((ViewGroup) convertView, cells,
						parent);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			initItemData(convertView, cells);
			int oldPosition = viewHolder.getPosition();
			// The old position is removed before the new one is stored, so one holder is never
			// cached under two rows.
			viewCache.remove(oldPosition);

			viewHolder.setPosition(position);
			viewCache.put(position, viewHolder);

			// 判断是否设置了侧滑菜单
			if (hasMenu) {
				// A new SlideItem is made on every call to wrap the bound row with
				// createMenuView's view; the ViewHolder stays on the content view, which
				// initItemData unwraps.
				SlideItem slideItem = new SlideItem(context);
				slideItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				View menuView = createMenuView();
				slideItem.setContentView(convertView, menuView);
				return slideItem;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public ViewGroup getItemView(ViewGroup itemView, List<Cell> cells,
			ViewGroup parent) {
		if (itemView == null) {
			itemView = new LinearLayout(context);
			itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// This right padding and each cell's left margin leave strips of the background colour
			// showing as split lines at both edges and between cells.
			itemView.setPadding(0, 0, splitLineWidth, 0);
		} else {
			itemView.removeAllViewsInLayout();
		}

		itemView.setBackgroundColor(splitLineColor);

		// A new holder replaces the old tag, so mappings for removed cell views are dropped.
		ViewHolder viewHolder = new ViewHolder();
		if (cells != null && cells.size() > 0) {
			for (int i = 0; i < cells.size(); i++) {
				Cell cell = cells.get(i);

				View cView = createCellView(cell);
				cView.setTag(cell);
				itemView.addView(cView, getCellLayoutParams(cell));

				viewHolder.addView(cell, cView);
			}
		}

		itemView.setTag(viewHolder);

		return itemView;
	}

	public void initItemData(View itemView, List<Cell> cells) {
		View tmpView = itemView;
		// A recycled slide row is closed so its menu does not stay open on the row bound next.
		if (hasMenu && itemView instanceof SlideItem) {
			SlideItem slideItem = (SlideItem)itemView;
			slideItem.close();
			tmpView = slideItem.getContentView();
		}
		ViewHolder viewHolder = (ViewHolder) tmpView.getTag();
		for (Cell cell : cells) {
			// Each cell's column must already have a view in the holder, which getView makes sure
			// of by rebuilding when the cell counts differ.
			View valueView = viewHolder.getView(cell);
			// The tag is set again so it points to the cell of the row now bound, not the one from
			// when the view was made.
			valueView.setTag(cell);
			updateCellViewData(valueView, cell);
			updateCellViewStyle(valueView, cell);
		}
	}

	public View createCellView(Cell cell) {
		View txtView = CreateHelper.createValueView(
				context, valueStyle, null);

		txtView.setPadding(cellPadding, 0, cellPadding, 0);

		return txtView;
	}

	/**
	 * A width of 0 or more is a fixed pixel width; a negative width means a weight, so -2 gives
	 * width 0 and weight 2, a share of the leftover space in that ratio.
	 */
	public LinearLayout.LayoutParams getCellLayoutParams(Cell cell) {
		int width = cellContainer.getCellWidth(cell);
		int height = cellContainer.getCellHeight(cell);
		LinearLayout.LayoutParams lp;
		if (width >= 0) {
			lp = new LinearLayout.LayoutParams(width, height);
		} else {
			lp = new LinearLayout.LayoutParams(0, height);
			lp.weight = -1 * width;
		}
		lp.setMargins(splitLineWidth, 0, 0, 0);
		return lp;
	}

	/**
	 * Hooks for subclasses: apply style and data to one cell view; the one-argument form updates a
	 * cell given only the cell.
	 */
	public abstract void updateCellViewStyle(View cellView, Cell cell);

	public abstract void updateCellViewData(View valueView, Cell cell);

	public abstract void updateCellViewData(Cell cell);

	/**
	 * Uses the same width rule as getCellLayoutParams, but per column and at the title bar's full
	 * height.
	 */
	public LinearLayout.LayoutParams getTitleLayoutParams(int row,int column) {
		int width = cellContainer.getColumnWidth(column);
		LinearLayout.LayoutParams lp;
		if (width >= 0) {
			lp = new LinearLayout.LayoutParams(width,
					ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.weight = -1 * width;
		}
		lp.setMargins(splitLineWidth, 0, 0, 0);
		return lp;
	}

	protected View getCellView(Cell cell) {
		// Looks up by cell.getRow(), which matches the positions stored by getView.
		ViewHolder viewHolder = viewCache.get(cell.getRow());
		if (viewHolder != null) {
			return viewHolder.getView(cell);
		}
		return null;
	}

	public abstract void refresh(Cell cell);

	public void refreshAll() {
		dataProvider.refresh(this);
	}

	protected String getData(Cell cell) {
		return dataProvider.getData(cell);
	}

	protected void setData(Cell cell, String data) {
		dataProvider.setData(cell, data);
	}

	public void initTitleBar(LinearLayout titleBar, MzOnClickListener listener) {
		// titleBar must already have layout params; the column count is the size of row 0, or 0
		// when the container has no rows.
		titleBar.getLayoutParams().height = titleHeight;
		initTitleBar(titleBar, 0, getTitleRow().size(), listener);
	}

	public void initTitleBar(LinearLayout titleBar, int row,
			int columnCount, MzOnClickListener listener) {
		titleBar.removeAllViews();
		titleBar.setBackgroundColor(splitLineColor);
		titleBar.setPadding(0, 0, splitLineWidth, 0);

		for (int i = 0; i < columnCount; i++) {
			titleBar.addView(createTitleView(row, i, titleStyle, listener));
		}
	}

	protected TextView createTitleView(int row,int column, CellStyle style, MzOnClickListener listener) {
		TextView txtTitle = CreateHelper.createTitleView(context, style);
		// White is the default, so a background is set only after it has been changed.
		if (titleBackgroundColor != Color.WHITE) {
			txtTitle.setBackgroundColor(titleBackgroundColor);
		}
		txtTitle.setPadding(cellPadding, 0, cellPadding,
				0);
		LinearLayout.LayoutParams lp = getTitleLayoutParams(row,column);
		lp.setMargins(splitLineWidth, 0, 0, 0);
		txtTitle.setMaxLines(1);
		txtTitle.setText(getTitleName(row,column));
		// The column index is kept as the tag so a click listener can read it back.
		txtTitle.setTag(column);
		if (listener != null) {
			txtTitle.setOnClickListener(listener);
		}
		txtTitle.setLayoutParams(lp);
		return txtTitle;
	}

	/**
	 * Returns a new list of clone() results of row 0's cells, or an empty list when there are no
	 * rows.
	 */
	public List<Cell> getTitleRow() {
		if (cellContainer.getRows() <= 0)
			return new ArrayList<Cell>();
		else {
			List<Cell> rows = cellContainer.getRow(0);
			return copyList(rows);
		}
	}

	private List<Cell> copyList(List<Cell> rows) {
		List<Cell> list = new ArrayList<Cell>();
		for (Cell cell : rows) {
			list.add(cell.clone());
		}
		return list;
	}

	@Deprecated
	public String getTitleName(int column) {
		return dataProvider.getTitleName(column);
	}

	public String getTitleName(int row,int column) {
		return dataProvider.getTitleName(row, column);
	}

	public double getItemHeight() {
		return cellContainer.getDefaultHeight();
	}

	@Override
	public void onRefreshSucceed() {
		notifyDataSetChanged();
	}

	@Override
	public void onRefreshFailure() {

	}

	//是否带有侧滑删除菜单
	private boolean hasMenu = false;
	public boolean isHasMenu() {
		return hasMenu;
	}
	public void setHasMenu(boolean hasMenu) {
		this.hasMenu = hasMenu;
	}

	//返回带菜单的view,此方法由子类重写
	public View createMenuView() {
		// Gives no menu by default; subclasses that turn on hasMenu supply the menu view here.
		return null;
	}
}
