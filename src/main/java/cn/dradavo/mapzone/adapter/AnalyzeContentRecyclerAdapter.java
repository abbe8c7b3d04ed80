/*
 * Lists a template's analysis fields in a RecyclerView, one row per field name. A row shows the
 * table field's alias when the name is found and the raw name otherwise. Tapping any row, found or
 * not, removes its entry from the shared list in place. The list is then stored back into the
 * TemplateAnalyzeBean if one is set, the rows are rebound, and AnalyzeContentFragment.initViewData
 * refreshes the screen. The table used for alias lookup comes from DataManager each time
 * updateAnalyzeFields runs, including once from the constructor.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class AnalyzeContentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private String tableName = "";
    /**
     * Package-visible and held by reference, so removals made here also change the caller's list.
     */
    List<String> analyzeFields;
    private TemplateAnalyzeBean templateAnalyzeBean;
    private Table table;
    private AnalyzeContentFragment analyzeContentFragment;

    public AnalyzeContentRecyclerAdapter(Activity activity, List<String> analyzeFields, String tableName, TemplateAnalyzeBean templateAnalyzeBean, AnalyzeContentFragment analyzeContentFragment) {
        this.activity = activity;
        this.analyzeContentFragment = analyzeContentFragment;
        updateAnalyzeFields(analyzeFields, tableName, templateAnalyzeBean);
    }

    /**
     * Swaps the list, name and template and re-resolves the table, without notifying the
     * RecyclerView.
     */
    public void updateAnalyzeFields(List<String> analyzeFields, String tableName, TemplateAnalyzeBean templateAnalyzeBean) {
        this.analyzeFields = analyzeFields;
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
            // The tag carries the bound position for the click listener and is refreshed on every
            // bind.
            vh.analyze_filter_or_field_tv.setTag(position);

            String sAttributeName = analyzeFields.get(position);
            StructField field = table.getStructField(sAttributeName);
            if (field != null) {
                vh.analyze_filter_or_field_tv.setText(field.sFieldAliasName);
            } else {
                vh.analyze_filter_or_field_tv.setText(sAttributeName);
            }
            // Unlike the conditions adapter, this attaches the delete listener even when the name
            // has no matching field.
            vh.analyze_filter_or_field_tv.setOnClickListener(new IvClickListener());
        }
    }

    @Override
    public int getItemCount() {
        return analyzeFields == null ? 0 : analyzeFields.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView analyze_filter_or_field_tv;
        TextView filterorfields_gv_tv;
        ImageView filterorfields_gv_iv;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            analyze_filter_or_field_tv = itemView.findViewById(R.id.analyze_filter_or_field_tv);
        }
    }

    class IvClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unboxing to int selects the index overload of remove; tapping the row at position 2
            // of five fields leaves four, with later entries shifting up by one.
            int position = (Integer) v.getTag();
            analyzeFields.remove(position);
            if (templateAnalyzeBean != null) {
                templateAnalyzeBean.setAnalyzeFields(analyzeFields);
            }
            // notifyDataSetChanged is used rather than an item-level notify so every remaining row
            // gets a fresh position tag.
            notifyDataSetChanged();
            analyzeContentFragment.initViewData();
        }
    }
}
