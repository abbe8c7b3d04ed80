/*
 * Shows the records of a child table that belong to one parent record as a sidebar list of up to
 * four columns, and opens a record's form in the next sidebar container. createInstance must set
 * the table, the parent key fields and values, and the target container before the view is built,
 * because onCreateView_try builds the header, runs the filter query and fills the adapter from
 * them. Tapping a row or adding a record sets position and replaces the next-level container with
 * a form keyed by the parent keys plus that row's PK_UID; refreshListByfield later edits the row
 * at that position. back and closeChildFragment remove the deeper fragments and trim the
 * activity's parent table list to the entries before this table.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.MainActivity;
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
 * 侧边栏子表列表界面
 */
public class SidebarChildListFragment extends MzTryFragment {

    private TextView tvTitle;
    private ChildListAdapterdapter adapter;
    private String tableName;
    private String primaryKeyValue;// 父记录主键值（逗号分隔）
    /**
     * Names and values pair by index, so the value string must split into at least as many parts
     * as the name string; getQueryFilter and addDataRow both rely on this.
     */
    private String primaryKeyFieldName;// 父记录主键字段名（逗号分隔）
    private String title;
    /**
     * Starts at 4 to match the four header views; getShowFields lowers it for the rest of the
     * fragment's life when the table has fewer query fields, e.g. 3 query fields leave it at 3.
     */
    private int maxColumn = 4;//表格的列数
    private BaseMainActivity activity;
    /**
     * Set by a row tap or a successful add; refreshListByfield uses it as an index into the
     * adapter rows.
     */
    private int position  = -1;// listView的位置： -1表示没有被点中
    private ListView listView;
    /**
     * Compared with fl_layout_sidebar_form (top level) and fl_layout_sidebar_form_child (second
     * level) to choose the container for the next form and what back removes; with any other id a
     * tap opens no form.
     */
    private int fragmentLayoutId;//创建的容器的id
    /**
     * Upper-cased names of the header fields, filled in initView; refreshListByfield upper-cases
     * its argument before looking it up here.
     */
    private ArrayList<String> showFieldNames;
    /**
     * All three helpers are set to type 0 in onCreate_try and run in turn on each new record in
     * addDataRow.
     */
    private AutoFillAttributeBiz autoFillAttributeBiz;
    private AutoFillAttributeCalcBiz autoFillAttributeCalcBiz;
    private AutoIncreaseFieldBHBiz autoIncreaseFieldBHBiz;

    public SidebarChildListFragment() {
        Log.i("TAG","new SidebarChildListFragment()");
    }

    /**
     * The values are kept in fields of the new instance, not in an arguments Bundle; setTableName
     * also resolves the display title.
     */
    public static SidebarChildListFragment createInstance(String tableName, String primaryKeyFieldName, String primaryKeyValue, int fragmentLayoutId) {
      SidebarChildListFragment sidebarChildListFragment = new SidebarChildListFragment();
      sidebarChildListFragment.setTableName(tableName);
      sidebarChildListFragment.setPrimaryKeyValue(primaryKeyValue);
      sidebarChildListFragment.setPrimaryKeyFieldName(primaryKeyFieldName);
      sidebarChildListFragment.setFragmentLayoutId(fragmentLayoutId);
      return sidebarChildListFragment;
    }

    /**
     * The title falls back to the raw table name when DataManager has no table of that name;
     * otherwise it is the table's toString.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
        title = tableName;
        Table tableByName = DataManager.getInstance().getTableByName(tableName);
        if(tableByName != null) {
            title = tableByName.toString();
        }
    }

    public void setPrimaryKeyValue(String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public void setPrimaryKeyFieldName(String primaryKeyFieldName) {
        this.primaryKeyFieldName = primaryKeyFieldName;
    }
    /**
     * 获取Fragment的布局id
     */
    public int getFragmentLayoutId() {
        return fragmentLayoutId;
    }

    public void setFragmentLayoutId(int layoutId) {
        this.fragmentLayoutId = layoutId;
    }

