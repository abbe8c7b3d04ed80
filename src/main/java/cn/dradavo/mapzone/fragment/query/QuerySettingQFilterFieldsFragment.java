/*
 * Lets the user choose which tables can be queried and, for the current table, which fields go
 * into its query field list. The left list shows every table from DataManager with a toggle that
 * adds or removes it from the queryable set in DataProperties. The right list shows the current
 * table's fields, minus QueryFilterConditionSelectFragment2.excludeFields, and checks those named
 * in the Struct's comma-separated query field string. Each field click, invert or select-all
 * rewrites that string, saves it to FileUtils.getOpenStructPath() and reloads the right list. The
 * adapters and listeners share tableName, clicktableName, showStructFields and selectFields.
 * Confirm raises QueryFragment.backFieldsFilter and asks QueryFragment to switch to type 1 for the
 * table.
 */
package cn.dradavo.mapzone.fragment.query;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.annotation.Nullable;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataProperties;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

//设置-查询字段过滤
public class QuerySettingQFilterFieldsFragment extends MzTryFragment {

    private View parentView;
    private Activity activity;

    /**
     * Filled from getQueryTables(false). Its indices are the left list positions that rows carry
     * as view tags.
     */
    private ArrayList<Table> tables;//所有表集合
    private DataProperties dataProperties;
    /**
     * The part of tables that dataProperties marks queryable. The icon toggle keeps it in step
     * with dataProperties.
     */
    private ArrayList<Table> queryTables;//表名将要被查询的表的集合

    private LeftListViewItemClickListener leftListViewItemClickListener;

    /**
     * The table whose fields the right list shows. While it is empty, the field list reports no
     * items.
     */
    private String tableName = "";//要查询的表名

    /**
     * Set only by tapping a table name. Once set, it decides the left-row highlight instead of
     * tableName.
     */
    private String clicktableName;
    private QuerySettingQFilterFieldsAdapter2 querySettingQFilterFieldsAdapter2;
    private QuerySettingQFilterFieldsAdapter querySettingQFormFilterFieldsAdapter;

    /**
     * The current table's fields whose upper-cased name is not in excludeFields. Right-list
     * positions index into this list.
     */
    private ArrayList<StructField> showStructFields;//显示的字段集合

    /**
     * The names parsed from the current table's query field string, each kept once. Rebuilt
     * whenever the field adapter loads a table; getView reads it for the check icons.
     */
    private ArrayList<String> selectFields = new ArrayList<>();//选中的字段集合

