/*
 * RecyclerView adapter that shows templates as a grid of buttons with at most one selected. Each
 * bound row carries its position as the view tag, which the shared click listener reads to find
 * the template. A click updates the selection, redraws every row and passes newly selected
 * templates to the optional item listener. setData swaps the list and drops the selection.
 */
package com.lorvetec.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.Template;
import com.calvira.dradavo.bean.UniItemClickListener;
import com.calvira.dradavo.view.CommonButton;

import java.util.ArrayList;
import java.util.List;

public class TemplateGridAdapter extends RecyclerView.Adapter<TemplateGridAdapter.MzViewHolder> {
    private Context context;
    private List<Template> datas;
    /**
     * Selected template, compared by reference against list entries; null when nothing is
     * selected.
     */
    private Template selectBean;

    public Template getSelectBean() {
        return selectBean;
    }

    private UniItemClickListener<Template> itemClickListener;

    public void setItemClickListener(UniItemClickListener<Template> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private View.OnClickListener itemListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position stored in onBindViewHolder.
            int position = (int) v.getTag();
            Template templateBean = datas.get(position);

            // 切换选中的状态
            if (selectBean != null && selectBean == templateBean) {
                selectBean = null;
                notifyDataSetChanged();
                return;
            }

            selectBean = templateBean;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position, templateBean);
            }
        }
    };

    public TemplateGridAdapter(Context context) {
        this.context = context;
        this.datas = new ArrayList<>();
    }


    /**
     * The given list is kept as is, not copied, and the selection is reset to none.
     */
    public void setData(List<Template> datas) {
        this.datas = datas;
        selectBean = null;
    }

    @Override
    public MzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resource = R.layout.item_select_template_grid_layout;
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        view.setOnClickListener(itemListen);
        return new MzViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MzViewHolder holder, int position) {
        Template templateBean = datas.get(position);
        // Reference equality, so an equal but distinct Template object is not shown as selected.
        boolean isSelect = selectBean != null && selectBean == templateBean;
        holder.initData(templateBean, isSelect);

        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class MzViewHolder extends RecyclerView.ViewHolder{

        private final CommonButton tvTitle;

        public MzViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(com.lorvetec.common.R.id.tv_title_name_select_zq_layout);
        }

        public void initData(Template templateBean, boolean isSelect) {
            tvTitle.setText(templateBean.getTemplateName());
            tvTitle.setSelected(isSelect);
        }


    }

}
