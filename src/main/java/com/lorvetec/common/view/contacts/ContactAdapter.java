/*
 * Binds a list of DictionaryItem rows to a RecyclerView and tracks which rows the user has
 * selected. getItemViewType compares each item's first initial character with the previous item's,
 * treating all digits as one '#' group. A row whose group differs from the row above gets type 2,
 * the header layout with a title; every other row gets type 1. Rows with equal initials share a
 * group only when they are adjacent. Selection lives in selectItems and is matched by getCode. A
 * click on a row flips its check box and records the change through setState. setItems must be
 * called before the RecyclerView asks for the item count.
 */
package com.lorvetec.common.view.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 装入的字典项
     */
    private List<DictionaryItem> items;

    private final LayoutInflater layoutInflater;

    /**
     * Selected items, compared by code rather than by identity. The list is kept when setItems
     * replaces the displayed items.
     */
    private List<DictionaryItem> selectItems;

    public ContactAdapter(Context context){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        selectItems = new ArrayList<>();
    }

    /**
     * No change notification is sent here, so the caller must refresh the RecyclerView after
     * replacing the list.
     */
    public void setItems(List<DictionaryItem> items){

        this.items = items;
    }

    @NonNull
    @Override
    public ContactAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
         // Type 1 inflates the plain row layout; any other type inflates the layout that carries a
         // group header.
         int layoutId = viewType == 1 ? R.layout.item_contact_layout :
                 R.layout.item_contact_tile_layout;
        View view = layoutInflater.inflate(layoutId, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.imPhoto = (ImageView) view.findViewById(R.id.im_user_photo_contact_item);
        viewHolder.tvName = (TextView) view.findViewById(R.id.im_user_name_contact_item);
        viewHolder.tvDepartmente = (TextView) view.findViewById(R.id.im_department_contact_item);
        viewHolder.checkBox = (CheckBox) view.findViewById(R.id.im_check_box_contact_item);
        // Header views exist only in type 2 layouts. In type 1 holders they stay null, so binding
        // must check the type before touching them.
        if (viewType == 2){
            viewHolder.tvSplitTitle = (TextView) view.findViewById(R.id.tv_split_title_contact_item);
            viewHolder.vSplit = view.findViewById(R.id.v_split_line_contact_item);
        }
        // A single listener serves every row. It finds the row's holder through the tag set in
        // onBindViewHolder.
        view.setOnClickListener(viewListen);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ContactAdapter.ViewHolder vh, int i) {
        int viewType = vh.getItemViewType();
        vh.itemView.setTag(vh);

        DictionaryItem abbreviated = items.get(i);
        vh.tvName.setText(abbreviated.toString());
        if (viewType == 2) {
            // Needs a non-empty initial string; digit initials share the '#' title of their group.
            char initial = abbreviated.getInitialStr().charAt(0);
            String title = initial >= '0' && initial <= '9' ? "#" : String.valueOf(initial).toUpperCase();
            vh.tvSplitTitle.setText(title);
        }
        // Holders are recycled, so the check state is rebuilt from selectItems on every bind
        // instead of being kept in the view.
        vh.checkBox.setChecked(isSelect(abbreviated));
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 has no previous item, so it always falls through to type 2.
        int layoutState = 1;
        if (position != 0) {
            // Example: "Bob" after "Ann" compares 'B' with 'A', they differ, and it returns 2.
            // "3x" after "1y" maps both to '#', so it returns 1.
            char current = items.get(position).getInitialStr().charAt(0);
            char previous = items.get(position - 1).getInitialStr().charAt(0);
            // 数字开头的条目归为同一组（#）
            if ((current >= '0' && current <= '9' ? '#' : current) ==
                    (previous >= '0' && previous <= '9' ? '#' : previous)) {
                return layoutState;
            }
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * i indexes items. true appends the item; false removes the first selected entry with the same
     * code.
     */
    public void setState(int i, boolean state){
        DictionaryItem item = items.get(i);
        if (state){
            addSelect(item);
        }else {
            removeSelect(item);
        }
    }

    //移除选择项
    private void removeSelect(DictionaryItem item){
        String code = item.getCode();
        // The break stops iteration right after the list is changed, which avoids a
        // ConcurrentModificationException from the for-each iterator.
        for (DictionaryItem selectItem : selectItems){
            if (selectItem.getCode().equals(code)){
                selectItems.remove(selectItem);
                break;
            }
        }
    }

    //此项是否被选择
    private boolean isSelect(DictionaryItem item){
        String code = item.getCode();
        // Linear scan by code, run once per bound row.
        for (DictionaryItem selectItem : selectItems){
            if (selectItem.getCode().equals(code)){
                return true;
            }
        }
        return false;
    }

    //添加选择项
    private void addSelect(DictionaryItem item){
        selectItems.add(item);
    }

    /**
     * 条目监听
     */
    private MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            // The new state is the inverse of what the check box currently shows.
            boolean state = !viewHolder.checkBox.isChecked();
            // Adapter position indexes the current data, even while adapter updates are
            // pending.
            int position = viewHolder.getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to an item, so the click is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            setState(position, state);
            // The box is updated directly rather than by rebinding the row.
            viewHolder.checkBox.setChecked(state);
        }
    };

    /**
     * Fields are filled in onCreateViewHolder. tvSplitTitle and vSplit are set only for type 2
     * rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * 用户头像
         */
        public ImageView imPhoto;

        /**
         * 用户名
         */
        public TextView tvName;

        /**
         * 用户部门
         */
        public TextView tvDepartmente;

        /**
         * 用户选择框
         */
        public CheckBox checkBox;

        /**
         * 首字母
         */
        public TextView tvSplitTitle;

        public View vSplit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }
}
