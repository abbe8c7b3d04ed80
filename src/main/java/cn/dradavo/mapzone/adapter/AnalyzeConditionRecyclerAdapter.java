/*
 * Shows a template's analysis conditions as a RecyclerView list with one text row per attribute
 * name. Each row shows the field alias from the table that DataManager returns for the table name.
 * The adapter holds the caller's condition list by reference. Tapping a row whose field exists
 * removes that entry from the list in place, writes the list back into the TemplateAnalyzeBean,
 * rebinds the rows and asks AnalyzeContentFragment to rebuild its view data.
 * updateAnalyzeConditions runs from the constructor, so the table that onBindViewHolder reads is
 * resolved before any binding.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.TemplateAnalyzeBean;
import cn.dradavo.mapzone.fragment.AnalyzeContentFragment;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

public class AnalyzeConditionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private String tableName = "";
    private List<String> portraitConditions;
    private TemplateAnalyzeBean templateAnalyzeBean;
    private Table table;
    private AnalyzeContentFragment analyzeContentFragment;

    public AnalyzeConditionRecyclerAdapter(Activity activity, List<String> portraitConditions,
                                           String tableName, TemplateAnalyzeBean templateAnalyzeBean, AnalyzeContentFragment analyzeContentFragment) {
        this.activity = activity;
        this.analyzeContentFragment = analyzeContentFragment;
        updateAnalyzeConditions(portraitConditions, tableName, templateAnalyzeBean);
    }

    /**
     * Replaces all three inputs and looks the table up again from the new name; it does not
     * notify, so callers must refresh the list themselves.
     */
    public void updateAnalyzeConditions(List<String> portraitConditions,
                                        String tableName, TemplateAnalyzeBean templateAnalyzeBean) {
        this.portraitConditions = portraitConditions;
        this.tableName = tableName;
        this.templateAnalyzeBean = templateAnalyzeBean;
        this.table = DataManager.getInstance().getTable(tableName);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.item_analyze_filter_or_field, null);
        return new ItemViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            // The position is stored as the tag so the shared click listener knows which entry to
            // remove; each bind overwrites it, which keeps it in step after removals.
            vh.analyze_filter_or_field_tv.setTag(position);

            String sAttributeName = portraitConditions.get(position);
            StructField field = table.getStructField(sAttributeName);
            // Only names that match a table field get the delete listener; an unknown name is
            // shown raw, and its listener is cleared so a recycled row keeps no earlier delete
            // action.
            if (field != null) {
                vh.analyze_filter_or_field_tv.setText(field.sFieldAliasName);
                vh.analyze_filter_or_field_tv.setOnClickListener(new AnalyzeConditionRecyclerAdapter.IvClickListener());
            } else {
                vh.analyze_filter_or_field_tv.setText(sAttributeName);
                vh.analyze_filter_or_field_tv.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return portraitConditions == null ? 0 : portraitConditions.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView analyze_filter_or_field_tv;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            analyze_filter_or_field_tv = itemView.findViewById(R.id.analyze_filter_or_field_tv);
        }
    }

    class IvClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is unboxed to int, so List.remove(int) deletes by index rather than by
            // value; with [A, B, C], a tap on tag 1 leaves [A, C].
            int position = (Integer) v.getTag();
            portraitConditions.remove(position);
            if (templateAnalyzeBean != null) {
                templateAnalyzeBean.setAnalyzeConditions(portraitConditions);
            }
            // A full rebind renumbers the remaining tags 0..n-1 after the removal, and then the
            // fragment recomputes from the changed list.
            notifyDataSetChanged();
            analyzeContentFragment.initViewData();
        }

    }
}
