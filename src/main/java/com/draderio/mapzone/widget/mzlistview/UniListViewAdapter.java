/*
 * Adapts a RecordSet to an expandable list: each record is one group row, and each group has
 * exactly one child row holding buttons for that record's actions. Group views are built once
 * through GroupHolder and UniListViewItem, then refreshed with the current row on every bind. The
 * selected index is shared state. setSelectItem repaints the list and notifies MZListView, and
 * both popup-menu handlers read the selected index to find the row whose action runs. setDataRow
 * must supply rows before any view other than the group count or group is requested.
 */
package com.draderio.mapzone.widget.mzlistview;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;
import com.draderio.mapzone.widget.listview.MZTextView;
import com.draderio.mapzone.widget.listview.PositionHolder;
import com.draderio.mapzone.widget.listview.UniListViewConst;
import com.draderio.mapzone.widget.listview.UniListViewListener;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.List;

class UniListViewAdapter extends BaseExpandableListAdapter implements UniListViewConst {
    //region Member Variable
    private Context mContext;
    private MZListView listView;

    private LayoutInflater layoutInflater;
    /**
     * Stays -1 until setSelectItem is first called. The menu handlers index mDataRows with this
     * value, so the more-button click selects its row before it opens a menu.
     */
    private int selectItemPosition = -1;
    /**
     * Cached display density, used to turn the 40dp cell height into pixels.
     */
    private float density = 0;

    /**
     * Null until setDataRow is called. Only getGroup and getGroupCount check for null; every other
     * method indexes it directly.
     */
    private RecordSet mDataRows;
    //endregion Member Variable

    //region Method
    //region UniListViewAdapter
    public UniListViewAdapter(Context context, MZListView listView) {
        mContext = context;
        this.listView = listView;
        layoutInflater = LayoutInflater.from(mContext);
        // For example, a density of 2.0 makes getDefaultTextViewHeight return 80 pixels.
        density = mContext.getResources().getDisplayMetrics().density;
    }
    //endregion UniListViewAdapter


    //region setSelectItem
    public void setSelectItem(int position) {
        selectItemPosition = position;
        // Forces getGroupView to run again, so resetDefaultItemLayoutValues repaints every visible
        // row: gray for the new selection and white for the rest.
        notifyDataSetChanged();
        // Passes the listener the row at the new position, so the position must be in range of
        // mDataRows.
        listView.onItemSelected(selectItemPosition, mDataRows.get(selectItemPosition));
    }
    //endregion setSelectItem

    //region getSelectItem
    public int getSelectItem() {
        return selectItemPosition;
    }
    //endregion getSelectItem

    //region setDataRow
    protected void setDataRow(RecordSet rows) {
        // Does not call notifyDataSetChanged; the caller must refresh the list itself.
        mDataRows = rows;
    }
    //endregion setDataRow