    /**
     * The table name is also stored in the arguments under INTENT_KEY_TABLENAME, so an instance
     * built with the no-argument constructor can read it back in onCreate_try.
     */
    public QuerySettingQFilterFieldsFragment(Activity activity, String tableName) {
        this.activity = activity;
        this.tableName = tableName;
        Bundle args = new Bundle();
        args.putString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME, tableName);
        setArguments(args);
    }

    public QuerySettingQFilterFieldsFragment() {
    }

    @Override
    public void onCreate_try(@Nullable Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // The name is read from the arguments only on this path, that is, when the no-argument
        // constructor left activity null.
        if (activity == null) {
            activity = getActivity();
            tableName = getArguments().getString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView_try(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_query__qfilterfields_fg, container, false);
        // initDate must run before initView, because both adapters read tables, queryTables and
        // the defaulted tableName.
        initDate();
        initView();
        return parentView;
    }

    /**
     * Keeps only the queryable tables. If no name was given and at least one is queryable, the
     * first one becomes current; for tables [A, B, C] with B and C queryable, tableName becomes
     * "B". With none queryable, tableName stays empty until a row draw or a name tap sets it.
     */
    private void initDate() {
        leftListViewItemClickListener = new LeftListViewItemClickListener();
        queryTables = new ArrayList<>();
        dataProperties = DataManager.getInstance().getProperties();
        tables = DataManager.getInstance().getQueryTables(false);
        for (int i = 0; i < tables.size(); i++) {
            Table table = tables.get(i);
            if (dataProperties.isQueryableTable(table)) {
                queryTables.add(table);
            }
        }
        if (queryTables.size() != 0 && TextUtils.isEmpty(tableName)) {
            tableName = queryTables.get(0).getTableName();
        }
    }

    private void initView() {
        ListView query_qresult_show_table_lv = parentView.findViewById(R.id.query_qresult_show_table_lv);
        // Gets the full tables list rather than queryTables, so tables that are not queryable
        // still appear, with an unchecked icon.
        querySettingQFilterFieldsAdapter2 = new QuerySettingQFilterFieldsAdapter2(tables);
        query_qresult_show_table_lv.setAdapter(querySettingQFilterFieldsAdapter2);
        ListView query_qresult_show_fields_lv = parentView.findViewById(R.id.query_qresult_show_fields_lv);

        TextView query_filter_fields_fanxuan = parentView.findViewById(R.id.query_filter_fields_fanxuan);
        TextView query_filter_fields_quanxuan = parentView.findViewById(R.id.query_filter_fields_quanxuan);
        TextView query_filter_fields_sure = parentView.findViewById(R.id.query_filter_fields_sure);

        query_filter_fields_fanxuan.setOnClickListener(onClickListener);
        query_filter_fields_quanxuan.setOnClickListener(onClickListener);
        query_filter_fields_sure.setOnClickListener(onClickListener);

        // Built after initDate so it loads the fields of the defaulted table.
        querySettingQFormFilterFieldsAdapter = new QuerySettingQFilterFieldsAdapter(tableName);
        query_qresult_show_fields_lv.setAdapter(querySettingQFormFilterFieldsAdapter);


        // Toggles one field in the stored comma list. If the clicked name is present, every copy
        // is dropped and the rest are rejoined: "A,B,C" with B clicked gives "A,C". Otherwise the
        // name is appended: "A,C" with B clicked gives "A,C,B".
        query_qresult_show_fields_lv.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes showStructFields, the same list and order the field adapter
                // displays.
                StructField structField = showStructFields.get(position);
                String sFieldName = structField.sFieldName;
                String fanxuanFields = "";
                Table table = DataManager.getInstance().getTable(tableName);
                Struct structInfo = table.getStructInfo();
                String fieldsStr = structInfo.getQueryFieldsStr();
                boolean f = false;
                if (!TextUtils.isEmpty(fieldsStr)) {
                    String[] fields = fieldsStr.split(",");
                    for (int i = 0; i < fields.length; i++) {
                        String field = fields[i];
                        if (field.equals(sFieldName)) {
                            f = true;
                        } else {
                            if (TextUtils.isEmpty(fanxuanFields)) {
                                fanxuanFields = field;
                            } else {
                                fanxuanFields = fanxuanFields + "," + field;
                            }
                        }
                    }
                }
                // The new string is built from the stored value, not from selectFields.
                // selectFields is patched to match so the redraw shows the new check without
                // reloading the table.
                if (f) {//取消选中
                    selectFields.remove(sFieldName);
                } else {//选中
                    if (TextUtils.isEmpty(fieldsStr)) {
                        fanxuanFields = sFieldName;
                    } else {
                        fanxuanFields = fieldsStr + "," + sFieldName;
                    }
                    selectFields.add(sFieldName);
                }
                // Each click is saved at once, so confirm has nothing left to write.
                structInfo.setQueryFieldsStr(fanxuanFields);
                structInfo.saveProperties(FileUtils.getOpenStructPath());
                querySettingQFormFilterFieldsAdapter.notifyDataSetChanged();
            }
        });


    }


    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            // Invert replaces the stored list with every non-excluded field that was not stored,
            // in struct order.
            if (view.getId() == R.id.query_filter_fields_fanxuan) {//反选
                Table table = DataManager.getInstance().getTable(tableName);
                Struct structInfo = table.getStructInfo();
                String fieldsStr = structInfo.getQueryFieldsStr();
                String fanxuanFields = "";
                // With nothing stored, inverting selects all non-excluded fields.
                if (fieldsStr == null || TextUtils.isEmpty(fieldsStr)) {
                    ArrayList<StructField> structFields = structInfo.getStructFields();
                    for (int i = 0; i < structFields.size(); i++) {
                        StructField structField = structFields.get(i);
                        String sFieldName = structField.sFieldName;
                        if (!QueryFilterConditionSelectFragment2.excludeFields.contains(sFieldName.toUpperCase())) {
                            if (TextUtils.isEmpty(fanxuanFields)) {
                                fanxuanFields = sFieldName;
                            } else {
                                fanxuanFields = fanxuanFields + "," + sFieldName;
                            }
                        }
                    }
                    structInfo.setQueryFieldsStr(fanxuanFields);
                    structInfo.saveProperties(FileUtils.getOpenStructPath());
                    // setTableName re-reads the string just saved into selectFields.
                    // notifyDataSetChanged alone would redraw stale checks, because getView reads
                    // selectFields.
                    querySettingQFormFilterFieldsAdapter.setTableName(tableName);
                    querySettingQFormFilterFieldsAdapter.notifyDataSetChanged();
                } else {
                    // Stored names are deduplicated, then each non-excluded struct field not among
                    // them is collected. For fields A, B, C, D with "B,D" stored, the result is
                    // "A,C". Stored names that are no longer struct fields drop out.
                    String[] fields = fieldsStr.split(",");
                    ArrayList<String> feids = new ArrayList<>();
                    for (int i = 0; i < fields.length; i++) {
                        String field = fields[i];
                        if (!feids.contains(field)) {
                            feids.add(field);
                        }
                    }
                    ArrayList<StructField> structFields = structInfo.getStructFields();
                    for (int i = 0; i < structFields.size(); i++) {
                        StructField structField = structFields.get(i);
                        String sFieldName = structField.sFieldName;
                        if (!QueryFilterConditionSelectFragment2.excludeFields.contains(sFieldName.toUpperCase())) {
                            if (!feids.contains(sFieldName)) {
                                if (TextUtils.isEmpty(fanxuanFields)) {
                                    fanxuanFields = sFieldName;
                                } else {
                                    fanxuanFields = fanxuanFields + "," + sFieldName;
                                }
                            }
                        }
                    }
                    structInfo.setQueryFieldsStr(fanxuanFields);
                    structInfo.saveProperties(FileUtils.getOpenStructPath());
                    querySettingQFormFilterFieldsAdapter.setTableName(tableName);
                    querySettingQFormFilterFieldsAdapter.notifyDataSetChanged();

                }
            } else if (view.getId() == R.id.query_filter_fields_quanxuan) {//全选
                // Select-all overwrites any stored list with all non-excluded fields in struct
                // order.
                String quanxuanFields = "";
                Table table = DataManager.getInstance().getTable(tableName);
                Struct structInfo = table.getStructInfo();
                ArrayList<StructField> structFields = structInfo.getStructFields();
                for (int i = 0; i < structFields.size(); i++) {
                    StructField structField = structFields.get(i);
                    String sFieldName = structField.sFieldName;
                    if (!QueryFilterConditionSelectFragment2.excludeFields.contains(sFieldName.toUpperCase())) {
                        if (TextUtils.isEmpty(quanxuanFields)) {
                            quanxuanFields = sFieldName;
                        } else {
                            quanxuanFields = quanxuanFields + "," + sFieldName;
                        }
                    }
                }
                structInfo.setQueryFieldsStr(quanxuanFields);
                structInfo.saveProperties(FileUtils.getOpenStructPath());
                querySettingQFormFilterFieldsAdapter.setTableName(tableName);
                querySettingQFormFilterFieldsAdapter.notifyDataSetChanged();
            } else if (view.getId() == R.id.query_filter_fields_sure) {
                // Nothing is saved here, since each change was already saved. The static flag and
                // type 1 with the table name tell QueryFragment to go back to the field filter
                // view.
                QueryFragment.backFieldsFilter = true;
                QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(1, tableName);
            }
        }
    };


    /**
     * Shared click handler for both clickable parts of a left-list row. The row position comes
     * from the tag set in getView.
     */
    class LeftListViewItemClickListener {
        MzOnClickListener onClickListener = new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                // Tapping a name makes that table current. The field adapter reloads for it, and
                // the left list redraws so the highlight moves.
                if (view.getId() == R.id.query_setting_qform_lv_item_tv) {
                    int position = (int) view.getTag();
                    Table table = tables.get(position);
                    clicktableName = table.getTableName();
                    tableName = clicktableName;
                    querySettingQFormFilterFieldsAdapter.setTableName(tableName);
                    querySettingQFormFilterFieldsAdapter.notifyDataSetChanged();
                    querySettingQFilterFieldsAdapter2.notifyDataSetChanged();
                    return;
                } else if (view.getId() == R.id.query_setting_qform_lv_item_iv_ll) {
                    int position = (int) view.getTag();
                    Table table = tables.get(position);
                    if (!dataProperties.isQueryableTable(table)) {
                        dataProperties.addQueryableTable(table);
                        if (!queryTables.contains(table)) {
                            queryTables.add(table);
                        }
                    } else {
                        dataProperties.removeQueryableTable(table.getTableName());
                        if (queryTables.contains(table)) {
                            queryTables.remove(table);
                        }
                    }
                    dataProperties.saveProperties(FileUtils.getOpenStructPath());
                    querySettingQFilterFieldsAdapter2.notifyDataSetChanged();
                }
            }
        };

        public MzOnClickListener getOnClickListener() {
            return onClickListener;
        }
    }


    /**
     * Left-list adapter over every table. Each row shows the table alias and a check icon for
     * queryable state.
     */
    class QuerySettingQFilterFieldsAdapter2 extends BaseAdapter {
        private ArrayList<Table> tables;

        public QuerySettingQFilterFieldsAdapter2(ArrayList<Table> tables) {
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
            // A new row is inflated on every call, with convertView ignored, so tags and listeners
            // are set fresh for each row.
            View view = View.inflate(activity, R.layout.query_setting_qf_filter_lv_item, null);

            TextView query_setting_qform_lv_item_tv = view.findViewById(R.id.query_setting_qform_lv_item_tv);
            ImageView iv_query_setting_qform_item = view.findViewById(R.id.query_setting_qform_lv_item_iv);
            LinearLayout query_setting_qform_lv_item_iv_ll = view.findViewById(R.id.query_setting_qform_lv_item_iv_ll);

            // Both clickable parts carry the row position so the shared handler can find the
            // table.
            query_setting_qform_lv_item_iv_ll.setTag(position);
            query_setting_qform_lv_item_tv.setTag(position);

            query_setting_qform_lv_item_iv_ll.setOnClickListener(leftListViewItemClickListener.getOnClickListener());
            query_setting_qform_lv_item_tv.setOnClickListener(leftListViewItemClickListener.getOnClickListener());

            Table table = tables.get(position);
            query_setting_qform_lv_item_tv.setText(table.getTableAliasName());

            // The icon starts unchecked and is set below from queryTables.
            setBackgroundWithSelectState(iv_query_setting_qform_item, false);

            // Before any name tap, the row matching tableName is highlighted; after one, the row
            // matching clicktableName is.
            if (TextUtils.isEmpty(clicktableName)) {
                if (tableName.equals(table.getTableName())) {
                    query_setting_qform_lv_item_tv.setBackgroundColor(activity.getResources().getColor(R.color.blue_a));
                }
            } else {
                if (clicktableName.equals(table.getTableName())) {
                    query_setting_qform_lv_item_tv.setBackgroundColor(activity.getResources().getColor(R.color.blue_a));
                }
            }

            if (queryTables.contains(table)) {
                // Drawing a queryable row fills an empty tableName with that table, so the first
                // such row drawn becomes current and the field list shows its fields.
                if (TextUtils.isEmpty(tableName)) {
                    tableName = table.getTableName();
                    // setTableName rebuilds showStructFields and selectFields, so the right list
                    // switches to this table straight away.
                    querySettingQFormFilterFieldsAdapter.setTableName(tableName);
                    querySettingQFormFilterFieldsAdapter.notifyDataSetChanged();
                }
                setBackgroundWithSelectState(iv_query_setting_qform_item, true);
            } else {
                setBackgroundWithSelectState(iv_query_setting_qform_item, false);
            }
            return view;
        }
    }

    //查询字段列表
    class QuerySettingQFilterFieldsAdapter extends BaseAdapter {
        private String fieldsQueryStr;
        private Struct struct;
        private Table table;

        /**
         * Loads the data for the right list into outer-class fields, so the item click listener
         * and getView read the same lists. selectFields is reset even for an empty name;
         * showStructFields is then left as it was, and getCount returns 0.
         */
        private QuerySettingQFilterFieldsAdapter(String tableName) {
            selectFields = new ArrayList<>();
            if (!TextUtils.isEmpty(tableName)) {
                table = DataManager.getInstance().getTable(tableName);
                ArrayList<StructField> structFields = table.getStructFields();
                int size = structFields.size();

                showStructFields = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    StructField structField = structFields.get(i);
                    String sFieldName = structField.sFieldName;

                    if (!QueryFilterConditionSelectFragment2.excludeFields.contains(sFieldName.toUpperCase())) {
                        showStructFields.add(structField);
                    }
                }

                struct = table.getStructInfo();
                fieldsQueryStr = struct.getQueryFieldsStr();
                // An empty string leaves nothing selected. Otherwise each name is kept once, so
                // "A,B,A" gives [A, B].
                if (!TextUtils.isEmpty(fieldsQueryStr)) {
                    String[] fields = fieldsQueryStr.split(",");
                    for (int i = 0; i < fields.length; i++) {
                        String field = fields[i];
                        if (!selectFields.contains(field)) {
                            selectFields.add(field);
                        }
                    }
                }
            }
        }

        /**
         * Does the same load as the constructor for another table. Callers follow it with
         * notifyDataSetChanged so the rows are redrawn.
         */
        private void setTableName(String tableName) {
            selectFields = new ArrayList<>();
            if (!TextUtils.isEmpty(tableName)) {
                table = DataManager.getInstance().getTable(tableName);
                ArrayList<StructField> structFields = table.getStructFields();
                int size = structFields.size();

                showStructFields = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    StructField structField = structFields.get(i);
                    String sFieldName = structField.sFieldName;
                    if (!QueryFilterConditionSelectFragment2.excludeFields.contains(sFieldName.toUpperCase())) {
                        showStructFields.add(structField);
                    }
                }

                struct = table.getStructInfo();
                fieldsQueryStr = struct.getQueryFieldsStr();
                if (!TextUtils.isEmpty(fieldsQueryStr)) {
                    String[] fields = fieldsQueryStr.split(",");
                    for (int i = 0; i < fields.length; i++) {
                        String field = fields[i];
                        if (!selectFields.contains(field)) {
                            selectFields.add(field);
                        }
                    }
                }
            }
        }

        /**
         * Checks the outer tableName, not this adapter's table. An empty name means zero rows, so
         * getView never reads an unset showStructFields.
         */
        @Override
        public int getCount() {
            if (TextUtils.isEmpty(tableName)) {
                return 0;
            }
            return showStructFields.size();
        }

        @Override
        public Object getItem(int position) {
            return showStructFields.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the left-row layout but only fills its text and icon. Clicks here come
            // through the ListView item listener, not per-view listeners.
            View view = View.inflate(activity, R.layout.query_setting_qf_filter_lv_item, null);
            TextView tv_query_setting_qform_item = view.findViewById(R.id.query_setting_qform_lv_item_tv);
            ImageView iv_query_setting_qform_item = view.findViewById(R.id.query_setting_qform_lv_item_iv);
            String sFieldName = showStructFields.get(position).sFieldName;
            tv_query_setting_qform_item.setText(showStructFields.get(position).sFieldAliasName);

            // Checked state is matched on sFieldName, while the row text shows the alias name.
            if (selectFields.contains(sFieldName)) {
                setBackgroundWithSelectState(iv_query_setting_qform_item, true);
            } else {
                setBackgroundWithSelectState(iv_query_setting_qform_item, false);
            }
            return view;
        }
    }

    /**
     * Switches the row icon between the selected and normal shortcut drawables.
     */
    private void setBackgroundWithSelectState(ImageView imageView, boolean isSelected) {
        int resId;
        if (isSelected) {
            resId = R.drawable.btn_shortcut_item_selected;
        } else {
            resId = R.drawable.btn_shortcut_item_normal;
        }
        imageView.setImageResource(resId);
    }

    /**
     * Sets the root view to the query_panel_width dimension wide and the parent's full height.
     */
    private void initDisplay() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int) activity.getResources().getDimension(
                        R.dimen.query_panel_width), LinearLayout.LayoutParams.MATCH_PARENT);// 宽，高
        parentView.setLayoutParams(lp);
    }

    /**
     * Slides in from the right: X goes from one view width to 0 and Y stays at 0, over 300 ms.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * Removal is skipped when the fragment has no fragment manager; the commit tolerates state
     * having been saved.
     */
    public void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

}
