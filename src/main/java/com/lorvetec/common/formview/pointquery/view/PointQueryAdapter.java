/*
 * RecyclerView adapter that lists a point-query record as title/value rows. setData builds the row
 * order from the form's cells. Political fields are dropped, priority fields are moved to the top,
 * and the rest keep form order. The row list is rebuilt only when the form id changes, and the
 * data bean is replaced on every call. Rows read their values from that bean while binding.
 */
package com.lorvetec.common.formview.pointquery.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.pointquery.bean.IPointQueryData;
import com.lorvetec.common.formview.view.MzCellView;
import com.calvira.dradavo.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 点选查询详情展示的adapter
 */
public class PointQueryAdapter extends RecyclerView.Adapter<PointQueryAdapter.ViewHolder> {

    private Context context;

    private IDataBean dataBean;
    /**
     * Id of the form the current row list was built for; it starts as "" so the first form with
     * any other id triggers a build.
     */
    private String formId;
    private List<MzCell> form;

    public PointQueryAdapter(Context context) {
        this.context = context;
        formId = "";
        form = new ArrayList<>();
    }

    /**
     * The caller must call notifyDataSetChanged afterwards; this method does not.
     */
    public void setData(IPointQueryData data) {
        DetailsForm form = data.getForm();
        // A record from the same form reuses the cached row order, so changed settings for that
        // form do not take effect.
        if (!formId.equals(form.getFormId())) {
            this.form = getShowForm(data);
            formId = form.getFormId();
        }
        dataBean = data.getData();
    }

    /**
     * Example: cells A,B,C,D, political ["b"] and priority ["d"," a "] give rows D, A, C. B is
     * removed, then D and A are pulled out in priority order, and C is appended from the remaining
     * map in form order.
     */
    private List<MzCell> getShowForm(IPointQueryData data) {
        //显示的表字段组装信息
        List<MzCell> mzCells = data.getForm().getForm(0).getCells();
        List<String> politicalFields = data.getPoliticalFields();
        List<String> priorityShownFields = data.getPriorityShownFields();

        // With no settings lists at all, the form's own cell list is used directly.
        if (ListUtils.isEmpty(priorityShownFields) && ListUtils.isEmpty(politicalFields)) return mzCells;

        List<MzCell> showForm = new ArrayList<>();

        // Keys are trimmed and upper-cased, so field names in the settings match
        // case-insensitively.
        HashMap<String, MzCell> fieldMap = getFieldMap(data);

        //删除行政区划的字段
        if (!ListUtils.isEmpty(politicalFields)) {
            for (String politicalField : politicalFields) {
                fieldMap.remove(politicalField.trim().toUpperCase());
            }
        }

        //优先显示的字段放首位
        if (!ListUtils.isEmpty(priorityShownFields)) {
            for (String priorityFieldDataKey : priorityShownFields) {
                // Removing the cell from the map keeps it from being added again in the loop
                // below. A priority field that is also political has already been removed and is
                // skipped.
                MzCell cell = fieldMap.remove(priorityFieldDataKey.trim().toUpperCase());
                if (cell != null) {
                    showForm.add(cell);
                }
            }
        }
        //其余显示字段加入
        for (MzCell cell : mzCells) {
            if (fieldMap.containsKey(cell.getDataKey().trim().toUpperCase())) {
                showForm.add(cell);
            }
        }
        return showForm;
    }

    /**
     * Keys are each cell's dataKey, trimmed and upper-cased. If two cells normalize to the same
     * key, the later cell wins.
     */
    public static HashMap<String, MzCell> getFieldMap(IPointQueryData data) {
        List<MzCell> mzCells = data.getForm().getForm(0).getCells();
        //显示的表字段组装信息
        HashMap<String, MzCell> fieldMap = new HashMap<>();
        for (MzCell cell : mzCells) {
            fieldMap.put(cell.getDataKey().trim().toUpperCase(), cell);
        }
        return fieldMap;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_point_query, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows index the ordered cell list, so getItemCount and binding must both read the same
        // list.
        holder.initData(form.get(position), position);
    }

    @Override
    public int getItemCount() {
        return form.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvValue;

        /**
         *
         * @param itemView item布局
         * @param viewType 0: text  ---详情信息
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            // The adapter does not override getItemViewType, so viewType is always 0 here and both
            // text views are looked up.
            if (viewType == 0) {
                tvTitle = itemView.findViewById(R.id.tv_title_name_group_child_point_query);
                tvValue = itemView.findViewById(R.id.tv_value_name_group_child_point_query);
            }
        }

        /**
         * Reads from the adapter's current dataBean; setData must have run before any row is
         * bound.
         */
        public void initData(MzCell cell, int position) {
            tvTitle.setText(cell.getTitle());
            tvTitle.setTag(position);
            if (tvValue != null) {
                String value = dataBean.getValue(cell.getDataKey());
                // A missing value, or the literal text "null", is shown as empty.
                value = value == null || value.equals("null") ? "" : value;
                value = value.trim();
                if (!TextUtils.isEmpty(value)) {
                    // Decimal formatting applies only to non-empty values of cells with a positive
                    // digit count.
                    int count = cell.getDecimalDigits();
                    if (count > 0) {
                        value = MzCellView.formatStr(value, count);
                    }
                }
                tvValue.setText(value);
            }
        }
    }
}
