/*
 * Shows a layer's fields as rows with name, type, length and dictionary. From a row the user can
 * open the field's settings, select rows in bulk-order mode, or reorder fields by dragging.
 * getView binds each row and attaches listeners that find their field through the row index stored
 * as a view tag. In bulk-order mode, taps toggle index strings in clickPoints, which callers read
 * and reset. A drop moves the field in the adapter's list and in the table's structure list, then
 * rewrites the stored field ids with one UPDATE so the saved order matches.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.StructFieldActivity;
import cn.dradavo.mapzone.wiget.OnItemDragDropListener;

import com.draderio.mapzone.data.bean.DBConstant;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

public class LayerField2Adapter extends BaseAdapter implements OnItemDragDropListener {
    /**
     * 上下文环境
     */
    private Context mContext;
    /**
     * 字段所属图层的table
     */
    private Table table;
    /**
     * 字段的集合
     */
    private ArrayList<StructField> structFields;

    // 是否批量排序
    private boolean isBulkOrder = false;
    // 选中项集合
    private ArrayList<String> clickPoints = new ArrayList<String>();

    /**
     * The layer id is taken from the first field's dbTableName, so the list must not be empty or
     * get(0) throws; the other constructor takes the id explicitly.
     */
    public LayerField2Adapter(Context mContext, ArrayList<StructField> structFields) {
        this.mContext = mContext;
        this.structFields = structFields;
        String layerId = this.structFields.get(0).dbTableName;
        table = DataManager.getInstance().getTable(layerId);
    }

    public LayerField2Adapter(Context mContext, ArrayList<StructField> structFields, String layerId) {
        this.mContext = mContext;
        this.structFields = structFields;
        // The table is fetched once through the DataManager singleton and is used only when a drop
        // writes the new order back.
        table = DataManager.getInstance().getTable(layerId);
    }

    @Override
    public int getCount() {
        return structFields.size();
    }

    @Override
    public Object getItem(int position) {
        return structFields.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layer_filed_item, null);
            vh = new ViewHolder();
            vh.field_name = (TextView) convertView.findViewById(R.id.field_name);// 字段名称
            vh.field_type = (TextView) convertView.findViewById(R.id.field_type);// 字段类型
            vh.field_length = (TextView) convertView.findViewById(R.id.field_length);// 字段长度
            vh.field_dictionary = (TextView) convertView.findViewById(R.id.field_dictionary);// 字段字典
            vh.field_selected = (ImageView) convertView.findViewById(R.id.field_selected);// 字段是否选中
            vh.field_move = (ImageView) convertView.findViewById(R.id.field_move);// 字段移动
            vh.right_field_ll = (LinearLayout) convertView.findViewById(R.id.right_field_ll);// 展开右侧
            vh.left_image_ll = (LinearLayout) convertView.findViewById(R.id.left_image_ll);// 移动排序(删除排序)
            vh.left_imageselected_ll = (LinearLayout) convertView.findViewById(R.id.left_imageselected_ll);// 移动排序(批量排序)
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        StructField structField = structFields.get(position);

        // 点击事件
        vh.right_field_ll.setTag(position);
        // The row index rides on the view's tag because recycled views are rebound to new
        // positions; the shared listener reads it back at click time.
        vh.right_field_ll.setOnClickListener(onClickListener);
        // 批量排序
        if (isBulkOrder) {
            // 选中事件
            vh.left_imageselected_ll.setOnClickListener(new MZFieldSelectedListener().getOnClickListener());
            // A new selection listener is attached on every bind; it reads the index from the tag
            // set just below, which is in place before any tap can happen.
            vh.left_imageselected_ll.setVisibility(View.VISIBLE);
            vh.left_image_ll.setVisibility(View.GONE);
            vh.left_imageselected_ll.setTag(position);
            // 是否要显示选中按钮
            if (clickPoints.contains(position + "")) {
                // clickPoints holds indexes as strings, so row 3 is tested as "3"; both drawables
                // are set explicitly so a recycled row never keeps another row's selection look.
                vh.field_selected.setBackgroundResource(R.drawable.btn_shortcut_item_selected);
            } else {
                vh.field_selected.setBackgroundResource(R.drawable.btn_shortcut_item_normal);
            }
        } else {// 删除排序
            // Which left container is visible is decided on every bind, so a change made through
            // setBulkOrder appears on the next redraw.
            vh.left_image_ll.setVisibility(View.VISIBLE);
            vh.left_imageselected_ll.setVisibility(View.GONE);
        }
        // 填充数据
        initData(vh, structField);
        return convertView;
    }

    /**
     * 设置数据
     *
     * @return void
     */
    public void setData(ArrayList<StructField> structFields) {
        // Replaces the list reference only; rows update after notifyDataSetChanged, and later
        // drops act on the new list.
        this.structFields = structFields;
    }

    /**
     * 获取选中的索引
     *
     * @return 选中的索引集合
     */
    public ArrayList<String> getClickPoints() {
        // Returns the live list, so later toggles show up in a reference the caller keeps.
        return clickPoints;
    }

    /**
     * 重置选中的索引
     *
     * @return void
     */
    public void resetClickPoints() {
        // Swaps in a new list instead of clearing the old one, so a list obtained earlier from
        // getClickPoints keeps its old entries.
        this.clickPoints = new ArrayList<String>();
    }

    /**
     * 初始化数据
     *
     * @param vh          ViewHolder
     * @param structField 字段对象
     * @return void
     */
    private void initData(ViewHolder vh, StructField structField) {
        vh.field_name.setText(structField.toString());// 显示字段名称

        vh.field_type.setText(structField.getFieldTypeAliasName());// 显示字段类型

        if (DataTypes.DBFieldType.DB_FIELDTYPE_DOUBLE == structField.dbFieldType) {
            // Double fields show total length and decimal digits, e.g. iMaxLen 10 and
            // iDecimalDigits 2 give "(10 , 2)"; every other type shows just the length.
            vh.field_length.setText("(" + structField.iMaxLen + " , " + structField.iDecimalDigits + ")");// 显示字段长度
        } else {
            vh.field_length.setText(structField.iMaxLen + "");// 显示字段长度
        }

        vh.field_dictionary.setText(structField.getDictionaryInfo());// 显示字段字典
    }

    /**
     * StructFieldActivity(字段详情设置界面)点击跳转事件
     */
    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            if (view.getId() == R.id.right_field_ll) {
                // The tag set in getView is the row index, so the field is looked up in the
                // current list at click time.
                int itemPosition = (int) view.getTag();
                // 获取字段
                StructField structField = structFields.get(itemPosition);

                // 跳转到字段设置界面
                Intent intent = new Intent(mContext, StructFieldActivity.class);
                // The activity gets the field's table and field name to locate it; openStatus is
                // passed as 2.
                intent.putExtra("openStatus", 2);
                intent.putExtra("tableName", structField.dbTableName);
                intent.putExtra("fieldName", structField.sFieldName);
                mContext.startActivity(intent);
            }
        };
    };


    class ViewHolder {
        TextView field_name; // 字段名称
        TextView field_type; // 字段类型
        TextView field_length; // 字段长度
        TextView field_dictionary; // 字段字典
        ImageView field_selected;// 字段是否选中
        ImageView field_move;// 字段移动(删除排序)
        LinearLayout right_field_ll;// 显示图层的右侧
        LinearLayout left_image_ll;// 显示字段的左侧
        LinearLayout left_imageselected_ll;// 显示批量排序响应组件
    }

    // 字段选中事件
    class MZFieldSelectedListener {
        MzOnClickListener onClickListener = new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // Converting the index to a string makes ArrayList.remove(Object) apply, removing
                // the matching entry rather than the element at that index.
                String position = ((int) v.getTag()) + "";
                if (clickPoints.contains(position)) {
                    clickPoints.remove(position);
                } else {
                    clickPoints.add(position);
                }

                // Redraws so the toggled row swaps its drawable.
                notifyDataSetChanged();
            }
        };

        public MzOnClickListener getOnClickListener() {
            return onClickListener;
        }

    }

    /**
     * 字段拖动(结束)
     *
     * @return void
     */
    @Override
    public void onItemDrop(final ListView parent, View view, final int startPosition, final int endPosition, long id) {
        new TryRunMethod(mContext) {
            public void run_try(Context mContext) throws Exception {
                // 写入数据库
                setActionInfo("");
                // 获取拖动目标位置上的结构字段对象
                StructField endStructField = structFields.get(endPosition);
                // 将移动的字段对象在ListView中进行移动
                StructField startSructField = structFields.remove(startPosition);
                // 对adapter接管的数据进行操作
                structFields.add(endPosition, startSructField);
                // 数据库相关操作
                int index = table.getStructInfo().getStructFields().indexOf(endStructField);
                // The target's index is read before this removal. On a forward drag the target
                // then shifts down one and the moved field lands after it; on a backward drag it
                // lands before it. This matches the adapter list: fields A B C D with B dragged
                // from 1 to 3 give A C D B in both lists.
                table.getStructInfo().getStructFields().remove(startSructField);
                table.getStructInfo().getStructFields().add(index, startSructField);
                // 因为查询出来的list是按照I_fieldId排序查询出来的,所以可以保证position的准确性
                IDataProvider dp = table.getDataProvider();
                // The query skips the four built-in fields and sorts by I_FIELDID, so record i is
                // expected to be list row i; the id rewrites below depend on that alignment.
                String sql = "SELECT *  FROM  " + DBConstant.TN_TABLEMETADATA + "  WHERE S_TABLEID = '" + table.tableEntity.tableId + "'  and S_FIELDNAME != 'PK_UID' and S_FIELDNAME != 'MZAREA'  and S_FIELDNAME != 'MZLENGTH' and S_FIELDNAME != 'MZGUID' order  by i_fieldid";
                // 获取所有字段的集合
                RecordSet recordSet = dp.rawQuery(sql);

                // Collects WHEN clauses for a single CASE update.
                String i_fieldIDSQL = "";// i_fieldid的sql,为空说明拖动的没变化不用执行修改
                if (null != recordSet && recordSet.size() > 0) {
                    // 拖动图层由2拖到3,2和3要改变i_fieldid,i_fieldid3要改成i_fieldid2
                    if (startPosition < endPosition) {
                        int i_fieldid = 0;
                        // Forward drag: the rows after the start, up to and including the end,
                        // each move up one place, so each of their ids drops by one.
                        for (int i = startPosition + 1, j = endPosition + 1; i < j; i++) {
                            // 获取item的i_fieldid(字段id)
                            i_fieldid = Integer.parseInt(recordSet.get(i).getValue("I_FIELDID"));

                            if (TextUtils.isEmpty(i_fieldIDSQL)) {
                                // The post-decrement appends the old id and then the new one, so
                                // id 12 gives " WHEN I_FIELDID = '12' THEN '11'".
                                i_fieldIDSQL = " WHEN I_FIELDID = '" + i_fieldid-- + "' THEN '" + i_fieldid + "'";
                            } else {
                                i_fieldIDSQL += " WHEN I_FIELDID = '" + i_fieldid-- + "' THEN '" + i_fieldid + "'";
                            }
                        }

                        // 拖动开始前那个item的i_fieldid
                        String endIndex = recordSet.get(startPosition).getValue("I_FIELDID");
                        // 拖动结束那个item的i_fieldid
                        String startIndex = recordSet.get(endPosition).getValue("I_FIELDID");

                        if (!TextUtils.isEmpty(i_fieldIDSQL)) {
                            // The dragged row takes the end row's id. With ids 10, 11, 12, 13 in
                            // rows 0 to 3 and row 1 dragged to 3, the clauses are 12→11, 13→12 and
                            // 11→13. CASE tests each row's old value once, so these mappings do
                            // not chain into each other.
                            i_fieldIDSQL = "UPDATE " + DBConstant.TN_TABLEMETADATA + "  SET  I_FIELDID  =  CASE  " + i_fieldIDSQL + "  WHEN I_FIELDID = '" + endIndex + "' THEN  '" + startIndex + "' ELSE  I_FIELDID END WHERE S_TABLEID =  '" + table.tableEntity.tableId + "'";
                        }
                        // 修改数据库
                        dp.execSql(i_fieldIDSQL);
                        // 拖动图层由3拖到2,2和3要改变i_fieldid,i_fieldid3要改成i_fieldid2
                    } else if (startPosition > endPosition) {
                        int i_fieldid = 0;
                        // Backward drag: the rows from the end position up to just before the
                        // start each move down one place, so each of their ids rises by one.
                        for (int i = endPosition, j = startPosition; i < j; i++) {
                            // 获取item的i_fieldid(字段id)
                            i_fieldid = Integer.parseInt(recordSet.get(i).getValue("I_FIELDID"));
                            if (TextUtils.isEmpty(i_fieldIDSQL)) {
                                // The post-increment appends the old id and then the new one, so
                                // id 11 gives " WHEN I_FIELDID = '11' THEN '12'".
                                i_fieldIDSQL = " WHEN I_FIELDID = '" + i_fieldid++ + "' THEN '" + i_fieldid + "'";
                            } else {
                                i_fieldIDSQL += " WHEN I_FIELDID = '" + i_fieldid++ + "' THEN '" + i_fieldid + "'";
                            }
                        }
                        // 拖动开始前那个item的字段id
                        String endIndex = recordSet.get(startPosition).getValue("I_FIELDID");
                        // 拖动结束那个item的字段id
                        String startIndex = recordSet.get(endPosition).getValue("I_FIELDID");

                        // i_fieldid_sql不为空说明需要修改i_fieldid的值
                        if (!TextUtils.isEmpty(i_fieldIDSQL)) {
                            // Same shape as the forward case. With ids 10 to 13 and row 3 dragged
                            // to 1, the clauses are 11→12, 12→13 and 13→11.
                            i_fieldIDSQL = "UPDATE " + DBConstant.TN_TABLEMETADATA + "  SET  I_FIELDID  =  CASE  " + i_fieldIDSQL + "  WHEN I_FIELDID = '" + endIndex + "' THEN  '" + startIndex + "' ELSE  I_FIELDID END WHERE S_TABLEID =  '" + table.tableEntity.tableId + "'";
                        }
                        // 修改数据库
                        dp.execSql(i_fieldIDSQL);
                    }
                }
            }
        };
    }

    /**
     * Nothing is done when a drag starts; all reordering happens on drop.
     */
    @Override
    public void onItemDrag(ListView parent, View view, int position, long id) {
    }

    /**
     * 获取手柄的ViewId
     *
     * @return ViewId
     */
    @Override
    public int getDragHandler() {
        // The handle is the left container that is shown outside bulk-order mode.
        return R.id.left_image_ll;
    }

    /**
     * 设置"是否要做批量排序的点击"参数
     *
     * @param isBulkOrder 是否批量
     */
    public void setBulkOrder(boolean isBulkOrder) {
        // Only stores the flag; rows switch containers once the list is redrawn.
        this.isBulkOrder = isBulkOrder;
    }
}
