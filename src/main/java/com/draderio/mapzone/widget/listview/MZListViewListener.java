/*
 * Defines a listener for an edit position and a selected item, plus a nested expandable-list
 * adapter that shows one group row per record of a RecordSet and one child row holding that
 * record's action buttons. Group rows are rebuilt on every bind. In edit mode each visible field
 * becomes a TextView tagged "field-row-value", and editable cells open an input panel chosen by
 * the field's input type. In view mode the whole row reports a selection when tapped. Each panel's
 * close callback reads the row index back out of the tag, writes the value through
 * listViewListener.setDataRowValue, and then notifies the optional pannelListener. mDataRows and
 * mItemDataRows are parallel lists indexed by group position. mPosition is shared between item
 * binding and the popup menu, and mMenuPosition is shared between the popup menu and its item
 * clicks.
 */
package com.draderio.mapzone.widget.listview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.business.IBusinessActionListener;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.panel.Uni_DateTimePickDialogUtil;
import com.draderio.mapzone.uniform.panel.Uni_DictionaryLayoutPanel;
import com.draderio.mapzone.uniform.panel.Uni_GPSPanel;
import com.draderio.mapzone.uniform.panel.Uni_NumberPanel;
import com.draderio.mapzone.uniform.panel.Uni_TextPanel;
import com.draderio.mapzone.uniform.panel.Uni_TreeCategoryPanel;
import com.draderio.mapzone.uniform.panel.utils.GPSStatistics;
import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * ListView接口
 */
public interface MZListViewListener {
	void setEditTextPos(int position);

	void setSelectItemPosition(int pos, String fieldValue);

	/**
	 * ListView Adapter类
	 */
	public class MZListviewAdapter extends BaseExpandableListAdapter implements MenuItem.OnMenuItemClickListener {
		/**
		 * This listener is optional. Every input binding receives it and calls
		 * afterTextViewChanged after the new value has been written; when it is null, that
		 * notification is skipped.
		 */
		private ListViewPannelListener pannelListener;

		public ListViewPannelListener getPannelListener() {
			return pannelListener;
		}

		public void setPannelListener(ListViewPannelListener pannelListener) {
			this.pannelListener = pannelListener;
		}

		private Context mContext;
		/**
		 * The owning list view supplies the column count, the default column width, the edit mode,
		 * flags for open actions and selection, and the business action listener.
		 */
		private MZListview listView;
		/**
		 * Receives every cell value write (setDataRowValue), selection reports
		 * (selPosUpdateListViewUi) and the UI update after a delete action.
		 */
		private ListViewListener listViewListener;
		/**
		 * Holds one ItemDataRow per record of mDataRows, in the same order, so one group position
		 * indexes both lists.
		 */
		private List<ItemDataRow> mItemDataRows;

		private LayoutInflater layoutInflater;// 自动布局管理器

		/**
		 * These are pixel values used both as margins and as padding on edit-mode cells: 1 on the
		 * left and right, 3 on the top and bottom.
		 */
		private static final int WIDGETMARGENS_LEFT_RIGHT = 1;
		private static final int WIDGETMARGENS_TOP_DWON = 3;

		/**
		 * These public values set the child row layout; only the left value is read in this class.
		 */
		public static final int CHILD_LAYOUT_PADDING_LEFT = 30;
		public static final int CHILD_LAYOUT_PADDING_TOP = 10;
		public static final int CHILD_LAYOUT_PADDING_RIGHT = 0;
		public static final int CHILD_LAYOUT_PADDING_BOTTOM = 10;

		/**
		 * Margins and padding used by getTextView for action labels.
		 */
		public static final int CHILD_ACTION_TEXTVIEW_MARGIN_LEFT = 30;
		public static final int CHILD_ACTION_TEXTVIEW_MARGIN_RIGHT = 20;
		public static final int CHILD_ACTION_TEXTVIEW_MARGIN_TOP = 0;
		public static final int CHILD_ACTION_TEXTVIEW_MARGIN_BOTTOM = 0;

		public static final int CHILD_ACTION_TEXTVIEW_PADDING_LEFT = 20;
		public static final int CHILD_ACTION_TEXTVIEW_PADDING_RIGHT = 20;
		public static final int CHILD_ACTION_TEXTVIEW_PADDING_TOP = 0;
		public static final int CHILD_ACTION_TEXTVIEW_PADDING_BOTTOM = 0;

		/**
		 * Separator used in cell tags ("field-row-value") and in dictionary display text
		 * ("code-name").
		 */
		public static final String TAG_XIAN = "-";
		/**
		 * Source records. Field visibility, editability and names are read from it by column
		 * index, and panel callbacks fetch rows from it by the index stored in a cell tag.
		 */
		private RecordSet mDataRows;
		/**
		 * The menu of the popup shown most recently; onMenuItemClick matches item ids against it.
		 */
		private Menu menu;
		private PopupMenu popupMenu;
		private PopupWindow popupWindow;
		/**
		 * Position of the item currently being built. The MZListViewItem constructor sets it and
		 * showPopupMenu overwrites it.
		 */
		private int mPosition;
		/**
		 * Row whose popup menu is open; onMenuItemClick uses it to pick the record and its action.
		 */
		private int mMenuPosition;

		/**
		 * 构造方法。
		 * 
		 * @param sContext Context
		 * @param listView MZListview
		 * @param listener ListViewListener
		 */
		public MZListviewAdapter(Context sContext, MZListview listView, ListViewListener listener) {

			// The list is created once here, so setDataRow can clear and refill it without a null
			// check.
			mItemDataRows = new ArrayList<ItemDataRow>();

			this.mContext = sContext;
			this.listView = listView;
			listViewListener = listener;
			layoutInflater = LayoutInflater.from(mContext);
		}

