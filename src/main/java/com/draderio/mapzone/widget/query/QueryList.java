/*
 * Shows a paged table of query results for one data table: a header row of column titles, a list
 * of rows, a divider and a bottom bar of page buttons around a "current/total" indicator. A shared
 * QueryBean holds the table name, fields, filter, page size, first row index and total row count.
 * Every paging action and load reads and writes that bean. Loading waits until onSizeChanged has
 * measured the view, because the column count and the page size come from the measured width and
 * height. After that, loadData sets up fields and titles, counts rows in the background, and
 * starts a LoadTask whose callback fills the adapter and refreshes the page indicator.
 */
package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * StructTable查询结果列表
 */
public class QueryList extends LinearLayout {

    /**
     * Row height in dp. initData turns it into pixels, and measuredItemHeight uses it to work out
     * how many rows fit on one page.
     */
    public static final int DEFAULT_ITEM_HEIGHT = 48;

    public static final int DEFAULT_TITLE_HEIGHT = 32;

    public static final int DEFAULT_TITLE_SIZE = 14;

    public static final int DEFAULT_TITLE_TEXT_COLOR = Color.BLACK;

    public static final int DEFAULT_BOTTOM_BAR_HEIGHT = 48;

    /**
     * 显示字段最小宽度(单位：dp)
     */
    private static final int FIELD_MIN_WIDTH = 100;

    /**
     * Pixels per dp. It is 0 until initData runs in the constructor, and every dp-to-pixel
     * conversion here multiplies by it.
     */
    private float density = 0;

    /**
     * Copied from the ListView divider once the list is created, and exposed through
     * getDividerHeight.
     */
    private int dividerHeight = 0;

    private int titleHeight = DEFAULT_TITLE_HEIGHT;

    private int bottomBarHeight = DEFAULT_BOTTOM_BAR_HEIGHT;

    /**
     * 标题栏的字体大小 （sp）
     */
    private int titleSize = DEFAULT_TITLE_SIZE;

    /**
     * 标题栏的字体颜色
     */
    private int titleTextColor = DEFAULT_TITLE_TEXT_COLOR;

    /**
     * 最多显示字段数
     */
    private int maxShowFieldSize = 0;

    private ListView listView;

    /**
     * The latest LoadTask. Each updateListView replaces it with a new one.
     */
    private LoadTask task;

    /**
     * Column titles, parallel to showFields. setShowFields rebuilds it, and titleLoadData reads it
     * by title-cell index.
     */
    private String[] titles;

    private QueryAdapter adapter;

    /**
     * Shared query and paging state. Paging methods move firstIndex, and the background count
     * writes totalDataSize.
     */
    private LoadTask.QueryBean queryBean;

    /**
     * 显示字段集合
     */
    private String[] showFields = new String[0];

    /**
     * 翻页信息
     */
    private TextView tvPagerInfo;

    /**
     * 数据行高
     */
    private double itemHeight;

    /**
     * 标题layout
     */
    private LinearLayout titleLine;

    /**
     * 下方布局
     */
    private LinearLayout bottomLine;

    /**
     * Set once onSizeChanged has a size. Before that, loadData(QueryBean) only stores the bean,
     * and the work runs later from onSizeChanged.
     */
    private boolean isMeasure = false;

    /**
     * 数据行是否点击
     */
    private boolean itemClickable = true;

    /**
     * 显示的多个按钮
     */
    private String[] buttons = {"首页", "上一页", "1/1", "下一页",
            "尾页"};

    /**
     * 数据任务监听
     */
    private LoadTask.TaskListen taskListen = new LoadTask.TaskListen() {
        // Receives the LoadTask result and hands it to the list. This is the only path by which
        // row data reaches the adapter.
        @Override
        public void onPostExecute(RecordSet recordSet) {
            listviewLoadData(recordSet);
        }
    };

    public QueryList(Context context, AttributeSet attr, int theme) {
        // initData must run before onCreateView, which relies on density and bottomBarHeight
        // having been set.
        super(context, attr, theme);
        initData(context);
        // 初始化控件
        onCreateView(context);
    }

