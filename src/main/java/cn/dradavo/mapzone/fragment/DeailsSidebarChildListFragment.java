/*
 * Shows, in a sidebar list, the rows of one child table whose key fields match the parent record's
 * values, and lets the user open or add a row. createInstance stores the table name, the
 * comma-separated key field names and values, and the container id before any view exists, so
 * initView can read them. A tapped or newly saved row opens a form fragment one container deeper
 * (form to child, child to third), with the row's PK_UID appended to the key chain. Back and
 * closeChildFragment remove the deeper containers and trim the activity's parent-table list. The
 * adapter, position and showFieldNames are shared by the tap handler, addDataRow and
 * refreshListByfield.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.DetailsActivity;
import cn.dradavo.mapzone.adapter.ChildListAdapterdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ParentTableBean;
import cn.dradavo.mapzone.bussiness.UIManager;
import cn.dradavo.mapzone.listen.ChildTableListen;

import com.draderio.mapzone.data.bean.ExtendsFieldRuleBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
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

/**
 * 详情侧边栏子表
 */

public class DeailsSidebarChildListFragment extends MzTryFragment implements ChildListAdapterdapter.IChildListFragment {

    private TextView tvTitle;
    private String tableName;
    private String title;
    /**
     * The key values and key field names are parallel comma-separated lists. Index i of one
     * belongs to index i of the other, and the values must have at least as many parts as the
     * names.
     */
    private String primaryKeyValue;
    private String primaryKeyFieldName;
    /**
     * Cast from getActivity() in onCreateView_try, so every later transaction and parent-table
     * access goes through the hosting DetailsActivity.
     */
    private DetailsActivity activity;
    private AutoFillAttributeBiz autoFillAttributeBiz;
    private AutoFillAttributeCalcBiz autoFillAttributeCalcBiz;
    private AutoIncreaseFieldBHBiz autoIncreaseFieldBHBiz;
    /**子图层到底显示几个字段*/
    private int maxColumn = 4;
    /**
     * Id of the container this list sits in. It decides which deeper container receives the row
     * form and what back removes.
     */
    private int fragmentLayoutId;
    /**
     * Upper-cased names of the shown columns, compared by refreshListByfield in upper case, so the
     * match ignores case.
     */
    private ArrayList<String> showFieldNames;
    private ChildListAdapterdapter adapter;
    private ListView listView;

    /**
     * Each value is set through a setter rather than passed to a constructor. setTableName already
     * asks DataManager for the table here to build the title, so the table must be loaded before
     * this call.
     */
    public static DeailsSidebarChildListFragment createInstance(String tableName,
                                                                String primaryKeyFieldName, String primaryKeyValue,
                                                                int fragmentLayoutId) {
        DeailsSidebarChildListFragment deailsSidebarChildListFragment = new DeailsSidebarChildListFragment();
        deailsSidebarChildListFragment.setTableName(tableName);
        deailsSidebarChildListFragment.setPrimaryKeyValue(primaryKeyValue);
        deailsSidebarChildListFragment.setPrimaryKeyFieldName(primaryKeyFieldName);
        deailsSidebarChildListFragment.setFragmentLayoutId(fragmentLayoutId);
        return deailsSidebarChildListFragment;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
        // The title falls back to the raw table name when DataManager finds no table by that name.
        this.title = tableName;
        Table tableByName = DataManager.getInstance().getTableByName(tableName);
        if (tableByName != null) {
            this.title = tableByName.toString();
        }
    }