		/**
		 * <p>
		 * Title: setDataRow
		 * </p>
		 * <p>
		 * Description: 设置数据，类似于初始化数据
		 * </p>
		 * 
		 * @param dataRows 属性信息集合
		 */
		protected void setDataRow(RecordSet dataRows) {
			// Clearing first makes each call replace the rows instead of appending to them.
			mItemDataRows.clear();
			mDataRows = dataRows;
			initItemDataRow();
		}

		/**
		 * 
		 * <p>
		 * Title: initItemDataRow
		 * </p>
		 * <p>
		 * Description:初始化每一项
		 * </p>
		 */
		private void initItemDataRow() {
			// A null record set leaves the list empty, so getGroupCount returns 0 and no rows are
			// built.
			if (mDataRows == null) {
				return;
			}
			for (int i = 0; i < mDataRows.size(); i++) {
				DataRow dataRow = mDataRows.get(i);
				ItemDataRow itemDataRow = new ItemDataRow(dataRow);
				// Each row's action list is fetched from its business object once, while the data
				// is loaded.
				itemDataRow.setActionList(DataManager.getInstance().getBusinessObject(mDataRows.get(i)).getActionList());
				mItemDataRows.add(itemDataRow);
			}
		}

		/**
		 * Group and child ids are simply their positions.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			// The whole action list is returned for any childPosition, because the single child
			// holds every action.
			return mItemDataRows.get(groupPosition).getActionList();

		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids repeat across groups; only groupPosition tells them apart.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			// A group with no actions gets an empty child view.
			if (mItemDataRows.get(groupPosition).getActionList().size() == 0) {
				return new LinearLayout(mContext);
			}

			// convertView is ignored and a new holder and layout are built on every call, so the
			// button listeners capture the current groupPosition.
			ChildViewHolder childViewHolder = new ChildViewHolder();
			LinearLayout childLayout = childViewHolder.initChildView(groupPosition);

			// Wrapping the buttons in a RelativeLayout aligned to the parent's right edge pushes
			// them to the right side of the row.
			RelativeLayout rl = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl.addView(childLayout, p);

			return rl;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group has exactly one child, including groups with no actions, which get an
			// empty layout.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mItemDataRows.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mItemDataRows.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Starts at 0 and becomes 10 the first time an item is built while actions are open; it
		 * then stays 10 for later items. It is subtracted from the edit-mode cell width, so a
		 * default width of 120 gives cells 110 wide.
		 */
		private int actionBtnWidth = 0;

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			GroupHolder groupHolder;
			// The holder is stored in the view tag so a recycled view finds it. The holder keeps
			// no state, and the row content is rebuilt below either way.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.widget_listview_item, parent, false);
				groupHolder = new GroupHolder();
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}

			// initHolder clears and refills this same view and returns it, so the root of
			// widget_listview_item must be a LinearLayout or the cast inside fails.
			convertView = groupHolder.initHolder(mItemDataRows.get(groupPosition), groupPosition, convertView);

