/*
 * Builds grid cells for a template's analysis conditions, one per attribute name. Each cell is
 * labelled with the field alias from the table resolved through DataManager. Tapping a cell's icon
 * removes that condition from the caller's list by position, copies the list into the
 * TemplateAnalyzeBean when one is present, redraws the grid and asks AnalyzeContentFragment to
 * rebuild. updateAnalyzeConditions can swap in a new list, table name and template.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.TemplateAnalyzeBean;
import cn.dradavo.mapzone.fragment.AnalyzeContentFragment;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

public class AnalyzeGvFilterAdapter extends BaseAdapter {

    private Activity activity;
    private String tableName = "";
    private List<String> portraitConditions;
    private TemplateAnalyzeBean templateAnalyzeBean;
    private Table table;
    private AnalyzeContentFragment analyzeContentFragment;

    public AnalyzeGvFilterAdapter(Activity activity, List<String> portraitConditions, String tableName, TemplateAnalyzeBean templateAnalyzeBean, AnalyzeContentFragment analyzeContentFragment) {
        this.activity = activity;
        this.analyzeContentFragment = analyzeContentFragment;
        updateAnalyzeConditions(portraitConditions, tableName, templateAnalyzeBean);
    }

    /**
     * Stores the list by reference and re-resolves the table; it does not call
     * notifyDataSetChanged itself.
     */
    public void updateAnalyzeConditions(List<String> portraitConditions, String tableName, TemplateAnalyzeBean templateAnalyzeBean) {
        this.portraitConditions = portraitConditions;
        this.tableName = tableName;
        this.templateAnalyzeBean = templateAnalyzeBean;
        this.table = DataManager.getInstance().getTable(tableName);
    }

    @Override
    public int getCount() {
        // Both the list and the table are checked here, so getView always has a table.
        return portraitConditions == null || table == null ? 0 : portraitConditions.size();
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
        // Each call inflates a new cell and never reuses convertView, so a cell for an unmatched
        // name cannot inherit another cell's listener.
        View view = View.inflate(activity, R.layout.item_analyze_filter_or_field, null);
        TextView filterorfields_gv_tv = view.findViewById(R.id.filterorfields_gv_tv);
        ImageView filterorfields_gv_iv = view.findViewById(R.id.filterorfields_gv_iv);
        // The icon's tag holds the position that IvClickListener uses to pick the entry.
        filterorfields_gv_iv.setTag(position);

        String sAttributeName = portraitConditions.get(position);
        StructField field = table.getStructField(sAttributeName);
        // Only conditions that match a table field get a clickable icon.
        if (field != null) {
            filterorfields_gv_tv.setText(field.sFieldAliasName);
            filterorfields_gv_iv.setOnClickListener(new IvClickListener());
        }

        return view;
    }


    class IvClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is cast to Integer and then unboxed, so remove(int) deletes by index; with
            // [P, Q, R], a tap on the icon tagged 2 leaves [P, Q].
            int position = (Integer) v.getTag();
            portraitConditions.remove(position);
            if (templateAnalyzeBean != null) {
                templateAnalyzeBean.setAnalyzeConditions(portraitConditions);
            }
            // The grid redraw gives the surviving cells tags for their shifted positions before
            // the fragment reloads.
            notifyDataSetChanged();
            analyzeContentFragment.initViewData();
        }

    }
}