    public void setPrimaryKeyValue(String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public void setPrimaryKeyFieldName(String primaryKeyFieldName) {
        this.primaryKeyFieldName = primaryKeyFieldName;
    }

    public int getFragmentLayoutId() {
        return fragmentLayoutId;
    }

    public void setFragmentLayoutId(int fragmentLayoutId) {
        this.fragmentLayoutId = fragmentLayoutId;
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sidebar_list_layout, container, false);
        // The host must be a DetailsActivity; any other activity makes this cast throw.
        activity = (DetailsActivity) getActivity();
        initView(view);
        // Registered on the application stack here and removed again in onDestroy_try.
        MapzoneApplication.getInstance().addStack(this);
        // The three auto-fill helpers are used only by addDataRow, each set to type 0 before use.
        autoFillAttributeBiz = new AutoFillAttributeBiz();
        autoFillAttributeBiz.setType(0);

        autoFillAttributeCalcBiz = new AutoFillAttributeCalcBiz();
        autoFillAttributeCalcBiz.setType(0);

        autoIncreaseFieldBHBiz = new AutoIncreaseFieldBHBiz();
        autoIncreaseFieldBHBiz.setType(0);

        MZLog.MZStabilityLog("DeailsSidebarChildListFragment，执行侧栏列表");
        return view;
    }

    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title_sidebar_list);
        view.findViewById(R.id.fl_button_back_sidebar_form).setOnClickListener(viewListen);

        // An app-level hook may hide the add button for this table. The click listener is still
        // attached below.
        if (!isShowCreate(tableName)) {
            view.findViewById(R.id.fl_button_sidebar_add).setVisibility(View.GONE);
        }
        view.findViewById(R.id.fl_button_sidebar_add).setOnClickListener(viewListen);

        tvTitle.setText(title);
        Table table = DataManager.getInstance().getTable(tableName);
        List<StructField> showFields = getShowFields(table);
        this.showFieldNames = new ArrayList<>();

        // Only four header slots exist, so maxColumn must not exceed this array's length, or
        // arr[i] would go out of range.
        int[] arr = new int[]{
                R.id.fl_sidebar_listview_title_v1,
                R.id.fl_sidebar_listview_title_v2,
                R.id.fl_sidebar_listview_title_v3,
                R.id.fl_sidebar_listview_title_v4};
        // With e.g. three show fields, only v1 to v3 are made visible and the fourth header stays
        // in its layout default.
        int length = Math.min(this.maxColumn, showFields.size());
        for (int i = 0; i < length; i++) {
            TextView tv_title = view.findViewById(arr[i]);
            tv_title.setVisibility(View.VISIBLE);
            this.showFieldNames.add(showFields.get(i).sFieldName.toUpperCase());
            tv_title.setText(showFields.get(i).toString());
        }
        // Loads every column of the child rows that match the parent keys, using the filter built
        // by getQueryFilter.
        ArrayList<DataRow> dataRows = table.Query("*", getQueryFilter()).getDataRows();
        this.adapter = new ChildListAdapterdapter(getActivity(), dataRows, table);
        adapter.setShowFields(showFields);
        adapter.setChildListFragment(this);
        listView = view.findViewById(R.id.fl_sidebar_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped row so a later refreshListByfield call updates this row.
                DataRow dataRow = adapter.getDataRows().get(position);
                DeailsSidebarChildListFragment.this.position = position;
                // From the child container the form opens in the third container. From the
                // top-level form container it opens in the child container after any third-level
                // fragment is removed. Example: key value "7" and row id 12 give the form "7,12"
                // with names "FK,PK_UID".
                if (fragmentLayoutId == R.id.fl_layout_sidebar_form_child) {
                    //fl_layout_sidebar_form_third 替换
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_third, createDetailsSidebarFormFragment(dataRow.getTableName(), primaryKeyValue + "," + dataRow.getId(), primaryKeyFieldName + ",PK_UID", R.id.fl_layout_sidebar_form_third)).commit();
                } else if (fragmentLayoutId == R.id.fl_layout_sidebar_form) {
                    //fl_layout_sidebar_form_child 替换
                    //先移除第三表
                    Fragment deailsSidebarChildListFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
                    if (deailsSidebarChildListFragment != null) {
                        activity.getSupportFragmentManager().beginTransaction().remove(deailsSidebarChildListFragment).commitAllowingStateLoss();
                    }


                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, createDetailsSidebarFormFragment(dataRow.getTableName(), primaryKeyValue + "," + dataRow.getId(), primaryKeyFieldName + ",PK_UID", R.id.fl_layout_sidebar_form_child)).commit();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Joins each name=value pair with " and ". Names "FK,PK_UID" with values "7,12" give FK='7'
     * and PK_UID='12'.
     */
    private String getQueryFilter() {
        MZLog.MZStabilityLog("DeailsSidebarChildListFragment，" +
                "执行getQueryFilter primaryKeyFieldName ：" + this.primaryKeyFieldName + " primaryKeyValue: " + primaryKeyValue);
        String[] primaryKeyFieldNames = this.primaryKeyFieldName.split(",");
        String[] primaryKeyValues = this.primaryKeyValue.split(",");
        String s = "";
        for (int i = 0; i < primaryKeyFieldNames.length; i++) {
            // 单引号转义，防止值破坏 SQL 字面量
            String value = primaryKeyValues[i].replace("'", "''");
            // The last pair gets no trailing " and ", so the clause ends cleanly. A single key
            // yields just FK='7'.
            if (i == primaryKeyFieldNames.length - 1) {
                s += primaryKeyFieldNames[i] + "='" + value + "'";
            } else {
                s += primaryKeyFieldNames[i] + "='" + value + "' and ";
            }
        }
        return s;
    }

    /**
     * 判断侧边栏是否显示创建按钮
     */
    private boolean isShowCreate(String tableName) {
        // Without an application-level hook the add button is shown.
        SidebarChildListFragment.ChildListIsShowCreate childListIsShowCreate = MapzoneApplication.getInstance().getChildListIsShowCreate();
        if (childListIsShowCreate != null) {
            return childListIsShowCreate.isShowCreate(tableName);
        }
        return true;
    }

    private MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            // The back button closes this list and any deeper containers; the add button may be
            // taken over by a hook.
            if (id == R.id.fl_button_back_sidebar_form) {
                back();
            } else if (id == R.id.fl_button_sidebar_add) {
                ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                if (childTableListen != null) {
                    // A hook returning true has handled the add itself, so the default addDataRow
                    // is skipped.
                    if (childTableListen.onClickAddChildButton(getActivity(), tableName, primaryKeyFieldName, primaryKeyValue)) {
                        return;
                    }
                }
                addDataRow();
            }
        }
    };

    private void addDataRow() {
        // Builds the new row in a fixed order: guid, foreign keys, extended fields, the creation
        // hook, then the three auto-fill passes. Later steps may overwrite earlier values.
        DataRow dataRow = new DataRow(tableName);
        Table table = DataManager.getInstance().getTable(tableName);
        // A random UUID is set only when the table has an mzguid field.
        if (DataManager.getInstance().getTable(tableName).getStructField("mzguid") != null) {
            dataRow.setValue("mzguid", UUID.randomUUID().toString());
        }
        //外键字段
        String[] fkfields = primaryKeyFieldName.split(",");
        String[] fkfieldsValues = primaryKeyValue.split(",");
        // Copies each parent key into the matching field, so the new row passes this list's own
        // query filter.
        for (int i = 0; i < fkfields.length; i++) {
            dataRow.setValue(fkfields[i], fkfieldsValues[i]);
        }
        //扩展属性逻辑
        ExtendsFieldRuleBean extendsFieldRuleBean = table.getStructInfo().getExtendsFieldRuleBean();
        // Extended-field copying runs only when the table defines a rule, and after the foreign
        // keys are set, since the rule's filter reads a foreign-key value from the row.
        if (!extendsFieldRuleBean.isEmpty()) {
            extendsField(dataRow, extendsFieldRuleBean);
        }
        ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
        if (childTableListen != null) {
            childTableListen.onCreateChild(tableName, dataRow);
        }
        // The auto-fill helpers take a list, so the single row is wrapped. They run in order:
        // fill, calculate, then increase the numbered field.
        List<DataRow> list = new ArrayList<>();
        list.add(dataRow);
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        autoFillAttributeBiz.autoFill(mapControl, table, list);
        autoFillAttributeCalcBiz.autoFillCal(mapControl, table, list);
        autoIncreaseFieldBHBiz.autoIncreaseField(mapControl, table, list);

        // Only a successful save adds the row to the list, selects it as the last position and
        // opens its form. On failure nothing changes on screen.
        if (list.get(0).save()) {
            adapter.getDataRows().add(list.get(0));
            position = adapter.getDataRows().size() - 1;
            if (fragmentLayoutId == R.id.fl_layout_sidebar_form_child) {
                //fl_layout_sidebar_form_third 替换
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_third, createDetailsSidebarFormFragment(dataRow.getTableName(), primaryKeyValue + "," + dataRow.getId(), primaryKeyFieldName + ",PK_UID", R.id.fl_layout_sidebar_form_third)).commit();
            } else if (fragmentLayoutId == R.id.fl_layout_sidebar_form) {
                //fl_layout_sidebar_form_child 替换
                //先移除第三表
                Fragment deailsSidebarChildListFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
                if (deailsSidebarChildListFragment != null) {
                    activity.getSupportFragmentManager().beginTransaction().remove(deailsSidebarChildListFragment).commitAllowingStateLoss();
                }

                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, createDetailsSidebarFormFragment(dataRow.getTableName(), primaryKeyValue + "," + dataRow.getId(), primaryKeyFieldName + ",PK_UID", R.id.fl_layout_sidebar_form_child)).commit();
            }
            adapter.notifyDataSetChanged();
        }
    }

    // 扩展属性逻辑
    private void extendsField(DataRow dataRow, ExtendsFieldRuleBean extendsFieldRuleBean) {
        //max(CAST(BH AS INTEGER))
        String tableName = dataRow.getTableName();
        // This exact expression string is also the column key read from the result row below.
        String fieldName = "max(CAST(" + extendsFieldRuleBean.getMaxValueXHField() + " AS INTEGER))";
        String sql = "SELECT " + fieldName + ", *  FROM " + tableName;
        String foreignKey = extendsFieldRuleBean.getForeignKey();
        // Without a foreign key the maximum is taken over the whole table. With one, only rows
        // sharing the new row's foreign-key value are searched.
        if (!TextUtils.isEmpty(foreignKey)) {
            String value = String.valueOf(dataRow.getValue(foreignKey)).replace("'", "''");
            String s = " WHERE " + foreignKey + "='" + value + "'";
            sql = sql + s;
        }

        Table table = DataManager.getInstance().getTable(tableName);
        RecordSet recordSet = table.getDataProvider().rawQuery(sql);
        // Anything other than exactly one result row leaves the new row unchanged.
        if (recordSet.size() != 1) {
            return;
        }
        DataRow dataRow1 = recordSet.get(0);
        // An empty maximum means there is no earlier value to copy from, so nothing is inherited.
        if (TextUtils.isEmpty(dataRow1.getValue(fieldName))) {
            return;
        }

        // Copies each listed field from the query's row into the new row. Names the table does not
        // define are skipped.
        for (String s : extendsFieldRuleBean.getExtendsFields()) {
            StructField structField = table.getStructField(s);
            if (structField == null) {
                continue;
            }
            dataRow.setValue(s, dataRow1.getValue(s));
        }
    }


    /**
     * Delegates form creation to UIManager, passing the container id the form will occupy.
     */
    private DeailsSidebarFormFragment createDetailsSidebarFormFragment(String tableName, String primaryKeyValue, String primaryKeyFieldName, int id) {
        return UIManager.getInstance().createDetailsSidebarFormFragment(tableName, primaryKeyValue, primaryKeyFieldName, id);
    }


    /**
     * Removes the deeper containers by the same rules as the tap cascade, trims the parent-table
     * list, closes the last input panel, and finally removes this fragment.
     */
    private void back() {
        List<ParentTableBean> list = new ArrayList<>();
        Fragment deailsSidebarChildListFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment deailsSidebarChildListFragment1 = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);

        // A list in the top-level form container clears both the child and the third container. A
        // list in the child container clears only the third.
        if (fragmentLayoutId == R.id.fl_layout_sidebar_form) {
            if (deailsSidebarChildListFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(deailsSidebarChildListFragment).commitAllowingStateLoss();
            }

            if (deailsSidebarChildListFragment1 != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(deailsSidebarChildListFragment1).commitAllowingStateLoss();
            }

        } else if (fragmentLayoutId == R.id.fl_layout_sidebar_form_child) {

            if (deailsSidebarChildListFragment1 != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(deailsSidebarChildListFragment1).commitAllowingStateLoss();
            }
        }

        // Keeps the parent entries before the first one naming this table. Example: [A, B, C] with
        // tableName B leaves [A]. If no entry matches, all are kept.
        for (ParentTableBean parentTableBean : activity.getParentTableBeans()) {
            if (parentTableBean.getParentTableName().equals(tableName)) {
                break;
            } else {
                list.add(parentTableBean);
            }
        }
        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(list);
        InputTemplate.closeLastPanel();
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy_try() throws Exception {
        // Undoes the addStack made in onCreateView_try.
        MapzoneApplication.getInstance().removeStack(this);
        super.onDestroy_try();
    }

    @Override
    public void closeChildFragment() {
        // Does the same cleanup as back() inside a TryRunMethod labelled with an action name, but
        // leaves this list fragment in place.
        new TryRunMethod(activity) {
            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("关闭子Fragment");
                List<ParentTableBean> list = new ArrayList<>();

                Fragment deailsSidebarChildListFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
                Fragment deailsSidebarChildListFragment1 = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);

                // Same cascade as back(): the top-level list clears both deeper containers, and
                // the child-level list clears only the third.
                if (fragmentLayoutId == R.id.fl_layout_sidebar_form) {
                    if (deailsSidebarChildListFragment != null) {
                        activity.getSupportFragmentManager().beginTransaction().remove(deailsSidebarChildListFragment).commitAllowingStateLoss();
                    }

                    if (deailsSidebarChildListFragment1 != null) {
                        activity.getSupportFragmentManager().beginTransaction().remove(deailsSidebarChildListFragment1).commitAllowingStateLoss();
                    }
                } else if (fragmentLayoutId == R.id.fl_layout_sidebar_form_child) {
                    if (deailsSidebarChildListFragment1 != null) {
                        activity.getSupportFragmentManager().beginTransaction().remove(deailsSidebarChildListFragment1).commitAllowingStateLoss();
                    }
                }

                // Trims the parent-table list to the entries before the first one matching this
                // table, as back() does.
                for (ParentTableBean parentTableBean : activity.getParentTableBeans()) {
                    if (parentTableBean.getParentTableName().equals(tableName)) {
                        break;
                    } else {
                        list.add(parentTableBean);
                    }
                }
                activity.getParentTableBeans().clear();
                activity.getParentTableBeans().addAll(list);
                InputTemplate.closeLastPanel();
            }
        };
    }

    /*列表显示字段：优先取配置的列表字段，否则取查询字段，最多 maxColumn 个*/
    private List<StructField> getShowFields(Table table) {
        // Configured list fields are upper-cased and looked up one by one. Names the table does
        // not know are skipped, and collection stops at maxColumn fields.
        String fieldsInListviewStr = table.getStructInfo().getFieldsInListViewStr();
        List<StructField> showFields = new ArrayList<>();
        if (!TextUtils.isEmpty(fieldsInListviewStr)) {
            fieldsInListviewStr = fieldsInListviewStr.toUpperCase();
            String[] fieldsInListview = fieldsInListviewStr.split(",");
            if (fieldsInListview != null && fieldsInListview.length > 0) {
                for (String fieldName : fieldsInListview) {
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

        // The fallback lowers the maxColumn field itself when there are fewer query fields. With
        // two query fields, maxColumn becomes 2 and stays 2 for the header loop in initView.
        if (showFields.size() <= 0) {
            ArrayList<StructField> queryStructFields = table.getQueryStructFields();
            if (queryStructFields.size() < maxColumn) {
                maxColumn = queryStructFields.size();
            }
            for (int i = 0; i < maxColumn; i++) {
                showFields.add(queryStructFields.get(i));
            }
        }
        return showFields;
    }

    /**
     * Changes only the in-memory row at position, and only when the field is one of the shown
     * columns. It relies on position having been set by a tap, by addDataRow or through
     * setPosition.
     */
    public void refreshListByfield(String field, String value) {
        new TryRunMethod(activity) {
            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("更加字段名刷新");
                if (DeailsSidebarChildListFragment.this.showFieldNames.contains(field.toUpperCase())) {
                    DataRow dataRow = adapter.getDataRows().get(position);
                    dataRow.setValue(field, value);
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Stays -1 until a row is tapped or added. The adapter can read and change it through the
     * interface methods below.
     */
    private int position = -1;

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }
}
