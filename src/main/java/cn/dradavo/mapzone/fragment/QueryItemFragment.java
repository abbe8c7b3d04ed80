/*
 * Shows query results one record per ViewPager page through LocationPagerAdapter, with previous
 * and next buttons bounded by the query's totalDataSize. When a swipe settles, the record on the
 * current page is located and selected on the map through the adapter. newInstance sets the query
 * data and context through setters rather than the argument Bundle, so an instance recreated by
 * the system has no data and creates no view. A local broadcast carrying CUSTORM_SETTING_ACTION
 * rewrites the description expression of the first selected layer's table structure, saves it and
 * refreshes the pages; the receiver is registered with the view and unregistered in onDestroy_try.
 */
package cn.dradavo.mapzone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.QueryResultActivity;
import cn.dradavo.mapzone.adapter.LocationPagerAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.QueryData;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;

/**
 * ClassName: QueryItemFragment
 * Function: 显示单个查询数据
 */
public class QueryItemFragment extends MzTryFragment {
    /**
     * Public so other components can broadcast this action locally to this fragment's receiver.
     */
    public static final String CUSTORM_SETTING_ACTION = "custorm_setting";
    private static final String ARG_PARAM_INDEX = "index";
    // 数据相关
    private QueryData queryData;

    private ViewPager viewPager;
    private LocationPagerAdapter adapter;

    // Fragment参数
    private int index;
    /**
     * Set by newInstance and used by goBack to start the result activity.
     */
    private Context context;
    /**
     * Table structure behind the first map selection, found in initDate; stays null when nothing
     * is selected or the selection is not a feature layer, and the broadcast receiver then does
     * nothing.
     */
    private Struct struct;


    /**
     * Closing means setting the main page state to MAP_STATE_SELECT. What the state values mean
     * belongs to MainPageStateBiz.
     */
    public void close() {
        MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
    }

    /**
     * Reopens the result list with the query bean and its table name and filter as extras, then
     * closes this view by changing the main page state.
     */
    private void goBack() {
        Intent intent = new Intent(context, QueryResultActivity.class);
        intent.putExtra("queryBean", queryData.queryBean);
        intent.putExtra("tableName", queryData.queryBean.tableName);
        intent.putExtra("filter", queryData.queryBean.queryFilter);
        context.startActivity(intent);
        close();
    }

    /**
     * 操作列表数据
     *
     * @param queryData
     */
    public void setQueryData(QueryData queryData) {
        // Held only in this field, not in the argument Bundle, so it does not survive the system
        // recreating the fragment; onCreateView_try then returns no view.
        this.queryData = queryData;
    }

    public void setActivity(Context context) {
        this.context = context;
    }

    /**
     * Only index travels in the argument Bundle; context and queryData are plain field
     * assignments.
     */
    public static QueryItemFragment newInstance(int index, Context context, QueryData queryData) {
        // 数据处理
        QueryItemFragment queryItemFragment = new QueryItemFragment();
        queryItemFragment.setActivity(context);
        queryItemFragment.setQueryData(queryData);

        // Fragment参数设置
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_INDEX, index);
        queryItemFragment.setArguments(args);