    /**
     * Replaces the adapter contents with the loaded page. A null or empty RecordSet gives an empty
     * list, so the previous page's rows are cleared, and then the current-page number is
     * refreshed.
     */
    private void listviewLoadData(RecordSet recordSet) {
        ArrayList<DataRow> dataRows = null;
        if (recordSet != null && recordSet.size() > 0) {
            dataRows = recordSet.getDataRows();
        } else {
            dataRows = new ArrayList<DataRow>();
        }
        adapter.setData(dataRows);
        updateCurrentPages();
    }

    private void endPager() {
        // 判定尾页
        int endPagerFirstIndex = getEndPagerFirstIndex();
        // Already on the last page when firstIndex equals that page's start. Otherwise firstIndex
        // jumps there and the page is reloaded.
        if (endPagerFirstIndex == queryBean.firstIndex) {
            toast("当前已经是尾页了");
        } else {
            queryBean.firstIndex = endPagerFirstIndex;
            updateListView();
        }
    }

    /**
     * First row index of the last page. Example with pageSize 10: total 23 leaves remainder 3,
     * giving 20; total 20 leaves remainder 0, giving 10; total 0 gives max(-10, 0) = 0.
     */
    private int getEndPagerFirstIndex() {
        int rimder = queryBean.totalDataSize % getPageSize();
        int pageSize = rimder == 0 ? getPageSize() : rimder;
        return Math.max(queryBean.totalDataSize - pageSize, 0);
    }

    private void nextPager() {
        int pageSize = getPageSize();
        // 判定尾页
        if (queryBean.firstIndex >= queryBean.totalDataSize - pageSize) {
            toast("当前已经是最后一页了");
        } else {
            queryBean.firstIndex += pageSize;
            updateListView();
        }
    }

    /**
     * Steps back one page. The max clamp keeps firstIndex at 0 or above even when it is not a
     * multiple of the page size.
     */
    private void lastPager() {
        // 判定首页
        if (queryBean.firstIndex == 0) {
            toast("当前已经是第一页了");
        } else {
            queryBean.firstIndex = Math.max(queryBean.firstIndex - getPageSize(),
                    0);
            updateListView();
        }
    }

    private void firstPager() {
        // 判定首页
        if (queryBean.firstIndex == 0) {
            toast("当前已经是首页了");
        } else {
            queryBean.firstIndex = 0;
            updateListView();
        }
    }

