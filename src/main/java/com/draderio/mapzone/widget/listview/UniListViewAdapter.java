/*
 * Shows a RecordSet as an expandable list. Each DataRow becomes one group row whose cells show the
 * visible fields, and each group has exactly one child holding a button for each BusinessAction of
 * that row. getGroupView builds a row once through GroupHolder and UniListViewItem, then refills
 * its values when the view is reused. Cells are either read-only MZTextViews or, when the list
 * view is editable, TextViews wired to input panels. Row clicks, cell clicks and the more-menu
 * button all call setSelectItem, and the popup menu then runs actions against the selected row, so
 * setDataRow must supply rows before any row is shown.
 */
package com.draderio.mapzone.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.uniform.core.UniCellFormat;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.UniInputPanels;
import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnMenuItemClickListener;

import java.util.List;

/**
 * Owned by one UniListView, which supplies the table name, field count, column widths and the
 * editable, selectable and more-menu flags, and which is called back on selection and on actions.
 */
class UniListViewAdapter extends BaseExpandableListAdapter implements UniListViewConst {

	private Context mContext = null;
	private LayoutInflater layoutInflater;
	private UniListView listView;
	/**
	 * 当前选中的item索引 默认是-1，未选中任何项
	 */
	private int selectItemPosition = -1;
	/**
	 * Menu of the most recently built popup. Both menu listeners search it for the clicked item,
	 * so it is replaced each time a popup is shown.
	 */
	private Menu contextMenu;
	/**
	 * Row source: group position N maps to mDataRows.get(N). While it is null the list reports
	 * zero groups.
	 */
	private RecordSet mDataRows;
	private PopupMenu popupMenu;
	/**
	 * Display density, read once in the constructor and used to turn 40 into a pixel height for
	 * editable cells; at density 2.0 that gives 80 px.
	 */
	private float density = 0;

	/**
	 * 列表适配器
	 * 
	 * @param context
	 * @param listView
	 */
	public UniListViewAdapter(Context context, UniListView listView) {
		this.mContext = context;
		this.listView = listView;
		layoutInflater = LayoutInflater.from(context);
		density = this.mContext.getResources().getDisplayMetrics().density;
		// Built here rather than at the field declaration because the listener takes mContext, and
		// field initializers run before mContext is assigned above.
		menuClickListener = createMenuClickListener();
	}

	/**
	 * 设置选中的item的索引
	 * 
	 * @param groupNumber
	 */
	public void setSelectItem(int groupNumber) {
		// The index is stored before the redraw so the row highlighting in
		// resetDefaultItemLayoutValues uses the new selection. The index must be a valid position
		// in mDataRows, because it is passed to get below.
		this.selectItemPosition = groupNumber;
		this.notifyDataSetChanged();
		listView.onItemSelected(selectItemPosition, mDataRows.get(selectItemPosition));
	}

	/**
	 * 获取选中的item的索引
	 * 
	 * @return
	 */
	public int getSelectItem() {
		return this.selectItemPosition;
	}

	/**
	 * Only swaps the reference and triggers no redraw.
	 */
	protected void setDataRow(RecordSet mDataRows) {
		this.mDataRows = mDataRows;
	}

