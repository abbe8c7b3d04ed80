/*
 * Shows a parent table's rows in a swipe list with a single delete action, and fills up to four
 * text columns per row from the chosen display fields. Confirming a delete removes the row from
 * the database. It then deletes rows in each related sub table whose relation fields equal the
 * parent's values, and finally drops the row from the list. Selection is shared with an attached
 * fragment: a row is drawn as selected when its position equals the position held by the
 * SidebarChildListFragment or by the IChildListFragment, and a delete closes that fragment and
 * resets its position to -1.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.SidebarChildListFragment;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.core.TableRelation;
import com.draderio.mapzone.swipelistview.Menu;
import com.draderio.mapzone.swipelistview.SlideAdapter;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

public class ChildListAdapterdapter extends SlideAdapter {
    private Context context;// 上下文对象
    // 需要显示到列表项中的字段结构
    private List<StructField> showFields;
    // 数据库记录信息
    private List<DataRow> dataRows;
    // 更多的菜单
    private ArrayList<Menu> menus = new ArrayList<Menu>(); // 右滑菜单
    // 表结构
    private Table table;
    // 子表的fragment
    private SidebarChildListFragment fragment;
    /**
     * This is an alternative host to fragment: onMenuClick uses it only when fragment is null,
     * while isSelectItem checks both.
     */
    private IChildListFragment detailsfragment;
    // 关联表
    private ArrayList<Table> relationTables = new ArrayList<Table>();

    public ChildListAdapterdapter(Activity context, List<DataRow> dataRows, Table table) {
        super(context);
        this.context = context;
        this.dataRows = dataRows;
        this.table = table;
        // Starts empty, so setShowFields should be called before item views are created, because
        // column visibility is fixed when each view is inflated.
        showFields = new ArrayList<StructField>();
        relationTables = DataManager.getInstance().getSubRelationTables(table.getTableId());
        // Menu id 1 is the only id that onMenuClick acts on.
        menus.add(new Menu(1, "删除", Color.WHITE, Color.rgb(255, 59, 48)));
    }

    public ChildListAdapterdapter(Activity context, Table table) {
        this(context, new ArrayList<DataRow>(), table);
    }

    public void setShowFields(List<StructField> fields) {
        this.showFields = fields;
    }

    /**
     * Replaces the list reference, and the delete callback and getItemView read whichever list is
     * current when they run.
     */
    public void setDataRows(List<DataRow> dataRows) {
        this.dataRows = dataRows;
    }

    @Override
    protected ArrayList<Menu> getMenus() {
        return menus;
    }

    @Override
    protected void onMenuClick(final int position, Menu menu) {
        if (menu.getId() == 1) {
            AlertDialogs.getInstance().showCustomViewDialog(context,
                    context.getResources().getString(R.string.app_name), "确定要删除吗?", false,new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, final Dialog dialog) {
                    if (view.getId() == R.id.dialog_sure) {
                        MZLog.MZStabilityLog("ChildListAdapterdapter，执行级联删除关系表记录");
                        // The cascade runs only when the database delete reports success;
                        // otherwise the list is left unchanged, and the dialog is dismissed either
                        // way.
                        if (dataRows.get(position).deleteInDB()) {
                            // 删除关系表，前提是有关系表
                            DataRow parentRow = dataRows.get(position);
                            // Each relation is looked up by a name made of this table's id, a
                            // hyphen and the sub table's id.
                            for (Table relationTable : relationTables) {
                                // 通过表名得到关系
                                TableRelation relation = DataManager.getInstance()
                                        .getRelationByRelationName(table.getTableId() + "-" + relationTable.getTableId());
                                // 得到当前行的值
                                String parameterValue = relation.getRelationParameterValue(parentRow);
                                // An empty value means a relation field of the parent is empty, so
                                // no child row is linked to it.
                                if (TextUtils.isEmpty(parameterValue)) {
                                    continue;
                                }
                                // 通过关系得到B表的哪几个字段和这些字段对应的值
                                String[] relationParameterBs = relation.getRelationParameterB().split(",");
                                // A limit of -1 keeps trailing empty values, so a value string
                                // like "5," still yields two entries to line up with two child
                                // fields.
                                String[] parameterValues = parameterValue.split(",", -1);
                                String where = "";// 得到where条件语句
                                // Joins one equality per child field with "and"; fields "A,B" with
                                // values "5,x'y" give A='5' and B='x''y'.
                                for (int i = 0; i < relationParameterBs.length; i++) {
                                    // 转义单引号，避免值破坏语句
                                    String value = parameterValues[i].replace("'", "''");
                                    if (i == (relationParameterBs.length - 1))
                                        where += relationParameterBs[i] + "=" + "'" + value + "'";
                                    else
                                        where += relationParameterBs[i] + "=" + "'" + value + "'" + " and ";
                                }
                                relationTable.getDataProvider()
                                        .execSql("DELETE FROM '" + relationTable.getTableName() + "' WHERE " + where);
                            }
                            // Removed only after the cascade, because both parentRow and position
                            // refer to this entry.
                            dataRows.remove(position);
                            // Position -1 matches no row, so once the child view is closed no row
                            // is drawn as selected; only one of the two fragments is reset.
                            if (fragment != null) {
                                fragment.closeChildFragment();
                                fragment.setPosition(-1);
                            } else if (detailsfragment != null) {
                                detailsfragment.closeChildFragment();
                                detailsfragment.setPosition(-1);
                            }
                            ChildListAdapterdapter.this.notifyDataSetChanged();
                        }
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A newly created view already carries a ViewHolder in its tag, and so does a recycled
        // convertView, so the tag cast below holds in both cases.
        if (convertView == null) {
            itemView = createItemView();
        }
        ViewHolder holder = (ViewHolder) itemView.getTag();
        DataRow row = dataRows.get(position);// 拿到一条数据
        int fieldSize = showFields.size();
        // Field i goes to text view i, so the order of the display fields sets the column order.
        for (int i = 0; i < fieldSize; i++) {
            String fieldName = showFields.get(i).sFieldName;
            holder.tvViews[i].setText(row.getValueName(fieldName));
        }
        // 变色
        if (position % 2 == 0) {
            // Even positions get the first selector and odd positions the second, e.g. rows 0 and
            // 2 look alike and row 1 differs.
            holder.itemLayout.setBackgroundResource(R.drawable.query_result_selector1);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.query_result_selector2);
        }
        boolean isSelected = isSelectItem(position);
        holder.setSelected(isSelected);
        return itemView;
    }

    // 判断当前行是否是选中状态
    private boolean isSelectItem(int position) {
        // Either fragment can mark the row as selected; positions start at 0, so a stored -1
        // selects nothing.
        if (fragment != null) {
            if (position == fragment.getPosition()) {
                return true;
            }
        }
        if (detailsfragment != null) {
            if (position == detailsfragment.getPosition()) {
                return true;
            }
        }
        return false;
    }

    private View createItemView() {
        View itemView = View.inflate(context, R.layout.child_list_adapter_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvViews[0] = (TextView) itemView.findViewById(R.id.child_list_lv_tv1);// 显示字段一
        viewHolder.tvViews[1] = (TextView) itemView.findViewById(R.id.child_list_lv_tv2);
        viewHolder.tvViews[2] = ((TextView) itemView.findViewById(R.id.child_list_lv_tv3));
        viewHolder.tvViews[3] = ((TextView) itemView.findViewById(R.id.child_list_lv_tv4));
        viewHolder.itemLayout = (ViewGroup) itemView.findViewById(R.id.child_list_lv_ll);
        viewHolder.bottom_select_line = itemView.findViewById(R.id.query_content_lv_space_select);
        viewHolder.bottom_normal_line = itemView.findViewById(R.id.query_content_lv_space);
        // Visibility is set only here, once, from the field count at inflation time; with two
        // fields, only the first two text views are made visible.
        viewHolder.setShowSize(showFields.size());
        itemView.setTag(viewHolder);
        return itemView;
    }

    private class ViewHolder {
        /**
         * Fixed at four columns, matching the four text view ids looked up in createItemView.
         */
        TextView tvViews[] = new TextView[4];
        // 所占的布局
        ViewGroup itemLayout;
        View bottom_select_line;
        View bottom_normal_line;

        // 设置显示字段的状态是显示的还是隐藏的
        public void setShowSize(int total) {
            // Capped at four, so six fields still make only four views visible.
            int max = Math.min(4, total);
            for (int i = 0; i < max; i++) {
                tvViews[i].setVisibility(View.VISIBLE);
            }
        }

        public void setSelected(boolean isSelected) {
            // Exactly one of the two bottom lines is shown: the select line when the row is
            // selected, the normal line otherwise.
            if (isSelected) {
                bottom_select_line.setVisibility(View.VISIBLE);
                bottom_normal_line.setVisibility(View.GONE);
            } else {
                bottom_select_line.setVisibility(View.GONE);
                bottom_normal_line.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public int getCount() {

        return dataRows.size();
    }

    @Override
    public Object getItem(int position) {

        return dataRows.get(position);
    }

    public List<DataRow> getDataRows() {
        return dataRows;
    }

    public void setFragment(SidebarChildListFragment fragment) {
        this.fragment = fragment;
    }

    public void setChildListFragment(IChildListFragment fragment) {
        this.detailsfragment = fragment;
    }

    /**
     * Implemented by a host that shows a child view for a row; the adapter reads getPosition to
     * draw the selection, and after a delete it calls closeChildFragment and then setPosition(-1).
     */
    public interface IChildListFragment {
        public void closeChildFragment();

        public void setPosition(int p);

        public int getPosition();
    }
}
