/*
 * Shows a RecordSet as an expandable list in which each DataRow is a group drawn as a row of field
 * cells and, when the row has business actions, a single child row of action buttons. getGroupView
 * inflates an item layout only when it gets no recycled view, stores a GroupHolder in its tag, and
 * lets the holder's UniListViewItem build the cells once and later refresh only their text and row
 * highlight. Clicking a read-only row, an editable cell or the more button goes through
 * setSelectItem, which stores the position, redraws the list and reports the row to the
 * CustomListView. Popup menu items and child buttons run the chosen BusinessAction on the row and
 * then notify the list view or its listener. setDataRow must supply the rows before a selection is
 * made, because only getGroup and getGroupCount guard against a missing RecordSet.
 */
package com.draderio.mapzone.widget.customlistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.draderio.mapzone.utils.Constance;
import com.draderio.mapzone.widget.listview.MZTextView;
import com.draderio.mapzone.widget.listview.PositionHolder;
import com.draderio.mapzone.widget.listview.UniListView;
import com.draderio.mapzone.widget.listview.UniListViewConst;
import com.draderio.mapzone.widget.listview.UniListViewListener;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.List;

/**
 * Adapter in which group positions index mDataRows directly and each group's children are given by
 * that row's action list.
 */
class CustomListViewAdapter extends BaseExpandableListAdapter implements UniListViewConst {
    private CustomListView listView;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private RecordSet mDataRows;

    /**
     * Index of the selected row, -1 while none is selected; resetDefaultItemLayoutValues compares
     * each drawn position with it to choose the row background.
     */
    private int selectItemPosition = -1;

    /**
     * Menu of the most recently shown popup; both menu click listeners search it for the clicked
     * item.
     */
    private Menu menu;
    private PopupMenu popupMenu;
    private float density = 0;
    private final int screenScaleRatio = 12; //屏幕缩放比例

    /**
     * Base row height from Constance; getGroupView sets new item views to 1.1 times this value.
     */
    private int itemHeight;

    /**
     * The one editable cell currently highlighted across all rows, so the next cell click can put
     * it back to the normal background.
     */
    private TextView currentTv;

    public CustomListViewAdapter(Context context, CustomListView listView) {
        this.mContext = context;
        this.listView = listView;
        this.layoutInflater = LayoutInflater.from(context);
        density = mContext.getResources().getDisplayMetrics().density;
        // The cast requires the context to be an Activity; any other context fails here with a
        // ClassCastException.
        itemHeight = Constance.getItemHeight((Activity) context);
    }

    /**
     * notifyDataSetChanged makes getGroupView run resetValues again, which repaints the selected
     * and unselected backgrounds; the position must address a row of mDataRows because it is
     * looked up for onItemSelected.
     */
    public void setSelectItem(int position) {
        selectItemPosition = position;
        notifyDataSetChanged();
        listView.onItemSelected(selectItemPosition, mDataRows.get(selectItemPosition));
    }

    public int getSelectItem() {
        return selectItemPosition;
    }

    protected void setDataRow(RecordSet dataRows) {
        this.mDataRows = dataRows;
    }

