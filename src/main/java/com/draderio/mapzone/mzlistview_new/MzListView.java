/*
 * Vertical LinearLayout made of a title bar, a divider line and a SlideListView filled by an
 * MzEditAdapter; as an IListView it lets editing code read, write and refresh cells through the
 * adapter. setAdapter links the adapter both ways, and refreshAll rebuilds the title and then asks
 * the adapter to refresh its data. When the input panel changes size, the focused cell's view is
 * looked up and the list, or an outer ScrollView, is scrolled so the cell sits above the panel.
 * The constructor casts its Context to Activity to set the soft-input mode, so the view must be
 * created with an Activity.
 */
package com.draderio.mapzone.mzlistview_new;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.mzform.panel.BasePanelFragment;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;
import com.draderio.mapzone.mzlistview_new.editlist.MzEditAdapter;
import com.draderio.mapzone.swipelistview.SlideListView;
import com.calvira.dradavo.listen.MzOnClickListener;

public class MzListView extends LinearLayout implements IListView {
	private MzEditAdapter adapter;
	private IListViewListen listViewListen;
	private float density;
	private LinearLayout titleBar;
	private View splitLine;
	private SlideListView listView;
	private int screenHeight;
	private ScrollView scrollView;
	private int titleSplitLineColor;
	private boolean isCustomScrollView;
	/**
	 * Pixel gap kept between a focused cell and the input panel, 10dp by default; it is also added
	 * to the list's bottom padding.
	 */
	private int offset;
	/**
	 * Last cell given to setCurrentEditView; onPanelSizeChange uses it to find the view to scroll
	 * into sight.
	 */
	private Cell focusCelll;
	private boolean isShowTitle;

	public MzListView(Context context) {
		this(context, null);
	}

