/*
 * Shows a pager of filter rows for one table, lets the user add or remove rows, and on query sends
 * the collected QueryItems to the host handler while recording a history entry. setPararms must be
 * called before the view is created, because onCreateView_try reads queryItems and isShowTitleBar,
 * and the click paths use handler and context. History lives in a Configs store named by
 * QUERY_HISTORY_PATH. Each query's JSON is saved under a timestamp key, and the table name maps to
 * a semicolon-joined list of "timestamp__title" entries that QueryHistoryFragment reads back. A
 * single shared listener dispatches on view id and posts MSG_* codes to the handler.
 */
package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QueryFilterFragment extends MzTryFragment {

    /**
     * Store name shared with QueryHistoryFragment, which opens the same Configs file to list and
     * delete entries.
     */
    public static final String QUERY_HISTORY_PATH = "query.ser";
    /**
     * Message codes posted to the host handler; MSG_CLOSE_FRAGMENT has the same value, 1, as in
     * QueryHistoryFragment.
     */
    public final static int MSG_CLOSE_FRAGMENT = 1;
    public final static int MSG_REPLACE_FRAGMENT = 3;
    public final static int MSG_SHOW_QUERY_HISTORY = 6;
    private QueryView queryPager;
    private Button btnAddFilter;
    private Button btnSubFilter;
    private Button btnQuery;
    private Button btnHistory;

    private TextView tvTitle;
    private TextView btnExit;

    private MzHandler handler;
    private Context context;
    private QueryItems queryItems;
    private boolean isShowTitleBar;

    /**
     * Defaults to showing the title bar.
     */
    public void setPararms(Context context, MzHandler handler, QueryItems queryItems) {
        setPararms(context, handler, queryItems, true);
    }

    public void setPararms(Context context, MzHandler handler, QueryItems queryItems, boolean isShowTitleBar) {
        this.handler = handler;
        this.context = context;
        this.queryItems = queryItems;
        this.isShowTitleBar = isShowTitleBar;
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_query_filter, container, false);
        initPager(root);
        // When the bar is hidden, tvTitle and btnExit are never looked up and stay null, so the
        // exit click branch cannot fire.
        if (isShowTitleBar) {
            initTitleBar(root);
        } else {
            root.findViewById(R.id.title_filter_fragment).setVisibility(View.GONE);
        }

        btnAddFilter = (Button) root.findViewById(R.id.btn_add_filter_fragment_query_filter);
        btnSubFilter = (Button) root.findViewById(R.id.btn_subtruct_filter_fragment_query_filter);
        btnQuery = (Button) root.findViewById(R.id.btn_query_fragment_query_filter);
        btnHistory = (Button) root.findViewById(R.id.btn_history_filter_fragment_query_filter);
        btnSubFilter.setOnClickListener(onClickListener);
        btnAddFilter.setOnClickListener(onClickListener);
        btnQuery.setOnClickListener(onClickListener);
        btnHistory.setOnClickListener(onClickListener);
        return root;
    }

    private void initTitleBar(View root) {

        tvTitle = (TextView) root.findViewById(R.id.popup_title_text);
        // The title is the toString of the DataManager table whose name queryItems holds.
        setTitle(DataManager.getInstance().getTable(queryItems.getTableName()).toString());
        btnExit = (TextView) root.findViewById(R.id.btn_exit_fragment_Query_filte);
        btnExit.setOnClickListener(onClickListener);
    }

    /**
     * 加载所有的过滤器
     */
    private void initPager(View root) {
        queryPager = (QueryView) root.findViewById(R.id.filter_pager);
        queryPager.addItems(queryItems);
    }

    private void setTitle(String title) {
        tvTitle.setText(title);
    }

    private void query() {
        // If the pager reports an empty entry, a short toast is shown and no message is sent.
        if (queryPager.isEmpty()) {
            Toast.makeText(context, "不能有空选项", Toast.LENGTH_SHORT).show();
        } else {
            Message msg = Message.obtain();
            msg.what = MSG_REPLACE_FRAGMENT;
            // The pager's items are saved to history before the message goes out, so the record
            // exists when the handler acts on it.
            msg.obj = queryPager.getQueryItems();
            saveHistory((QueryItems) msg.obj);

            handler.sendMessage(msg);
        }
    }


    /**
     * 保存历史记录
     */
    private void saveHistory(QueryItems queryItems) {
        // Nothing is recorded when there are no filters.
        if (queryItems.size() == 0)
            return;
        // Keys have one-second precision, so two queries in the same second share a key and the
        // later JSON overwrites the earlier one.
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd/ HH:mm:ss");
        String key = sdf.format(new Date());

        Configs config = new Configs(context, QUERY_HISTORY_PATH);
        // Stores the filters' JSON array text under the timestamp key; QueryHistoryFragment later
        // passes this key back as MSG_SHOW_QUERY_FILTER_HISTORY's obj.
        config.setString(key, queryItems.toString());
        // 记录表的查询历史
        String json = config.getString(queryItems.getTableName());
        String value = "";

        // 判断查询的字段组合是否在历史记录中，如果已经存在，则需要将相应的key更新为查询的时间
        String historyTitle = queryItems.getHistoryTitle();
        // The appended ";" lets the last entry match, and the "__" prefix anchors on the title
        // part. For example, "k1__A,B;k2__C" becomes "k1__A,B;k2__C;", which contains "__C;" for
        // title "C".
        if ((json + ";").contains("__" + historyTitle + ";")) {
            // 如果字段组合已经存在，则更新历史字段对应的键值，然后重新设置值
            String jsonSplit[] = json.split(";");
            for (int i = 0; i < jsonSplit.length; i++) {
                // Each entry splits on "__" into timestamp [0] and title [1].
                if (historyTitle.equals(jsonSplit[i].split("__")[1])) {
                    // 删除保存的查询记录
                    config.remove(jsonSplit[i].split("__")[0]);
                    // 将已保存的对应历史记录的key更新为当前时间，value不变
                    jsonSplit[i] = key + "__" + historyTitle;
                }
            }
            StringBuffer stringBuffer = new StringBuffer();
            // Rejoins the entries with ";" between them and no trailing separator, the same format
            // that QueryHistoryFragment splits.
            for (int i = 0; i < jsonSplit.length - 1; i++) {
                stringBuffer.append(jsonSplit[i] + ";");
            }
            if (jsonSplit.length > 0)
                stringBuffer.append(jsonSplit[jsonSplit.length - 1]);
            value = stringBuffer.toString();
        } else {
            // A new combination is appended, with no leading ";" when the list is empty. For
            // example, "" becomes "k__A".
            value = json + (TextUtils.isEmpty(json) ? "" : ";") + key + "__" + historyTitle;
        }
        config.setString(queryItems.getTableName(), value);
    }
    public MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            if (id == R.id.btn_query_fragment_query_filter) {
                query();
            } else if (id == R.id.btn_add_filter_fragment_query_filter) {
                // Passing null adds a blank filter row.
                queryPager.addItem(null);
            } else if (id == R.id.btn_subtruct_filter_fragment_query_filter) {
                queryPager.removeItem();
            } else if (id == R.id.btn_exit_fragment_Query_filte) {
                handler.sendEmptyMessage(MSG_CLOSE_FRAGMENT);
            } else if (id == R.id.btn_history_filter_fragment_query_filter) {
                handler.sendEmptyMessage(MSG_SHOW_QUERY_HISTORY);
            }
        }
    };

}