			return convertView;
		}

		/**
		 * Builds the horizontal row of action buttons for one group; a new instance is made for
		 * every child view.
		 */
		class ChildViewHolder {
			LinearLayout childLayout;

			public LinearLayout initChildView(final int groupPosition) {
				childLayout = new LinearLayout(mContext);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				childLayout.setLayoutParams(layoutParams);
				childLayout.setPadding(0, 0, CHILD_LAYOUT_PADDING_LEFT, 0);
				childLayout.setOrientation(LinearLayout.HORIZONTAL);
				childLayout.removeAllViews();
				childLayout.removeAllViewsInLayout();

				// One button is added per action, in the order of the action list; each button
				// carries its BusinessAction as its tag.
				for (int i = 0; i < mItemDataRows.get(groupPosition).getActionList().size(); i++) {
					Button textView = getActionButton();
					final BusinessAction ba = mItemDataRows.get(groupPosition).getActionList().get(i);
					textView.setTag(ba);
					textView.setText(ba.getActionText());
					childLayout.addView(textView);

					textView.setOnClickListener(new MzOnClickListener() {

						// The record is looked up when the button is clicked, not when it is
						// bound. The action runs on it first, and only then is the list view's
						// action listener told, if one is set.
						@Override
						public void onClick_try(View v) {
							final DataRow dataRow = mItemDataRows.get(groupPosition).getDataRow();
							ba.doAction(dataRow);
							Log.i("JOINID", "joinID : " + dataRow.getValue("JOINID"));

							IBusinessActionListener actionListener = listView.getActionListener();
							if (actionListener != null) {
								actionListener.onActionDo(ba, dataRow);
							}
						}
					});

				}
				return childLayout;
			}
		}

		/**
		 * The selected group is highlighted in creatItem. The field starts at 0, so group 0 counts
		 * as selected until this is called.
		 */
		public void setSelectGroupPosition(int selectGroupPositon) {
			this.selectGroupPositon = selectGroupPositon;
		}

		private int selectGroupPositon;

		public int getSelectGroupPosition() {
			return selectGroupPositon;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * A holder with no fields; its only job is to rebuild the row for a position.
		 */
		class GroupHolder

		{
			private LinearLayout initHolder(ItemDataRow ItemDataRow, int groupPosition, View convertView2) {

				LinearLayout convertView = (LinearLayout) convertView2;
				// The MZListViewItem exists only to run creatItem. Its constructor sets the shared
				// mPosition before creatItem reads it, and the MZListViewItem itself is never
				// added to the view tree.
				return new MZListViewItem(mContext, groupPosition).creatItem(convertView, ItemDataRow.getDataRow());
			}
		}

		/**
		 * Fills a group row: a "more" button when actions are open, then one cell per visible
		 * field, in edit mode or view mode.
		 */
		class MZListViewItem extends LinearLayout {
			public MZListViewItem(Context context, int pos) {
				super(context);
				// This writes the adapter's mPosition, which every tag and selection check in
				// creatItem uses; it must therefore run before creatItem.
				mPosition = pos;
			}

			public LinearLayout creatItem(final LinearLayout item, DataRow row) {
				// A recycled row still holds the previous record's views, so they are removed
				// before the new content is added.
				item.removeAllViews();

				View convertView = LayoutInflater.from(mContext).inflate(R.layout.widget_listview_item_common, null);
				final LinearLayout ll_content = (LinearLayout) convertView.findViewById(R.id.common_content);
				final LinearLayout more_ll = (LinearLayout) convertView.findViewById(R.id.more_ll);
				// The position is kept as a string tag and parsed on click, so the menu opens for
				// the row this view was bound to last.
				if (listView.isActionOpen()) {
					actionBtnWidth = 10;
					more_ll.setTag(String.valueOf(mPosition));
					more_ll.setVisibility(VISIBLE);
					more_ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = Integer.parseInt(more_ll.getTag().toString());
							showPopupMenu(v, position);
						}
					});
				}

				// Column indices from 0 to nFieldCount - 1 are used both on mDataRows and on the
				// row, so the list view's column count must not exceed their field count.
				int nFieldCount = listView.getColumnCount();
				if (listView.getEditMode() == MZListview.EditMode.EditModeOpen) {
					for (int i = 0; i < nFieldCount; i++) {
						// Hidden fields are skipped, but i still advances, so field indices stay
						// aligned with the record set.
						if (!mDataRows.getFieldVisible(i)) {
							continue;
						}
						final TextView tv = new TextView(mContext);
						final String sTableName = row.getTableName();
						final String sFieldName = mDataRows.getFieldName(i);
						final String sValueName = row.getValueName(i);

						// For field "AREA", row 4 and value "12.5" the tag is "AREA-4-12.5". The
						// callbacks take element [1] after splitting on "-" as the row, so field
						// names must not contain "-".
						tv.setTag(sFieldName + TAG_XIAN + mPosition + TAG_XIAN + sValueName);

						// The cell shows the value formatted by the table's field definition; the
						// raw value name stays in the tag.
						tv.setText(getFieldFormatValue(sTableName, sFieldName, sValueName));
						tv.setTextColor(Color.BLACK);
						tv.setTextSize(16);

						// 判断是否可以编辑并设置背景颜色
						if (mDataRows.getFieldEditable(i)) {
							// Editable cells get the normal cell background, and bindingTextView
							// attaches an input panel that matches the field's type.
							tv.setBackgroundResource(Uni_ResourceUtil.getDrawableId(getContext(), "uni_cell_normal"));
							bindingTextView(sTableName, sFieldName, tv, pannelListener);
						} else {
							tv.setBackgroundResource(R.drawable.uni_cell_not_input);
							// Read-only cells respond to clicks only when the list supports
							// selection; a click reports the row and the raw value taken from the
							// tag.
							if (listView.isSelectItemExist()) {
								tv.setOnClickListener(new MzOnClickListener() {

									@Override
									public void onClick_try(View v) {

										String temp = tv.getTag().toString();
										String[] strings = temp.split(TAG_XIAN, 3);
										// The tag is split into at most three parts, so an empty
										// value name or a value containing "-" is kept whole as
										// the third part.
										if (strings.length == 3) {
											int textViewtagPosition = Integer.parseInt(strings[1]);
											String sValueName2 = strings[2];

											listViewListener.selPosUpdateListViewUi(textViewtagPosition, sValueName2);
										}
									}
								});
							}
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						params.setMargins(WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON, WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON);

						// The width is the column width minus actionBtnWidth, which makes room for
						// the "more" button.
						tv.setWidth(listView.getDefaultColumnWidth() - actionBtnWidth);
						tv.setGravity(Gravity.CENTER);
						tv.setSingleLine(true);
						tv.setPadding(WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON, WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON);

						ll_content.addView(tv, params);
					}

					// The selected row gets a grey background; other rows keep the layout's
					// default background.
					if (listView.isSelectItemExist() && mPosition == getSelectGroupPosition()) {
						convertView.setBackgroundColor(getResources().getColor(R.color.GrayGoose));
					}
					item.addView(convertView);
					return item;

				} else {
					// View mode: plain labels that cannot be edited, with row selection as the
					// only interaction.
					for (int i = 0; i < nFieldCount; i++) {
						if (!mDataRows.getFieldVisible(i)) {
							continue;
						}

						// Labels show the raw value name, without the formatting used in edit
						// mode.
						MZTextView button = new MZTextView(mContext);
						button.modeTitle(MZTextView.TileSize.TileSizeH3);
						button.setText(row.getValueName(i));
						button.setTextColor(Color.BLACK);

						button.setWidth(listView.getDefaultColumnWidth());
						button.setTextAlign(Gravity.CENTER);
						button.setPadding(1, 3, 1, 3);
						button.setSingleLine(true);
						ll_content.addView(button);
						// The tag and click listener sit on the whole content row, so a tap
						// anywhere on it reports this row with an empty value.
						ll_content.setTag(mPosition + "");
						if (listView.isSelectItemExist()) {
							ll_content.setOnClickListener(new MzOnClickListener() {

								@Override
								public void onClick_try(View v) {

									int contentTag = Integer.parseInt(ll_content.getTag().toString());
									listViewListener.selPosUpdateListViewUi(contentTag, "");

								}
							});
						}
					}

					// In view mode, binding the selected row also reports it through
					// selPosUpdateListViewUi, so this callback fires on each rebind of that row.
					if (listView.isSelectItemExist() && mPosition == getSelectGroupPosition()) {
						convertView.setBackgroundColor(getResources().getColor(R.color.GrayGoose));
						listViewListener.selPosUpdateListViewUi(mPosition, "");
					}

					item.addView(convertView);
					return item;
				}

			}
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Nothing to match until showPopupMenu has built a non-empty menu.
			if (menu == null || menu.size() == 0) {
				return false;
			}
			// Item ids are indices into the action list (set in showPopupMenu), so a match lets
			// the id index that list directly; for example, the third action has id 2.
			for (int i = 0; i < menu.size(); i++) {

				if (menu.getItem(i).getItemId() == item.getItemId()) {
					// mMenuPosition is used instead of mPosition, because binding other rows may
					// have changed mPosition since the menu opened.
					final DataRow dataRow = mItemDataRows.get(mMenuPosition).getDataRow();
					BusinessAction ba = mItemDataRows.get(mMenuPosition).getActionList().get(item.getItemId());

					System.out.println("position : " + mMenuPosition + "menu : " + item.getItemId());
					boolean success = ba.doAction(dataRow);
					// Only the "Action_Delete" action makes the list view refresh, and it passes
					// along whether doAction succeeded; other actions only run.
					if (ba.getActionName().equals("Action_Delete")) {
						
						listViewListener.updateListViewUI(mMenuPosition, success);
					}
				}

			}
			// Returns false even after handling the click, so the click is not marked as consumed.
			return false;
		}

		/**
		 * Builds and shows a popup menu of the row's actions, anchored to the clicked view.
		 */
		public void showPopupMenu(View v, int pos) {
			// mMenuPosition names the row whose menu is open. onMenuItemClick reads it, because
			// binding may change mPosition before an item is picked.
			mPosition = pos;
			mMenuPosition = pos;
			// A row with no actions shows no menu, and the fields set just above keep this row's
			// position.
			final List<BusinessAction> actionList = mItemDataRows.get(pos).getActionList();
			if (actionList.size() == 0) {
				return;
			}

			popupMenu = new PopupMenu(mContext, v, Gravity.TOP);
			menu = popupMenu.getMenu();

			for (int i = 0; i < actionList.size(); i++) {
				// Each item's id is its index in the action list; onMenuItemClick depends on this
				// mapping.
				menu.add(0, i, 0, actionList.get(i).getActionText());
			}

			for (int i = 0; i < menu.size(); i++) {
				// The adapter itself handles every item click, through onMenuItemClick.
				menu.getItem(i).setOnMenuItemClickListener(this);
			}

			if (menu == null || menu.size() == 0) {
				return;
			}
			popupMenu.show();
		}

		/**
		 * 
		 * <p>
		 * Title: getActionButton
		 * </p>
		 * <p>
		 * Description:创建ActionButton
		 * </p>
		 *
		 * @return
		 */
		public Button getActionButton() {

			// Builds a wrap-content button with 14sp text, a 30px right margin and the button_bg
			// background, used for each action in the child row.
			Button textView = new Button(mContext);
			textView.setTextSize(14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 30, 0);
			textView.setLayoutParams(params);

			textView.setBackground(mContext.getResources().getDrawable(R.drawable.button_bg));
			return textView;
		}

		/**
		 * 
		 * <p>
		 * Title: getTextView
		 * </p>
		 * <p>
		 * Description: 创建一个TextView
		 * </p>
		 *
		 * @return
		 */
		public MZTextView getTextView() {
			// Builds a centered white action label with the CHILD_ACTION_TEXTVIEW margins and
			// padding.
			MZTextView textView = new MZTextView(mContext);
			textView.modeTitle(MZTextView.TileSize.TileSizeH3);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(CHILD_ACTION_TEXTVIEW_MARGIN_LEFT, CHILD_ACTION_TEXTVIEW_MARGIN_TOP,
					CHILD_ACTION_TEXTVIEW_MARGIN_RIGHT, CHILD_ACTION_TEXTVIEW_MARGIN_BOTTOM);
			textView.setLayoutParams(params);
			textView.setTextAlign(Gravity.CENTER);
			textView.setPadding(CHILD_ACTION_TEXTVIEW_PADDING_LEFT, CHILD_ACTION_TEXTVIEW_PADDING_TOP,
					CHILD_ACTION_TEXTVIEW_PADDING_RIGHT, CHILD_ACTION_TEXTVIEW_PADDING_BOTTOM);
			textView.setTextColor(Color.WHITE);

			textView.setBackgroundResource(R.drawable.widget_listview_buttonaction);
			return textView;
		}

		public void bindingTextView(String tableName, String fieldName, final TextView textView,
				ListViewPannelListener pannelListener) {
			// Chooses the input panel from the field's input type. Types not listed here leave the
			// cell without a click handler, so it shows the value but cannot be edited.
			UniInputType inputType = DataManager.getInstance().getInputType(tableName, fieldName);

			switch (inputType) {
				case UniValueFormatText:
					bindingTextInput(tableName, fieldName, textView, pannelListener);
					break;
				case UniValueFormatDate:
					bindingDateInput(fieldName, textView, pannelListener);
					break;
				case UniValueFormatDateAndTime:
					bindingDateAndTimeInput(fieldName, textView, pannelListener);
					break;
				case UniValueFormatTime:
					bindingTimeInput(fieldName, textView, pannelListener);
					break;
				case UniValueFormatInt:
					bindingIntInput(tableName, fieldName, textView, false, pannelListener);
					break;
				case UniValueFormatDouble:
					bindingIntInput(tableName, fieldName, textView, true, pannelListener);
					break;
				case UniValueFormatLevelDictionary:
				case UniValueFormatNoLevelDictionary:
				case UniValueFormatLayoutDictionary:
					bindingDictionaryLayoutInput(tableName, fieldName, textView, pannelListener);
					break;
				case UniValueFormatGPSX:
				case UniValueFormatGPSY:
				case UniValueFormatGPSZ:
				case UniValueFormatGPSTime:
					bindingGPSInput(fieldName, textView, inputType, pannelListener);
					break;
				case UniValueFormatTreeCategorg:
					bindingTreeCategoryInput(tableName, fieldName, textView, pannelListener);
					break;
			}
		}

		/**
		 * 绑定可编辑的数字输入，输入控件为整数输入panel
		 * 
		 * <p>
		 * Title: bindingIntInput
		 * </p>
		 *
		 * @param tableName         表名
		 * @param field             关联的字段
		 * @param editText          编辑控件
		 * @param doubleValueFormat 是否为小数
		 * @param pannelListener    值变化后的侦听器
		 */
		public void bindingIntInput(String tableName, final String field, final TextView editText,
				final boolean doubleValueFormat, final ListViewPannelListener pannelListener) {
			// A click opens a number panel titled with the field alias and pre-filled with the
			// cell's text; the boolean decides whether decimals are accepted.
			editText.setOnClickListener(new MzOnClickListener() {

				@Override
				public void onClick_try(View view) {
					// 创建index的侦听器
					Uni_NumberPanel.numPanelListener numPanelListener = new Uni_NumberPanel.numPanelListener() {
						@Override
						public void closePanelListener(Uni_NumberPanel panel, boolean cancel, String inputValue) {
							// The cell text is updated before the value is written, and the tag
							// keeps the value it was built with.
							editText.setText(inputValue);
							String srdTag = editText.getTag().toString();
							// The tag "AREA-4-12.5" splits into [AREA, 4, 12.5], and element [1]
							// gives row 4.
							int rowIndex = Integer.parseInt(srdTag.split("-")[1]);

							listViewListener.setDataRowValue(field, inputValue, rowIndex);

							panel.dissmissPanel();

							if (pannelListener != null) {
								// The row is fetched only after setDataRowValue has run, so the
								// listener sees the record in its state after the write.
								DataRow dataRow = mDataRows.get(rowIndex);
								pannelListener.afterTextViewChanged(field, String.valueOf(inputValue), dataRow);
							}
						}
					};

					Uni_NumberPanel numberPanel = new Uni_NumberPanel(editText.getContext(),
							getFieldAliasName(field, tableName), editText.getText().toString(), doubleValueFormat);
					numberPanel.setPanelListener(numPanelListener);
					numberPanel.showPanel();// 显示出来
				}
			});
		}

		/**
		 * 绑定可编辑的字符串输入，输入控件为字符串输入panel
		 * 
		 * <p>
		 * Title: bindingTextInput
		 * </p>
		 *
		 * @param tableName      表名
		 * @param field          关联的字段
		 * @param editText       编辑控件
		 * @param pannelListener 值变化后的侦听器
		 */
		public void bindingTextInput(String tableName, final String field, final TextView editText,
				final ListViewPannelListener pannelListener) {

			// A click opens a text panel; on close the same sequence runs: set the text, parse the
			// row, write the value, dismiss, notify.
			editText.setOnClickListener(new MzOnClickListener() {

				@Override
				public void onClick_try(View view) {
					// 创建index的侦听器
					Uni_TextPanel.textPanelListener myTextPanelListener = new Uni_TextPanel.textPanelListener() {
						@Override
						public void closePanelListener(Uni_TextPanel panel, boolean cancel, String inputValue) {
							editText.setText(inputValue);

							String srdTag = editText.getTag().toString();
							int rowIndex = Integer.parseInt(srdTag.split("-")[1]);

							listViewListener.setDataRowValue(field, inputValue, rowIndex);

							panel.dissmissPanel();

							if (pannelListener != null) {
								DataRow dataRow = mDataRows.get(rowIndex);
								pannelListener.afterTextViewChanged(field, inputValue, dataRow);
							}
						}
					};

					Uni_TextPanel textPanel = new Uni_TextPanel(editText.getContext(),
							getFieldAliasName(field, tableName), editText.getText().toString(), editText);
					textPanel.setPanelListener(myTextPanelListener);
					textPanel.showPanel();// 显示出来
				}
			});
		}

		/**
		 * 绑定日期输入对象
		 * 
		 * <p>
		 * Title: bindingDateInput
		 * </p>
		 *
		 * @param field          关联的字段
		 * @param editText       编辑控件
		 * @param pannelListener 值变化后的侦听器
		 */
		public void bindingDateInput(final String field, final TextView editText,
				final ListViewPannelListener pannelListener) {

			editText.setOnClickListener(new MzOnClickListener() {

				@Override
				public void onClick_try(View view) {
					// 用户选择时间后的侦听器
					Uni_DateTimePickDialogUtil.dtPanelListener dtPanelListener = new Uni_DateTimePickDialogUtil.dtPanelListener() {

						@Override
						public void closePanelListener(DialogInterface dialog, String result) {
							// The picker result is cut right after 日 and split on 年, 月 and 日, so a
							// result of the form Y年M月D日 becomes "Y-M-D". Month and day keep
							// whatever digits the picker produced.
							result = result.substring(0, result.indexOf("日") + 1);
							String[] results = result.split("年");

							String yearRs = results[0];
							results = results[1].split("月");

							String monthRs = results[0];
							results = results[1].split("日");

							String dayRs = results[0];
							String valueRs = yearRs + "-" + monthRs + "-" + dayRs;

							editText.setText(valueRs);

							String srdTag = editText.getTag().toString();
							int rowIndex = Integer.parseInt(srdTag.split("-")[1]);

							listViewListener.setDataRowValue(field, valueRs, rowIndex);
							dialog.dismiss();

							if (pannelListener != null) {
								DataRow dataRow = mDataRows.get(rowIndex);
								pannelListener.afterTextViewChanged(field, valueRs, dataRow);
							}
						}
					};

					// The "date" mode picker is attached to the cell and opened from it.
					Uni_DateTimePickDialogUtil dateTimePicKDialogUtil = new Uni_DateTimePickDialogUtil(
							editText.getContext(), "", "date", editText);
					dateTimePicKDialogUtil.setPanelListener(dtPanelListener);
					dateTimePicKDialogUtil.dateTimePicKDialog(editText);
				}
			});
		}

		/**
		 * 字典布局类型输入控件
		 * 
		 * <p>
		 * Title: bindingDictionaryLayoutInput
		 * </p>
		 *
		 * @param tableName
		 * @param fieldName
		 * @param editText
		 * @param pannelListener
		 */
		public void bindingDictionaryLayoutInput(final String tableName, final String fieldName,
				final TextView editText, final ListViewPannelListener pannelListener) {

			editText.setOnClickListener(new MzOnClickListener() {

				@Override
				public void onClick_try(View view) {
					// The dictionary entries come from the clicked row's record for this field,
					// read at click time.
					List<DictionaryItem> dictionaryItems = getCellDictionary(tableName, fieldName, editText);

					// 创建index的侦听器
					Uni_DictionaryLayoutPanel.dicLayoutPanelListener myLayoutPanelListener = new Uni_DictionaryLayoutPanel.dicLayoutPanelListener() {
						@Override
						public void closePanelListener(Uni_DictionaryLayoutPanel panel, boolean cancel,
								DictionaryItem item, String showValue) {

							// If the chosen code equals the displayed text, the panel is just
							// closed. Because the cell may show "code-name", this only matches
							// when the cell shows the bare code.
							String oldValue = editText.getText().toString();
							String itemValue = "";
							if (item == null) {
								itemValue = "";
							} else {
								itemValue = item.code;
							}

							if (oldValue.equals(itemValue)) {
								panel.dissmissPanel();
								return;
							}

							// When code and name are equal only the code is shown. Otherwise both
							// are joined, so code "03" with name "Pine" shows "03-Pine".
							if (item != null) {
								if (item.code.equals(item.name)) {
									itemValue = item.code;
								} else {
									itemValue = item.code + TAG_XIAN + item.name;
								}
							}

							editText.setText(itemValue);

							String srdTag = editText.getTag().toString();
							int rowIndex = Integer.parseInt(srdTag.split("-")[1]);

							// Only the part before the first "-" is stored, so "03-Pine" stores
							// "03". With no item chosen the text is "", which stores "". The
							// listener below receives the full display text.
							listViewListener.setDataRowValue(fieldName, itemValue.split(TAG_XIAN)[0], rowIndex);
							panel.dissmissPanel();

							if (pannelListener != null) {
								DataRow dataRow = mDataRows.get(rowIndex);
								pannelListener.afterTextViewChanged(fieldName, itemValue, dataRow);
							}
						}
					};
					// The field's structure is looked up so that its string form can be passed to
					// the panel as the data type.
					Table table = DataManager.getInstance().getTable(tableName);
					StructField structField = table.getStructField(fieldName);

					int count = dictionaryItems.size();
					Context context = editText.getContext();

					String curValue = editText.getText().toString();
					String curDataType = structField.toString();
					Uni_DictionaryLayoutPanel layoutPanel = new Uni_DictionaryLayoutPanel(context, dictionaryItems,
							editText, curValue, curDataType);
					layoutPanel.setPanelListener(myLayoutPanelListener);
					layoutPanel.showPanel();
				}
			});

		}

		/**
		 * 获取指定Cell中对应的数据字典条目
		 * 
		 * <p>
		 * Title: getCellDictionary
		 * </p>
		 *
		 * @param tableName
		 * @param fieldName
		 * @param editText
		 * @return
		 */
		private List<DictionaryItem> getCellDictionary(String tableName, String fieldName, TextView editText) {
			// Reads the row index from the cell tag and returns that record's dictionary entries
			// for the field. The table must exist, because the lookup does not handle null.
			Table table = DataManager.getInstance().getTable(tableName);
			StructField structField = table.getStructField(fieldName);
			String srdTag = editText.getTag().toString();

			int rowIndex = Integer.parseInt(srdTag.split("-")[1]);
			DataRow dataRow = mDataRows.get(rowIndex);

			List<DictionaryItem> dictionaryItems = dataRow.getDictionary(structField).getDictionaryItems();
			return dictionaryItems;
		}

		/**
		 * 属性信息格式化值
		 * 
		 * <p>
		 * Title: getFieldFormatValue
		 * </p>
		 *
		 * @param modelTag
		 * @param fieldName
		 * @param sValueName
		 * @return
		 */
		private String getFieldFormatValue(String modelTag, String fieldName, String sValueName) {
			// Falls back to the raw value when the table or the field definition cannot be found.
			String value = sValueName;

			Table table = DataManager.getInstance().getTable(modelTag);
			if (table != null) {
				StructField structField = table.getStructField(fieldName);
				if (structField != null) {
					value = structField.getFormatValue(sValueName);
				}
			}

			return value;
		}

		/**
		 * 绑定GPS输入对象
		 * 
		 * <p>
		 * Title: bindingGPSInput
		 * </p>
		 *
		 * @param field
		 * @param editText
		 * @param inputType      根据UniInputType枚举判断输入的GPS参数类型
		 * @param pannelListener
		 */
		private void bindingGPSInput(final String field, final TextView editText, final UniInputType inputType,
				final ListViewPannelListener pannelListener) {

			// A click opens a GPS panel. On close, the value matching the input type is written:
			// altitude for Z, the GPS time for time, longitude for X and latitude for Y.
			editText.setOnClickListener(new MzOnClickListener() {

				@Override
				public void onClick_try(View view) {
					Uni_GPSPanel.GPSPanelListener gpsPanelListener = new Uni_GPSPanel.GPSPanelListener() {
						@Override
						public void closePanelListener(Uni_GPSPanel panel, boolean cancel, GPSStatistics value) {
							double dValue = value.getLongitude();
							double latitude = value.getLatitude();
							double altitude = value.getAltitude();
							String timeStr = value.getGpsTime();

							// The pattern "#.###" keeps at most three decimals and drops trailing
							// zeros, so 12.34567 shows "12.346" and 5.0 shows "5". It uses the
							// default locale's decimal separator.
							DecimalFormat df = new DecimalFormat("#.###");

							if (inputType == UniInputType.UniValueFormatGPSZ) {// 高程值
								editText.setText("" + df.format(altitude));

								String srdTag = editText.getTag().toString();
								int rowIndex = Integer.parseInt(srdTag.split("-")[1]);

								listViewListener.setDataRowValue(field, "" + df.format(altitude), rowIndex);
								panel.dissmissPanel();
								if (pannelListener != null) {
									DataRow dataRow = mDataRows.get(rowIndex);
									// The listener gets the unrounded altitude from
									// String.valueOf, while the cell and the record get the
									// rounded text.
									pannelListener.afterTextViewChanged(field, String.valueOf(altitude), dataRow);
								}
							} else if (inputType == UniInputType.UniValueFormatGPSTime) {// 时间
								// A missing GPS time is stored as an empty string.
								if (timeStr == null) {
									timeStr = "";
								}
								editText.setText(timeStr);

								String srdTag = editText.getTag().toString();
								int rowIndex = Integer.parseInt(srdTag.split("-")[1]);

								listViewListener.setDataRowValue(field, timeStr, rowIndex);
								panel.dissmissPanel();
								if (pannelListener != null) {
									DataRow dataRow = mDataRows.get(rowIndex);
									pannelListener.afterTextViewChanged(field, timeStr, dataRow);
								}
							} else {
								// This branch is reached only for GPSX and GPSY, because
								// bindingGPSInput is bound only for the four GPS types.
								if (inputType == UniInputType.UniValueFormatGPSX) {// 经度
									dValue = dValue;
								} else {// 纬度
									dValue = latitude;
								}

								editText.setText("" + df.format(dValue));

								String srdTag = editText.getTag().toString();
								int rowIndex = Integer.parseInt(srdTag.split("-")[1]);

								listViewListener.setDataRowValue(field, df.format(dValue), rowIndex);
								panel.dissmissPanel();
								if (pannelListener != null) {
									DataRow dataRow = mDataRows.get(rowIndex);
									// As with altitude, the listener receives the unrounded
									// coordinate.
									pannelListener.afterTextViewChanged(field, String.valueOf(dValue), dataRow);
								}
							}
						}
					};

					Uni_GPSPanel GPSPanel = new Uni_GPSPanel(editText.getContext(), editText);
					GPSPanel.setPanelListener(gpsPanelListener);
					GPSPanel.showPanel();
				}
			});
		}

		/**
		 * 树状布局
		 * 
		 * <p>
		 * Title: bindingTreeCategoryInput
		 * </p>
		 *
		 * @param tableName
		 * @param field
		 * @param editText
		 * @param pannelListener
		 */
		public void bindingTreeCategoryInput(final String tableName, final String field, final TextView editText,
				final ListViewPannelListener pannelListener) {

			editText.setOnClickListener(new MzOnClickListener() {

				@Override
				public void onClick_try(View view) {
					// A click opens a tree panel filled with the row's dictionary entries for the
					// field.
					List<DictionaryItem> dictionaryItems = getCellDictionary(tableName, field, editText);
					Uni_TreeCategoryPanel.dicTreeCategoryPanelListener panelListener = new Uni_TreeCategoryPanel.dicTreeCategoryPanelListener() {
						@Override
						public void closePanelListener(Uni_TreeCategoryPanel panel, boolean cancel,
								DictionaryItem item, String showValue) {
							String oldValue = editText.getText().toString();
							String itemValue = "";
							if (item == null) {
								itemValue = "";
							} else {
								itemValue = item.code;
							}

							// As in the dictionary layout binding, an unchanged code only closes
							// the panel.
							if (oldValue.equals(itemValue)) {
								panel.dissmissPanel();
								return;
							}

							if (item != null) {
								// Unlike the layout dictionary binding, code and name are always
								// joined here, even when they are equal.
								itemValue = item.code + "-" + item.name;
							}

							// The cell shows the name and stores the code. For example "07-Oak"
							// shows "Oak" and stores "07". With no item chosen, or with all entries
							// cleared ("-"), the cell and stored value are cleared.
							String[] splitValue = itemValue.split("-", -1);
							itemValue = splitValue.length > 1 ? splitValue[1] : "";
							editText.setText(itemValue);

							String srdTag = editText.getTag().toString();
							int rowIndex = Integer.parseInt(srdTag.split("-")[1]);

							// Element [0], the code, is stored and sent to the listener; the cell
							// shows the name.
							listViewListener.setDataRowValue(field, splitValue[0], rowIndex);
							panel.dissmissPanel();

							if (pannelListener != null) {
								DataRow dataRow = mDataRows.get(rowIndex);
								pannelListener.afterTextViewChanged(field, String.valueOf(splitValue[0]), dataRow);
							}
						}
					};

					Table table = DataManager.getInstance().getTable(tableName);
					StructField structField = table.getStructField(field);

					// The tree panel also receives the field name and the field structure's string
					// form.
					Uni_TreeCategoryPanel categoryPanel = new Uni_TreeCategoryPanel(editText.getContext(),
							dictionaryItems, editText, field, structField.toString());
					categoryPanel.setPanelListener(panelListener);
					categoryPanel.showPanel();
				}
			});

		}

		/**
		 * 绑定时间和日期输入对象
		 * 
		 * <p>
		 * Title: bindingDateAndTimeInput
		 * </p>
		 *
		 * @param field
		 * @param editText
		 * @param pannelListener
		 */
		private void bindingDateAndTimeInput(final String field, final TextView editText,
				final ListViewPannelListener pannelListener) {
			editText.setOnClickListener(new MzOnClickListener() {

				@Override
				public void onClick_try(View view) {
					// 用户选择时间后的侦听器
					Uni_DateTimePickDialogUtil.dtPanelListener dtPanelListener = new Uni_DateTimePickDialogUtil.dtPanelListener() {

						@Override
						public void closePanelListener(DialogInterface dialog, String result) {
							// The date part is parsed in the same way as in bindingDateInput,
							// giving "Y-M-D".
							String dateResult = result.substring(0, result.indexOf("日") + 1);
							String[] results = dateResult.split("年");

							String yearRs = results[0];
							results = results[1].split("月");

							String monthRs = results[0];
							results = results[1].split("日");

							String dayRs = results[0];
							String dataStr = yearRs + "-" + monthRs + "-" + dayRs;

							// Everything after 日 is appended as it is, followed by ":00". The
							// stored value is therefore "Y-M-D" directly followed by the picker's
							// time text, with seconds set to zero.
							String timeStr = result.substring(result.indexOf("日") + 1) + ":00";

							String format_rs = dataStr + timeStr;

							editText.setText(format_rs);

							String srdTag = editText.getTag().toString();
							int rowIndex = Integer.parseInt(srdTag.split("-")[1]);

							listViewListener.setDataRowValue(field, format_rs, rowIndex);
							dialog.dismiss();

							if (pannelListener != null) {
								DataRow dataRow = mDataRows.get(rowIndex);
								pannelListener.afterTextViewChanged(field, format_rs, dataRow);
							}
						}
					};

					Uni_DateTimePickDialogUtil dateTimePicKDialogUtil = new Uni_DateTimePickDialogUtil(
							editText.getContext(), "", "datetime", editText);
					dateTimePicKDialogUtil.setPanelListener(dtPanelListener);
					dateTimePicKDialogUtil.dateTimePicKDialog(editText);
				}
			});
		}

		/**
		 * 绑定时间输入对象
		 * 
		 * <p>
		 * Title: bindingTimeInput
		 * </p>
		 *
		 * @param field          关联的字段
		 * @param editText       编辑控件
		 * @param pannelListener 值变化后的侦听器
		 */
		public void bindingTimeInput(final String field, final TextView editText,
				final ListViewPannelListener pannelListener) {

			editText.setOnClickListener(new MzOnClickListener() {

				@Override
				public void onClick_try(View view) {
					// 用户选择时间后的侦听器
					Uni_DateTimePickDialogUtil.dtPanelListener dtPanelListener = new Uni_DateTimePickDialogUtil.dtPanelListener() {

						@Override
						public void closePanelListener(DialogInterface dialog, String result) {
							// Keeps the text after 日 and appends ":00". If the result contains no
							// 日, indexOf returns -1 and the whole result is kept.
							result = result.substring(result.indexOf("日") + 1) + ":00";
							String value = result;

							editText.setText(value);

							String srdTag = editText.getTag().toString();
							int rowIndex = Integer.parseInt(srdTag.split("-")[1]);

							listViewListener.setDataRowValue(field, value, rowIndex);
							dialog.dismiss();

							if (pannelListener != null) {
								DataRow dataRow = mDataRows.get(rowIndex);
								pannelListener.afterTextViewChanged(field, value, dataRow);
							}
						}
					};

					Uni_DateTimePickDialogUtil dateTimePicKDialogUtil = new Uni_DateTimePickDialogUtil(
							editText.getContext(), "", "time", editText);
					dateTimePicKDialogUtil.setPanelListener(dtPanelListener);
					dateTimePicKDialogUtil.dateTimePicKDialog(editText);
				}
			});
		}

		/**
		 * <p>
		 * Title: getFieldAliasName
		 * </p>
		 * <p>
		 * Description: 获取属性的别名
		 * </p>
		 * 
		 * @param fieldName 属性名称
		 * @param tableName 表名
		 * @return 属性的别名
		 */
		public String getFieldAliasName(final String fieldName, String tableName) {
			// Returns the field's alias when it is non-empty and the field name otherwise. Both
			// the table and the field must exist, because neither lookup is checked for null.
			String nick = DataManager.getInstance().getTable(tableName).getField(fieldName).sFieldAliasName;
			if (!TextUtils.isEmpty(nick)) {
				return nick;
			}
			return fieldName;
		}

	}

}
