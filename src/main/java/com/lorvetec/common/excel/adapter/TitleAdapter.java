/*
 * Adapts a list of header strings for a RecyclerView. Each string is shown in a single-line
 * TextView 48dp tall, cut with an ellipsis at the end, styled with CellStyle.DEFAULT_TITLE_STYLE
 * and wrapped in ExcelAdapter.ViewHolder.
 */
package com.lorvetec.common.excel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.excel.bean.CellStyle;

import java.util.List;

/**
 * 说   明：标题适配器
 */
public class TitleAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> columns;
    private CellStyle titleStyle;
    /**
     * One LayoutParams instance, created once, is given to every title view this adapter makes.
     */
    private final ViewGroup.LayoutParams titleParam;

    public TitleAdapter(Context context, List<String> columns) {
        this.context = context;
        this.columns = columns;

        this.titleStyle = CellStyle.DEFAULT_TITLE_STYLE;
        // Converts 48dp to pixels. Example: at density 2.0 the height is 96 px.
        float density = context.getResources().getDisplayMetrics().density;
        titleParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * density)
        );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView titleView = createTitleView(context, titleStyle);
        return new ExcelAdapter.ViewHolder(titleView);
    }

    public TextView createTitleView(Context context, CellStyle titleStyle) {
        TextView titleView = new TextView(context);
        titleView.setLayoutParams(titleParam);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        ExcelAdapter.setStyle(titleView, titleStyle);
        return titleView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because onCreateViewHolder only creates TextView items.
        TextView titleView = (TextView) holder.itemView;
        titleView.setText(columns.get(position));
    }

    @Override
    public int getItemCount() {
        return columns.size();
    }

}
