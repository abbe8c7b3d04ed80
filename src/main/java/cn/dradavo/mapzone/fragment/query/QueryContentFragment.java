/*
 * Shows a table's query results in a list under a header row of up to four column titles. The
 * titles come from the table's configured list-view field names, or else from its first struct
 * fields. The settings button swaps in a field-selection fragment and sets the shared static
 * QueryFragment.currentType to 8. The statistics button opens GroupingStatisticsActivity with the
 * table name and two filter strings stored in MapzoneConfig. onDestroy_try resets currentType from
 * 4 to 1.
 */
package cn.dradavo.mapzone.fragment.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.QueryResultLvAdapter;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsActivity;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

public class QueryContentFragment extends MzTryFragment {

    protected View parentView;
    private String tableName;
    protected ListView query_fg_content_lv;
    private ArrayList<StructField> structFields;
    private String[] splitFields;
    private ArrayList<Integer> itemIds;
    private Activity activity;

    /**
     * Puts the table name in the arguments bundle as well as the field, so that a fragment rebuilt
     * through the no-argument constructor can read it back.
     */
    public QueryContentFragment(Activity activity, String tableName) {
        this.tableName = tableName;
        this.activity = activity;
        Bundle args = new Bundle();
        args.putString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME, tableName);
        setArguments(args);
    }

    /**
     * On this path activity and tableName stay null until onCreate_try fills them from the host
     * and the arguments.
     */
    public QueryContentFragment() {
    }

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
            tableName = getArguments().getString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME);
        }
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_query__content_fg, container, false);
        MZLog.MZStabilityLog("QueryContentFragment，执行查询结果界面");
        // initView must run first, because it builds itemIds, which initListViewTitle reads to
        // find the header TextViews.
        initView();
        initListViewTitle();
        return parentView;
    }

    protected void initView() {
        LinearLayout setting = parentView.findViewById(R.id.query_content_fragment_setting);
        TextView tongji = parentView.findViewById(R.id.query_content_fragment_tongji);
        setting.setOnClickListener(onClickListener);
        tongji.setOnClickListener(onClickListener);

        query_fg_content_lv = parentView.findViewById(R.id.query_fg_content_lv);
        setAdapter();
        LinearLayout linearLayout = parentView.findViewById(R.id.query_content_lv_title_ll);
        linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.line_backgraound));

        // List order sets column order: index 0 is the first header cell, and only these four
        // cells exist.
        itemIds = new ArrayList<>();
        itemIds.add(R.id.query_content_lv_title_tv1);
        itemIds.add(R.id.query_content_lv_title_tv2);
        itemIds.add(R.id.query_content_lv_title_tv3);
        itemIds.add(R.id.query_content_lv_title_tv4);
    }

    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            if (id == R.id.query_content_fragment_setting) {
                // Replaces whatever fills query_fragment_content_fl, including this fragment, with
                // the field-selection screen. commitAllowingStateLoss lets the swap go through
                // even after the host has saved its state.
                FragmentTransaction columnsFrag = QueryContentFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                QuerySettingQResultShowFieldsFragment fieldsFrag = new QuerySettingQResultShowFieldsFragment(QueryContentFragment.this.activity, QueryContentFragment.this.tableName);
                columnsFrag.replace(R.id.query_fragment_content_fl, fieldsFrag).commitAllowingStateLoss();
                // The static type and the listener are both given 8 here; onDestroy_try leaves the
                // type alone once it is no longer 4.
                QueryFragment.currentType = 8;
                QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(8, "");
            } else if (id == R.id.query_content_fragment_tongji) {
                //获取filterSql 和filterStr
                String currentSql = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNFILTERSTR, "");
                String currentFilteStr = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE, "");

                Intent intent = new Intent(getContext(), GroupingStatisticsActivity.class);
                intent.putExtra("grouping_statistics_table_name", tableName);
                intent.putExtra("QUERYFILTERSQL", currentSql);
                intent.putExtra("QUERYFILTERSTR", currentFilteStr);
                startActivity(intent);
            }
        }
    };

    protected void setAdapter() {
        // The adapter gets this fragment, so it can work with the fragment that owns the list.
        QueryResultLvAdapter adapter = new QueryResultLvAdapter(activity, tableName, this);
        query_fg_content_lv.setAdapter(adapter);
    }

    private void initDisplay() {
        // Sets the root view to the query_panel_width dimension, converted to whole pixels, and
        // fills the parent's height.
        int width = (int) (activity.getResources().getDimension(R.dimen.query_panel_width));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        parentView.setLayoutParams(layoutParams);
    }

    public static TranslateAnimation moveToViewLocation() {
        // Moves from one full own-width to the right (1.0 of self on x) to the resting spot (0.0),
        // with no vertical change. The view slides in from the right over 300 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    public void close() {
        // With no fragment manager, the fragment is not attached, and nothing is removed.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove((QueryContentFragment.this)).commitAllowingStateLoss();
        }
    }

    private void initListViewTitle() {
        Table table = DataManager.getInstance().getTable(tableName);
        //结构字段
        structFields = table.getStructFields();

        //获取设置的显示字段名称
        String fieldsInListViewStr = table.getStructInfo().getFieldsInListViewStr();
        // A null or empty setting leaves splitFields null, which selects the default header branch
        // below.
        if (!TextUtils.isEmpty(fieldsInListViewStr)) {
            splitFields = fieldsInListViewStr.split(",");
        }
        if (splitFields == null || splitFields.length == 0) {

            // With no configured fields, the first struct fields' aliases fill the headers in
            // order. With 3 struct fields, cells 1 to 3 get text and are shown, and cell 4 is left
            // as the layout made it.
            for (int i = 0; i < itemIds.size(); i++) {
                TextView textView = parentView.findViewById(itemIds.get(i));
                if (structFields.size() > i) {
                    textView.setText(structFields.get(i).sFieldAliasName);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Caps the column count at the four header cells. With "a,b,c,d,e,f" configured, only
            // a to d are shown.
            int length = splitFields.length > 4 ? 4 : splitFields.length;
            for (int i = 0; i < length; i++) {
                // Each configured name is looked up on the table to show its alias, not the raw
                // field name.
                String sFieldAliasName = table.getStructField(splitFields[i]).sFieldAliasName;
                int textViewId = itemIds.get(i);
                TextView textView = parentView.findViewById(textViewId);
                textView.setVisibility(View.VISIBLE);
                textView.setText(sFieldAliasName);
            }
        }
    }

    @Override
    public void onDestroy_try() throws Exception {
        super.onDestroy_try();
        // Restores the query panel type once this result screen is gone, unless the screen that
        // replaced it has set its own type.
        if (QueryFragment.currentType == 4) {
            QueryFragment.currentType = 1;
        }
    }
}