        return queryItemFragment;
    }

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_PARAM_INDEX);
        }
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system, it has no data to show, and the new screen hides its frame.
        if (queryData == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_query_item, container, false);
        initView(view);
        registCustomInfoReceiver();
        super.setActionInfo("执行查询");
        MZLog.MZStabilityLog("QueryItemFragment，执行QueryItemFragment");
        return view;
    }

    /**
     * Back, previous and next are handled by id; any other view wired to this listener, such as
     * the close button, falls through to close().
     */
    private MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            if (v.getId() == R.id.btn_back_query_item_fragment) {
                goBack();
                return;
            }
            if (v.getId() == R.id.fragment_queryitem_back) {
                // On page 0, pos becomes -1 and only a toast is shown.
                int pos = viewPager.getCurrentItem() - 1;
                if (pos < 0) {
                    Toast.makeText(v.getContext(), "当前已经是第一条记录。", Toast.LENGTH_LONG).show();
                    return;
                }
                viewPager.setCurrentItem(pos, true);
                return;
            }
            if (v.getId() == R.id.fragment_queryitem_next) {
                int pos = viewPager.getCurrentItem() + 1;
                // The upper bound is the query's totalDataSize: with 5 records and page 4 showing,
                // pos is 5, fails 5 < 5, and a toast is shown instead.
                if (pos < queryData.queryBean.totalDataSize) {
                    viewPager.setCurrentItem(pos, true);
                } else {
                    Toast.makeText(v.getContext(), "当前已经最后一条记录。", Toast.LENGTH_LONG).show();
                }
                return;
            }
            close();
        }
    };

    private void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_table_name_query_item_fragment)).setText(getTableName());
        view.findViewById(R.id.btn_back_query_item_fragment).setOnClickListener(viewListen);
        view.findViewById(R.id.btn_close_query_item_fragment).setOnClickListener(viewListen);

        // Assigned here, before initViewPager configures it and before the navigation buttons can
        // move it.
        viewPager = (ViewPager) view.findViewById(R.id.vp_location_data_query_item_fragment);
        view.findViewById(R.id.fragment_queryitem_back).setOnClickListener(viewListen);
        view.findViewById(R.id.fragment_queryitem_next).setOnClickListener(viewListen);
        initViewPager(viewPager);
        initDate();
    }

    /**
     * Uses only the first selection; returns early, leaving struct null, when the selection list
     * is empty or its container is not a FeatureLayer.
     */
    private void initDate() {
        ArrayList<MapSelectedObject> selections = MapzoneApplication.getInstance().getMainMapControl().getGeoMap()
                .getSelections();

        if (selections.size() == 0)
            return;

        ILayer selectLayer = selections.get(0).getContainer();
        if (!(selectLayer instanceof FeatureLayer))
            return;

        FeatureLayer fLayer = (FeatureLayer) selectLayer;
        String tableName = fLayer.getFeatureClass().getName();
        // Looked up by the selected layer's feature class name, not by the query's table name.
        Table mTable = DataManager.getInstance().getTable(tableName);
        struct = mTable.getStructInfo();
    }

    /**
     * Shows the table's toString() when DataManager knows the table, otherwise the raw name from
     * the query bean.
     */
    private String getTableName() {
        String tavleName = queryData.queryBean.tableName;
        Table table = DataManager.getInstance().getTableByName(tavleName);
        if (table != null) {
            tavleName = table.toString();
        }
        return tavleName;
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // adapter is null when onCreateView_try returned early for missing data.
        if (adapter != null) {
            adapter.refreshView();
        }
    }

    private void initViewPager(ViewPager viewPager) {
        adapter = new LocationPagerAdapter(getContext(), queryData);
        // The listener keeps the last selected page in its own position field and passes each
        // selection on to the adapter.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 标记当前选中的列表项
            int position = 0;

            @Override
            public void onPageScrolled(int positionTemp, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int positionTemp) {
                position = positionTemp;
                adapter.setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                new TryRunMethod(QueryItemFragment.this.getActivity()) {
                    @Override
                    public void run_try(Context mActivity) throws Exception {
                        // Locating waits for SCROLL_STATE_IDLE, so the map moves once per settled
                        // page rather than during a drag, using the position recorded by
                        // onPageSelected.
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            // 滚动结束后再定位
                            DataRow dataRow = queryData.getDataRow(position);

                            adapter.locateAndSelFeature(dataRow);
                        }
                    }
                };
            }
        });
        // The listener is attached before the adapter and the initial page, queryData.position,
        // are set.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(queryData.position);
    }

    /**
     * Called from onCreateView_try only when there is data; the matching unregister is in
     * onDestroy_try.
     */
    private void registCustomInfoReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CUSTORM_SETTING_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mActivity, Intent intent) {
            new TryRunMethod(getActivity()) {
                @Override
                public void run_try(Context mActivity) throws Exception {
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    switch (action) {
                        case CUSTORM_SETTING_ACTION:
                            // A null or empty extra is stored as an empty expression; the
                            // structure is then saved to FileUtils.getOpenStructPath() and the
                            // pages are redrawn.
                            String custormValue = intent.getStringExtra("INTENTLAYERADVANCESEVALUE");
                            if (struct != null) {
                                struct.setDescriptionExpression((TextUtils.isEmpty(custormValue) ? "" : custormValue));
                                struct.saveProperties(FileUtils.getOpenStructPath());
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }

                }
            };

        }
    };

    @Override
    public void onDestroy_try() throws Exception {
        super.onDestroy_try();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localBroadcastReceiver);
    }

    @Override
    public void onDetach_try() throws Exception {
        super.onDetach_try();

    }
}
