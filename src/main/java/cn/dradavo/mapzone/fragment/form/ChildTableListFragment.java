/*
 * Lists, in up to four columns, the child rows of one table whose key fields match the parent's
 * key values, and lets the user open or create child rows. The view and helper objects are built
 * in onCreateView_try, and every onResume_try reruns the query, so rows edited in the detail
 * activity are reloaded. Adding a row builds it with the key values, an optional mzguid, an
 * application hook and the auto-fill and numbering steps; it then saves, appends, selects and
 * opens the row. The selected index is shared with the adapter through getPosition and
 * setPosition.
 */
package cn.dradavo.mapzone.fragment.form;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.ChildListAdapterdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.common.CommonFormActivity;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.fragment.SidebarChildListFragment;
import cn.dradavo.mapzone.listen.ChildTableListen;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeBiz;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeCalcBiz;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoIncreaseFieldBHBiz;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ChildTableListFragment extends MzTryFragment
        implements ChildListAdapterdapter.IChildListFragment {

    //存放要显示的字段名称
    private ArrayList<String> showFieldNames;

    /**
     * Created only in initView, and only when the table exists; loadData replaces its rows on each
     * resume.
     */
    private ChildListAdapterdapter adapter;
    private ListView listView;
    //列头最大数
    private int maxColumn = 4;

    /**
     * primaryKeyFieldName and primaryKeyValue are parallel comma-separated lists that both filter
     * the list and seed new rows; both must be non-null before loadData or createDataRow split
     * them.
     */
    private String tableName, primaryKeyFieldName, primaryKeyValue;
    // 新创建子项时需要的属性
    private String dataKey = "", parentTableName = "";
    /**
     * Index of the selected row, -1 while nothing is selected; set on item click and after a
     * successful add.
     */
    private int position = -1;

    private AutoFillAttributeBiz autoFillAttributeBiz;
    private AutoFillAttributeCalcBiz autoFillAttributeCalcBiz;
    private AutoIncreaseFieldBHBiz autoIncreaseFieldBHBiz;

    private MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            // An application-wide ChildTableListen can take over the add button: if
            // onClickAddChildButton returns true, the built-in row creation is skipped.
            if (view.getId() == R.id.fl_button_sidebar_add) {

                ChildTableListen childTableListen =
                        MapzoneApplication.getInstance().getChildTableListen();
                if (childTableListen != null) {
                    boolean isProcess = childTableListen.onClickAddChildButton(getActivity(),
                            tableName, primaryKeyFieldName, primaryKeyValue);
                    if (isProcess) {
                        return;
                    }
                }

                // 添加datarow，执行openActivity
                addDataRow();
            }
        }
    };

    private void addDataRow() {
        DataRow dataRow = createDataRow();
        // The row is listed and opened only if saving succeeds; for example, with three rows
        // already listed, the new row lands at index 3 and becomes the selection.
        if (dataRow.save()) {
            adapter.getDataRows().add(dataRow);
            position = adapter.getDataRows().size() - 1;
            adapter.notifyDataSetChanged();
            openChildActivity(dataRow);
        }
    }

    private MzOnItemClickListener itemListen = new MzOnItemClickListener() {

        @Override
        public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
            // The position parameter shadows the field, so the field is assigned through
            // ChildTableListFragment.this; notifyDataSetChanged lets the adapter redraw with the
            // new selection.
            DataRow dataRow = adapter.getDataRows().get(position);
            ChildTableListFragment.this.position = position;
            adapter.notifyDataSetChanged();
            openChildActivity(dataRow);
        }

    };

    private void openChildActivity(DataRow dataRow) {
        // A table may be mapped to its own detail activity; otherwise the generic
        // CommonFormActivity is used, and the row is identified by its id under the PRIMARY_KEY
        // extra.
        Class<?> cls = APPConfiguration.DetailSettings.getActivityClass(tableName);
        if (cls == null) {
            cls = CommonFormActivity.class;
        }
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("tableName", tableName);
        intent.putExtra("PRIMARY_KEY", dataRow.getId());
        startActivity(intent);
    }

    /**
     * 构建datarow
     */
    private DataRow createDataRow() {
        DataRow dataRow = new DataRow(tableName);
        // The key names and values are parallel comma-separated lists. For example, "XMBH,DKBH"
        // with "01,05" sets XMBH=01 and DKBH=05. A name without a value gets "", and values
        // cannot contain commas.
        String[] fieldNames = primaryKeyFieldName.split(",");
        String[] fieldValues = primaryKeyValue.split(",", -1);
        for (int i = 0; i < fieldNames.length; i++) {
            dataRow.setValue(fieldNames[i], i < fieldValues.length ? fieldValues[i] : "");
        }
        // mzguid gets a random UUID only when the table defines that field, so no value is set for
        // a field the table lacks.
        Table table = DataManager.getInstance().getTable(tableName);
        StructField structField = table.getStructField("mzguid");
        if (structField != null) {
            dataRow.setValue("mzguid", UUID.randomUUID().toString());
        }

        // The application hook runs before the auto-fill steps, so any values it sets are already
        // on the row when those steps run.
        ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
        if (childTableListen != null) {
            childTableListen.onCreateChild(this.tableName, dataRow);
        }

        // The helpers take lists, so the single new row is wrapped in a one-element list; the
        // DataRow returned at the end is the same object placed in that list.
        List<DataRow> dataRows = new ArrayList<>();
        dataRows.add(dataRow);
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        autoFillAttributeBiz.autoFill(mapControl, table, dataRows);

        // When both dataKey and parentTableName are set, the parent row is looked up by PK_UID and
        // passed to the calculation step; if no parent row matches, that calculation is skipped
        // rather than run without a parent.
        if (!TextUtils.isEmpty(dataKey) && !TextUtils.isEmpty(parentTableName)) {
            Table dataTable = DataManager.getInstance().getTable(parentTableName);
            String primaryKeyField = "PK_UID";
            String queryFilter = primaryKeyField + " = " + toSqlLiteral(dataKey);
            RecordSet recordSet = dataTable.Query("*", queryFilter);
            if (recordSet != null && recordSet.getDataRows().size() > 0) {
                DataRow detailDataRow = recordSet.getDataRows().get(0);
                autoFillAttributeCalcBiz.autoFillCal(mapControl, table, dataRows,
                        detailDataRow);
            }
        } else {
            autoFillAttributeCalcBiz.autoFillCal(mapControl, table, dataRows);
        }

        // 自动生成编号
        autoIncreaseFieldBHBiz.autoIncreaseField(mapControl, table, dataRows);

        return dataRow;
    }

    /**
     * dataKey and parentTableName are not set here; they stay empty strings unless their setters
     * are called, which makes createDataRow run the calculation without a parent row.
     */
    public static ChildTableListFragment createInstance(String tableName,
                                                        String primaryKeyFieldName, String primaryKeyValue) {
        ChildTableListFragment mFragment = new ChildTableListFragment();
        mFragment.setTableName(tableName);
        mFragment.setPrimaryKeyValue(primaryKeyValue);
        mFragment.setPrimaryKeyFieldName(primaryKeyFieldName);
        return mFragment;
    }

    // 新创建子项时需要的属性
    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    // 新创建子项时需要的属性
    public void setParentTabeleName(String parentTableName) {
        this.parentTableName = parentTableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setPrimaryKeyValue(String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public void setPrimaryKeyFieldName(String primaryKeyFieldName) {
        this.primaryKeyFieldName = primaryKeyFieldName;
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_child_table_list_layout, container, false);
        // The helpers must exist before any click can reach createDataRow; all three are set to
        // type 0. The fragment is also pushed onto the application stack here and removed again in
        // onDestroy_try.
        initBiz();
        initView(rootView);
        MapzoneApplication.getInstance().addStack(this);
        return rootView;
    }

    private void initBiz() {
        autoFillAttributeBiz = new AutoFillAttributeBiz();
        autoFillAttributeBiz.setType(0);
        autoFillAttributeCalcBiz = new AutoFillAttributeCalcBiz();
        autoFillAttributeCalcBiz.setType(0);
        autoIncreaseFieldBHBiz = new AutoIncreaseFieldBHBiz();
        autoIncreaseFieldBHBiz.setType(0);
    }

    private void initView(View rootView) {
        // step 1
        // 初始化添加按钮
        if (isShowCreate(tableName)) {
            // The add button stays hidden unless isShowCreate allows it, and only then are its
            // clicks routed to viewListen.
            View addView = rootView.findViewById(R.id.fl_button_sidebar_add);
            addView.setVisibility(View.VISIBLE);
            addView.setOnClickListener(viewListen);
        }

        // step 2
        Table table = DataManager.getInstance().getTable(tableName);
        // Without a table the method stops before the adapter exists; loadData makes the same
        // check, so the list simply stays empty.
        if (table == null) {
            return;
        }
        // getShowFields must run before initTitle because it may lower maxColumn, which initTitle
        // then uses to decide how many headers to show.
        List<StructField> showFields = getShowFields(table);

        // step 3
        initTitle(rootView, showFields);

        // step 4
        adapter = new ChildListAdapterdapter(getActivity(), table);
        adapter.setShowFields(showFields);
        adapter.setChildListFragment(this);

        // step 5
        listView = (ListView) rootView.findViewById(R.id.fl_sidebar_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemListen);
    }

    private void initTitle(View rootView, List<StructField> showFields) {
        int index = 0;
        showFieldNames = new ArrayList<>();

        int[] ids = new int[] {R.id.fl_sidebar_listview_title_v1, R.id.fl_sidebar_listview_title_v2,
                R.id.fl_sidebar_listview_title_v3, R.id.fl_sidebar_listview_title_v4};
        // Only four header views exist, so at most four titles are shown, and their names are kept
        // upper-cased in showFieldNames; with two show fields, headers one and two become visible
        // and headers three and four keep their layout visibility.
        int minmum = Math.min(maxColumn, showFields.size());
        while (index < minmum) {
            TextView textView = (TextView) rootView.findViewById(ids[index]);
            textView.setVisibility(View.VISIBLE);
            showFieldNames.add(showFields.get(index).sFieldName.toUpperCase());
            textView.setText(showFields.get(index).toString());
            index++;
        }
    }

    private String getQueryFilter() {
        MZLog.MZStabilityLog("DeailsSidebarChildListFragment，执行getQueryFilter primaryKeyFieldName ："
                + primaryKeyFieldName + " primaryKeyValue: " + primaryKeyValue);
        // Builds an AND of equality tests, one per key field, with each value quoted by
        // toSqlLiteral; for example, names "A,B" with values "x" give A='x' and B='', because a
        // missing value is compared as ''.
        String[] fieldNames = primaryKeyFieldName.split(",");
        // The -1 limit keeps trailing empty values, so "01," yields two values with the second
        // empty; fieldNames is split without a limit, so trailing empty names are dropped.
        String[] fieldValues = primaryKeyValue.split(",", -1);
        String queryFilter = "";
        for (int i = 0, fieldCount = fieldNames.length; i < fieldCount; i++) {
            if (i == fieldNames.length - 1) {
                queryFilter += fieldNames[i] + "=" + toSqlLiteral(i < fieldValues.length ? fieldValues[i] : "");
            } else {
                queryFilter += fieldNames[i] + "=" + toSqlLiteral(i < fieldValues.length ? fieldValues[i] : "") + " and ";
            }
        }
        return queryFilter;
    }

    private static String toSqlLiteral(String value) {
        // Wraps the value in single quotes and doubles any quote inside it, so a'b becomes 'a''b'.
        return "'" + value.replace("'", "''") + "'";
    }

    private boolean isShowCreate(String tableName) {
        SidebarChildListFragment.ChildListIsShowCreate childListIsShowCreate = MapzoneApplication.getInstance()
                .getChildListIsShowCreate();
        // With no application hook, the add button is shown for every table.
        if (childListIsShowCreate != null) {
            return childListIsShowCreate.isShowCreate(tableName);
        }
        return true;
    }

    @Override
    public void onDestroy_try() throws Exception {
        MapzoneApplication.getInstance().removeStack(this);
        super.onDestroy_try();
    }

    private List<StructField> getShowFields(Table table) {
        // The table's list-view setting is a comma-separated field list; the names are
        // upper-cased, unknown ones are skipped, and collection stops once maxColumn fields are
        // found.
        String showFieldString = table.getStructInfo().getFieldsInListViewStr();
        List<StructField> showFields = new ArrayList<StructField>();
        if (!TextUtils.isEmpty(showFieldString)) {
            String[] fieldNames = showFieldString.toUpperCase().split(",");
            if (fieldNames != null && fieldNames.length > 0) {
                for (String fieldName : fieldNames) {
                    StructField structField = table.getStructField(fieldName);
                    if (structField != null) {
                        showFields.add(structField);
                        if (showFields.size() == maxColumn) {
                            break;
                        }
                    }
                }
            }
        }
        // When no configured field matches, the first maxColumn query fields are used instead, and
        // maxColumn is lowered for tables with fewer fields; for example, with two query fields it
        // becomes 2, which keeps the loop in range and later limits initTitle.
        if (showFields.size() <= 0) {
            ArrayList<StructField> structFields = table.getQueryStructFields();
            if (structFields.size() < maxColumn) {
                maxColumn = structFields.size();
            }
            for (int i = 0; i < maxColumn; i++) {
                showFields.add(structFields.get(i));
            }
        }
        return showFields;
    }

    @Override
    public void closeChildFragment() {

    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // Reloads on every resume, so rows saved or changed in the detail activity show up when
        // the user returns.
        loadData();
    }

    private void loadData() {
        Table table = DataManager.getInstance().getTable(tableName);
        if (table == null) {
            return;
        }
        // The filter selects the child rows whose key fields equal the parent's key values, and
        // the result replaces whatever rows the adapter held.
        RecordSet recordSet = table.Query("*", getQueryFilter());
        ArrayList<DataRow> dataRows = recordSet.getDataRows();
        adapter.setDataRows(dataRows);
        adapter.notifyDataSetChanged();
    }

}
