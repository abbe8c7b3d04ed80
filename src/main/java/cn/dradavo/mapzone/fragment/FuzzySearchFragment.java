/*
 * Shows a search pane over the map that matches typed words against a configured list of layers
 * and lists the matching rows. initData reads the comma-separated layer list, the hint and the
 * page size from the properties. Each text change clears the results, and loadData builds a LIKE
 * filter for each layer from its configured fields and the query words, stores the filter and
 * fields per layer, and reads a first page. Scrolling to the last row reuses those stored filters
 * to read the next page, starting from the layer the list stopped in. The adapter fills each row
 * from the layer's format template with the query words highlighted, and tapping a row opens its
 * form and zooms the map to it.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

public class FuzzySearchFragment extends MzTryFragment {
    private BaseMainActivity activity;//地图界面
    private View parentView;// 根结点视图
    private EditText query_dic_select_et;//混合查询输入框
    private String queryContent;//搜索的文本内容
    private ListView query_dictionary_select_lv;//搜索结果展示列表
    private FuzzySearchResultAdapter fuzzySearchResultAdapter;//搜索结果适配器
    /**
     * One list is shared by the loader, the scroll pager, the adapter and the item click handler,
     * so list positions index straight into it.
     */
    private ArrayList<DataRow> totalDataRows = new ArrayList<>();//模糊搜索出的结果集
    private Map<String, String> tableFormat = new HashMap<>();//每个图层指定的显示结果的格式
    private String fuzzySearchHint = "";//模糊搜索栏提示
    /**
     * Stays 0 when the page size is not configured, and then loadData reads every matching row
     * with no LIMIT.
     */
    private int fuzzySearchPageNumInt = 0;//每页显示的条数
    private String fuzzySearchTable = "";//配置的需要模糊搜索的图层
    /**
     * Grows by one page size on each load-more, so page size plus queryIndex is the row count the
     * list should reach after that load.
     */
    private int queryIndex = 0;// 当前查询的索引
    /**
     * Filled by loadData for each layer, and read again by the scroll pager so later pages use the
     * same filter and fields.
     */
    private Map<String, String> tableFilter = new HashMap<String, String>();// 每个图层的查询的过滤条件
    private Map<String, String> tableFields = new HashMap<String, String>();// 每个图层的需要被查询的字段
    /**
     * Set once a load-more ends short of its target, and reset on each text change.
     */
    private boolean isQueryAllData = false;//是否数据已经全部查询过了

    public FuzzySearchFragment() {
        // Registers with the application stack; the cancel button and onDestroy_try both call
        // removeStack.
        MapzoneApplication.getInstance().addStack(this);
    }

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        activity = (BaseMainActivity) getActivity();
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fuzzy_search_pop, container, false);
        initData();
        initView();
        //设置宽高，高度为宽度的1.5倍
        int fuzzySearchWidth = activity.getResources().getDimensionPixelSize(R.dimen.fuzzy_search_width);
        // For example, a width of 400 px gives a height of (int)(400 * 1.5) = 600 px.
        LinearLayout.LayoutParams layoutParamsFuzzySearchResult = new LinearLayout.LayoutParams(fuzzySearchWidth, (int) (fuzzySearchWidth * 1.5));
        parentView.setLayoutParams(layoutParamsFuzzySearchResult);
        return parentView;
    }

    private void initData() {
        //获取需要被模糊查询的图层名
        fuzzySearchTable = DataManager.getInstance().getProperties().getFuzzySearchTable();
        //获取提示
        fuzzySearchHint = DataManager.getInstance().getProperties().getFuzzySearchHint();
        //一页展示多少条数据
        String fuzzySearchPageNum = DataManager.getInstance().getProperties().getFuzzySearchPageNum();
        // An empty value or "0" leaves the page size at 0. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(fuzzySearchPageNum)) {
            if (Integer.parseInt(fuzzySearchPageNum) != 0) {
                fuzzySearchPageNumInt = Integer.parseInt(fuzzySearchPageNum);
            }
        }
    }

    private void initView() {
        query_dic_select_et = parentView.findViewById(R.id.query_dic_select_et);
        if (!TextUtils.isEmpty(fuzzySearchHint)) {
            query_dic_select_et.setHint(fuzzySearchHint);
        }
        query_dictionary_select_lv = parentView.findViewById(R.id.query_dictionary_select_lv);
        LinearLayout fuzzy_search_cancel = parentView.findViewById(R.id.fuzzy_search_cancel);
        fuzzy_search_cancel.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                activity.getSupportFragmentManager().beginTransaction().remove(FuzzySearchFragment.this).commitAllowingStateLoss();
                MapzoneApplication.getInstance().removeStack(FuzzySearchFragment.this);
            }
        });

        //模糊搜索的结果展示的列表的监听事件
        query_dictionary_select_lv.setOnItemClickListener(new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into totalDataRows, which the adapter
                // also renders in the same order.
                DataRow dataRow = totalDataRows.get(position);
                IGeometry iGeometry = (IGeometry) dataRow.getGeometry();
                // Rows without a geometry are ignored, so no form opens and the map does not move.
                if (iGeometry != null) {
                    // 弹出表单
                    activity.showSideForm(dataRow.getTableName(), dataRow.getId(), "1");//将表单弹出
                    // 高亮显示
                    MapzoneApplication.getInstance().getGeoMap().zoomToAndSelect(dataRow.getTableName(), dataRow.getId());
                }
            }
        });

        //滑动监听实现列表加载更多图斑
        query_dictionary_select_lv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (isQueryAllData) {//数据已经查询完毕不去后台查询
                    return;
                }
                // 滑到底部后自动加载判断最后一条数目
                int lasVisiblePos = query_dictionary_select_lv.getLastVisiblePosition();
                // getLastVisiblePosition gives -1 while the list shows no rows.
                if (lasVisiblePos == -1) {
                    return;
                }
                // Example with page size 10 and layers A,B: the first load holds 10 rows of A.
                // Scrolling to row 10 sets queryIndex to 10 (target 20) and reads A at OFFSET 10.
                // If that returns 4 rows, the total is 14, so B is read with LIMIT 6 OFFSET 0.
                if (lasVisiblePos + 1 == totalDataRows.size()) {//滑动到最后一条
                    // 查询下一页
                    queryIndex = queryIndex + fuzzySearchPageNumInt;
                    //获取当前最后一个图层名
                    String currentTable = totalDataRows.get(totalDataRows.size() - 1).getTableName();
                    List<String> fuzzySearchTableArrayList = Arrays.asList(fuzzySearchTable.split(","));
                    // Layers before the one holding the last row are skipped; the loop resumes at
                    // that layer.
                    int index = fuzzySearchTableArrayList.indexOf(currentTable);
                    if (!TextUtils.isEmpty(queryContent)) {
                        // 从当前最后一个图层开始依次查询返回结果
                        for (int i = index; i < fuzzySearchTableArrayList.size(); i++) {
                            String tableName = fuzzySearchTableArrayList.get(i);
                            Table table = DataManager.getInstance().getTable(tableName);
                            String filter = tableFilter.get(tableName);
                            String queryStr = tableFields.get(tableName);
                            ArrayList<DataRow> dataRowsList;
                            if (currentTable.equals(tableName)) {//相同的图层从当前索引继续查询一页
                                // The layer the list stopped in is read on past the rows of that
                                // layer already listed, one page at a time.
                                int tableOffset = 0;
                                // The offset is the number of rows of this layer already listed.
                                // With 10 rows of A shown, A is read again at OFFSET 10.
                                for (DataRow row : totalDataRows) {
                                    if (currentTable.equals(row.getTableName())) {
                                        tableOffset++;
                                    }
                                }
                                dataRowsList = table.Query(queryStr, filter + " LIMIT " + fuzzySearchPageNumInt + " OFFSET " + tableOffset).getDataRows();
                                totalDataRows.addAll(dataRowsList);
                                // Stops once the list reaches the target of page size plus
                                // queryIndex, so later layers are not read for this page.
                                if (totalDataRows.size() >= fuzzySearchPageNumInt + queryIndex) {//超过页展示数量了 ，就不要再去查询了
                                    break;
                                }
                            } else {//不同的图层数据查询从0开始 少多少数量查询多少
                                //查询数量
                                int queryNum = fuzzySearchPageNumInt + queryIndex - totalDataRows.size();
                                // A layer after the current one is read from its start, only for
                                // the rows still missing. Example: target 20 with 14 listed gives
                                // LIMIT 6.
                                dataRowsList = table.Query(queryStr, filter + " LIMIT " + queryNum + " OFFSET 0").getDataRows();
                                totalDataRows.addAll(dataRowsList);
                                if (totalDataRows.size() >= fuzzySearchPageNumInt + queryIndex) {//超过页展示数量了 ，就不要再去查询了
                                    break;
                                }
                            }
                        }
                        //查询完后如果总数量还是小于当前限定的数量，则表示数据已经全部查询完毕 下次再滑动到底部就不去查询了
                        if (totalDataRows.size() < (fuzzySearchPageNumInt + queryIndex)) {
                            // The list is below target only when every layer from the current one
                            // returned fewer rows than asked, so later scrolls to the bottom stop
                            // querying.
                            isQueryAllData = true;
                        }
                    }
                    // Refreshes the existing adapter so the appended rows show without resetting
                    // the list.
                    fuzzySearchResultAdapter.notifyDataSetChanged();
                }
            }
        });

        //输入框的监听事件
        query_dic_select_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Resets the paging state before each new search, so paging counts from the first
                // page of the new query.
                queryIndex = 0;
                isQueryAllData = false;
                totalDataRows.clear();
                // Concatenating with "" turns the Editable into a String.
                queryContent = query_dic_select_et.getText() + "";
                loadData();
            }
        });

        //清除图标事件
        LinearLayout query_dic_clear = parentView.findViewById(R.id.query_dic_clear);
        query_dic_clear.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                // Setting empty text fires afterTextChanged, which clears the rows and reloads
                // with an empty query, leaving an empty adapter.
                query_dic_select_et.setText("");
            }
        });
    }

    /**
     * Builds per-layer filters from the current queryContent and loads the first page. The work is
     * in run_try of a TryRunMethod built with the activity.
     */
    private void loadData() {
        new TryRunMethod(activity) {
            @Override
            public void run_try(Context mContext) throws Exception {
                setActionInfo("查询数据");
                // The layer order here is the order in which results are listed, and the scroll
                // pager relies on the same order.
                String[] fuzzysearchTables = fuzzySearchTable.split(",");
                //从搜索框中输入的文本不为空，在每个图层里面查询数据
                if (!TextUtils.isEmpty(queryContent)) {
                    // 循环每一个配置主键需要模糊查询的图层查询返回结果
                    for (int i = 0; i < fuzzysearchTables.length; i++) {
                        String layerKey = fuzzysearchTables[i];
                        Table table = DataManager.getInstance().getTable(layerKey);
                        Struct structInfo = table.getStructInfo();
                        String fuzzySearchFormat = structInfo.getFuzzySearchFormat();
                        // A missing format or field setting shows a dialog and breaks out of the
                        // loop, so later layers are not searched. The adapter is still set at the
                        // end with the rows found so far.
                        if (TextUtils.isEmpty(fuzzySearchFormat)) {
                            AlertDialogs.getInstance().showCustomViewDialog(activity, "请到高级配置文件中配置" + layerKey + "的模糊查询的结果显示语句");
                            break;
                        }
                        tableFormat.put(layerKey, fuzzySearchFormat);
                        String queryStr = structInfo.getFuzzySearchField();
                        if (TextUtils.isEmpty(queryStr)) {
                            AlertDialogs.getInstance().showCustomViewDialog(activity, "请到高级配置文件中配置" + layerKey + "的模糊查询的被查询字段");
                            break;
                        }
                        // 循环每个关键词查询一个图层
                        String[] fuzzySearchTables = queryStr.split(",");
                        // The query is split on single spaces; the empty pieces that repeated
                        // spaces produce are skipped below.
                        List<String> queryStrContents = Arrays.asList(queryContent.split(" "));
                        String filter = "";
                        for (int j = 0; j < queryStrContents.size(); j++) {
                            String str = queryStrContents.get(j);
                            if (TextUtils.isEmpty(str)) {
                                continue;
                            }
                            // 转义单引号，避免输入内容破坏查询语句
                            str = str.trim().replace("'", "''");
                            if (!TextUtils.isEmpty(filter)) {
                                filter = filter + " and ";
                            }
                            // Each word becomes a parenthesised OR over all fields, and the words
                            // are joined with "and". Example: fields "name,code" and the query "ab
                            // cd" give (name like '%ab%' or code like '%ab%' ) and (name like
                            // '%cd%' or code like '%cd%' ).
                            if (fuzzySearchTables.length > 0) {
                                for (int k = 0; k < fuzzySearchTables.length; k++) {
                                    //每个配置的模糊查询字段，和每个模糊搜索的词去匹配查询
                                    String field = fuzzySearchTables[k];
                                    // Only the field names inside the filter are lowercased;
                                    // queryStr is passed to Query as configured.
                                    field = field.toLowerCase();
                                    if (fuzzySearchTables.length == 1) {
                                        filter += ("(" + field + " like '%" + str + "%' )");
                                    } else {
                                        if (k == 0) {
                                            filter += ("(" + field + " like '%" + str + "%'");
                                        } else if (k == (fuzzySearchTables.length - 1)) {
                                            filter += (" or " + field + " like '%" + str + "%' )");
                                        } else {
                                            filter += (" or " + field + " like '%" + str + "%' ");
                                        }
                                    }
                                }
                            }
                        }
                        // 存入每个图层的查询的过滤条件和字段
                        tableFilter.put(layerKey, filter);
                        tableFields.put(layerKey, queryStr);

                        // 查询每个图层的第一页，未配置每页条数时查询全部
                        ArrayList<DataRow> dataRowsList;
                        // With a page size set, a layer is read only while the list holds fewer
                        // rows than one page. Each read may add up to a full page, so the first
                        // load can exceed one page. For example, 4 rows from A plus 10 from B
                        // gives 14.
                        if (fuzzySearchPageNumInt == 0 || totalDataRows.size() < fuzzySearchPageNumInt) {
                            if (fuzzySearchPageNumInt != 0) {
                                dataRowsList = table.Query(queryStr, filter + " LIMIT " + fuzzySearchPageNumInt + " OFFSET 0").getDataRows();
                            } else {
                                dataRowsList = table.Query(queryStr, filter).getDataRows();
                            }
                            totalDataRows.addAll(dataRowsList);
                        }
                    }
                }
                // A new adapter is set after every search, including an empty query, which then
                // shows no rows.
                fuzzySearchResultAdapter = new FuzzySearchResultAdapter();
                query_dictionary_select_lv.setAdapter(fuzzySearchResultAdapter);

            }
        };
    }

    @Override
    public void onDestroy_try() throws Exception {
        // Removes the fragment from the application stack that the constructor added it to.
        MapzoneApplication.getInstance().removeStack(this);
        super.onDestroy_try();
    }

    //模糊查询结果集适配器
    private class FuzzySearchResultAdapter extends BaseAdapter {
        /**
         * Every row uses the same height taken from the fuzzy_search_item_height dimension.
         */
        private LinearLayout.LayoutParams params;

        public FuzzySearchResultAdapter() {
            float fuzzySearchItemHeight = activity.getResources().getDimension(R.dimen.fuzzy_search_item_height);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) fuzzySearchItemHeight);
        }

        @Override
        public int getCount() {
            return totalDataRows.size();
        }

        @Override
        public Object getItem(int i) {
            return totalDataRows.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh item view is inflated on every call, and the recycled view argument is not
            // reused.
            View itemView = View.inflate(activity, R.layout.fuzzy_search_item, null);
            LinearLayout fuzzy_search_ll = itemView.findViewById(R.id.fuzzy_search_ll);
            // Alternates the two background selectors so neighbouring rows differ.
            if (i % 2 == 0) {// 偶数位置
                fuzzy_search_ll.setBackgroundResource(R.drawable.query_result_selector1);
            } else {// 奇数位置
                fuzzy_search_ll.setBackgroundResource(R.drawable.query_result_selector2);
            }
            fuzzy_search_ll.setLayoutParams(params);
            if (totalDataRows.size() > i) {
                //赋值显示的结果语句
                DataRow dataRow = totalDataRows.get(i);
                //获取当前图层名
                String tableName = dataRow.getTableName();
                //根据当前的图层名称 获取当前的图层的needFormat
                String needFormat = tableFormat.get(tableName);
                // The template is lowercased first, so a placeholder is replaced only when
                // #fieldName# appears exactly as spelled with the row's field name.
                String searchResultShowStr = needFormat.toLowerCase();
                int fieldCount = dataRow.getFieldCount();
                for (int i1 = 0; i1 < fieldCount; i1++) {
                    String fieldName = dataRow.getFieldName(i1);
                    // Each placeholder is the field name wrapped in '#', for example #name#.
                    String fuzzySearchField2 = "#" + fieldName + "#";
                    if (searchResultShowStr.contains(fuzzySearchField2)) {
                        String value = dataRow.getValue(fieldName);
                        searchResultShowStr = searchResultShowStr.replace(fuzzySearchField2, value);
                    }
                }
                if (searchResultShowStr.contains("#table_name#")) {
                    //获取图层中文名
                    Table table = DataManager.getInstance().getTable(tableName);
                    String tableAliasName = table.getTableAliasName();
                    StringBuilder builder = new StringBuilder(searchResultShowStr);
                    int indexStart = searchResultShowStr.indexOf("#table_name#");
                    // 12 is the length of "#table_name#". Only the first occurrence is replaced
                    // with the layer's alias name.
                    int indexEnd = indexStart + 12;
                    builder.replace(indexStart, indexEnd, tableAliasName);
                    searchResultShowStr = builder.toString();
                }
                TextView textView = new TextView(activity);
                if (!searchResultShowStr.isEmpty()) {
                    // The shown text is lowercased as a whole, including the substituted values,
                    // so the highlight offsets line up with the lowercased query words.
                    String lowerCaseName = searchResultShowStr.toLowerCase(); // 转为小写
                    SpannableString ss = new SpannableString(lowerCaseName);
                    // The query is split on single spaces, the same way as in loadData.
                    List<String> fuzzySearchTables = Arrays.asList(queryContent.split(" "));
                    for (int k = 0; k < fuzzySearchTables.size(); k++) {
                        String str = fuzzySearchTables.get(k);
                        if (TextUtils.isEmpty(str)) {
                            continue;
                        }
                        str = str.trim();
                        String serachFiled = str.toLowerCase();
                        //要搜索与高亮的字段包含，那么这个文字的位置要找几个
                        if (lowerCaseName.contains(serachFiled)) {
                            int strIndex = lowerCaseName.indexOf(serachFiled);
                            if (strIndex < 0) {
                                continue;
                            }
                            //先处理第一个匹配位置
                            //颜色和粗体样式要设置的长度是和查询的字段的长度是一致
                            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FA6B6B")), strIndex, strIndex + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), strIndex, strIndex + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            int indexStart = strIndex;
                            // Each search starts one character past the previous hit, so
                            // overlapping matches are also marked. For example, "aa" in "aaa" is
                            // found at 0 and at 1. The loop ends when indexOf returns -1.
                            while (indexStart != -1) {
                                indexStart = indexStart + 1;
                                indexStart = lowerCaseName.indexOf(serachFiled, indexStart);
                                // Later searches start at index 1 or beyond, so any hit is above 0
                                // and the first match is not styled twice.
                                if (indexStart > 0) {
                                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FA6B6B")), indexStart, indexStart + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), indexStart, indexStart + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }

                        }
                    }
                    textView.setText(ss);
                }
                // The TextView is added as a child of the row layout, and the row is returned even
                // when the text stays empty.
                fuzzy_search_ll.addView(textView);
            }
            return itemView;
        }
    }
}
