/*
 * Feeds a grid-style AdapterView with a template's analysis fields. Each cell is built from the
 * same item layout and labelled with the field alias found in the table for the given name. A
 * cell's delete view and icon share one handler type. That handler removes the field at the cell's
 * position from the caller's list, writes the list back to the TemplateAnalyzeBean, redraws the
 * grid and has AnalyzeContentFragment reload its data.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.TemplateAnalyzeBean;
import cn.dradavo.mapzone.fragment.AnalyzeContentFragment;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

public class AnalyzeGvFieldsrAdapter extends BaseAdapter {

    private Activity activity;
    private String tableName = "";
    private List<String> analyzeFields;
    private TemplateAnalyzeBean templateAnalyzeBean;
    private Table table;
    private AnalyzeContentFragment analyzeContentFragment;

    public AnalyzeGvFieldsrAdapter(Activity activity, List<String> analyzeFields, String tableName, TemplateAnalyzeBean templateAnalyzeBean, AnalyzeContentFragment analyzeContentFragment) {
        this.activity = activity;
        this.analyzeContentFragment = analyzeContentFragment;
        updateAnalyzeFields(analyzeFields, tableName, templateAnalyzeBean);
    }

    public void updateAnalyzeFields(List<String> analyzeFields, String tableName, TemplateAnalyzeBean templateAnalyzeBean) {
        this.analyzeFields = analyzeFields;
        this.tableName = tableName;
        this.templateAnalyzeBean = templateAnalyzeBean;
        this.table = DataManager.getInstance().getTable(tableName);
    }

    @Override
    public int getCount() {
        // Reports no cells until the list, the table and the template are all present, so getView
        // never runs without a table to look aliases up in.
        return (analyzeFields != null && table != null && templateAnalyzeBean != null) ? analyzeFields.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every position and convertView is ignored, so no text or
        // listener from another cell carries over.
        View view = View.inflate(activity, R.layout.item_analyze_filter_or_field, null);
        TextView filterorfields_gv_tv = view.findViewById(R.id.filterorfields_gv_tv);
        RelativeLayout filterorfields_delete_iv = view.findViewById(R.id.filterorfields_delete_iv);
        ImageView filterorfields_gv_iv = view.findViewById(R.id.filterorfields_gv_iv);
        // Both clickable views carry the cell position, so either one can identify the entry to
        // delete.
        filterorfields_delete_iv.setTag(position);
        filterorfields_gv_iv.setTag(position);

        String sAttributeName = analyzeFields.get(position);
        StructField field = table.getStructField(sAttributeName);
        // Names with no matching field keep the layout's default text and get no click handler.
        if (field != null) {
            filterorfields_gv_tv.setText(field.sFieldAliasName);
            filterorfields_delete_iv.setOnClickListener(new IvClickListener());
            filterorfields_gv_iv.setOnClickListener(new IvClickListener());
        }

        return view;
    }

    class IvClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is unboxed to int so the list removes by index; tag 0 on [X, Y] leaves [Y].
            int position = (Integer) v.getTag();
            analyzeFields.remove(position);
            if (templateAnalyzeBean != null) {
                templateAnalyzeBean.setAnalyzeFields(analyzeFields);
            }
            // Redrawing the grid rebuilds every cell, so the remaining tags match their new
            // positions.
            notifyDataSetChanged();
            analyzeContentFragment.initViewData();

        }

    }
}