    /**
     * The position is read from the holder at click time, not at bind time, because getGroupView
     * gives a recycled holder a new position each time it reuses the view.
     */
    public void bindReadOnlyView(View view, final GroupHolder holder) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectItem(holder.getPosition());
            }
        });
    }

    /**
     * The UniValueCell describing this cell (table name, holder, field) is kept as the view's tag
     * and carries the row as its own tag.
     */
    public void bindEditableView(final TextView tv, final GroupHolder holder, String fieldName, final DataRow dataRow) {
        String key = listView.getTable();
        final UniValueCell info = new UniValueCell(this.listView, key, holder, fieldName);
        tv.setTag(info);
        info.setTag(dataRow);
        tv.setOnClickListener(new MzOnClickListener() {
                    @Override
                    public void onClick_try(View v) throws Exception {
                        // The row tag is set again on each click because the view may now show a
                        // different row than when it was bound.
                        info.setTag(mDataRows.get(holder.getPosition()));
                        setSelectItem(info.getRowIndex());

                        UniInputPanels.binding(tv, listView);

                        // Moving the highlight: the previously highlighted cell goes back to the
                        // normal background before this one is highlighted, so only one cell is
                        // marked at a time.
                        if (currentTv != null)
                            currentTv.setBackgroundResource(R.drawable.uni_cell_normal);
                        tv.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                        currentTv = tv;
                    }
                }
        );
    }

    /**
     * 列表项更多按钮点击时显示操作菜单
     */
    public void showPopupMenuSdk(View v, int rowIndex) {
        // The PopupMenu constructor that takes a gravity exists only from API 19 (KitKat), so
        // older devices take the path that inflates a menu resource and uses a menu-level
        // listener.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            showPopupMenuBefore(v, rowIndex);
        } else {
            showPopupMenuAfter(v, rowIndex);
        }
    }

    /**
     * Menu items are added with the action's index as their id, so the item id selects the action
     * from the row's action list; the row is the selected one, which the more button sets before
     * the popup opens.
     */
    PopupMenu.OnMenuItemClickListener menuClickListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (menu == null || menu.size() == 0) {
                return false;
            }
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == item.getItemId()) {
                    DataRow dataRow = mDataRows.get(getSelectItem());
                    BusinessAction action = dataRow.getActionList().get(item.getItemId());
                    action.doAction(dataRow);
                    listView.onActionDo(action, dataRow);
                }
            }
            // Returning false leaves the click reported as not handled after the action has run.
            return false;
        }
    };

    /**
     * Pre-KitKat popup: a row with no actions opens nothing; otherwise the menu resource is
     * inflated first and one item per action is appended with ids 0, 1, 2 and so on.
     */
    public void showPopupMenuBefore(View v, int rowIndex) {
        List<BusinessAction> actionList = mDataRows.get(rowIndex).getActionList();
        if (actionList.size() == 0) return;

        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        menu = popup.getMenu();
        inflater.inflate(R.menu.popup_menu, menu);
        for (int i = 0; i < actionList.size(); i++) {
            menu.add(0, i, 0, actionList.get(i).getActionText());
        }
        popup.setOnMenuItemClickListener(menuClickListener);
        popup.show();
    }

    /**
     * Listener set on each item by showPopupMenuAfter; like menuClickListener it maps the item id
     * to an action index of the selected row.
     */
    MenuItem.OnMenuItemClickListener actionMenuClick = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (menu == null || menu.size() == 0) {
                return false;
            }
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == item.getItemId()) {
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
     * API 19及以上使用的方法
     */
    public void showPopupMenuAfter(View v, int rowIndex) {
        // KitKat-and-later popup: items are added with ids equal to their action index, for
        // example three actions give ids 0, 1 and 2, and each item gets actionMenuClick.
        List<BusinessAction> actionList = mDataRows.get(rowIndex).getActionList();
        if (actionList.size() == 0) return;

        // The popup is anchored to the clicked view and opened toward Gravity.TOP.
        popupMenu = new PopupMenu(mContext, v, Gravity.TOP); //第二个参数是绑定的那个view

        //获取菜单
        this.menu = popupMenu.getMenu();

        for (int i = 0; i < actionList.size(); i++) {
            menu.add(0, i, 0, actionList.get(i).getActionText());
        }
        for (int i = 0; i < this.menu.size(); i++) {
            this.menu.getItem(i).setOnMenuItemClickListener(actionMenuClick);
        }
        if (menu == null || menu.size() == 0) return;
        popupMenu.show();
    }

    /**
     * Builds the child row of action buttons; a new layout is made on every call instead of being
     * reused.
     */
    class ChildViewHolder {
        LinearLayout childLayout;

        public LinearLayout initChildView(final int groupPosition) {
            childLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            childParams.gravity = Gravity.CENTER;
            childLayout.setLayoutParams(childParams);
            childLayout.setPadding(0, 0, 30, 0);
            childLayout.setOrientation(LinearLayout.HORIZONTAL);

            childLayout.removeAllViews();
            childLayout.removeAllViewsInLayout();

            // One button per action of the row; the button is tagged with its action and its click
            // handler keeps the group position it was built for.
            for (int i = 0; i < mDataRows.get(groupPosition).getActionList().size(); i++) {

                final Button btn = getActionButton();
                final BusinessAction ba = mDataRows.get(groupPosition).getActionList().get(i);
                btn.setTag(ba);
                btn.setText(ba.getActionText());
                childLayout.addView(btn);
                // Unlike the popup paths, the button reports the action to the list view's
                // UniListViewListener and only when one is set.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataRow dr = mDataRows.get(groupPosition);
                        ba.doAction(dr);

                        UniListViewListener listViewListener = listView.getListViewListener();
                        if (listViewListener != null)
                            listViewListener.onActionDo(ba, dr);
                    }
                });
            }
            return childLayout;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The whole action list is returned whatever the child position, as each group has at most
        // the one child row that holds every action.
        return mDataRows.get(groupPosition).getActionList();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A row without actions has no child (getChildrenCount returns 0), so no child view is
        // built for it.
        if (mDataRows.get(groupPosition).getActionList().size() == 0) return null;

        // convertView is ignored and the button row is rebuilt each time, then wrapped in a
        // RelativeLayout to align it to the right.
        LinearLayout childLayout = new ChildViewHolder().initChildView(groupPosition);
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        relativeLayout.addView(childLayout, params);
        return relativeLayout;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with actions has exactly one child, a single row that holds one button per
        // business action. A group without actions has no child.
        return mDataRows.get(groupPosition).getActionList().size() == 0 ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // With no RecordSet set, the list shows zero groups instead of failing.
        return mDataRows == null ? null : mDataRows.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mDataRows == null ? 0 : mDataRows.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * A new item view is built only when convertView is null; a recycled view brings back the
     * GroupHolder stored in its tag. In both cases the holder's position and cell values are then
     * reset for this group. Any exception is printed and not rethrown.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = new GroupHolder();
        try {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.widget_listview_item, parent, false);
                holder.initHolder(mDataRows.get(groupPosition), groupPosition, convertView);
                convertView.setTag(holder);
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                // The height is 1.1 times itemHeight, cut to an int: an itemHeight of 100 gives
                // 110.
                params.height = (int) (itemHeight * 1.1);
                convertView.setLayoutParams(params);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.setPosition(groupPosition);
            holder.resetValues(mDataRows.get(groupPosition), groupPosition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return holder.getView();
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are their positions (getGroupId, getChildId).
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Links a recycled item view to the position it currently shows and to the UniListViewItem
     * that builds and refreshes its cells.
     */
    class GroupHolder extends PositionHolder {
        private LinearLayout linearLayout;
        private UniListViewItem lvItem;

        private void initHolder(DataRow record, int position, View view) {
            LinearLayout layout = (LinearLayout) view;
            lvItem = new UniListViewItem(mContext);
            // creatItem returns the layout it was given, so getView returns the inflated root of
            // the item.
            linearLayout = lvItem.creatItem(layout, record, this);
        }

        public LinearLayout getView() {
            return this.linearLayout;
        }

        public void resetValues(DataRow dataRow, int position) {
            this.lvItem.resetValues(dataRow, position);
        }
    }

    /**
     * Subclass of LinearLayout used for its context and resources while it fills the item layout
     * passed to creatItem.
     */
    class UniListViewItem extends LinearLayout {

        /**
         * customContentLayout is cleared by creatItem and not set anywhere else here, so
         * resetValues always refreshes the default layout.
         */
        private LinearLayout defaultContentLayout, customContentLayout;

        public UniListViewItem(Context context) {
            super(context);
        }

        public void resetValues(DataRow dataRow, int position) {
            if (customContentLayout == null) {
                resetDefaultItemLayoutValues(dataRow, position);
            }
        }

        /**
         * Cells are found by id, since each was created with its field index as its id; hidden
         * fields and ids with no view are skipped.
         */
        private void resetDefaultItemLayoutValues(DataRow dataRow, int position) {
            int fieldCount = listView.getFieldCount();
            for (int i = 0; i < fieldCount; i++) {
                if (!mDataRows.getFieldVisible(i)) continue;

                View view = defaultContentLayout.findViewById(i);
                if (view == null) continue;

                if (view instanceof TextView) {
                    String text = getTextValue(dataRow, i);
                    ((TextView) view).setText(text);
                }

                if (view instanceof MZTextView) {
                    String text = getTextValue(dataRow, i);
                    ((MZTextView) view).setText(text);
                }
            }
            // The row background marks selection only when the list allows selecting items:
            // GrayGoose for the selected position, white otherwise.
            if (listView.isItemSelectable()) {
                if (position == getSelectItem())
                    defaultContentLayout.setBackgroundColor(getResources().getColor(R.color.GrayGoose));
                else
                    defaultContentLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }

        /**
         * Clears the item layout and puts the default item view into it.
         */
        public LinearLayout creatItem(LinearLayout itemLayout, DataRow dataRow, GroupHolder groupHolder) {
            itemLayout.removeAllViews();
            customContentLayout = null;

            itemLayout.addView(this.createDefaultItemView(dataRow, groupHolder));
            return itemLayout;
        }

        /**
         * Inflates the common item, adds the more button if it is enabled, and then adds one cell
         * per visible field, editable or read-only according to the list view. In a read-only
         * selectable list the whole content area selects the row.
         */
        private View createDefaultItemView(DataRow dataRow, GroupHolder groupHolder) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View widget_listview_item = inflater.inflate(R.layout.aa_widget_listview_item_common, null);
            LinearLayout widget_listview_item_common_content = widget_listview_item.findViewById(R.id.common_content);

            defaultContentLayout = widget_listview_item_common_content;
            createMoreMenuButtonOnItem(widget_listview_item, groupHolder);

            int fieldCount = listView.getFieldCount();
            for (int i = 0; i < fieldCount; i++) {
                if (!mDataRows.getFieldVisible(i)) continue;  //隐藏列不显示
                if (listView.getEditable())
                    createTextViewforEditableListItem(widget_listview_item_common_content, groupHolder, dataRow, i);
                else
                    createTextViewforReadOnlyListItem(widget_listview_item_common_content, groupHolder, dataRow, i);
            }

            if (!listView.getEditable()) {
                if (listView.isItemSelectable())
                    bindReadOnlyView(widget_listview_item_common_content, groupHolder);
            }
            return widget_listview_item;
        }

        /**
         * Read-only cells get no text here; getGroupView calls resetValues right after creating
         * the item, and that fills them by their field-index id.
         */
        private void createTextViewforReadOnlyListItem(LinearLayout layout, GroupHolder holder, DataRow dataRow, int i) {
            MZTextView textView = new MZTextView(mContext);
            textView.setId(i); //可根据id来获取值

            textView.modeTitle(MZTextView.TileSize.TileSizeH3);
            textView.setTextColor(Color.BLACK);
            textView.setTextAlign(Gravity.CENTER);
            textView.setPadding(1, 3, 1, 3);
            textView.setSingleLine(true);
            textView.setWidth((int) listView.getColumnWidthByFieldIndex(i));

            UniCellFormat format = UniListView.getDefaultValueFormat();
            // Without a default cell format the text size falls back to 16.
            textView.setTextSize(format == null ? 16 : format.getTextSize());

            layout.addView(textView);
        }

        /**
         * Editable-list cells get their text at once. Editable fields get the normal cell
         * background and the editing click handler; other fields get the not-input background and,
         * when the list is selectable, the row-select click.
         */
        private void createTextViewforEditableListItem(LinearLayout layout, GroupHolder holder, DataRow dataRow, int i) {
            TextView textView = new TextView(mContext);
            textView.setId(i); //可根据id来获取值

            String text = getTextValue(dataRow, i);
            textView.setText(text);
            textView.setTextColor(Color.BLACK);
            UniCellFormat format = UniListView.getDefaultValueFormat();
            textView.setTextSize(format == null ? 16 : format.getTextSize());

            if (mDataRows.getFieldEditable(i)) {
                textView.setBackgroundResource(Uni_ResourceUtil.getDrawableId(getContext(), "uni_cell_normal"));
                String fieldName = mDataRows.getFieldName(i);
                bindEditableView(textView, holder, fieldName, dataRow);
            } else {
                textView.setBackgroundResource(R.drawable.uni_cell_not_input);
                if (listView.isItemSelectable())
                    bindReadOnlyView(textView, holder);
            }

            // The cell height comes from Constance again, so it matches itemHeight and not the
            // 1.1-times group height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Constance.getItemHeight((Activity) getContext()));

            params.setMargins(1, 3, 1, 3);
            textView.setWidth((int) listView.getColumnWidthByFieldIndex(i));
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setPadding(1, 3, 1, 3);

            layout.addView(textView, params);
        }

        /**
         * Builds the shown text from a field's display value and stored code. If the two are
         * equal, the field's format is applied to the code. Otherwise, when the listener asks for
         * dictionary codes, both are joined: code "01" with value "Open" gives "01-Open". The
         * field definition is looked up through DataManager by the row's table name.
         */
        private String getTextValue(DataRow dataRow, int i) {
            String value = dataRow.getValueName(i);  //显示值
            String code = dataRow.getValue(i); //实际值
            String fieldName = dataRow.getFieldName(i);
            StructField structField = DataManager.getInstance().getTableByName(dataRow.getTableName())
                    .getStructField(fieldName);

            UniListViewListener listViewListener = listView.getListViewListener();

            if (code.equals(value))
                value = structField.getFormatValue(code);
            else if (listViewListener != null) {
                if (listViewListener.isShowDictionaryCode())
                    value = code + "-" + value;
            }

            return value;
        }

        /**
         * 创建更多按钮
         */
        private void createMoreMenuButtonOnItem(View widget_listview_item, GroupHolder groupHolder) {
            // Nothing is added unless the list view enables the more-action menu.
            if (!listView.isShowMoreActionMenu()) return;

            LinearLayout moreLayout;
            CustomListViewListener customListViewListener = listView.getCustomListViewListener();
            // With a CustomListViewListener, its own view goes into the custom container, and that
            // container becomes the button; without one, the default more_ll container is used.
            if (customListViewListener != null) {
                moreLayout = widget_listview_item.findViewById(R.id.more_ll_custom_action);
                View showActionView = customListViewListener.getShowActionLayout();
                if (showActionView != null)
                    moreLayout.addView(showActionView);
            } else
                moreLayout = widget_listview_item.findViewById(R.id.more_ll);

            moreLayout.setPadding(5, 5, 5, 5);
            attachMoreMenuButtonListener(moreLayout, groupHolder);
        }

        /**
         * The button is made visible. A click first selects the row, which the popup listeners
         * rely on to find the row, then either hands the click to the custom listener or opens the
         * action popup.
         */
        private void attachMoreMenuButtonListener(View moreButton, final GroupHolder groupHolder) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectItem(groupHolder.getPosition());

                    if (listView.getCustomListViewListener() != null) {
                        listView.onShowActionClick(v, selectItemPosition, mDataRows.get(selectItemPosition));
                    } else {
                        showPopupMenuSdk(v, groupHolder.getPosition());
                    }
                }
            });
        }
    }


    /**
     * 获取按钮的样式
     */
    public Button getActionButton() {
        // Action button with 14-point text and a 30-pixel right margin that spaces neighbouring
        // buttons in the child row.
        Button button = new Button(mContext);
        button.setTextSize(14);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 30, 0);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Title-styled MZTextView with white, centred text on the list action background, with margins
     * and padding on both sides.
     */
    public MZTextView getTextView() {
        MZTextView textView = new MZTextView(mContext);
        textView.modeTitle(MZTextView.TileSize.TileSizeH3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 20, 0);
        textView.setLayoutParams(params);
        textView.setTextAlign(Gravity.CENTER);
        textView.setPadding(20, 0, 20, 0);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.widget_listview_buttonaction);
        return textView;
    }
}
