/*
 * A single horizontal row that edits one query condition. It has a field spinner, an operator
 * spinner, and either a dictionary spinner or a text box for the value. setAdapter must be called
 * first; it stores the ItemReflect and an optional saved FilterItem, then restores the saved
 * selections through initData while isInit is true. Choosing a field fills the operator list and
 * the value control via update. Choosing a dictionary value writes its code into the shared
 * DataRow and asks the parent QueryView to refresh the other rows, which react in
 * updateForRelationGroup. getFilterItem turns the current selections back into a FilterItem
 * through the reflect.
 */
package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

/**
 * 查询条件视图
 */
public class FilterView extends LinearLayout {
    public Spinner spField;
    public Spinner spRelation;
    private Spinner spValues_Dic;// 是字典型字段
    private EditText tvValue;// 不是字典型字段
    private Button btnDelete;
    private Context context;
    private QueryView parentView;
    private ItemReflect reflect;
    private FilterItem filterItem;
    /**
     * Cleared by update for text fields, or by the first dictionary value selection for dictionary
     * fields.
     */
    private boolean isInit = true;//第一次加载的时候使用，用来给界面设置默认值
    private float dp;
    /**
     * Set when updateForRelationGroup swaps the dictionary adapter, so the selection event caused
     * by that swap neither writes to dataRow nor refreshes other rows.
     */
    private boolean isUpdate = false;
    /**
     * Supplies dictionaries and receives the chosen code for each field name, keyed by sFieldName.
     */
    private DataRow dataRow;
    private StructField structField;
    private int itemHeight = DEFAULT_ITEM_HEIGHT;
    public static final int VALUES_TYPE_SPINNER = 1;
    public static final int VALUES_TYPE_EDITTEXT = 2;
    public static final int DEFAULT_ITEM_HEIGHT = 48;
    /**
     * Placeholder text for an empty value, written by FilterItem.toJson and turned back into "" by
     * getQueryItem.
     */
    public static final String EMPTY = "[ 空 ]";