	public MzListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initData must run before initView, since initView reads density and titleSplitLineColor.
	 */
	public MzListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
		initView(context);
	}

	public void setSplitLine(View splitLine) {
		this.splitLine = splitLine;
	}

	public void setShowTitle(boolean isShowTitle) {
		this.isShowTitle=isShowTitle;
	}

	public void setTitleSplitLineColor(int titleSplitLineColor) {
		this.titleSplitLineColor = titleSplitLineColor;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setTitleListen(MzOnClickListener titleListen) {
		this.titleListen = titleListen;
	}

	/**
	 * 初始化各项参数
	 */
	private void initParam(Activity activity) {
		this.setBackgroundColor(Color.WHITE);
		this.setOrientation(LinearLayout.VERTICAL);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

		// 设置软键盘的显示处理方式
		Window window = activity.getWindow();
		// The window pans rather than resizes when the soft keyboard opens.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	private void initData(Context context) {
		initParam((Activity) context);

		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		density = dm.density;
		screenHeight = dm.heightPixels;
		offset = (int) (density * 10f);
		titleSplitLineColor = 0xffdddddd;
		isCustomScrollView = false;
		isShowTitle=true;

		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Releasing Back closes an open input panel and consumes the event; otherwise
				// false lets the key go on as usual.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

					// 关闭当前的输入面板
					IBasePanel currentPanel = InputTemplate.getCurrentPanel();
					if (currentPanel!=null) {
						currentPanel.close();
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setListViewListen(IListViewListen listViewListen) {
		this.listViewListen = listViewListen;
		// The listener is passed on now if an adapter exists, and setAdapter passes it on later
		// otherwise, so either call order works.
		if (adapter != null) {
			adapter.setListViewListen(listViewListen);
		}
	}

	private void initView(Context context) {

		titleBar = new LinearLayout(context);
		LayoutParams title_lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(titleBar, title_lp);
		splitLine = new View(context);
		splitLine.setBackgroundColor(titleSplitLineColor);
		// Height is density truncated; setTitleVisible later sets it to the adapter's split line
		// width.
		LayoutParams splitLine_lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (density * 1));
		this.addView(splitLine, splitLine_lp);
		// Height 0 with weight 1 lets the list fill all the height left below the title.
		LayoutParams list_lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		list_lp.weight = 1;
		listView = createListView(context);
		this.addView(listView, list_lp);
	}

	/**
	 * 设置适配器;
	 * 
	 * @param adapter
	 *            MzEditAdapter
	 */
	public void setAdapter(MzEditAdapter adapter) {
		this.adapter = adapter;
		// 关联关系
		adapter.setListView(this);
		listView.setAdapter(adapter);
		adapter.setListViewListen(listViewListen);
	}

	private MzOnClickListener titleListen = new MzOnClickListener() {
		@Override
		public void onClick_try(View v) {
			if (listViewListen != null) {
				// The tag is the column index set by the adapter's createTitleView.
				int col = (Integer) (v.getTag());
				listViewListen.onClickTitle(v, col);
			}
		}
	};

	private SlideListView createListView(Context context) {
		// Rounded up so the divider is at least 1px when density is below 1, e.g. 0.75 gives 1.
		int splitLineWidth = (int) Math.ceil(1f * density);
		SlideListView lv = new SlideListView(context);
		lv.setVerticalScrollBarEnabled(false);
		 lv.setDivider(new ColorDrawable(
		 context.getResources().getColor(R.color.uni_panel_view_bg)));
		lv.setDividerHeight(splitLineWidth);
		// isCustomScrollView is still false here, so the list always gets the bottom padding when
		// built.
		setCustomScrollView(lv, isCustomScrollView);
		return lv;
	}

	private void setCustomScrollView(SlideListView lv, boolean b) {
		if (b) {
			lv.setWrapContent(true);
		} else {
			// Bottom padding of offset plus the panel's default height, with clipping off, lets
			// the last rows scroll above the panel area while still drawn.
			lv.setPadding(
					0,
					0,
					0,
					offset
							+ BasePanelFragment
									.getDefaultHeight((Activity) getContext()));
			lv.setClipToPadding(false);

		}
	}

	private void setCustomScrollView(boolean b) {
		setCustomScrollView(listView, b);
	}

	public void refreshAll() {
		refreshTitle();
		if (adapter != null) {
			adapter.refreshAll();
		}
	}

	private void refreshTitle() {
		// refreshAll needs an adapter set first, because setTitleVisible reads its split line
		// values.
		setTitleVisible(isShowTitle?VISIBLE:GONE);
		if (isShowTitle) {
			if (adapter != null) {
				adapter.initTitleBar(titleBar, titleListen);
			}
		}

	}

	private void setTitleVisible(int i) {
		titleBar.setVisibility(i);
		splitLine.setVisibility(i);
		// Changing the layout params height applies on the next layout pass.
		splitLine.getLayoutParams().height = adapter.getSplitLineWidth();
		splitLine.setBackgroundColor(adapter.getSplitLineColor());
	}

	@Override
	public void setCurrentEditView(TextView view, Cell cell) {
		// The cell must be an EditCell for this cast.
		adapter.setFocusCell((EditCell) cell);
		focusCelll = cell;
		adapter.updateCellViewStyle(view, cell);
	}

	@Override
	public void clearFocusView() {
	}

	@Override
	public void onPanelSizeChange(int panelWidth, int panelHeight) {
		View valueView = adapter.getCellView(focusCelll);
		if (valueView!=null) {
			makeValueCellVisible((TextView) valueView, panelHeight);
		}
	}

	@Override
	public void onEditNextCell(EditCell editCell) {

	}

	@Override
	public TextView getCellView(Cell cell) {
		TextView txt_value = (TextView)adapter.getCellView(cell);
		return txt_value;
	}

	@Override
	public void setData(Cell focusCell, String newData) {
		adapter.setData(focusCell, newData);

	}

	@Override
	public void refresh(Cell cell) {
		adapter.refresh(cell);

	}

	@Override
	public String getData(Cell cell) {
		return adapter.getData(cell);
	}

	@Override
	public void onWidthChange(int viewWidth) {
		// 当主界面宽度发生变化时调用
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = viewWidth;
		setLayoutParams(lp);
	}

	@Override
	public void onCellValueChange(EditCell cell) {
		adapter.updateCellViewData(cell);
		
	}

	public void makeValueCellVisible(TextView txt_value, int panelHeight) {
		if (txt_value == null) {
			return;
		}
		// y is the screen line the cell must stay above; for a 1920px screen, an 800px panel and a
		// 20px offset, y is 1100, and a cell bottom at 1250 scrolls by 150.
		int y = screenHeight - panelHeight - offset;
		int[] location = new int[2];
		txt_value.getLocationOnScreen(location);
		int valueHeight = txt_value.getBottom() - txt_value.getTop();
		int bottom = location[1] + valueHeight;
		if (bottom > y) {
			if (scrollView != null) {
				scrollView.scrollBy(0, bottom - y);
			} else {
				scrollOffsetPix(bottom - y);
			}
		}
	}

	public void scrollOffsetPix(double offset) {
		int first = listView.getFirstVisiblePosition();
		// Pixels are turned into whole rows, rounded up: 150px with 96px rows moves 2 rows,
		// putting first+2 at the top; the parameter offset hides the field.
		int offLine = (int) Math.ceil(offset / adapter.getItemHeight());
		listView.setSelectionFromTop(first + offLine, 0);
	}

}