    /**
     * Caches the host activity, which the click handlers, back and closeChildFragment rely on.
     * Registers this fragment in the application stack, which onDestroy_try undoes, and prepares
     * the three auto-fill helpers.
     */
    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // 获取主界面Activity
        activity = (BaseMainActivity) getActivity();
        setActionInfo("子列表界面初始化");// 对错误消息的概括
        MainActivity.showType = "2";
        MapzoneApplication.getInstance().addStack(this);
        autoFillAttributeBiz = new AutoFillAttributeBiz();
        autoFillAttributeBiz.setType(0);
        autoFillAttributeCalcBiz = new AutoFillAttributeCalcBiz();
        autoFillAttributeCalcBiz.setType(0);
        autoIncreaseFieldBHBiz = new AutoIncreaseFieldBHBiz();
        autoIncreaseFieldBHBiz.setType(0);
    }


    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sidebar_list_layout, container, false);
        initView(view);
        MZLog.MZStabilityLog("SidebarChildListFragment，执行侧栏列表");
        return view;
    }

    /**
     * Header fields are chosen before the query so the adapter gets both the rows and the fields
     * to show. The add button is hidden when the hook says so, but it still gets the listener.
     */
    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title_sidebar_list);
        View buttonBack = view.findViewById(R.id.fl_button_back_sidebar_form);
        buttonBack.setOnClickListener(viewListen);
        // With no ChildListIsShowCreate registered in the application, the add button stays
        // visible.
        boolean isShowCreate = isShowCreate(tableName);
        if (!isShowCreate) {
            View addBtn = view.findViewById(R.id.fl_button_sidebar_add);
            addBtn.setVisibility(View.GONE);
        }
        View button = view.findViewById(R.id.fl_button_sidebar_add);
        button.setOnClickListener(viewListen);
        tvTitle.setText(title);
        Table table = DataManager.getInstance().getTable(tableName);
        List<StructField> showFields = getShowFields(table);
        showFieldNames = new ArrayList<>();
        int[] titleViewIds = {
                R.id.fl_sidebar_listview_title_v1,
                R.id.fl_sidebar_listview_title_v2,
                R.id.fl_sidebar_listview_title_v3,
                R.id.fl_sidebar_listview_title_v4};
        // Capped at maxColumn so titleViewIds[i] stays within its four ids; header views beyond
        // the field count keep the visibility set in the layout.
        int size = Math.min(maxColumn, showFields.size());
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) view.findViewById(titleViewIds[i]);
            textView.setVisibility(View.VISIBLE);
            showFieldNames.add(showFields.get(i).sFieldName.toUpperCase());
            textView.setText(showFields.get(i).toString());
        }

        // Loads all columns of the rows whose parent key fields equal the parent values; see
        // getQueryFilter.
        ArrayList<DataRow> dataRows = table.Query("*", getQueryFilter()).getDataRows();

        adapter = new ChildListAdapterdapter(getActivity(), dataRows, table);
        adapter.setShowFields(showFields);
        adapter.setFragment(this);

        listView = (ListView) view.findViewById(R.id.fl_sidebar_listview);
        listView.setAdapter(adapter);
        //给ListView绑定点击事件
        listView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                DataRow item = adapter.getDataRows().get(position);
               SidebarChildListFragment.this.position = position;
                if (fragmentLayoutId == R.id.fl_layout_sidebar_form_child){
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_third, createSidebarFormFragment(item.getTableName(), primaryKeyValue + "," + item.getId(), primaryKeyFieldName + ",PK_UID", R.id.fl_layout_sidebar_form_third)).commit();
                }else if (fragmentLayoutId == R.id.fl_layout_sidebar_form){
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
                    if(fragment != null){
                        // The old third-level form hangs off the child form that the replace below
                        // discards, so it is removed first.
                        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, createSidebarFormFragment(item.getTableName(), primaryKeyValue + "," + item.getId(), primaryKeyFieldName + ",PK_UID", R.id.fl_layout_sidebar_form_child)).commit();
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    //判断是否显示新增按钮
    private boolean isShowCreate(String tablename){
        MapzoneApplication application = MapzoneApplication.getInstance();
        SidebarChildListFragment.ChildListIsShowCreate childListIsShowCreate = application.getChildListIsShowCreate();
        if(childListIsShowCreate != null){
            return childListIsShowCreate.isShowCreate(tablename);
        }
        return true;
    }

    /**
     * Prefers the table's list-view setting, comma separated and matched upper-cased, skips names
     * the table lacks and stops at maxColumn. Example: the setting name,x,code where x is unknown
     * yields NAME and CODE. With no usable setting it takes the first query fields, up to
     * maxColumn.
     */
    private List<StructField> getShowFields(Table table) {
        // 获取列表需要显示的字段
        String fieldsInListViewStr = table.getStructInfo().getFieldsInListViewStr();// 显示列表字符串
        List<StructField> showFields = new ArrayList<>();
        if (!TextUtils.isEmpty(fieldsInListViewStr)) {
            String[] split = fieldsInListViewStr.toUpperCase().split(",");
            if (split != null && split.length > 0) {
                for (String fieldName : split) {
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

        // maxColumn is lowered here so the loop below never reads past the query field list.
        if (showFields.size() <= 0) {//表示：没有设置过显示字段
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
     * 返回按父记录主键拼装的查询条件
     */
    private String getQueryFilter() {
        // Joins the name/value pairs into equality tests with and, quoting each value and doubling
        // its single quotes. Example: names A,B and values 1,x'y give A='1' and B='x''y'.
        String[] split = primaryKeyFieldName.split(",");
        String[] split1 = primaryKeyValue.split(",");
        String sql = "";
        for (int i = 0; i < split.length; i++) {
            if (i == split.length - 1) {
                sql += split[i] + "=" + "'" + split1[i].replace("'", "''") + "'";
            } else {
                sql += split[i] + "=" + "'" + split1[i].replace("'", "''") + "'" + " and ";
            }
        }
        return sql;
    }

    /**
     * Shared by the back and add buttons. For add, a registered ChildTableListen may take over: if
     * onClickAddChildButton returns true, the built-in addDataRow is skipped.
     */
    private MzOnClickListener viewListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            int viewId = v.getId();
            if (viewId == R.id.fl_button_back_sidebar_form) {// 回退按钮
                back();
            } else if (viewId == R.id.fl_button_sidebar_add) {
                ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                if(childTableListen != null){
                    boolean b = childTableListen.onClickAddChildButton(getActivity(), tableName, primaryKeyFieldName, primaryKeyValue);
                    if(b){
                        return;
                    }
                }
                addDataRow();
            }
        }
    };

    /**
     * 添加记录
     */
    private void addDataRow() {

        // Record creation is placed in TryRunMethod's run_try, with setActionInfo naming the step
        // for the error summary.
        new TryRunMethod(getActivity()) {// 重写执行方法

            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("新增记录");


                DataRow childDataRow = new DataRow(tableName);
                Table table = DataManager.getInstance().getTable(tableName);
                // mzguid is filled only when the table has that field, with a fresh random UUID.
                if (table.getStructField("mzguid") != null) {
                    String mzguid = UUID.randomUUID().toString();
                    childDataRow.setValue("mzguid", mzguid);
                }
                // Copies each parent key value into the field of the same name on the new row,
                // which matches it to the filter the list query uses.
                String[] split = primaryKeyFieldName.split(",");
                String[] split1 = primaryKeyValue.split(",");
                for (int i = 0; i < split.length; i++) {
                    childDataRow.setValue(split[i], split1[i]);
                }

                // Must come after the parent keys are set, because extendsField reads the foreign
                // key value from this row.
                ExtendsFieldRuleBean extendsFieldRuleBean = table.getStructInfo().getExtendsFieldRuleBean();
                if (!extendsFieldRuleBean.isEmpty()) {
                    extendsField(childDataRow, extendsFieldRuleBean);
                }

                // The application hook can change the new row before auto-fill runs.
                ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                if(childTableListen != null){
                    childTableListen.onCreateChild(tableName,childDataRow);
                }

                // The helpers take a list, so the single new row is wrapped in one.
                List<DataRow> dataRowList = new ArrayList<>();
                dataRowList.add(childDataRow);

                // -----自动填值、自动计算-----
                MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                Table dataTable = DataManager.getInstance().getTable(tableName);

                // Fill, then calculate, then numbering, each working on the same one-row list.
                autoFillAttributeBiz.autoFill(mapControl, dataTable, dataRowList);
                autoFillAttributeCalcBiz.autoFillCal(mapControl, dataTable, dataRowList);
                autoIncreaseFieldBHBiz.autoIncreaseField(mapControl, dataTable, dataRowList);

                // Only a saved row is appended; after a failed save the list stays as it was.
                // After a save the new row becomes the selected one, and its form opens the same
                // way as for a tapped row, keyed with childDataRow.getId().
                if (dataRowList.get(0).save()) {
                    adapter.getDataRows().add(dataRowList.get(0));
                    position = adapter.getDataRows().size()-1;//让要添加的dataRow被选中
                    Fragment fragment = null;
                    if (fragmentLayoutId == R.id.fl_layout_sidebar_form_child){
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_third, createSidebarFormFragment(childDataRow.getTableName(), primaryKeyValue+","+childDataRow.getId(), primaryKeyFieldName+",PK_UID", R.id.fl_layout_sidebar_form_third)).commit();
                    }else if (fragmentLayoutId == R.id.fl_layout_sidebar_form){
                       fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
                        if(fragment != null){
                            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                        }
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, createSidebarFormFragment(childDataRow.getTableName(), primaryKeyValue+","+childDataRow.getId(), primaryKeyFieldName+",PK_UID", R.id.fl_layout_sidebar_form_child)).commit();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }


    /**
     * 创建 当前click dataRow的子fragment
     */
    private Fragment createSidebarFormFragment(String tablename, String primaryKeyValue,String primaryKeyFieldName,int fragmentLayoutId) {
        // The parameters shadow the fields of the same names, so callers pass the extended key
        // strings, not this list's own keys.
        return UIManager.getInstance().createSidebarFormFragment(tablename, primaryKeyValue, primaryKeyFieldName, fragmentLayoutId);
    }

    // 扩展字段-->新增时
    private void extendsField(DataRow childDataRow, ExtendsFieldRuleBean extendsFieldRuleBean) {
        // Copies the listed extend fields from an existing record of the same table into the new
        // row. The query is SELECT max(CAST(F AS INTEGER)), * FROM T, narrowed to rows whose
        // foreign key equals the new row's value when a foreign key is set.
        String tableName = childDataRow.getTableName();
        String maxValueXHField = "max(CAST(" + extendsFieldRuleBean.getMaxValueXHField() + " AS INTEGER))";
        String extendsFieldSql = "SELECT " + maxValueXHField + ", *  FROM " + tableName;
        String foreignKey = extendsFieldRuleBean.getForeignKey();
        if (!TextUtils.isEmpty(foreignKey)) {
            // The foreign key value comes from the new row, so it must already be set there;
            // single quotes in it are doubled.
            String foreignKeyFilter = " WHERE " + (foreignKey + "='" + String.valueOf(childDataRow.getValue(foreignKey)).replace("'", "''") + "'");
            extendsFieldSql = extendsFieldSql + foreignKeyFilter;
        }
        Table table = DataManager.getInstance().getTable(tableName);
        RecordSet recordSet = table.getDataProvider().rawQuery(extendsFieldSql);
        // Any result other than exactly one row, or an empty max value, leaves the new row
        // unchanged.
        if (recordSet.size() != 1) {
            return;
        }
        DataRow maxValueRow = recordSet.get(0);
        // The max column is read back by the expression text itself, so this key must match the
        // SELECT list exactly.
        if (TextUtils.isEmpty(maxValueRow.getValue(maxValueXHField))) {
            return;
        }
        for (String extendsField : extendsFieldRuleBean.getExtendsFields()) {
            // Extend fields the table lacks are skipped.
            if (table.getStructField(extendsField) == null) {
                continue;
            }
            childDataRow.setValue(extendsField, maxValueRow.getValue(extendsField));
        }
    }

    /***
     * 点击回退键执行的方法
     */
    private void back() {
        // Removes the fragments below this list's level, trims the parent table list and closes
        // the input panel. It then either shows the first remaining parent's form in the top
        // container (a top-level list with entries left) or removes this fragment.
        List<ParentTableBean> otherTableInfo = new ArrayList<>();
        List<ParentTableBean> parentTableBeans = activity.getParentTableBeans();
        Fragment child_fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment third_fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
        if (fragmentLayoutId == R.id.fl_layout_sidebar_form){//first->child->third
            //移除子级和三级页面
            if(child_fragment != null){
                activity.getSupportFragmentManager().beginTransaction().remove(child_fragment).commitAllowingStateLoss();
            }
            if(third_fragment != null){
                activity.getSupportFragmentManager().beginTransaction().remove(third_fragment).commitAllowingStateLoss();
            }
        }else if (fragmentLayoutId == R.id.fl_layout_sidebar_form_child){//child->third
            //移除三级页面
            if(third_fragment != null){
                activity.getSupportFragmentManager().beginTransaction().remove(third_fragment).commitAllowingStateLoss();
            }

        }

        // Keeps the entries before the first one for this table, e.g. A,B,C with this table B
        // leaves A; with no match all are kept. Building a new list and swapping it in after the
        // loop avoids changing the list while it is iterated.
        for (ParentTableBean parentTableInfoBean : parentTableBeans) {
            if (parentTableInfoBean.getParentTableName().equals(tableName)) {
                break;
            } else {
                otherTableInfo.add(parentTableInfoBean);
            }
        }
        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(otherTableInfo);
        // ------关闭输入面板------
        InputTemplate.closeLastPanel();

        // fragmentLayoutId equals fl_layout_sidebar_form in this branch, so the parent form
        // replaces this list in the top container.
        if (fragmentLayoutId == R.id.fl_layout_sidebar_form && activity.getParentTableBeans().size() > 0){//回退到上一级表单
            ParentTableBean pb = activity.getParentTableBeans().get(0);
            Fragment fragment = createSidebarFormFragment(pb.getParentTableName(), pb.getParentPrimaryKeyValue(), pb.getParentPrimaryKeyFieldName(),fragmentLayoutId);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form, fragment).commit();
        }else {//当前fragment取消掉
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }


    /**
     * listView内部数据某个值被修改后，要刷新对应的行
     */
    public void refreshListByfield(String field,String value) {
        // Only header fields count, matched upper-cased; the value is written into the row at
        // position, which a tap or an add must have set.
        if( this.showFieldNames.contains(field.toUpperCase())  ){
            DataRow sidebarRow = this.adapter.getDataRows().get(this.position);
            sidebarRow.setValue(field, value);
           adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requeries with the same parent filter and replaces the adapter rows; position is kept as it
     * is.
     */
    public void refreshList() {
        Table table = DataManager.getInstance().getTable(tableName);
        ArrayList<DataRow> dataRows = table.Query("*", getQueryFilter()).getDataRows();
        adapter.setDataRows(dataRows);
        adapter.notifyDataSetChanged();
    }

    /**
     * Undoes the stack registration from onCreate_try and closes any open input panel.
     */
    @Override
    public void onDestroy_try() throws Exception {
        MapzoneApplication.getInstance().removeStack(this);
        InputTemplate.closeLastPanel();
        super.onDestroy_try();
    }

    /**
     * Application-supplied hook that decides per table whether the add button shows; see
     * isShowCreate.
     */
    public interface ChildListIsShowCreate{
        boolean isShowCreate(String tablename);
    }


    /**
     * 关闭所有下一级的fragment
     */
    public void closeChildFragment(){
        // Does the same removals and parent list trimming as back, but leaves this fragment and
        // its container in place.
        List<ParentTableBean> otherTableInfo = new ArrayList<>();
        List<ParentTableBean> parentTableBeans = activity.getParentTableBeans();
        Fragment child_fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment third_fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
        if (fragmentLayoutId == R.id.fl_layout_sidebar_form){//first->child->third
            //移除子级和三级页面
            if(child_fragment != null){
                activity.getSupportFragmentManager().beginTransaction().remove(child_fragment).commitAllowingStateLoss();
            }
            if(third_fragment != null){
                activity.getSupportFragmentManager().beginTransaction().remove(third_fragment).commitAllowingStateLoss();
            }
        }else if (fragmentLayoutId == R.id.fl_layout_sidebar_form_child){//child->third
            //移除三级页面
            if(third_fragment != null){
                activity.getSupportFragmentManager().beginTransaction().remove(third_fragment).commitAllowingStateLoss();
            }
        }

        for (ParentTableBean parentTableInfoBean : parentTableBeans) {
            if (parentTableInfoBean.getParentTableName().equals(tableName)) {
                break;
            } else {
                otherTableInfo.add(parentTableInfoBean);
            }
        }
        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(otherTableInfo);
        // ------关闭输入面板------
        InputTemplate.closeLastPanel();


    }

    public int getPosition() {
        return position;
    }

    public String getTableName() {
        return tableName;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