    //region bindReadOnlyView
    public void bindReadOnlyView(View view, final GroupHolder groupHolder) {
        view.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // Reads the holder's position at click time rather than a captured one, because
                // getGroupView updates the holder when the view is recycled for another row.
                setSelectItem(groupHolder.getPosition());
            }
        });
    }
    //endregion bindReadOnlyView

    //region PopupMenu
    private PopupMenu popupMenu;
    private Menu actionMenu;
    /**
     * Used by the pre-KitKat popup. Item ids were assigned as indexes into the action list, so a
     * matching id picks the action of the selected row. It always returns false, and any exception
     * is printed and swallowed.
     */
    PopupMenu.OnMenuItemClickListener menuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            try {
                if (actionMenu == null) {
                    return false;
                }

                if (actionMenu.size() == 0) {
                    return false;
                }
                for (int i = 0; i < actionMenu.size(); i++) {
                    if (actionMenu.getItem(i).getItemId() == item.getItemId()) {
                        DataRow row = mDataRows.get(getSelectItem());
                        BusinessAction action = row.getActionList().get(item.getItemId());
                        action.doAction(row);

                        listView.onActionDo(action, row);
                    }
                }

                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    };

    public void showPopupMenuSdk(View view, int position) {
        // The PopupMenu constructor that takes a gravity exists only from API 19 (KitKat), so
        // older devices use the two-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            showPopupMenuBefore(view, position);
        } else {
            showPopupMenuAfter(view, position);
        }
    }

    //region showPopupMenuBefore
    public void showPopupMenuBefore(View view, int position) {
        List<BusinessAction> actions = mDataRows.get(position).getActionList();
        // A row with no actions shows no menu at all.
        if (actions.size() == 0) {
            return;
        }

        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        actionMenu = popup.getMenu();
        inflater.inflate(R.menu.popup_menu, actionMenu);
        for (int i = 0; i < actions.size(); i++) {
            // Uses the loop index as the item id, which is how both click handlers map a menu item
            // back to its BusinessAction.
            actionMenu.add(0, i, 0, actions.get(i).getActionText());
        }
        // A single listener on the popup handles every item, unlike the per-item listeners in
        // showPopupMenuAfter.
        popup.setOnMenuItemClickListener(menuClickListener);
        popup.show();
    }
    //endregion showPopupMenuBefore

    //region showPopupMenuAfter
    public void showPopupMenuAfter(View view, int position) {
        List<BusinessAction> actions = mDataRows.get(position).getActionList();
        if (actions.size() == 0) {
            return;
        }
        // Gravity.TOP anchors the menu to the top of the clicked view.
        popupMenu = new PopupMenu(mContext, view, Gravity.TOP);

        actionMenu = popupMenu.getMenu();
        for (int i = 0; i < actions.size(); i++) {
            // The id equals the action's index here as well, matching what actionMenuClick
            // expects.
            actionMenu.add(0, i, 0, actions.get(i).getActionText());
        }
        for (int i = 0; i < actionMenu.size(); i++) {
            actionMenu.getItem(i).setOnMenuItemClickListener(actionMenuClick);
        }
        if (actionMenu == null) {
            return;
        }

        if (actionMenu.size() == 0) {
            return;
        }

        popupMenu.show();
    }

    /**
     * Maps the clicked item to an action the same way as menuClickListener, but without a
     * try/catch, so exceptions from the action reach the caller.
     */
    MenuItem.OnMenuItemClickListener actionMenuClick = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (actionMenu == null) {
                return false;
            }

            if (actionMenu.size() == 0) {
                return false;
            }
            for (int i = 0; i < actionMenu.size(); i++) {
                if (actionMenu.getItem(i).getItemId() == item.getItemId()) {
                    DataRow row = mDataRows.get(getSelectItem());
                    BusinessAction action = row.getActionList().get(item.getItemId());
                    action.doAction(row);

                    listView.onActionDo(action, row);
                }
            }

            return false;
        }
    };
    //endregion showPopupMenuAfter
    //endregion PopupMenu

    //region ExpandbaleListAdapter function implements
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's whole action list whatever childPosition is, since the single child
        // row shows all actions together.
        return mDataRows.get(groupPosition).getActionList();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new layout is built on every call and convertView is ignored. It comes back empty when
        // the row has no actions or when building it throws.
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        try {
            if (mDataRows.get(groupPosition).getActionList().size() == 0) {
                return relativeLayout;
            }
            ChildViewHolder viewHolder = new ChildViewHolder();
            final LinearLayout linearLayout = viewHolder.initChildView(groupPosition);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pushes the button strip to the right edge of the child row.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeLayout.addView(linearLayout, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return relativeLayout;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the action strip, even when the row has no actions;
        // in that case the strip renders empty.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mDataRows == null) {
            return null;
        }

        return mDataRows.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (mDataRows == null) {
            return 0;
        }

        return mDataRows.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * On first use this inflates the item layout and stores the holder in its tag; on reuse it
     * takes the holder back from the tag. holder.getView() is the inflated root itself, because
     * creatItem returns the layout it was given, so the tag stays on the returned view.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        View view = null;

        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.widget_listview_item, parent, false);

            holder = new GroupHolder();
            // Fixes the row's structure at creation: which columns exist and whether cells are
            // editable. Later binds only refresh values.
            holder.initHolder(mDataRows.get(groupPosition), groupPosition, view);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // Updated before the refresh so that click listeners, which read getPosition(), act on the
        // row now shown.
        holder.setPosition(groupPosition);
        holder.resetValues(mDataRows.get(groupPosition), groupPosition);
        return holder.getView();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves, as getGroupId and getChildId return them.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    //endregion ExpandbaleListAdapter function implements

    //region Class
    //region GroupHolder
    class GroupHolder extends PositionHolder {
        private UniListViewItem lvItem;
        private LinearLayout linearLayout;

        private void initHolder(DataRow dataRow, int groupPosition, View item) {
            // The root of widget_listview_item must be a LinearLayout, or this cast throws.
            LinearLayout parentRelativeLayout = (LinearLayout) item;
            lvItem = new UniListViewItem(mContext);
            linearLayout = lvItem.creatItem(parentRelativeLayout, dataRow, this);
        }

        public LinearLayout getView() {
            return linearLayout;
        }

        public void resetValues(DataRow row, int position) {
            lvItem.resetValues(row, position);
        }
    }
    //endregion GroupHolder

    //region UniListViewItem
    class UniListViewItem extends LinearLayout {
        private LinearLayout defaultContentLayout;
        private LinearLayout customContentLayout;

        public UniListViewItem(Context context) {
            super(context);
        }

        public void resetValues(DataRow row, int position) {
            // creatItem sets customContentLayout to null and nothing here assigns it another
            // value, so the default layout is refreshed on every bind.
            if (customContentLayout == null) {
                resetDefaultItemLayoutValues(row, position);
            }
        }

        private void resetDefaultItemLayoutValues(DataRow row, int position) {
            int displayCols = listView.getFieldCount();
            for (int field = 0; field < displayCols; field++) {
                if (mDataRows.getFieldVisible(field)) {
                    // Cells are looked up by an id equal to the field index, set in the create
                    // methods. A visible field with no matching cell is skipped.
                    View view = defaultContentLayout.findViewById(field);
                    if (view == null) {
                        continue;
                    }

                    if (view instanceof TextView) {
                        String value = getTextValue(row, field);

                        ((TextView) view).setText(value);
                    }

                    // Checked as well as TextView because read-only cells are MZTextView and
                    // editable cells are plain TextView.
                    if (view instanceof MZTextView) {
                        String value = getTextValue(row, field);

                        ((MZTextView) view).setText(value);
                    }
                }
            }

            // Both colors must be set because views are recycled; otherwise a reused view could
            // keep a stale gray background.
            if (listView.isItemSelectable()) {
                if (position == getSelectItem()) {
                    defaultContentLayout.setBackgroundColor(getResources().getColor(R.color.GrayGoose));
                } else {
                    defaultContentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        }

        public LinearLayout creatItem(LinearLayout parentRelativeLayout, DataRow row, GroupHolder groupHolder) {
            // Clears whatever the inflated item held before adding the freshly built row.
            parentRelativeLayout.removeAllViews();
            View itemView = null;

            customContentLayout = null;
            if (customContentLayout == null) {
                itemView = createDefaultItemView(row, groupHolder);
            }
            parentRelativeLayout.addView(itemView);
            return parentRelativeLayout;
        }

        private View createDefaultItemView(DataRow row, GroupHolder groupHolder) {
            // Inflated with no parent, so the root's layout parameters from XML are not applied.
            // Cells go into the common_content layout.
            View view = LayoutInflater.from(mContext).inflate(R.layout.widget_listview_item_common, null);
            defaultContentLayout = (LinearLayout) view.findViewById(R.id.common_content);

            createMoreMenuButtonOnItem(view, groupHolder);
            int displayCols = listView.getFieldCount();
            for (int field = 0; field < displayCols; field++) {
                if (mDataRows.getFieldVisible(field)) {
                    // Editable versus read-only is chosen for the whole list; editability of a
                    // single field is then checked inside the editable builder.
                    if (listView.getEditable()) {
                        createTextViewforEditableListItem(defaultContentLayout, groupHolder, row, field);
                    } else {
                        createTextViewforReadOnlyListItem(defaultContentLayout, groupHolder, row, field);
                    }
                }
            }

            // In read-only selectable lists the whole content area selects the row. In editable
            // lists only non-editable cells get this listener.
            if (!listView.getEditable() && listView.isItemSelectable()) {
                bindReadOnlyView(defaultContentLayout, groupHolder);
            }
            return view;
        }
      
        private void createTextViewforReadOnlyListItem(LinearLayout contentLayout, GroupHolder groupHolder, DataRow row, int field) {
            MZTextView textView = new MZTextView(mContext);

            // This id is what resetDefaultItemLayoutValues uses to find the cell again.
            textView.setId(field);
            textView.modeTitle(MZTextView.TileSize.TileSizeH3);
            textView.setTextColor(0xFF000000);
            textView.setWidth((int) listView.getColumnWidthByFieldIndex(field));
            textView.setTextAlign(Gravity.CENTER);
            textView.setPadding(1, 3, 1, 3);
            textView.setSingleLine(true);
            // The height is 40dp, converted to pixels through the cached density.
            textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getDefaultTextViewHeight()));

            contentLayout.addView(textView);
        }

        private void createTextViewforEditableListItem(LinearLayout contentLayout, GroupHolder groupHolder, DataRow row, int field) {
            String table = listView.getTable();
            String fieldName = mDataRows.getFieldName(field);
         
            DataManager.getInstance().getInputType(table, fieldName);

            TextView textView = new TextView(getContext());
            textView.setId(field);
            textView.setText(getTextValue(row, field));
            textView.setTextColor(0xFF000000);
            textView.setTextSize((float) 16);

            // An editable cell and its UniValueCell reference each other through their tags, so
            // either can be reached from the other.
            if (mDataRows.getFieldEditable(field)) {
                textView.setBackgroundResource(Uni_ResourceUtil.getDrawableId(getContext(), "uni_cell_normal"));
                final UniValueCell uniValueCell= new UniValueCell(listView, table, groupHolder, fieldName);
                textView.setTag(uniValueCell);
                uniValueCell.setTag(textView);
            } else {
                textView.setBackgroundResource(R.drawable.uni_cell_not_input);
                if (listView.isItemSelectable()) {
                    bindReadOnlyView(textView, groupHolder);
                }

            }

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getDefaultTextViewHeight());
            param.setMargins(1, 3, 1, 3);

            if (listView.isShowMoreActionMenu()) {
                // Narrows each cell by 13 pixels when the more-action button is shown. For
                // example, a column width of 120 gives a 107-pixel cell.
                textView.setWidth((int) listView.getColumnWidthByFieldIndex(field) - 13);
            } else {
                textView.setWidth((int) listView.getColumnWidthByFieldIndex(field));
            }

            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setPadding(1, 3, 1, 3);

            contentLayout.addView(textView, param);
        }

        private int getDefaultTextViewHeight() {
            // Truncates to an int, so a density of 1.5 gives 60 pixels.
            return (int) (40 * density);
        }

        private String getTextValue(DataRow row, int field) {
            // The display name and the raw value can differ when the field maps codes to names.
            String text = row.getValueName(field);
            String value = row.getValue(field);
            String fieldName = row.getFieldName(field);

            String table_name = row.getTableName();
            // The row's table must be known to DataManager and contain this field, or the next
            // lines throw.
            StructField structField = DataManager.getInstance().getTableByName(table_name).getStructField(fieldName);

            UniListViewListener listener = listView.getListViewListener();
            // Equal strings mean there is no separate display name, so the raw value is formatted
            // through the field's StructField. Otherwise the name is shown, prefixed by the code
            // when the listener asks for it. For example, value "01" with name "Open" becomes
            // "01-Open". getValue must not return null here, since equals is called on it.
            if (value.equals(text)) {
                text = structField.getFormatValue(value);
            } else {
                //是否显示代码值
                if (listener != null && listener.isShowDictionaryCode()) {
                    text = value + "-" + text;
                }
            }
            return text;
        }

        private void createMoreMenuButtonOnItem(View view, GroupHolder groupHolder) {
            // The more_ll container from the common item layout acts as the button, and it is only
            // wired up when the list shows the more-action menu.
            if (listView.isShowMoreActionMenu()) {
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.more_ll);
                ll.setPadding(5, 5, 5, 5);       
                attachMoreMenuButtonListener(ll, groupHolder);
            }
        }

        private void attachMoreMenuButtonListener(View moreMenuButton, final GroupHolder groupHolder) {
            // Made visible here, so the button appears only on lists that enable the menu.
            moreMenuButton.setVisibility(View.VISIBLE);
            moreMenuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting first makes the menu handlers, which look up
                    // mDataRows.get(getSelectItem()), act on this row. It also highlights the row.
                    setSelectItem(groupHolder.getPosition());
                    showPopupMenuSdk(v, groupHolder.getPosition());
                }
            });
        }
    }
    //endregion UniListViewItem

    //region ChildViewHolder
    class ChildViewHolder {
        LinearLayout childLayout;

        /**
         * Builds a horizontal strip with one button per action of the group's row. Unlike the
         * popup path, clicks notify the list view's listener directly, and only when one is set.
         */
        public LinearLayout initChildView(final int groupPosition) {
            childLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            childLayout.setLayoutParams(params);
            // A 30-pixel right padding keeps the last button off the edge.
            childLayout.setPadding(0, 0, 30, 0);
            childLayout.setOrientation(LinearLayout.HORIZONTAL);
            childLayout.removeAllViews();
            childLayout.removeAllViewsInLayout();

            for (int i = 0; i < mDataRows.get(groupPosition).getActionList().size(); i++) {
                Button button = getActionButton();
                // Captured per button, so each click runs its own action.
                final BusinessAction ba = mDataRows.get(groupPosition).getActionList().get(i);

                button.setTag(ba);
                button.setText(ba.getActionText());
                childLayout.addView(button);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is looked up again at click time through the captured group
                        // position.
                        DataRow row = mDataRows.get(groupPosition);
                        ba.doAction(row);
                        UniListViewListener _listener = listView.getListViewListener();
                        if (_listener != null) {
                            _listener.onActionDo(ba, row);
                        }
                    }
                });
            }

            return childLayout;
        }
    }
    //endregion ChildViewHolder

    public Button getActionButton() {
        // setTextSize(float) uses scaled pixels. The 30-pixel right margin spaces the buttons
        // apart in the strip.
        Button button = new Button(mContext);
        button.setTextSize(14);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 30, 0);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Builds a title-size MZTextView with white, centered text on the list's action background,
     * with 30 and 20 pixel side margins.
     */
    public MZTextView getTextView() {
        MZTextView textView = new MZTextView(mContext);

        textView.modeTitle(MZTextView.TileSize.TileSizeH3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 20, 0);
        textView.setLayoutParams(params);
        textView.setTextAlign(Gravity.CENTER);
        textView.setPadding(20, 0, 20, 0);
        textView.setTextColor(0xffffffff);
        textView.setBackgroundResource(R.drawable.widget_listview_buttonaction);
        return textView;
    }
    //endregion Class
    //endregion Method
}
