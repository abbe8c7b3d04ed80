/*
 * Lets the user pick which fields of one table appear in query results, with at most four added by
 * row clicks. The table name comes in through the constructor and is also stored in the arguments,
 * so a recreated fragment can restore it. initDate loads the table and its fields, and initView
 * builds the adapter only when the table exists. Selected names live in the shared selectFields
 * list, which the adapter seeds from the struct's saved comma-separated string. Row clicks and the
 * invert, select-all and clear buttons each rewrite that list and string on the struct, save it,
 * then refresh.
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

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuerySettingQResultShowFieldsFragment extends MzTryFragment {
    private Activity activity;
    private String tableName;
    private View parentView;
    private QuerySettingQResultShowFieldsAdapter querySettingQFormAdapter;
    private Table table;
    private ArrayList<StructField> structFields;
    /**
     * Names shown as selected in the list. The adapter's constructor and initData replace this
     * list, and row clicks edit it, so the case of its names follows whichever of these filled it
     * last.
     */
    private ArrayList<String> selectFields = new ArrayList<String>();

    public QuerySettingQResultShowFieldsFragment(Activity ac, String tableName) {
        super();
        activity = ac;
        this.tableName = tableName;
        // Storing the name in the arguments lets onCreate_try recover it when the fragment is
        // built through the no-argument constructor, which leaves activity and tableName null.
        Bundle args = new Bundle();
        args.putString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME, tableName);
        setArguments(args);
    }

    public QuerySettingQResultShowFieldsFragment() {
        super();
    }

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // Only a fragment built by the no-argument constructor reaches this branch, so that is the
        // only case in which tableName is read back from the arguments.
        if (activity == null) {
            activity = getActivity();
            tableName = getArguments().getString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME);
        }
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_query__qresultshowfields_fg, container, false);
        // initDate must come first, because initView creates the adapter and the adapter's field
        // initializers read the struct of table.
        initDate();
        initView();

        return parentView;
    }

    private void initDate() {

        table = DataManager.getInstance().getTable(tableName);
        if (table != null) {
            // structFields stays null when the table is missing, and getCount treats that as an
            // empty list.
            structFields = table.getStructFields();
        }

    }

    private void initView() {
        ListView query_qresult_show_fields_lv = (ListView) parentView.findViewById(R.id.query_qresult_show_fields_lv);
        TextView query_qresult_show_fields_fanxuan = (TextView) parentView.findViewById(R.id.query_qresult_show_fields_fanxuan);
        TextView query_qresult_show_fields_quanxuan = (TextView) parentView.findViewById(R.id.query_qresult_show_fields_quanxuan);
        TextView query_qresult_show_fields_sure = (TextView) parentView.findViewById(R.id.query_qresult_show_fields_sure);
        TextView query_qresult_show_fields_clear = (TextView) parentView.findViewById(R.id.query_qresult_show_fields_clear);
        query_qresult_show_fields_fanxuan.setOnClickListener(onClickListener);
        query_qresult_show_fields_quanxuan.setOnClickListener(onClickListener);
        query_qresult_show_fields_sure.setOnClickListener(onClickListener);
        query_qresult_show_fields_clear.setOnClickListener(onClickListener);
        // With an empty or unknown table name, no adapter is set and the list stays empty.
        if (table != null) {
            querySettingQFormAdapter = new QuerySettingQResultShowFieldsAdapter();
            query_qresult_show_fields_lv.setAdapter(querySettingQFormAdapter);
        }
        query_qresult_show_fields_lv.setOnItemClickListener(new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {

                // The clicked field is toggled against the saved string, which is read from the
                // table again on each click.
                String addField = structFields.get(position).sFieldName;
                String fieldsInListViewStr = DataManager.getInstance().getTable(tableName).getStructInfo()
                        .getFieldsInListViewStr();
                String fieldsToSave = "";
                if (!TextUtils.isEmpty(fieldsInListViewStr)) {
                    List<String> selectFieldLList = Arrays.asList(fieldsInListViewStr.toLowerCase().split(","));
                    ArrayList<String> selectFieldList = new ArrayList(selectFieldLList);
                    // Saved names are compared in lower case, whatever case they were saved in. The
                    // removal tries lower case first, then upper.
                    if (selectFieldList.contains(addField.toUpperCase()) || selectFieldList.contains(addField.toLowerCase())) {
                        // For example, with selectFields holding a and b and "a,b" saved, clicking
                        // a removes it and fieldsToSave becomes "b", while clicking c adds it and
                        // gives "a,b,c".
                        boolean remove = selectFields.remove(addField.toLowerCase());
                        if (!remove) {
                            selectFields.remove(addField.toUpperCase());
                        }
                    } else {

                        // At most four fields can be shown in the query result
                        if (selectFieldList.size() >= 4) {
                            String message = "查询结果只能显示四项，如果要显示当前字段需要将已选择的一个字段取消勾选状态。";
                            AlertDialogs.getInstance().showCustomViewDialog(activity, message);
                            return;
                        }
                        selectFields.add(addField);
                    }
                    // Rebuilds the comma-separated string from selectFields in order. If the last
                    // field was removed, fieldsToSave stays empty and an empty string is saved.
                    if (selectFields.size() > 0) {
                        int size = selectFields.size();
                        for (int i = 0; i < size; i++) {
                            String fieldName = selectFields.get(i);
                            if (TextUtils.isEmpty(fieldsToSave)) {
                                fieldsToSave = fieldName;
                            } else {
                                fieldsToSave += "," + fieldName;
                            }
                        }
                    }
                } else {
                    // With nothing saved, the list restarts with just the clicked field, so the
                    // four-field check is not reached.
                    selectFields = new ArrayList<String>();
                    selectFields.add(addField);
                    fieldsToSave = addField;
                }
                // The list and its string form are set together and saved before the rows redraw.
                // initData is not called here, so selectFields keeps the case it had.
                Struct struct = DataManager.getInstance().getTable(tableName).getStructInfo();
                struct.setFieldsInListView(selectFields);
                struct.setFieldsInListViewStr(fieldsToSave);
                struct.saveProperties(FileUtils.getOpenStructPath());
                querySettingQFormAdapter.notifyDataSetChanged();

            }

        });

    }

    /**
     * Sets the root view's width to the query_panel_width dimension, truncated to whole pixels,
     * and makes it fill the parent's height. It needs parentView to exist.
     */
    private void initDisplay() {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                (int) activity.getResources().getDimension(R.dimen.query_panel_width), LinearLayout.LayoutParams.MATCH_PARENT);
        parentView.setLayoutParams(linearLayoutParams);
    }

    /**
     * Slides a view in from one full width of itself to the right back to its own position over
     * 300 ms, with no vertical motion.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;

    }

    public void close() {

        // Removes this fragment only when it has a fragment manager. Committing with state loss
        // allowed lets the removal go through after the activity has saved its state.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Kept in a row's tag so that recycled rows can skip the findViewById calls.
     */
    class ViewHodler {
        private TextView query_setting_qform_lv_item_tv;
        private ImageView query_setting_qform_lv_item_iv;
    }

    class QuerySettingQResultShowFieldsAdapter extends BaseAdapter {
        /**
         * These initializers run when the adapter is built and need a non-null table, which
         * initView checks before it creates the adapter.
         */
        private Struct struct = table.getStructInfo();
        private String fieldsInListViewStr = struct.getFieldsInListViewStr();

        private QuerySettingQResultShowFieldsAdapter() {
            super();
            // The constructor lower-cases the names. initData, by contrast, upper-cases them,
            // which is why lookups check both cases.
            if (!TextUtils.isEmpty(fieldsInListViewStr)) {
                List<String> selectFieldLList = Arrays.asList(fieldsInListViewStr.toLowerCase().split(","));
                selectFields = new ArrayList<String>(selectFieldLList);
            }
            else {
                selectFields = new ArrayList<String>();
            }
        }

        /**
         * Reloads selectFields from the saved string after a button has rewritten it. Each caller
         * follows it with notifyDataSetChanged so that the rows show the new list.
         */
        private void initData() {
            struct = table.getStructInfo();
            fieldsInListViewStr = struct.getFieldsInListViewStr();

            if (!TextUtils.isEmpty(fieldsInListViewStr)) {
                fieldsInListViewStr = fieldsInListViewStr.toUpperCase();
                List<String> selectFieldLList = Arrays.asList(fieldsInListViewStr.split(","));
                selectFields = new ArrayList<String>(selectFieldLList);
            }
            else {
                selectFields = new ArrayList<String>();
            }
        }

        @Override
        public int getCount() {
            // Returns zero when structFields is null, which happens when initDate found no table.
            return (structFields == null || structFields.size() == 0) ? 0 : structFields.size();
        }

        @Override
        public Object getItem(int position) {
            return structFields.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler viewHolder;
            // Only new rows are inflated and given a holder. Recycled rows take the holder back
            // from their tag.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.query_setting_qform_lv_item, null);
                viewHolder = new ViewHodler();
                viewHolder.query_setting_qform_lv_item_tv = (TextView) convertView.findViewById(R.id.query_setting_qform_lv_item_tv);
                viewHolder.query_setting_qform_lv_item_iv = (ImageView) convertView.findViewById(R.id.query_setting_qform_lv_item_iv);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHodler) convertView.getTag();
            }
            String sFieldName = structFields.get(position).sFieldName;
            viewHolder.query_setting_qform_lv_item_tv.setText(structFields.get(position).sFieldAliasName);
            // Both cases are checked because selectFields may hold lower-case names from the
            // constructor or from row clicks, or upper-case names from initData.
            if (selectFields.contains(sFieldName.toUpperCase()) || selectFields.contains(sFieldName.toLowerCase())) {
                setBackgroundWithSelectState(viewHolder.query_setting_qform_lv_item_iv, true);
            } else {
                setBackgroundWithSelectState(viewHolder.query_setting_qform_lv_item_iv, false);
            }

            return convertView;
        }

    }

    MzOnClickListener onClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View view) throws Exception {
            int id = view.getId();
            if (id == R.id.query_qresult_show_fields_fanxuan) {
                // Show every field that is not currently shown; with nothing shown, show all
                String fieldsToSave = "";
                Table table = DataManager.getInstance().getTable(tableName);
                Struct struct = table.getStructInfo();
                String fieldsInListViewStr = struct.getFieldsInListViewStr();
                if (!TextUtils.isEmpty(fieldsInListViewStr)) {
                    List<String> selectFieldLList = Arrays.asList(fieldsInListViewStr.toLowerCase().split(","));
                    ArrayList<String> selectFieldList = new ArrayList(selectFieldLList);
                    // This local list shadows the field of the same name. The field is brought up
                    // to date afterwards by initData.
                    ArrayList<String> selectFields = new ArrayList<String>();
                    ArrayList<StructField> structFields = struct.getStructFields();
                    int size = structFields.size();
                    for (int i = 0; i < size; i++) {
                        StructField structField = structFields.get(i);
                        String fieldName = structField.sFieldName;
                        // Field names are lower case, and so is the saved list here. For example,
                        // with fields a, b, c, d and "A,c" saved, the result is "b,d".
                        if (!selectFieldList.contains(fieldName)) {
                            selectFields.add(fieldName);
                            if (TextUtils.isEmpty(fieldsToSave)) {
                                fieldsToSave = fieldName;
                            } else {
                                fieldsToSave += "," + fieldName;
                            }
                        }
                    }
                    struct.setFieldsInListView(selectFields);
                    struct.setFieldsInListViewStr(fieldsToSave);
                    struct.saveProperties(FileUtils.getOpenStructPath());

                    // initData reloads the shared list from the newly saved string before the
                    // redraw.
                    querySettingQFormAdapter.initData();
                    querySettingQFormAdapter.notifyDataSetChanged();
                } else {
                    // With nothing saved, every field is saved in struct order, the same result as
                    // select all.
                    ArrayList<String> selectFields = new ArrayList<String>();
                    ArrayList<StructField> structFields = struct.getStructFields();
                    int size = structFields.size();
                    for (int i = 0; i < size; i++) {
                        StructField structField = structFields.get(i);
                        String fieldName = structField.sFieldName;
                        selectFields.add(fieldName);
                        if (TextUtils.isEmpty(fieldsToSave)) {
                            fieldsToSave = fieldName;
                        } else {
                            fieldsToSave += "," + fieldName;
                        }
                    }
                    struct.setFieldsInListView(selectFields);

                    struct.setFieldsInListViewStr(fieldsToSave);

                    struct.saveProperties(FileUtils.getOpenStructPath());

                    querySettingQFormAdapter.initData();
                    querySettingQFormAdapter.notifyDataSetChanged();
                }

            } else if (id == R.id.query_qresult_show_fields_quanxuan) {
                // Saves every field in struct order, even when that is more than the four fields a
                // row click allows. For example, fields a, b and c save "a,b,c", and initData then
                // loads A, B and C.
                String fieldsToSave2 = "";
                Table table2 = DataManager.getInstance().getTable(tableName);
                Struct struct2 = table2.getStructInfo();
                ArrayList<String> selectFields2 = new ArrayList<String>();
                ArrayList<StructField> structFields2 = struct2.getStructFields();
                int size2 = structFields2.size();
                for (int i = 0; i < size2; i++) {
                    StructField structField = structFields2.get(i);
                    String fieldName = structField.sFieldName;
                    selectFields2.add(fieldName);
                    if (TextUtils.isEmpty(fieldsToSave2)) {
                        fieldsToSave2 = fieldName;
                    } else {
                        fieldsToSave2 += "," + fieldName;
                    }
                }
                struct2.setFieldsInListView(selectFields2);

                struct2.setFieldsInListViewStr(fieldsToSave2);

                struct2.saveProperties(FileUtils.getOpenStructPath());

                querySettingQFormAdapter.initData();
                querySettingQFormAdapter.notifyDataSetChanged();
            } else if (id == R.id.query_qresult_show_fields_sure) {
                // Replaces the query content container with the results view for this table. It
                // then sets QueryFragment's static current type and passes the same value and the
                // table name to its listener.
                QueryContentFragment queryContentFragment = new QueryContentFragment(activity, tableName);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.query_fragment_content_fl, queryContentFragment)
                        .commitAllowingStateLoss();
                QueryFragment.currentType = 4;
                QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(4, tableName);
            } else if (id == R.id.query_qresult_show_fields_clear) {
                // Clearing saves an empty list and an empty string, so initData leaves
                // selectFields empty and every row shows the normal image.
                String clearFieldsToSave = "";
                ArrayList<String> clearFields = new ArrayList<String>();
                Table clearTable = DataManager.getInstance().getTable(tableName);
                Struct clearStruct = clearTable.getStructInfo();
                clearStruct.setFieldsInListView(clearFields);

                clearStruct.setFieldsInListViewStr(clearFieldsToSave);
                clearStruct.saveProperties(FileUtils.getOpenStructPath());
                querySettingQFormAdapter.initData();
                querySettingQFormAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Used by the adapter to show whether a field is selected through the row's image.
     */
    private void setBackgroundWithSelectState(ImageView v, boolean isSelected) {
        if (isSelected) {
            v.setImageResource(R.drawable.btn_shortcut_item_selected);
        } else {
            v.setImageResource(R.drawable.btn_shortcut_item_normal);
        }
    }

}
