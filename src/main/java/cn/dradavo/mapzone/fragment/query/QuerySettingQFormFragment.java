/*
 * Lets the user choose which data tables can be queried. The tables come from DataManager's query
 * table list and their queryable state from its shared DataProperties, both read once when the
 * view is created. The inner adapter draws each table's alias with a selected or normal image
 * according to that state. A row click toggles one table, and the invert and select-all buttons
 * act on every listed table. Each of these paths refreshes the list and then writes the properties
 * to the open struct path, so every change is saved at once.
 */
package cn.dradavo.mapzone.fragment.query;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataProperties;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

public class QuerySettingQFormFragment extends MzTryFragment {
    /**
     * Set by the one-argument constructor. When the fragment is built through the no-argument
     * constructor it stays null until onCreateView_try takes it from getActivity.
     */
    private Activity activity;
    private View parentView;
    private QuerySettingQFormAdapter querySettingQFormAdapter;
    private DataProperties dataProperties;
    /**
     * Snapshot of the query tables taken in initDate. The adapter and both click handlers index
     * into this same list, so a position in the list view maps directly to an index here.
     */
    private ArrayList<Table> tables;

    public QuerySettingQFormFragment(Activity ac) {
        super();
        activity = ac;
    }

    public QuerySettingQFormFragment() {
        super();
    }

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }
        parentView = inflater.inflate(R.layout.liebiao_query__setting_qform_fg, container, false);
        // initDate must run before initView, because the adapter is built from tables.
        initDate();
        initView();
        return parentView;
    }

    private void initDate() {
        dataProperties = DataManager.getInstance().getProperties();
        tables = DataManager.getInstance().getQueryTables(false);

    }

    private void initView() {
        ListView query_setting_qform_lv = (ListView) parentView.findViewById(R.id.query_setting_qform_lv);
        TextView query_setting_qform_fanxuan = (TextView) parentView.findViewById(R.id.query_setting_qform_fanxuan);
        TextView query_setting_qform_quanxuan = (TextView) parentView.findViewById(R.id.query_setting_qform_quanxuan);
        query_setting_qform_fanxuan.setOnClickListener(onClickListener);
        query_setting_qform_quanxuan.setOnClickListener(onClickListener);
        querySettingQFormAdapter = new QuerySettingQFormAdapter(tables);
        query_setting_qform_lv.setAdapter(querySettingQFormAdapter);

        query_setting_qform_lv.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // Toggles one table: a queryable table is removed by name, and any other table is
                // added by name. For example, clicking an unselected row adds it, and a second
                // click removes it again.
                Table table = tables.get(position);
                if (dataProperties.isQueryableTable(table)) {
                    dataProperties.removeQueryableTable(table.getTableName());
                } else {
                    dataProperties.addQueryableTable(table.getTableName());
                }
                // The refresh redraws the rows from dataProperties, and the save right after
                // writes every click to disk.
                querySettingQFormAdapter.notifyDataSetChanged();
                dataProperties.saveProperties(FileUtils.getOpenStructPath());
            }

        });

    }

    /**
     * Sets the root view's width to the query_panel_width dimension, truncated to whole pixels,
     * and makes it fill the parent's height. It needs parentView, so it only works after
     * onCreateView_try.
     */
    private void initDisplay() {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                (int) activity.getResources().getDimension(R.dimen.query_panel_width), LinearLayout.LayoutParams.MATCH_PARENT);
        parentView.setLayoutParams(linearLayoutParams);
    }

    /**
     * Slides a view in horizontally from one full width of itself to the right back to its own
     * position over 300 ms, with no vertical motion.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;

    }

    public void close() {

        // Removes this fragment only when it has a fragment manager. commitAllowingStateLoss lets
        // the removal go through even after the activity has saved its state.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    class QuerySettingQFormAdapter extends BaseAdapter {
        private ArrayList<Table> tables;

        private QuerySettingQFormAdapter(ArrayList<Table> tables) {
            super();
            this.tables = tables;
        }

        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public Object getItem(int position) {
            return tables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and never reuses convertView.
            View itemView = View.inflate(activity, R.layout.query_setting_qform_lv_item, null);
            TextView query_setting_qform_lv_item_tv = (TextView) itemView.findViewById(R.id.query_setting_qform_lv_item_tv);
            ImageView query_setting_qform_lv_item_iv = (ImageView) itemView.findViewById(R.id.query_setting_qform_lv_item_iv);
            Table table = tables.get(position);
            query_setting_qform_lv_item_tv.setText(table.getTableAliasName());
            // Row state is read from dataProperties on each draw, so notifyDataSetChanged is
            // enough to show a toggle.
            if (dataProperties.isQueryableTable(table)) {
                setBackgroundWithSelectState(query_setting_qform_lv_item_iv, true);
            } else {
                setBackgroundWithSelectState(query_setting_qform_lv_item_iv, false);
            }

            return itemView;
        }

    }

    MzOnClickListener onClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View view) throws Exception {
            int id = view.getId();
            if (id == R.id.query_setting_qform_fanxuan) {
                // Invert the queryable state of every table
                for (int i = 0; i < tables.size(); i++) {
                    Table table = tables.get(i);
                    if (dataProperties.isQueryableTable(table)) {
                        dataProperties.removeQueryableTable(table.getTableName());
                    } else {
                        // Unlike the row click, this adds the Table object rather than its name.
                        dataProperties.addQueryableTable(table);
                    }
                }
            } else if (id == R.id.query_setting_qform_quanxuan) {
                // Select all only adds tables that are missing, so queryable tables are not added
                // twice, and nothing is removed.
                for (int i = 0; i < tables.size(); i++) {
                    Table table = tables.get(i);
                    if (!dataProperties.isQueryableTable(table)) {
                        dataProperties.addQueryableTable(table);
                    }
                }
            }
            querySettingQFormAdapter.notifyDataSetChanged();
            dataProperties.saveProperties(FileUtils.getOpenStructPath());
        }
    };

    /**
     * Used by the adapter to show a row's state through its image.
     */
    private void setBackgroundWithSelectState(ImageView v, boolean isSelected) {
        if (isSelected) {
            v.setImageResource(R.drawable.btn_shortcut_item_selected);
        } else {
            v.setImageResource(R.drawable.btn_shortcut_item_normal);
        }
    }

}