	/**
	 * listview只读时的点击事件
	 */
	public void bindReadOnlyView(View convertView, final GroupHolder groupHolder) {
		convertView.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {
				// Reads the position from the holder at click time, not at bind time, so a
				// recycled row reports the index it currently shows.
				setSelectItem(groupHolder.getPosition());
			}
		});

	}

	/**
	 * listview编辑时的点击事件
	 * 
	 * @param tv
	 * @param groupHolder
	 * @param fieldName
	 */
	public void bindEditableView(final TextView tv, final GroupHolder groupHolder, final String fieldName) {

		String tableName = listView.getTable();
		// The cell and its TextView point to each other through tags, so the click handler and the
		// input panel can get from either one to the other.
		final UniValueCell valueCell = new UniValueCell(listView, tableName, groupHolder, fieldName);
		tv.setTag(valueCell);
		valueCell.setTag(tv);
		tv.setOnClickListener(new MzOnClickListener() {

			@Override
			public void onClick_try(View v) throws Exception {

				// Takes the cell from the view's tag at click time instead of using the captured
				// valueCell.
				UniValueCell uniValueCell = (UniValueCell) tv.getTag();
				int rowIndex = uniValueCell.getRowIndex();
				// Selects the row before binding the input panel to this cell.
				setSelectItem(rowIndex);
				UniInputPanels.binding(tv, listView);
			}
		});

	}

	/**
	 * androidsdk 4.4版本以下的popupMenu定义
	 */
	MzOnMenuItemClickListener menuClickListener;

	/**
	 * Menu callback for the popup used below API 19. Action items are added with item id i, so
	 * getItemId is also the index into the row's action list; for example, the third action has id
	 * 2.
	 */
	private MzOnMenuItemClickListener createMenuClickListener() {
		return new MzOnMenuItemClickListener(mContext) {

		@Override
		public void onMenuItemClick_try(MenuItem item) throws Exception {

			if (contextMenu == null || contextMenu.size() == 0)
				return;
			for (int i = 0; i < contextMenu.size(); i++) {
				if (contextMenu.getItem(i).getItemId() == item.getItemId()) {
					// Acts on the selected row, which the more-menu click sets before it opens the
					// popup.
					DataRow dataRow = mDataRows.get(getSelectItem());
					BusinessAction action = dataRow.getActionList().get(item.getItemId());
					action.doAction(dataRow);
					listView.onActionDo(action, dataRow);
				}
			}
		}
	};
	}

	/**
	 * androidsdk 4.4版本及以上的popupMenu定义
	 */
	MenuItem.OnMenuItemClickListener actionMenuClick = new MenuItem.OnMenuItemClickListener() {

		// Same lookup as the older listener, but attached to each item instead of to the whole
		// menu. Returning false means the click is not reported as consumed.
		public boolean onMenuItemClick(MenuItem item) {
			if (contextMenu == null || contextMenu.size() == 0)
				return false;
			for (int i = 0; i < contextMenu.size(); i++) {
				if (contextMenu.getItem(i).getItemId() == item.getItemId()) {
					DataRow dataRow = mDataRows.get(getSelectItem());
					BusinessAction action = dataRow.getActionList().get(item.getItemId());
					action.doAction(dataRow);
					listView.onActionDo(action, dataRow);
				}
			}
			return false;
		}
	};

	/**
	 * 按照sdk版本加载操作popupMenu（sdk<19:android4.4）
	 * 
	 * @param v
	 */
	public void showPopupMenuSdk(View v, int groupPostion) {
		// API 19 is Android 4.4. The PopupMenu constructor that takes a gravity argument exists
		// only from that level, so older devices use the two-argument form.
		if (Build.VERSION.SDK_INT < 19) {
			showPopupMenuBefore(v, groupPostion);
		} else {
			showPopupMenuAfter(v, groupPostion);
		}
	}

	/**
	 * android sdk 4.4 之前版本的popupMenu的创建方式
	 * 
	 * @param v
	 * @param groupPostion
	 */
	public void showPopupMenuBefore(View v, int groupPostion) {

		DataRow dataRow = mDataRows.get(groupPostion);
		List<BusinessAction> actionList = dataRow.getActionList();

		// A row with no actions shows no popup.
		if (actionList.size() == 0)
			return;

		PopupMenu menu = new PopupMenu(mContext, v);
		MenuInflater inflater = menu.getMenuInflater();

		contextMenu = menu.getMenu();
		// Items from the popup_menu resource are placed first, and the action items are appended
		// after them with ids 0 to n-1.
		inflater.inflate(R.menu.popup_menu, contextMenu);

		for (int i = 0; i < actionList.size(); i++) {
			contextMenu.add(0, i, 0, actionList.get(i).getActionText());
		}
		menu.setOnMenuItemClickListener(menuClickListener);
		menu.show();
	}

	/**
	 * android sdk 4.4 及之后版本的popupMenu的创建方式
	 * 
	 * @param v
	 * @param groupPostion
	 */
	public void showPopupMenuAfter(View v, int groupPostion) {

		DataRow dataRow = mDataRows.get(groupPostion);
		List<BusinessAction> actionList = dataRow.getActionList();

		if (actionList.size() == 0)
			return;
		// Gravity.TOP sets how the popup is aligned against the anchor view.
		popupMenu = new PopupMenu(mContext, v, Gravity.TOP);
		contextMenu = popupMenu.getMenu();

		for (int i = 0; i < actionList.size(); i++) {
			contextMenu.add(0, i, 0, actionList.get(i).getActionText());
		}

		// Each item gets the listener itself, instead of the PopupMenu getting one.
		for (int i = 0; i < contextMenu.size(); i++) {
			contextMenu.getItem(i).setOnMenuItemClickListener(actionMenuClick);
		}

		if (contextMenu == null || contextMenu.size() == 0)
			return;
		popupMenu.show();
	}

	/**
	 * Returns the row's whole action list whatever childPosition is, which matches the single
	 * child each group has.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		DataRow dataRow = mDataRows.get(groupPosition);
		return dataRow.getActionList();
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 行操作按钮所在的子视图
	 */
	class ChildViewHolder {

		/**
		 * Rebuilt on every getChildView call; it holds one button per action, in list order.
		 */
		LinearLayout childLayout;

		public LinearLayout initChildView(final int groupPosition) {

			childLayout = new LinearLayout(mContext);
			android.widget.LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			layoutparams.gravity = Gravity.CENTER;
			childLayout.setLayoutParams(layoutparams);
			// The right padding of 30 keeps the last button away from the edge.
			childLayout.setPadding(0, 0, 30, 0);
			childLayout.setOrientation(LinearLayout.HORIZONTAL);
			childLayout.removeAllViews();
			childLayout.removeAllViewsInLayout();

			for (int i = 0; i < mDataRows.get(groupPosition).getActionList().size(); i++) {

				Button actionButton = getActionButton();

				// Captured per button so each click runs its own action.
				final BusinessAction ba = mDataRows.get(groupPosition).getActionList().get(i);

				actionButton.setTag(ba);

				actionButton.setText(ba.getActionText());
				childLayout.addView(actionButton);

				actionButton.setOnClickListener(new MzOnClickListener() {

					@Override
					public void onClick_try(View v) throws Exception {

						// Looks the row up again by position at click time, runs the captured
						// action, and notifies the listener only when one is set.
						DataRow dataRow = mDataRows.get(groupPosition);
						ba.doAction(dataRow);
						UniListViewListener listener = listView.getListViewListener();
						if (listener != null) {
							listener.onActionDo(ba, dataRow);
						}

					}
				});
			}
			return childLayout;
		}
	}

	/**
	 * listview的item布局
	 */
	class UniListViewItem extends LinearLayout {

		// 自定义listview的item布局
		private LinearLayout customContentLayout;

		private LinearLayout defaultContentLayout;

		public UniListViewItem(Context context) {
			super(context);
		}

		/**
		 * 重设置item布局中的值，只有默认布局中存在值，自定义布局中的值需要自定义
		 * 
		 * @param dataRow
		 * @param position
		 */
		public void resetValues(DataRow dataRow, int position) {
			// creatItem always sets customContentLayout to null and nothing else assigns it, so
			// the default branch is the one that runs.
			if (customContentLayout != null) {
				// use custom layout, please add resetValue method
			} else {
				resetDefaultItemLayoutValues(dataRow, position);
			}
		}

		/**
		 * Each visible field's view is found by an id equal to its field index, which is the id it
		 * was given when created. Invisible fields get no view and are skipped.
		 */
		private void resetDefaultItemLayoutValues(DataRow dataRow, int position) {
			int fieldCount = listView.getFieldCount();
			for (int i = 0; i < fieldCount; i++) {
				if (mDataRows.getFieldVisible(i)) {
					View view = defaultContentLayout.findViewById(i);
					String value = "";
					if (view != null) {
						if (view instanceof TextView) {
							value = getTextValue(dataRow, i);
							((TextView) view).setText(value);
						}

						if (view instanceof MZTextView) {
							value = getTextValue(dataRow, i);
							((MZTextView) view).setText(value);
						}
					}
				}
			}
			// When rows are selectable, the selected position is painted GrayGoose and every other
			// row white, so recycled views do not keep a stale highlight.
			if (listView.isItemSelectable()) {

				if (position == getSelectItem()) {
					defaultContentLayout.setBackgroundColor(getResources().getColor(R.color.GrayGoose));
				} else {
					defaultContentLayout.setBackgroundColor(getResources().getColor(R.color.white));
				}
			}

		}

		public LinearLayout creatItem(LinearLayout convertView, DataRow dataRow, GroupHolder groupHolder) {
			// Clears whatever the container held so a rebuilt item never stacks a second layout.
			convertView.removeAllViews();
			customContentLayout = null;
			convertView.addView(createDefaultItemView(dataRow, groupHolder));
			return convertView;
		}

		private View createDefaultItemView(DataRow dataRow, GroupHolder holder) {

			// Inflated with a null root, so layout_ attributes on the resource's root view are not
			// applied against a parent.
			View listViewItemContent = LayoutInflater.from(mContext).inflate(R.layout.widget_listview_item_common,
					null);
			LinearLayout defaultItem = (LinearLayout) listViewItemContent.findViewById(R.id.common_content);
			defaultContentLayout = defaultItem;
			createMoreMenuButtonOnItem(listViewItemContent, holder);

			int fieldCount = listView.getFieldCount();
			for (int i = 0; i < fieldCount; i++) {
				if (mDataRows.getFieldVisible(i)) {
					// The editable flag picks the kind of cell for every field of the row.
					if (listView.getEditable()) {
						createTextViewforEditableListItem(defaultItem, holder, dataRow, i);
					} else {
						createTextViewforReadOnlyListItem(defaultItem, holder, dataRow, i);
					}
				}
			}
			// 只读模式，监听行的click事件
			if (!listView.getEditable() && listView.isItemSelectable()) {
				// In editable mode the cells handle selection themselves, so the whole row gets no
				// listener.
				bindReadOnlyView(defaultItem, holder);
			}

			return listViewItemContent;
		}

		private void createTextViewforReadOnlyListItem(LinearLayout layout, GroupHolder groupHolder, DataRow dataRow,
				int index) {

			MZTextView txtView = new MZTextView(mContext);

			txtView.setId(index);
			txtView.modeTitle(MZTextView.TileSize.TileSizeH3);
			txtView.setTextColor(Color.BLACK);
			// The column width for this field index is truncated to an int pixel count.
			txtView.setWidth((int) listView.getColumnWidthByFieldIndex(index));
			txtView.setTextAlign(Gravity.CENTER);
			txtView.setPadding(1, 3, 1, 3);
			txtView.setSingleLine(true);
			// Falls back to size 16 when UniListView has no default value format.
			txtView.setTextSize(UniListView.getDefaultValueFormat() == null ? 16
					: UniListView.getDefaultValueFormat().getTextSize());
			layout.addView(txtView);
		}

		/**
		 * 绘制默认布局中的可编辑列表项，TextView
		 * 
		 * @param layout
		 * @param dataRow
		 * @param index
		 */
		private void createTextViewforEditableListItem(LinearLayout layout, GroupHolder groupHolder, DataRow dataRow,
				int index) {
			TextView txtView = new TextView(mContext);
			android.widget.LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, getDefaultTextViewHeight());

			txtView.setId(index);
			String value = getTextValue(dataRow, index);
			txtView.setText(value);
			txtView.setTextColor(Color.BLACK);
			txtView.setTextSize(UniListView.getDefaultValueFormat() == null ? 16
					: UniListView.getDefaultValueFormat().getTextSize());
			// Only fields marked editable open an input panel. Other cells get the not-input
			// background and, if rows are selectable, a row-select click.
			if (mDataRows.getFieldEditable(index)) {
				txtView.setBackgroundResource(Uni_ResourceUtil.getDrawableId(getContext(), "uni_cell_normal"));
				String fieldName = mDataRows.getFieldName(index);
				bindEditableView(txtView, groupHolder, fieldName);
			} else {
				txtView.setBackgroundResource(R.drawable.uni_cell_not_input);
				// 字段不可编辑，可能需要监听整行的click事件
				if (listView.isItemSelectable()) {
					bindReadOnlyView(txtView, groupHolder);
				}
			}
			// 设置外边距
			layoutparams.setMargins(1, 3, 1, 3);
			txtView.setWidth((int) listView.getColumnWidthByFieldIndex(index));
			txtView.setGravity(Gravity.CENTER);
			txtView.setSingleLine(true);
			txtView.setPadding(1, 3, 1, 3);
			layout.addView(txtView, layoutparams);
		}

		private int getDefaultTextViewHeight() {
			// 40 scaled by density; for example 40 × 1.5 gives a height of 60.
			return (int) (density * 40);
		}

		/**
		 * When the display name equals the raw value, the table's StructField formats the raw
		 * value. Otherwise the name is shown, prefixed with the code when the listener asks for
		 * dictionary codes; for example, value A1 with name North gives A1-North.
		 */
		private String getTextValue(DataRow dataRow, int index) {
			String text = dataRow.getValueName(index);
			String value = dataRow.getValue(index);
			String fieldName = dataRow.getFieldName(index);
			StructField structField = DataManager.getInstance().getTableByName(dataRow.getTableName())
					.getStructField(fieldName);
			UniListViewListener listViewListener = listView.getListViewListener();
			if (value.equals(text)) {
				text = structField.getFormatValue(value);
			} else {
				if (listViewListener != null && listViewListener.isShowDictionaryCode()) {
					text = value + "-" + text;
				}
			}

			return text;
		}

		private void createMoreMenuButtonOnItem(View listViewItemContent, GroupHolder holder) {


			// The more button is made visible and clickable only when the list view asks for a
			// more-action menu.
			if (listView.isShowMoreActionMenu()) {
				LinearLayout moreMenuButton = (LinearLayout) listViewItemContent.findViewById(R.id.more_ll);
				moreMenuButton.setPadding(5, 5, 5, 5);
				attachMoreMenuButtonListener(moreMenuButton, holder);
			}
		}

		private void attachMoreMenuButtonListener(View moreMenuButton, final GroupHolder groupHolder) {

			moreMenuButton.setVisibility(View.VISIBLE);
			moreMenuButton.setOnClickListener(new MzOnClickListener() {

				@Override
				public void onClick_try(View v) throws Exception {
					// Selects the row before showing the menu, because both menu listeners act on
					// getSelectItem.
					setSelectItem(groupHolder.getPosition());
					showPopupMenuSdk(v, groupHolder.getPosition());
				}
			});

		}

	}

	/**
	 * Stored as the row view's tag so a recycled view gets back its built item and position.
	 */
	class GroupHolder extends PositionHolder {

		private UniListViewItem lvItem;

		public void resetValues(DataRow dataRow, int postion) {
			lvItem.resetValues(dataRow, postion);
		}

		private LinearLayout linearLayout;

		/**
		 * 根据DataRow和LinearLayout容器生成listview的item布局
		 * 
		 * @param dataRow
		 * @param groupPosition
		 * @param rootView
		 */
		private void initHolder(DataRow dataRow, int groupPosition, View rootView) {



			// The root of widget_listview_item is cast to LinearLayout, so the layout's root must
			// be one.
			LinearLayout container = (LinearLayout) rootView;

			lvItem = new UniListViewItem(mContext);

			// creatItem returns the same container it was given, so getView returns the inflated
			// root view.
			linearLayout = lvItem.creatItem(container, dataRow, this);


		}

		/**
		 * 获取初始化好的item布局
		 * 
		 * @return
		 */
		public LinearLayout getView() {
			return linearLayout;
		}

	}

	/**
	 * groupViewHolder行操作的ChildView，显示为Button
	 * 
	 * @return
	 */
	public Button getActionButton() {
		Button button = new Button(mContext);

		button.setTextSize(14);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The right margin of 30 spaces the buttons apart in the horizontal strip.
		lp.setMargins(0, 0, 30, 0);
		button.setLayoutParams(lp);

		return button;
	}

	public MZTextView getTextView() {
		MZTextView textView = new MZTextView(mContext);

		textView.modeTitle(MZTextView.TileSize.TileSizeH3);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(30, 0, 20, 0);
		textView.setLayoutParams(lp);
		textView.setTextAlign(Gravity.CENTER);
		textView.setPadding(20, 0, 20, 0);
		// White text drawn on the widget_listview_buttonaction drawable.
		textView.setTextColor(Color.WHITE);

		textView.setBackgroundResource(R.drawable.widget_listview_buttonaction);

		return textView;
	}

	public int getChildrenCount(int groupPosition) {

		// Always one child per group: the strip of action buttons, or an empty layout.
		return 1;
	}

	/**
	 * 获取指定的group
	 */
	public Object getGroup(int groupPosition) {
		if (mDataRows == null) {
			return null;
		}
		return mDataRows.get(groupPosition);
	}

	/**
	 * 获取group的数量,即获取listview的item数量
	 */
	public int getGroupCount() {
		if (mDataRows == null) {
			return 0;
		}
		return mDataRows.size();
	}

	public long getGroupId(int groupPosition) {
		// Ids are positions, and hasStableIds reports them as stable.
		return groupPosition;
	}

	/**
	 * 获取group的UI布局
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupHolder groupHolder = null;

		// Builds the item only when there is no view to recycle. Otherwise the holder is taken
		// from the view's tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.widget_listview_item, parent, false);
			groupHolder = new GroupHolder();
			groupHolder.initHolder(mDataRows.get(groupPosition), groupPosition, convertView);
			convertView.setTag(groupHolder);
		} else {

			groupHolder = (GroupHolder) (convertView.getTag());
		}

		// The position is updated before the reset so the highlight and the click handlers use the
		// index this view now shows.
		groupHolder.setPosition(groupPosition);
		groupHolder.resetValues(mDataRows.get(groupPosition), groupPosition);

		return groupHolder.getView();
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 行操作按钮的子视图，靠右显示；没有操作时返回空布局
	 */
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		// A new layout is created on every call; convertView is not reused.
		RelativeLayout childViewLayout = new RelativeLayout(mContext);
		try {
			if (mDataRows.get(groupPosition).getActionList().size() == 0)
				return childViewLayout;

			LinearLayout childView = new ChildViewHolder().initChildView(groupPosition);
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			// Right-aligns the button strip within the child row.
			layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			childViewLayout.addView(childView, layoutparams);
		} catch (Exception e) {
			// Any exception is printed, and the layout is returned as far as it was built.
			e.printStackTrace();
		}

		return childViewLayout;

	}

}