    public QueryList(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public QueryList(Context context) {
        this(context, null);
    }

    private void initData(Context context) {
        // The density read here feeds the title height, the default row height and the later
        // conversions in onSizeChanged.
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        // 标题的高度
        titleHeight = (int) (density * 32);
        bottomBarHeight = (int) context.getResources().getDimension(R.dimen.query_btn_height);
        // 默认的行高
        itemHeight = (int) (DEFAULT_ITEM_HEIGHT * density);
        // Starts with an empty bean, so onSizeChanged does not reload until a caller fills it
        // through loadData or setQueryBean.
        queryBean = new LoadTask.QueryBean();
    }

    public void setQueryBean(LoadTask.QueryBean queryBean) {
        // Only replaces the bean; nothing is reloaded or redrawn until loadData or a later size
        // change.
        this.queryBean = queryBean;
    }

    public LoadTask.QueryBean getQueryBean() {
        return queryBean;
    }

    /**
     * 初始化组件
     *
     * @param context
     */
    private void onCreateView(Context context) {
        //标题
        titleLine = createTitlesView(context);//添加标题
        // Views are added top to bottom: title row, list, divider, bottom bar. The list's zero
        // height with weight 1 makes it take all remaining height, and onSizeChanged turns that
        // height into the page size.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, (int) context.getResources().getDimension(R.dimen.query_list_item_height));
        this.addView(titleLine, titleParams);

        //list
        listView = createListeView(context);
        listView.setVerticalScrollBarEnabled(false);
        dividerHeight = listView.getDividerHeight();

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 0);
        listParams.weight = 1;//表格weight=1，放大填充满
        this.addView(listView, listParams);
        //分割线
        TextView lineView = new TextView(context);
        lineView.setBackgroundColor(this.getResources().getColor(R.color.item_line_backgraound));
        LinearLayout.LayoutParams listParams2 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, (int) (density * 0.6));//分割线
        addView(lineView, listParams2);
        //首页，末页，下一页，上一页，1/3
        bottomLine = createMenusView(context);//下方布局
        bottomLine.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getBottomBarHeight());
        addView(bottomLine, bottomParam);//下方布局的参数值
        adapter = new QueryAdapter(QueryList.this);//数据列表值
        listView.setAdapter(adapter);
        //数据行点击
        listView.setOnItemClickListener(new MzOnItemClickListener() {
            public void onItemClick_try(AdapterView<?> parent, View view,
                                        int position, long id) {
                // 跳转至详情页
                Object obj = adapter.getItem(position);
                if (obj instanceof DataRow) {
                    if (itemClickable == true) {
                        DataRow row = (DataRow) obj;
                        if (TextUtils.isEmpty(row.getId())) {
                            showDialog(view.getContext(),"当前记录的主键为空，无法跳到详情界面。");
                            return;
                        }
                        DataManager.getInstance().openDetailView(row);
                    }
                }
            }
        });
    }

    /**
     * Simple message box titled with the app name. Its confirm button has an empty handler, so
     * pressing it just closes the dialog.
     */
    private void showDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(MapzoneConfig.getInstance().getAppName()).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Builds the bottom bar from the buttons labels. Each button's tag is its label text, which
     * buttonsListen uses to tell them apart. The label at index 2 becomes the page-indicator
     * TextView and gets no click listener.
     */
    private LinearLayout createMenusView(Context context) {
        LinearLayout menus = new LinearLayout(context);
        LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        int leftAndRightBlank = (int) context.getResources().getDimension(R.dimen.query_result_btn_marginlorr);
        int topAndBottomBlank = (int) context.getResources().getDimension(R.dimen.query_result_btn_margintorb);
        int pageMarin = (int) context.getResources().getDimension(R.dimen.page_magin);
        int childCount = buttons.length;
        View view = null;
        LinearLayout.LayoutParams param = btParams;
        for (int i = 0; i < childCount; i++) {
            if (i == 2) {
                TextView info = new TextView(getContext());
                view = info;
                info.setTextColor(Color.BLACK);
                info.setGravity(Gravity.CENTER);
                // Kept so the paging code can read and rewrite the "current/total" text.
                tvPagerInfo = info;
                LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.FILL_PARENT);
                infoParams.setMargins((int) context.getResources().getDimension(R.dimen.uni_panel_common_padding), 0, pageMarin, 0);
                param = infoParams;
            } else if (i == 0) {
                Button button = new Button(context);
                view = button;
                button.setTextColor(Color.WHITE);
                button.setPadding(0, 0, 0, 0);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundResource(R.drawable.button_selector_query_menu);
                button.setOnClickListener(buttonsListen);
                btParams.setMargins(0, 0, leftAndRightBlank, 0);
                btParams.weight = 1;
                param = btParams;
            } else if (i == 3) {
                Button button = new Button(context);
                view = button;
                button.setTextColor(Color.WHITE);
                button.setPadding(0, 0, 0, 0);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundResource(R.drawable.button_selector_query_menu);
                button.setOnClickListener(buttonsListen);
                btParams.setMargins(0, 0, leftAndRightBlank, 0);
                btParams.weight = 1;
                param = btParams;
            } else if (i == 4) {
                Button button = new Button(context);
                view = button;
                button.setTextColor(Color.WHITE);
                button.setPadding(0, 0, 0, 0);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundResource(R.drawable.button_selector_query_menu);
                button.setOnClickListener(buttonsListen);
                btParams.setMargins(0, 0, leftAndRightBlank, 0);
                btParams.weight = 1;
                param = btParams;
            } else if (i == 1) {
                Button button = new Button(context);
                view = button;
                button.setTextColor(Color.WHITE);
                button.setPadding(0, 0, 0, 0);
                button.setGravity(Gravity.CENTER);
                button.setBackgroundResource(R.drawable.button_selector_query_menu);
                button.setOnClickListener(buttonsListen);
                btParams.setMargins(0, 0, 0, 0);
                btParams.weight = 1;
                param = btParams;
            }
            TextView textView = (TextView) view;
            textView.setText(buttons[i]);
            textView.setTag(buttons[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setSingleLine(true);
            menus.addView(view, param);
        }
        // Left and vertical padding only; the right edge relies on the indicator's right margin
        // and the buttons' margins.
        menus.setPadding(leftAndRightBlank, topAndBottomBlank, 0, topAndBottomBlank);
        return menus;
    }

    private ListView createListeView(Context context) {
        return new ListView(context);
    }

    //添加标题
    private LinearLayout createTitlesView(Context context) {
        // Starts empty. resetTitle adds one TextView per shown field once fields are known.
        LinearLayout titlesLine = new LinearLayout(context);
        titlesLine.setBackgroundResource(R.drawable.titlesview_bg);
        return titlesLine;
    }

    /**
     * 获得标题栏高度
     *
     * @return
     */
    public int getTitleHeight() {
        return titleHeight;
    }

    /**
     * 设置表头的高度
     *
     * @param titleHeight 表头高度
     */
    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLine
                .getLayoutParams();
        params.height = (int) (titleHeight * density);
        titleLine.invalidate();
        titleLine.requestLayout();
    }

    public int getBottomBarHeight() {
        return bottomBarHeight;
    }

    /**
     * 加载数据
     *
     * @param queryfields 查询字段
     * @param table       查询表
     * @param sql         查询条件
     */

    public void loadData(String table, String queryfields, String sql) {
        // Convenience form that shows the same fields it queries.
        loadData(table, queryfields, queryfields, sql);
    }

    /**
     * 加载数据
     *
     * @param queryfields 查询字段
     * @param table       查询表
     * @param sql         查询条件
     */
    @Deprecated
    public void loadData(String table, String queryfields, String showFields,
                         String sql) {
        // A different table or filter resets paging and the cached total. A zero total makes
        // initSumPage start a fresh COUNT query, while the same table and filter keep the current
        // page.
        if (!TextUtils.equals(queryBean.tableName, table)
                || !TextUtils.equals(queryBean.queryFilter, sql)) {
            queryBean.totalDataSize = 0;
            queryBean.firstIndex = 0;
        }
        queryBean.tableName = table;
        queryBean.queryFields = queryfields;
        queryBean.showFields = showFields;

        queryBean.queryFilter = sql;
        loadData(queryBean);
    }

    /**
     * 加载数据参数
     *
     * @param r 配置参数
     */
    public void loadData(LoadTask.QueryBean r) {
        if (r == null) {
            return;
        }
        queryBean = r;
        r.checkData();
        if (isMeasure) {
            // 记录字段排序信息
            setQueryOrderby(queryBean.getOrderBy());
            setShowFields(queryBean.showFields);
            setQueryFields(queryBean.queryFields);
            setTableName(queryBean.tableName);
            // 初始化控件
            initView();
        }
    }

    private void setShowFields(String s) {
        showFields = initShowFields(s);
        titles = createTitles(queryBean.tableName, showFields);
    }

    /**
     * A "*" expands to the table's field list. The result is cut to maxShowFieldSize columns, so
     * "A,B,C,D,E" with a maximum of 3 gives A, B, C.
     */
    private String[] initShowFields(String s) {
        if (s.equals("*")) {
            Table table = DataManager.getInstance().getTable(
                    queryBean.tableName);
            s = table.getFields(false);
        }
        String[] fields = s.split(",");
        int length = Math.min(fields.length, maxShowFieldSize);
        String[] data = new String[length];
        for (int i = 0; i < length; i++) {
            data[i] = fields[i];
        }
        return data;
    }

    private void setQueryFields(String s) {
        queryBean.queryFields = initQueryFields(s);
    }

    /**
     * Empty or "*" means all columns and is returned as "*". Otherwise, every shown field missing
     * from the query list is appended, compared in upper case. For a shown field in a relation
     * group, the group's fields whose iRelationIndex is at or below its own are appended too.
     * Example: querying "ID,NAME" and showing "NAME,AREA" appends ",AREA". If AREA has index 2 in
     * a group that also holds fields with indexes 0, 1 and 3, the fields with indexes 0 and 1 are
     * appended as well.
     */
    private String initQueryFields(String s) {
        if (TextUtils.isEmpty(s)) {
            s = "*";
        }

        if (s.equalsIgnoreCase("*")) {
            return s;
        }
        // 查询字段，包含要显示的字段
        Table table = DataManager.getInstance().getTable(queryBean.tableName);
        String[] querys = s.toUpperCase().split(",");
        String[] shows = queryBean.showFields.toUpperCase().split(",");
        StringBuffer buffer = new StringBuffer(s);
        HashMap<String, Boolean> queryData = arrayToMap(querys);
        // 添加要显示的字段
        for (String field : shows) {
            // 添加不存在的字段
            if (!queryData.containsKey(field)) {
                buffer.append(",");
                buffer.append(field);
                queryData.put(field, true);
            }

            // 显示字段属于关联字段
            if (table != null) {
                StructField sField = table.getStructField(field);
                if (sField != null) {
                    String relationGroup = sField.getsRelationGroup();
                    // 查询该关联字段组内的所有字段
                    if (!TextUtils.isEmpty(relationGroup)) {
                        int iRelationIndex = sField.iRelationIndex;
                        HashMap<String, Integer> map = getStructFieldByRelationGroup(table.getStructFields(), relationGroup);
                        // Keys come from a HashMap, so fields of one group are appended in no
                        // fixed order.
                        Set<String> keys = map.keySet();
                        for (String key : keys) {
                            Integer index = map.get(key);
                            // 只添加在前面的关联字段
                            if (index <= iRelationIndex) {
                                if (!queryData.containsKey(key)) {
                                    buffer.append(",");
                                    buffer.append(key);
                                    queryData.put(key, true);
                                }
                            }
                        }
                    }
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Builds a map of names, used as a set; duplicates collapse into one key.
     */
    private HashMap<String, Boolean> arrayToMap(String[] ary) {

        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        for (String s : ary) {

            map.put(s, true);
        }
        return map;
    }

    /**
     * 通过关联字段组名称，或者关联字段组内的关联字段集合
     *
     * @param fields        表的字段集合
     * @param relationGroup 关联字段组名称
     * @return
     */
    private HashMap<String, Integer> getStructFieldByRelationGroup(
            ArrayList<StructField> fields, String relationGroup) {
        HashMap<String, Integer> data = new HashMap<String, Integer>();
        for (StructField field : fields) {
            String g = field.getsRelationGroup();
            if (g != null && g.length() > 0) {
                if (g.equals(relationGroup)) {
                    data.put(field.sFieldName, field.iRelationIndex);
                }
            }
        }
        return data;
    }

    /**
     * 判断表是否特征图层
     *
     * @param tableName 表名称
     * @return
     */
    private boolean isFeatureLayer(String tableName) {
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            return table.isFeatureLayer();
        }
        return false;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 初始化总页数
        initSumPage();
        // 初始化标题
        initTitle();
        // 更新列表
        updateListView();
    }

    /**
     * 初始化总页数
     */
    private void initSumPage() {
        // A non-positive total means it is unknown and is counted in the background; otherwise the
        // cached total only refreshes the page indicator.
        if (queryBean.totalDataSize <= 0) {
            getPagerCount();
        } else {
            setQueryResultSize(queryBean.totalDataSize);
        }
    }

    /**
     * 获取数据存储库表标题
     *
     * @param fields 字段结合
     */
    private String[] createTitles(String tableName, String[] fields) {
        Table table = DataManager.getInstance().getTable(tableName);
        int count = fields.length;
        String[] data = new String[count];
        for (int i = 0; i < count; i++) {
            StructField field = null;
            if (table != null) {
                field = table.getStructField(fields[i]);
            }
            if (field == null) {
                data[i] = fields[i];
            } else {
                data[i] = field.toString();
            }
        }
        return data;
    }

    /**
     * 获取分页总条数
     */
    private void getPagerCount() {
        // doInBackground runs off the UI thread and onPostExecute on it, so totalDataSize and the
        // indicator are written on the UI thread. The table name is wrapped in square brackets
        // unless it already contains one, and the filter is appended as a WHERE clause. A missing
        // table or an empty result counts as 1 row.
        new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                String table = queryBean.tableName;
                String sql = "SELECT COUNT(*) as count FROM "
                        + ((table.indexOf('[') < 0) ? "[" + table + "]" : table);
                if (!TextUtils.isEmpty(queryBean.queryFilter)) {
                    sql += " where " + queryBean.queryFilter;
                }
                Table tb = DataManager.getInstance().getTableByName(queryBean.tableName);

                if (tb == null) {
                    return 1;
                }
                RecordSet data = tb.getDataProvider().rawQuery(sql);
                if (data != null && data.size() > 0) {
                    String countString = data.get(0).getValue("count");
                    return Integer.parseInt(countString);
                }
                return 1;
            }

            protected void onPostExecute(Integer result) {
                queryBean.totalDataSize = result;
                setQueryResultSize(result);
            }
        }.execute();
    }

    /**
     * 更新当前的页数
     */
    private void updateCurrentPages() {

        String[] p = tvPagerInfo.getText().toString().split("/");
        if (p.length < 2) {
            return;
        }
        String text = Integer.toString((int) Math.ceil(getFirstDataIndex()
                * 1.0 / getPageSize()) + 1)
                + "/" + p[1];
        tvPagerInfo.setText(text);
    }

    private int getFirstDataIndex() {
        return queryBean.firstIndex;
    }

    /**
     * 更新总页数
     */
    private void updatePageCount(int size) {
        // At least one page is shown even when there are no rows, so an empty result reads "1/1".
        size = Math.max(size, 1);
        String[] p = tvPagerInfo.getText().toString().split("/");
        if (p.length < 2) {
            return;
        }
        String text = Integer.toString((int) Math.ceil(getFirstDataIndex()
                * 1.0 / getPageSize()) + 1)
                + "/" + Integer.toString(size);
        tvPagerInfo.setText(text);
    }

    /**
     * 更新列表
     */
    private void updateListView() {
        // Without a table name nothing is loaded. Each call creates a new LoadTask from the
        // current bean, and the result arrives through taskListen.
        if (TextUtils.isEmpty(queryBean.tableName)) {
            return;
        }

        task = new LoadTask(getContext(), queryBean, taskListen);
        task.execute();
    }

    /**
     * 设置查询排序
     *
     * @param orderby 排序字段
     */
    public void setQueryOrderby(String orderby) {
        // Only a non-empty order-by has any effect. The adapter is created here if needed, because
        // loadData can call this before onCreateView has set it up.
        if (!TextUtils.isEmpty(orderby)) {
            if (adapter == null) {
                adapter = new QueryAdapter(QueryList.this);
            }
            adapter.setContontGrivity();
        }
    }

    /**
     * 初始化标题栏
     */
    public void initTitle() {
        // 更新标题
        resetTitle();
        //设置标题数据
        titleLoadData();
    }

    /**
     * 设置标题栏目
     */
    private void resetTitle() {
        // Brings the number of title cells to showFields.length by adding centered single-line
        // cells of equal weight, or by removing cells from the end. Existing cells are reused, and
        // titleLoadData sets the texts afterwards.
        int newColumnCount = showFields.length;
        int currentColumnCount = titleLine.getChildCount();
        if (newColumnCount > currentColumnCount) {
            Context context = getContext();
            int size = getTitleSize();
            int color = getTitleTextColor();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LayoutParams.FILL_PARENT);
            params.weight = 1;
            int count = newColumnCount - currentColumnCount;
            for (int i = 0; i < count; i++) {
                TextView view = new TextView(context);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                view.setMaxLines(1);
                view.setEllipsize(TextUtils.TruncateAt.END);
                view.setTextColor(color);
                view.setGravity(Gravity.CENTER);
                titleLine.addView(view, params);
            }
        } else if (newColumnCount < currentColumnCount) {
            for (int i = currentColumnCount; i > newColumnCount; i--) {
                titleLine.removeViewAt(i - 1);
            }
        }
    }

    /**
     * 设置标题数据
     */
    private void titleLoadData() {
        // Title cells and titles correspond by index, which holds because resetTitle sized the row
        // to showFields.length and titles was built from the same showFields.
        int count = titleLine.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView label = (TextView) titleLine.getChildAt(i);
            String text = getTitle(i);
            label.setText(text);
        }
        // the cells may be added while the list is laid out (onSizeChanged): lay them out again
        titleLine.requestLayout();
    }

    private String getTitle(int index) {
        return titles[index];
    }

    /**
     * 获得标题栏的字体大小
     */
    public int getTitleSize() {
        return titleSize;
    }

    /**
     * 获得标题栏的字体颜色
     */
    public int getTitleTextColor() {
        return titleTextColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final double width = getMeasuredWidth();
        final double height = listView.getMeasuredHeight();
        if (width > 0 || height > 0) {
            // 获取最多显示多少列
            maxShowFieldSize = getMaxShowField((int) (getMeasuredWidth() / density));
            measuredItemHeight(height);
            isMeasure = true;
            if (queryBean != null && !queryBean.isEmpty()) {
                loadData(queryBean);
            }
        }
    }

    /**
     * 设置默认的每页数量
     *
     * @param height 计算行高
     */
    private void measuredItemHeight(double height) {
        // Fits as many default-height rows as possible, at least one, then stretches itemHeight to
        // fill the list exactly. Example at density 2 and list height 600px: default row 96px, 6
        // rows, itemHeight 100.
        int num = Math.max((int) (height / (int) (DEFAULT_ITEM_HEIGHT * density)), 1);
        itemHeight = height / num;
        queryBean.pageSize = num;
    }

    /**
     * Takes dp and allows one column per 100 dp; 360 gives 3.
     */
    public static int getMaxShowField(int width) {
        return width / FIELD_MIN_WIDTH;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 显示不能查询提示
     *
     * @param message
     */
    private void toast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 当前列表展示的字段量
     *
     * @return
     */
    public int getShowFieldSize() {
        return showFields.length;
    }

    /**
     * 设置有个页面展示的数据量
     *
     * @param s
     */
    public void setPageSize(int s) {
        queryBean.pageSize = s;
        queryBean.firstIndex = queryBean.firstIndex - queryBean.firstIndex % s;
        resetPageCount(queryBean.totalDataSize, s);
        updateListView();
    }

    /**
     * 获取行高
     *
     * @return 行高
     */
    public double getItemHeight() {
        return itemHeight;
    }

    /**
     * 每页显示多少条记录
     *
     * @return 页容量
     */
    public int getPageSize() {
        return queryBean.pageSize;
    }

    /**
     * 显示的字段信息
     *
     * @return
     */
    public String[] getShowFields() {
        return showFields;
    }

    /**
     * @param sumData 总数据条数
     */
    public void setQueryResultSize(int sumData) {
        resetPageCount(sumData, getPageSize());
    }

    /**
     * Pages are rounded up: 23 rows at 6 per page give 4, and 0 rows give 0, which updatePageCount
     * raises to 1.
     */
    private void resetPageCount(int sumData, int pageSize) {
        int page = (int) Math.ceil(sumData * 1.0 / pageSize);
        updatePageCount(page);
    }

    public String getTableName() {
        return queryBean.tableName;
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    /**
     * 获取当前展示结果
     *
     * @return
     */
    public ArrayList<DataRow> getData() {
        return adapter.getData();
    }

    /**
     * 设置子表行是否可以点击:true 可以点击
     *
     * @param b
     */
    public void setItemClickable(boolean b) {
        this.itemClickable = b;
    }

    public void setTableName(String tableName) {
        // A feature-layer table reserves 54 dp on the right of the title row and tells the adapter
        // about it; other tables clear that padding.
        boolean isFeatureLayer = isFeatureLayer(tableName);
        int right = 0;
        float density = getContext().getResources().getDisplayMetrics().density;
        if (isFeatureLayer) {
            right = (int) (density * 54);
        }
        titleLine.setPadding(0, 0, right, 0);
        adapter.setIsFeatureLayer(isFeatureLayer);
    }

    /**
     * 数据按钮的点击监听
     */
    View.OnClickListener buttonsListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            Object tag = v.getTag();
            if (null == tag || !(tag instanceof String)) {
                return;
            }

            int checkIndex = -1;
            String s = (String) tag;
            switch (s) {
                case "首页":
                    checkIndex = 0;
                    break;
                case "上一页":
                    checkIndex = 2;
                    break;
                case "尾页":
                    checkIndex = 1;
                    break;
                case "下一页":
                    checkIndex = 3;
                    break;
                default:
                    checkIndex = -1;
                    break;
            }
            switch (checkIndex) {
                case 0:
                    firstPager();
                    break;
                case 1:
                    endPager();
                    break;
                case 2:
                    lastPager();
                    break;
                case 3:
                    nextPager();
                    break;
                default:
                    break;
            }
            return;
        }
    };
}
