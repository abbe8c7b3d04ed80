/*
 * Lists text templates, each row showing a title and a content preview, and lets at most one
 * template be chosen at a time. The chosen template is kept as an object, and a row counts as
 * chosen when its template equals it. A row click reads the position tag, toggles the choice,
 * redraws all rows and hands the new choice, possibly null, to an optional TemplateSelectListen.
 * Each row also has a show-more control. It appears only when the preview is cut off after its
 * second line, and it opens a dialog with the full content.
 */
package com.lorvetec.common.formview.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选
 */
public class TemplateInputAdapter extends RecyclerView.Adapter<TemplateInputAdapter.ViewHolder> {
    /**
     * Rows are bound by position into this list, and each row's tag holds that index.
     */
    private List<Template> items = new ArrayList<>();

    private Context context;

    /**
     * 当前列表中选中的模板；
     * 绑定条目时与条目的模板比较，确定条目是否被选中
     */
    private Template selectItem;

    public TemplateInputAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置适配器中条目模板
     * @param items 适配器条目数据
     */
    public void setItems(List<Template> items) {
        // Held by reference; the list passed in is not copied.
        this.items = items;

        clear();
    }

    /**
     * 返回适配器中的模板项
     * @return 模板项集合
     */
    public List<Template> getItems() {
        return items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_text_template_layout, parent, false);
        // Every row gets the adapter's shared toggle listener, while each holder handles its own
        // show-more clicks.
        ViewHolder holder = new ViewHolder(view, itemListen);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Template template = items.get(position);
        // 是否被选择
        holder.initData(template, position, isSelect(template));
    }

    private boolean isSelect(Template template) {
        return selectItem != null && selectItem.equals(template);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        public TextView tvContent;          //内容
        public TextView tvTitle;            //标题
        private final View tv_show_more;
        /**
         * Full content of the bound template, kept for the details dialog.
         */
        private String content;
        private boolean isExpandDescripe = false;

        public ViewHolder(View itemView, View.OnClickListener itemListen) {
            super(itemView);

            tv_show_more = itemView.findViewById(R.id.tv_show_more);

            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);

            itemView.setOnClickListener(itemListen);

            tv_show_more.setOnClickListener(this);
        }

        public void initData(Template data, int position, boolean isSelect) {
            tvTitle.setText(data.getTitle());
            // 内容
            content = data.getContent();
            tvContent.setText(data.getContent());

            // 描述信息显示更多按钮的设置
            // (after tvContent is laid out for this text)
            tvContent.post(new Runnable() {
                @Override
                public void run() {
                    tv_show_more.setVisibility(isShowMore(tvContent) ? View.VISIBLE : View.GONE);
                }
            });

            // The show-more background follows the row's chosen state: one tint when chosen, white
            // otherwise.
            tv_show_more.setBackgroundColor(isSelect ? 0xFFE6F4FF : 0xFFFFFFFF);

            // Marks the whole row as selected so that its state-based drawables can change.
            itemView.setSelected(isSelect);

            //关联位置信息
            itemView.setTag(position);

            // 显示模板详情
            tv_show_more.setOnClickListener(this);
        }

        /** 描述信息第二行是否被省略，是否需要显示”显示更多“ */
        private boolean isShowMore(TextView tv) {
            // A null layout or fewer than two lines means nothing is hidden.
            Layout layout = tv.getLayout();
            if (layout == null) {
                return false;
            }
            if (layout.getLineCount() < 2) {
                return false;
            }
            // Only the second line, index 1, is checked; a positive ellipsis count means its text
            // was cut.
            int ellipsisCount = layout.getEllipsisCount(1);
            if (ellipsisCount > 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Opens a dialog titled with the row's title and showing the stored content, with a single
         * close button that only dismisses it.
         */
        @Override
        public void onClick(View v) {
            // 显示模板详情
            new AlertDialog.Builder(v.getContext())
                    .setTitle(tvTitle.getText().toString())
                    .setMessage(content)
                    .setPositiveButton("关闭", null)
                    .show();
        }
    }

    private View.OnClickListener itemListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            Template bean = items.get(position);
            // Clicking the chosen template clears the choice; clicking any other template makes it
            // the choice.
            if (isSelect(bean)) {
                selectItem = null;
            } else {
                selectItem = bean;
            }

            notifyDataSetChanged();

            // The listener's boolean result is not used here.
            if (selectChangeListen != null)
                selectChangeListen.onItemSelectChange(selectItem);
        }
    };


    /**
     * Null when nothing is chosen.
     */
    public Template getSelectBean() {
        return selectItem;
    }

    /**
     * 对外发生模板选项发生变化时的回调接口
     */
    public interface TemplateSelectListen {
        /**
         *  选项变化
         * @param item 变化后的选项
         * @return 回调结果
         */
        boolean onItemSelectChange(Template item);
    }

    // 选择值项改变实施监听
    private TemplateSelectListen selectChangeListen;

    /**
     * 设置模板选择改变时的回调
     * @param selectChangeListen 模板适配器选择改变时的回调
     */
    public void setSelectChangeListen(TemplateSelectListen selectChangeListen) {
        this.selectChangeListen = selectChangeListen;
    }

    private void clear() {
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so an item's id changes when items shift.
        return position;
    }
}