    public FilterView(Context context, final QueryView parent, DataRow dataRow) {
        super(context);
        this.context = context;
        parentView = parent;
        this.dataRow = dataRow;
        // Density converts dp to pixels; at density 2.0, the 16dp padding becomes 32px and the
        // 48dp height becomes 96px.
        dp = context.getResources().getDisplayMetrics().density;

        // Zero width with weight 1 splits the row equally among the visible field, operator and
        // value controls; the delete button keeps its own size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        spField = new Spinner(context);
        spRelation = new Spinner(context);
        spValues_Dic = new Spinner(context);
        tvValue = new EditText(context);

        // Only one value control is shown at a time; update switches between the two.
        tvValue.setVisibility(View.GONE);
        tvValue.setGravity(Gravity.CENTER);
        tvValue.setTextSize(16);//文字字体大小
        this.addView(spField, params);
        this.addView(spRelation, params);
        this.addView(spValues_Dic, params);
        this.addView(tvValue, params);


        btnDelete = new Button(context);
        btnDelete.setText("删除");
        btnDelete.setVisibility(View.GONE);
        btnDelete.setOnClickListener(new MzOnClickListener() {

            @Override
            public void onClick_try(View arg0) {
                // Removal is handed to the parent QueryView, which manages the rows.
                parent.removeItem(FilterView.this);
            }
        });
        this.addView(btnDelete);

        this.setPadding((int) (16 * dp), (int) (4 * dp), (int) (16 * dp), (int) (4 * dp));
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (itemHeight * dp));
        this.setLayoutParams(params2);
    }

    public IReflect getAdapter() {
        return reflect;
    }

    public void setAdapter(FilterItem filterItem, IReflect reflect) {
        // The cast means only an ItemReflect can be passed; a null filterItem restores nothing and
        // leaves a blank row.
        this.reflect = (ItemReflect) reflect;
        this.filterItem = filterItem;

        // Resetting isInit makes the following selection callbacks apply the saved values rather
        // than treat them as user edits.
        isInit = true;
        initData();
    }

    public String getField() {
        if (structField == null) {
            return "";
        }
        // 返回中文名
        return structField.sFieldAliasName;
    }

    public StructField getStructField() {
        return structField;
    }


    //初始化视图数据
    private void initData() {
        // Position 0 is the blank placeholder field added by ItemReflect, so spinner positions
        // equal reflect.getStructField indexes.
        ArrayList<StructField> structFields = reflect.getStructFields();
        ArrayAdapter<StructField> adapterField = new ArrayAdapter<StructField>(context,
                android.R.layout.simple_spinner_item, structFields);
        adapterField.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spField.setAdapter(adapterField);
        spField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int index, long id) {
                // During restore the placeholder is ignored. Otherwise, choosing it clears the
                // saved field name and empties the operator and value lists.
                if (index == 0) {
                    if (isInit) {
                        return;
                    }
                    if (filterItem != null) {
                        filterItem.field = "";
                    }
                    setNull();
                    return;
                }

                structField = reflect.getStructField(index);
                update(structField);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        if (filterItem != null) {
            // getFieldPosition returns 0 for an empty or unknown field; the field listener then
            // performs the rest of the restore via update.
            int position = reflect.getFieldPosition(filterItem.field);
            spField.setSelection(position);
        }
        spValues_Dic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (structField != null) {
                    if (!isUpdate) {
                        // The adapter item is a DictionaryItem; its code, not its displayed label,
                        // is stored in dataRow.
                        DictionaryItem item = (DictionaryItem) ((ArrayAdapter<?>) (arg0.getAdapter())).getItem(arg2);
                        dataRow.setValue(structField.sFieldName, item.code);
                        // During restore, the selected code is written to dataRow but the other
                        // rows are not refreshed; that first selection ends the restore.
                        if (!isInit) {
                            parentView.updateView(structField);
                        }
                        isInit = false;
                    }
                }
                // Cleared after every callback, so only the single selection right after an
                // adapter swap is skipped.
                isUpdate = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    //设置空数据
    private void setNull() {
        // An empty operator adapter leaves no selected relation, so getQueryItem returns an item
        // with only the field text.
        String[] strings = new String[0];
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRelation.setAdapter(adapter);

        // Only the value control currently in use is cleared.
        if (spValues_Dic.getVisibility() != View.GONE) {
            spValues_Dic.setAdapter(adapter);
        } else {
            tvValue.setText("");
        }
    }

    protected void setValue(String value) {
        tvValue.setText(value);

    }

    //按照分组更新
    public void updateForRelationGroup(StructField sf) {
        //有可能重新设置了数据
        if (structField == null) {
            return;
        }
        if (TextUtils.isEmpty(structField.getsRelationGroup())) {
            return;
        }
        if (!structField.getsRelationGroup().equals(sf.getsRelationGroup())) {
            return;
        }
        // Reloads only when this row's field shares a non-empty relation group with sf and sits
        // later in it. For example, if sf has index 1, a row at index 2 reloads, while rows at 1
        // or 0 are left alone.
        if (structField.iRelationIndex >= sf.iRelationIndex) {
            return;
        }
        // The list is re-read from dataRow after the earlier field's code was written there.
        ArrayList<DictionaryItem> dictionaryItems = dataRow.getDictionary(structField).getDictionaryItems();
        ArrayAdapter<DictionaryItem> adapter = new ArrayAdapter<DictionaryItem>(
                context, android.R.layout.simple_spinner_item, dictionaryItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spValues_Dic.setAdapter(adapter);
        // Setting the adapter triggers a selection callback; this flag makes that callback skip
        // writing back.
        isUpdate = true;
    }

    //根据是否是字典型更新视图
    private void update(StructField structField) {
        // The operators are display labels from resources, so the saved symbol is converted with
        // getRelation before matching.
        ArrayList<String> relations = reflect.getRelations(structField);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, relations);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRelation.setAdapter(adapter);
        if (isInit && filterItem != null) {
            int count = relations.size();
            String relation = filterItem.getRelation();
            // There is no break, so if a label occurs twice the last match stays selected.
            for (int i = 0; i < count; i++) {
                if (relations.get(i).equals(relation)) {
                    spRelation.setSelection(i);
                }
            }
        }

        if (structField.hasDictionary()) {

            spValues_Dic.setVisibility(View.VISIBLE);
            tvValue.setVisibility(View.GONE);

            ArrayList<DictionaryItem> dictionaryItems = dataRow
                    .getDictionary(structField).getDictionaryItems();
            ArrayAdapter<DictionaryItem> adapter2 = new ArrayAdapter<DictionaryItem>(
                    context, android.R.layout.simple_spinner_item,
                    dictionaryItems);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spValues_Dic.setAdapter(adapter2);
            if (isInit && filterItem != null) {
                int count = dictionaryItems.size();
                for (int i = 0; i < count; i++) {
                    // Matches the saved code, because a FilterItem stores codes for dictionary
                    // fields (see ItemReflect.getValues).
                    if (dictionaryItems.get(i).code
                            .equals(filterItem.values)) {
                        spValues_Dic.setSelection(i);
                    }
                }
            }
        } else {
            spValues_Dic.setVisibility(View.GONE);
            tvValue.setVisibility(View.VISIBLE);
            // A text field restores the saved value straight into the text box.
            if (isInit) {
                if (filterItem != null) {
                    tvValue.setText(filterItem.values);
                }
                // For dictionary fields isInit is cleared by the first value selection instead.
                isInit = false;
            }
        }
    }

    public FilterItem getFilterItem() {
        // The reflect converts the displayed labels into the stored field name, operator symbol
        // and dictionary code.
        QueryItem item = getQueryItem();
        return reflect.getFilterItem(item);
    }

    //根据是否是非法数据
    public boolean isEmpty(IQueryListen queryListen) {
        // Validation is delegated to the listener; without one, the row always counts as empty.
        return getQueryItem().isEmpty(queryListen);
    }

    public String getFieldValue() {
        return spField.getSelectedItem().toString();
    }

    private QueryItem getQueryItem() {
        // The field text is the StructField's toString, which ItemReflect.getStuctField matches
        // back to the field.
        String field = spField.getSelectedItem().toString();

        // With no operator selected (the placeholder field, or a cleared row), only the field text
        // is returned.
        if (spRelation.getSelectedItem() == null) {
            return new QueryItem(field, "", "");
        }
        String relation = spRelation.getSelectedItem().toString();
        String values = "";

        // 如果是字典型字段，就获取下拉框的值，否则就获取编辑框的值
        if (spValues_Dic.getVisibility() == View.VISIBLE) {
            if (spValues_Dic.getSelectedItem() == null) {
                return new QueryItem(field, "", "");
            }
            // Dictionary values are captured as their displayed text; ItemReflect.getValues later
            // maps that text back to a code.
            values = spValues_Dic.getSelectedItem().toString();
        } else {
            values = tvValue.getText().toString();
            // The placeholder text means no value was entered.
            if (EMPTY.equals(values)) {
                values = "";
            }
        }
        return new QueryItem(field, relation, values);
    }

    public class QueryItem {

        public String field = "";
        public String relation = "";
        public String values = "";

        public QueryItem(String field, String relation, String values) {
            super();
            this.field = field;
            this.relation = relation;
            this.values = values;
        }

        @Override
        public String toString() {
            return "field=" + field + ", relation=" + relation
                    + ", values=" + values + "\n";
        }

        public boolean isEmpty(IQueryListen queryListen) {
            if (queryListen != null) {
                return queryListen.isEmpty(field, relation, values);
            }
            return true;
        }
    }


}
