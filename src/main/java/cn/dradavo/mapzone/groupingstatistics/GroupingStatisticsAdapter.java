/*
 * Renders a grouped statistics result as list rows, one row per GroupingItem. Each row is a
 * horizontal LinearLayout whose height is the item's height times 36dp. Its first column is always
 * one cell. Each later column is either one cell, when the item covers a single data row, or a
 * vertical stack of cells sized by their row spans. setGroupingTable swaps in the data, resets the
 * cached layout params and background, and records how many trailing columns take the fixed
 * one-row layout. Statistics fields are shown rounded to five decimals.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.mzform.view.CellStateDrawable;
import com.calvira.dradavo.utils.MZLog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class GroupingStatisticsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Built from the table name in setGroupingTable; nothing in this class reads it after that.
	 */
	private DataRow translation;
	private LayoutInflater layoutInInflater;
	private GroupingList groupingList = new GroupingList();
	/**
	 * When true, clearView moves the TextViews of a recycled row into cacheView and getTextView
	 * hands them out again first-in, first-out.
	 */
	private boolean isReuse = false;
	private ArrayList<TextView> cacheView = new ArrayList<TextView>();
	private int columns;
	private int paddingLeft;
	private int boardWidth;
	private float itemHeight;
	private DecimalFormat df;
	private CellStateDrawable singleLineBackground;
	/**
	 * Number of trailing columns that use the shared background and the fixed one-row layout;
	 * setGroupingTable sets it to the sum-field count plus one.
	 */
	private int singleSize = 2;

	public GroupingStatisticsAdapter(Context context) {
		mContext = context;
		layoutInInflater = LayoutInflater.from(mContext);
		float density = mContext.getResources().getDisplayMetrics().density;
		// Sizes are converted from dp to pixels, so at density 2 a single data row is 72px tall
		// and the left padding is 8px.
		itemHeight = 36 * density;
		paddingLeft = (int) (4 * density);
		boardWidth = (int) (0.2 * density);
	}

	public void setGroupingTable(GroupingList table) {
		groupingList = table;
		columns = groupingList.getColumns();
		translation = new DataRow(table.getTableName());
		// Cached layout objects belong to the previous table's column count, so they are dropped
		// here and rebuilt on demand.
		columnLayoutParam = null;
		EndColumnLayout = null;
		singleLineBackground = null;

		// 记录单一模式下的列数
		singleSize = table.getSumFields().size() + 1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groupingList.size();
	}

	@Override
	public GroupingItem getItem(int position) {
		return groupingList.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row still holds the previous item's cells, so it is emptied before the
			// new cells are added.
			convertView = createItemView(parent);
		} else {
			clearView((ViewGroup) convertView);
		}
		GroupingItem item = getItem(position);
		// Row height scales with the number of data rows merged into the item; an item of height 3
		// gets three times itemHeight.
		convertView.getLayoutParams().height = (int) (item.getHeight() * itemHeight);
		initItemView((ViewGroup) convertView, item);
		return convertView;
	}

	/**
	 * 清除View布局，如果允许循环利用，则将可利用的view标记为待复用的
	 * 
	 * @param parent
	 */
	private void clearView(ViewGroup parent) {
		if (isReuse) {
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				if (child instanceof LinearLayout) {
					addChildViewToCache((ViewGroup) child);
				}
			}
		}
		parent.removeAllViews();
	}

	/**
	 * 添加子View到缓存中
	 * 
	 * @param parent
	 */
	private void addChildViewToCache(ViewGroup parent) {
		MZLog.MZStabilityLog("");
		int end = parent.getChildCount();
		// Children are removed from the last index down, so removing one never shifts the index of
		// a child still to be visited.
		for (int i = end - 1; i >= 0; i--) {
			TextView view = (TextView) parent.getChildAt(i);
			cacheView.add(view);
			parent.removeViewAt(i);
		}
	}

	/**
	 * 创建子View，并添加
	 * 
	 * @param parent
	 * @param item
	 */
	private void initItemView(ViewGroup parent, GroupingItem item) {
		MZLog.MZStabilityLog("");
		Context context = parent.getContext();
		// A height of 1 means the item holds one data row, so every column can be a single cell
		// read from row 0.
		boolean isSingleLine = item.getHeight() == 1;

		// Column 0 holds the grouping value shared by every row of the item, so it is always one
		// cell spanning the full row height.
		String field = groupingList.getFieldByIndex(0);
		TextView cell = getTextView(context);
		cell.setBackgroundDrawable(getBackground(0, item.getHeight()));
		cell.setText(item.getCellValueName(0, field));
		parent.addView(cell, getColumnLayoutParam(0));

		for (int i = 1; i < columns; i++) {
			field = groupingList.getFieldByIndex(i);
			boolean fieldIsDoubleType = groupingList.isStatisticsField(field);
			View columnView;
			if (isSingleLine) {
				cell = getTextView(context);
				cell.setBackgroundDrawable(getBackground(i, item.getHeight()));
				if (fieldIsDoubleType) {
					cell.setText(getDoubleStr(item.getCellValue(0, field)));
				} else {
					cell.setText(item.getCellValueName(0, field));
				}
				columnView = cell;
			} else {
				columnView = createItemColumn(context, item, i, field, fieldIsDoubleType);
			}
			parent.addView(columnView, getColumnLayoutParam(i));
		}
	}

	/**
	 * 创建一个多合并层的 cell 元素
	 * 
	 * @param context
	 * @param item
	 * @param i
	 * @param field
	 * @param fieldIsDoubleType
	 * @return
	 */
	private View createItemColumn(Context context, GroupingItem item, int i, String field, boolean fieldIsDoubleType) {
		MZLog.MZStabilityLog("");
		LinearLayout column = getLinearLayout(context);
		ArrayList<Cell> columnData = item.getColumnData(i);
		// Each Cell is one run of merged rows in this column; for example spans 2 and 1 in an item
		// of height 3 give two stacked cells 2 and 1 rows tall.
		int size = columnData.size(); // 这里处理就比较rowSpan，比如有3个合并行
		for (int j = 0; j < size; j++) {
			Cell cellData = columnData.get(j);
			TextView cell = getTextView(context);
			cell.setBackgroundDrawable(getBackground(i, cellData.getRowSpan()));
			if (fieldIsDoubleType) {
				cell.setText(getDoubleStr(cellData.getValue()));
			} else {
				cell.setText(item.getCellValueName(field, cellData.getValue()));
			}
			// 创建布局属性
			LinearLayout.LayoutParams layoutParam = getLayoutParam(i, cellData.getRowSpan(),
					(LinearLayout.LayoutParams) cell.getLayoutParams());

			// 最后一个单元格占满剩余高度，避免出现空缺
			if (j == (size - 1)) {
				// Zero height with weight 1 lets the last cell take whatever height the stack has
				// left, so rounding of span heights leaves no gap at the bottom.
				layoutParam.height = 0;
				layoutParam.weight = 1;
			}
			column.addView(cell, layoutParam);
		}
		return column;
	}

	/**
	 * 将浮点型数据格式化，只保留5位小数
	 * 
	 * @param d
	 * @return
	 */
	private String getDoubleStr(String d) {
		MZLog.MZStabilityLog("");
		// Empty or null input gives an empty cell rather than a parse error.
		if (TextUtils.isEmpty(d)) {
			return "";
		}
		if (df == null) {
			// Locale.US symbols keep the decimal separator as a dot, so the formatted text can be
			// parsed back by Double.parseDouble.
			df = new DecimalFormat("#", new DecimalFormatSymbols(Locale.US));
			// 保留5位小数
			df.setMinimumFractionDigits(5);
			// 舍掉多余的小数
			df.setMaximumFractionDigits(5);
			// 不用每3位分割
			df.setGroupingUsed(false);

			df.setRoundingMode(RoundingMode.HALF_UP);
		}
		try {

			// The value is rounded to five places and then parsed back so Double.toString drops
			// trailing zeros; "3.1415926" becomes "3.14159" and "2" becomes "2.0".
			double bd = Double.parseDouble(d);

			String format = df.format(bd);

			String plainText = format.replaceAll(",", "");

			double value = Double.parseDouble(plainText);

			return Double.toString(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when parsing failed, so non-numeric input shows as an empty cell.
		return "";

	}
	
	private CellStateDrawable getBackground(int col,int count) {
		// With singleSize 3 and five columns, columns 2 to 4 satisfy this test and share one
		// drawable, while earlier columns get a new one each; count is not read.
		int currentSize = col + singleSize;
		if (currentSize >= columns) {
			if (singleLineBackground == null) {
				singleLineBackground =  new CellStateDrawable(Color.BLACK, 0, boardWidth, 0);
			}
			return singleLineBackground;
		}
		return new CellStateDrawable(Color.BLACK, 0, boardWidth, 0);
	}

	protected LinearLayout.LayoutParams EndColumnLayout;
	
	private LinearLayout.LayoutParams getLayoutParam(int col, int rowSpan,
			LinearLayout.LayoutParams layoutParams) {
		// Same split as getBackground: trailing columns return the shared params with a height of
		// one itemHeight, and earlier columns get rowSpan times itemHeight.
		int currentSize = col + singleSize;
		if (currentSize >= columns) {
			if (EndColumnLayout == null) {
				EndColumnLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				          (int)itemHeight);
			}
			return EndColumnLayout;
		}
		if (layoutParams != null) {
			// A cell that already has layout params is resized in place instead of receiving a new
			// object.
			layoutParams.height = (int) (itemHeight * rowSpan);
			
			return layoutParams;
		} else
			return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (itemHeight * rowSpan));
		}

	private LinearLayout.LayoutParams columnLayoutParam;

	/**
	 * 创建一个垂直的列布局
	 * 
	 * @return
	 */
	private LinearLayout getLinearLayout(Context context) {
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		return column;
	}

	/**
	 * 获取到缓存中的子View，没有则新建
	 * 
	 * @param context
	 * @return
	 */
	private TextView getTextView(Context context) {
		if (isReuse && cacheView.size() > 0) {
			return cacheView.remove(0);
		}
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(context.getResources().getColor(R.color.default_text_color2));
		textView.setPadding(paddingLeft, 0, 0, 0);
		return textView;
	}

	/**
	 * 创建一行View布局对象，此处是来加载一行布局
	 * 
	 * @param parent
	 * @return
	 */
	private LinearLayout createItemView(ViewGroup parent) {
		LinearLayout linearLayout = (LinearLayout) layoutInInflater.inflate(R.layout.item_listview_grouping_statistics,
				parent, false);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		return linearLayout;
	}

	/**
	 * Every column of every row gets the same params object, width 0 and weight 1, so all columns
	 * share the row width equally whatever col is passed.
	 */
	public LinearLayout.LayoutParams getColumnLayoutParam(int col) {
		if (columnLayoutParam == null) {
			columnLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			columnLayoutParam.weight = 1;
		}
		return columnLayoutParam;
	}
}
