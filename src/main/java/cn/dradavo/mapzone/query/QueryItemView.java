/*
 * Builds one row of an advanced query form: a field spinner, a value area that is either a value
 * spinner or a min/max pair, and an add/delete button whose click is passed to IItemListen.
 * Picking a field runs selectField, which asks the listener for dictionary items or unique values
 * and switches the value area through setValueType. initData parses a saved condition, selects its
 * field and stores pending values that selectField applies and then clears. getFilter turns the
 * current choice into a query clause using field names and codes. toString gives the same
 * condition with display names, in the shapes initData reads back.
 */
package cn.dradavo.mapzone.query;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemSelectedListener;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 筛选条件项布局
 * </p>
 * 用于显示筛选条件项，可通过{@link #setActionType(int)} 设置右侧按钮显示为添加或删除动作。
 */

public class QueryItemView extends LinearLayout {
    /**
     * 未填写提示字符串.
     */
    public static final String NULL_VALUE = "未填写";
    /**
     * 填写不完整提示字符串.
     */
    public static final String ERROR_FILL = "填写不完整";
    /**
     * 空的初始化选项请选择提示.
     */
    public static final String EMPTY_VALUE = "--请选择--";
    /**
     * 动作切换类型添加.
     */
    public static final int ACTION_TYPE_ADD = 1;
    /**
     * 动作切换类型删除.
     */
    public static final int ACTION_TYPE_DELETE = 2;
    /**
     * 数值选择类型.
     */
    public static final int VALUE_TYPE_NUMBER = 2;
    /**
     * 字典选择类型.
     */
    public static final int VALUE_TYPE_DICTIONARY = 1;
    /**
     * 默认选择类型.
     */
    public static final int VALUE_TYPE_EMPTY = 0;
    /**
     * 数值过滤类型值空
     */
    public static final int VALUE_FILTER_EMPTY = 0;
    /**
     * 数值过滤类型值大于 >=
     */
    public static final int VALUE_FILTER_GREATER = 1;
    /**
     * 数值过滤类型值小于<=
     */
    public static final int VALUE_FILTER_LESS = 2;
    /**
     * 数值过滤类型值范围
     */
    public static final int VALUE_FILTER_BETWEEN = 3;
    private final Context context;
    private final float dp;
    /**
     * 内容主视图
     */
    private final View contentView;
    public Spinner spValue;
    public Spinner spField;
    /**
     * Field list from the listener; the row treats index 0 as the nothing-chosen entry, so
     * selecting it empties the value area and getFilter skips it.
     */
    public ArrayList<StructField> fields;
    /**
     * Index of the selected field, set by the field spinner's callback; the value spinner
     * callback, getFilter and toString all read it to look up the field in fields.
     */
    public int currentPosition;
    /**
     * 动作按钮切换的布局
     */
    public RelativeLayout rlAction;
    public ImageView imAction;
    private ImageView iv_item_advanced_select;
    /**
     * 取值类型
     */
    private int valueType = 0;
    /**
     * 动作类型
     */
    private int actionType = ACTION_TYPE_ADD;
    private LinearLayout llValue;
    private EditText etMinValue;
    private EditText etMaxValue;
    /**
     * 主要用来获取特定数据.
     */
    private final IItemListen listen;
    /**
     * 当前字典表数据项.
     */
    private ArrayList<DictionaryItem> dictionarys;

    /**
     * Single placeholder entry shared by every row; its empty code makes the value spinner
     * callback ignore it, so showing it reports no value.
     */
    private static final ArrayList<DictionaryItem> DEFAULT_EMPTY_VALUES = new ArrayList<DictionaryItem>() {

        {
            add(new DictionaryItem(EMPTY_VALUE, "", ""));
        }

        ;
    };
    /**
     * 字段值初始化数据
     */
    private String initValue;
    /**
     * 最小值初始化数据
     */
    private String initMinValue;
    /**
     * 最大值初始化数据
     */
    private String initMaxValue;
    /**
     * 当前字段名称
     */
    private String currentFieldName;
    public String getFieldName() {
        return currentFieldName;
    }

    /**
     * The listener must be ready before construction, because initView asks it for the field list
     * at once. The layout is inflated against vgParent without attaching, so its root layout
     * parameters are resolved, and is then added as this view's only child.
     */
    public QueryItemView(Context context,ViewGroup vgParent,IItemListen listen) {
        super(context);
        this.context = context;
        this.listen = listen;
        dp = context.getResources().getDisplayMetrics().density;
        contentView = LayoutInflater.from(context).inflate(R.layout.item_select_advanced,
                vgParent, false);
        initView(contentView);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(contentView);

    }

    private void initView(View contentView) {
        spField = contentView.findViewById(R.id.sp_field_item_advanced_select);
        fields = listen.getFields();

        ArrayAdapter<StructField> fieldApt = new ArrayAdapter<>(getContext(),
                R.layout.item_spinner_query, fields);
        fieldApt.setDropDownViewResource(R.layout.item_spinner_query);
        spField.setAdapter(fieldApt);
        // Position 0 resets the value area; any other position loads values for that field, which
        // may apply pending values stored by initData.
        spField.setOnItemSelectedListener(new MzOnItemSelectedListener() {
            @Override
            public void onItemSelected_try(AdapterView<?> parent, View view,
                                              int position, long id) {
                currentPosition = position;
                if (position == 0) {
                    setValueType(VALUE_TYPE_EMPTY);
                } else {
                    selectField(position);
                }
            }

            @Override
            public void onNothingSelected_try(AdapterView<?> parent) {

            }
        });
        rlAction = contentView.findViewById(R.id.rl_action_item_advanced_select);
        imAction = contentView.findViewById(R.id.im_action_item_advanced_select);
        rlAction.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                doAction();
            }
        });


        spValue = contentView.findViewById(R.id.sp_value_item_advanced_select);
        iv_item_advanced_select = contentView.findViewById(R.id.iv_item_advanced_select);

        // valueType starts as VALUE_TYPE_EMPTY, so a later setValueType(VALUE_TYPE_EMPTY) does
        // nothing; the placeholder adapter has to be installed here instead.
        SetDefualtEmptyValues();

        llValue = contentView.findViewById(R.id.ll_value_item_advanced_select);
        etMinValue = llValue.findViewById(R.id.et_min_value_item_advanced_select);
        etMaxValue = llValue.findViewById(R.id.et_max_value_item_advanced_select);
        spValue.setOnItemSelectedListener(new MzOnItemSelectedListener() {
            @Override
            public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getItemAtPosition(position);
                // Only dictionary entries are reported to the listener; plain string values from
                // queryUniqueValues fall through without a callback.
                if (o instanceof DictionaryItem) {
                    DictionaryItem currentItem = (DictionaryItem) o;

                    if (TextUtils.isEmpty(currentItem.code)) {
                        //空选项不处理
                        return ;
                    }
                    if (listen == null) {
                        return;
                    }
                    // The reported field is the one chosen in the field spinner, so the code is
                    // paired with the field whose items are shown.
                    StructField currentHasValueField = fields.get(currentPosition);

                    listen.onValueChanged(currentHasValueField, currentItem.code);
                }
            }

            @Override
            public void onNothingSelected_try(AdapterView<?> parent) {

            }
        });

    }

    private void SetDefualtEmptyValues() {
        ArrayAdapter<DictionaryItem> fieldApt = new ArrayAdapter<>(getContext(),
                R.layout.item_spinner_query, DEFAULT_EMPTY_VALUES);
        fieldApt.setDropDownViewResource(R.layout.item_spinner_query);
        spValue.setAdapter(fieldApt);
    }

    /**
     * 设置筛选字段的对应动作。
     *
     * @param position
     */
    public void selectField(int position) {
        // Records the field's internal name for getFieldName, then picks the value widget by field
        // kind: number fields show the range inputs, all others show the value spinner.
        StructField structField = fields.get(position);
        currentFieldName = structField.sFieldName;
        if (structField.isNumberField()) {
            setValueType(VALUE_TYPE_NUMBER);
            // Bounds stored by initData are copied into the inputs and then cleared, so picking
            // this field again later keeps the typed values rather than restoring the saved ones.
            if (!TextUtils.isEmpty(initMaxValue + initMinValue)) {
                etMinValue.setText(initMinValue);
                etMaxValue.setText(initMaxValue);
                initMinValue = null;
                initMaxValue = null;
            }

        } else {
            setValueType(VALUE_TYPE_DICTIONARY);

            if (structField.hasDictionary()) {
                dictionarys = listen.getDictionary(structField);
                // Two entries are prepended to the listener's list: the placeholder at 0 and a
                // not-filled entry at 1 whose code is the text null, which getFilter turns into an
                // is-null-or-empty clause. Spinner positions therefore index dictionarys directly.
                dictionarys.add(0, new DictionaryItem(EMPTY_VALUE, "", EMPTY_VALUE));
                dictionarys.add(1, new DictionaryItem("未填写", "null", "未填写"));

                ArrayAdapter<DictionaryItem> fieldApt = new ArrayAdapter<>(getContext(),
                        R.layout.item_spinner_query, dictionarys);
                fieldApt.setDropDownViewResource(R.layout.item_spinner_query);
                spValue.setAdapter(fieldApt);

                // A saved value matches either an item's display text or its code; a row written
                // by toString holds the display text, so the first test is the one that matches
                // it.
                if (!TextUtils.isEmpty(initValue))
                    for (int index = 0, size = dictionarys.size(); index < size; index++) {
                        if (dictionarys.get(index).toString().equals(initValue)
                                || dictionarys.get(index).code.equals(initValue)) {
                            spValue.setSelection(index, true);
                            break;
                        }
                    }
                // Cleared whether or not a match was found, so the saved value applies only to the
                // first field chosen after initData.
                initValue = null;
            } else {

                // Fields without a dictionary offer the distinct values the listener finds, with
                // the placeholder inserted at index 0 so that position means no choice.
                ArrayList<String> values = listen.queryUniqueValues(structField);

                values.add(0, EMPTY_VALUE);
                ArrayAdapter<String> fieldApt = new ArrayAdapter<>(getContext(),
                        R.layout.item_spinner_query, values);
                fieldApt.setDropDownViewResource(R.layout.item_spinner_query);
                spValue.setAdapter(fieldApt);


                if (!TextUtils.isEmpty(initValue))
                    for (int index = 0, size = values.size(); index < size; index++) {
                        if (values.get(index).equals(initValue)) {
                            spValue.setSelection(index);
                            break;
                        }
                    }
                initValue = null;
            }
        }
    }

    /**
     * The delete branch passes this row so the listener can remove it; the add branch asks the
     * listener to append a new row. The listener's result is returned unchanged.
     */
    private boolean doAction() {
        if (actionType == ACTION_TYPE_DELETE) {
            return listen.deleteByIndex(QueryItemView.this);
        } else {
            return listen.addItem();
        }

    }

    /**
     * 设置取值显示是哪种控件
     *
     * @param valueType
     * @return
     */
    public boolean setValueType(int valueType) {
        if (this.valueType == valueType) {
            //没有变化不做任何处理。
            return false;
        }
        // Returns true only when the type changed. Switching to VALUE_TYPE_EMPTY also replaces the
        // value spinner's adapter with the placeholder list, dropping any earlier field's values.
        this.valueType = valueType;
        if (valueType == VALUE_TYPE_NUMBER) {
            //数值范围
            llValue.setVisibility(VISIBLE);
            spValue.setVisibility(GONE);
            iv_item_advanced_select.setVisibility(GONE);
        } else {
            if (valueType == VALUE_TYPE_EMPTY) {
                //重置预先赋值
                SetDefualtEmptyValues();
            }
            //选择字典值
            llValue.setVisibility(GONE);
            spValue.setVisibility(VISIBLE);
            iv_item_advanced_select.setVisibility(VISIBLE);
        }


        return true;
    }

    /**
     * 设置 右侧按钮 切换类型。
     *
     * @param type 必须是{@link #ACTION_TYPE_ADD} 或 {@link #ACTION_TYPE_DELETE}
     */
    public void setActionType(int type) {
        // Repeating the current type does nothing; any value other than ACTION_TYPE_ADD shows the
        // delete icon, while clicks delete only when it equals ACTION_TYPE_DELETE.
        if (this.actionType == type) {
            return;
        }
        this.actionType = type;
        if (type == ACTION_TYPE_ADD) {

            imAction.setImageResource(R.drawable.ic_query_condition_add);
        } else {
            imAction.setImageResource(R.drawable.ic_query_condition_delete);
        }
    }

    /**
     * 初始化数据，
     * @param filterStr
     */
    public void initData(String filterStr) {
        if (TextUtils.isEmpty(filterStr)) {
            return ;
        }
        // Parses the shapes produced by toString; empty input leaves the row untouched. Splitting
        // on '=' gives the parts: '1 <= Area <= 3' yields ['1 <', ' Area <', ' 3'], from which
        // field Area, min 1 and max 3 are taken.
        String[] strs = filterStr.split("=");
        int length = strs.length;
        if (length == 3) {
            //那么是范围值 1<= aref <=3
            String field = strs[1];
            String minValue = strs[0];
            String maxValue = strs[2];
            setField(field.trim().replace("<", "").trim());
            initMinValue = minValue.trim().replace("<", "").trim();
            initMaxValue = maxValue.trim();
        } else if (length == 2) {
            // Two pieces mean a single comparison: 'Area <= 3' keeps the text before '<' as the
            // field and 3 as the max; 'Area >= 1' gives the min; anything else is Field = 'value'
            // with the quotes stripped from the value.
            String field = strs[0].trim();
            if (field.contains("<")) {
                String[] split = field.split("<");
                setField(split[0]);
                // The pending value is only stored here; the field spinner's selection callback
                // runs selectField, which reads and clears it.
                initMaxValue = strs[1].trim();

            } else if (field.contains(">")) {
                String[] split = field.split(">");
                setField(split[0]);
                initMinValue = strs[1].trim();
            } else {
                setField(field);
                String value = strs[1];
                initValue = value.trim().replace("'","").trim();
            }
        }
    }

    /**
     * Matches against each field's display text (toString), not sFieldName, because initData input
     * comes from toString; if no field matches, the current selection is kept.
     */
    private void setField(String field) {
        String filed = field.trim();
        for (int index = 0, size = fields.size(); index < size; index++) {
            String s = fields.get(index).toString();
            if (s.equals(filed)) {
                spField.setSelection(index);
                break;
            }
        }
    }

    /**
     * 获取查询条件字符串。
     * @return
     */
    public String getFilter() {
        // Position 0 means no field: an add row contributes an empty string, while a delete row
        // reports ERROR_FILL.
        if (currentPosition == 0) {
            if (actionType == ACTION_TYPE_ADD) {
                return "";
            } else {
                return ERROR_FILL;
            }
        }
        // The clause uses sFieldName and codes rather than display names; a number field whose
        // bounds produce no clause, such as a bound that is not a number, yields ERROR_FILL.
        StructField currentHasValueField = fields.get(currentPosition);
        String filter = "";
        if (currentHasValueField.isNumberField()) {
            String maxValue = etMaxValue.getText().toString();
            String minValue = etMinValue.getText().toString();
            String fieldName = currentHasValueField.sFieldName;
            filter = getValue(minValue, maxValue, fieldName);
            if (TextUtils.isEmpty(filter)) {
                filter = ERROR_FILL;
            }

        } else {
            if (currentHasValueField.hasDictionary()) {
                int selectedItemPosition = spValue.getSelectedItemPosition();
                if (selectedItemPosition == 0) {
                    return ERROR_FILL;
                }
                // Spinner positions line up with dictionarys because selectField built the adapter
                // from that same list.
                DictionaryItem dictionaryItem = dictionarys.get(selectedItemPosition);
                if (dictionaryItem.code.equals("null")) {
                    String fieldName = currentHasValueField.sFieldName;
                    // The not-filled entry, whose code is the text null, matches both SQL NULL and
                    // empty text.
                    filter = "( " + fieldName + "  is  null  or  " + fieldName + " = '' )";
                } else {
                    // Single quotes are doubled for the SQL literal: code O'K becomes 'O''K'.
                    filter = currentHasValueField.sFieldName + " = '" + dictionaryItem.code.replace("'", "''") + "'";
                }
            } else {
                // Plain values come straight from the spinner's text; the placeholder text counts
                // as no choice.
                String selectedItem = spValue.getSelectedItem().toString();
                if (!EMPTY_VALUE.equals(selectedItem)) {
                    filter = currentHasValueField.sFieldName + " = '" + selectedItem.replace("'", "''") + "'";
                } else {
                    filter = ERROR_FILL;
                }
            }
        }
        if (EMPTY_VALUE.equals(filter) && actionType == ACTION_TYPE_ADD) {
            return "";
        }
        return filter;
    }

    /**
     * Combines the two inputs into one clause; the type is computed from the raw text before
     * conversion. Example: min ' 5 ', max '' gives VALUE_FILTER_GREATER and 'F >= 5'; min 1, max 3
     * gives 'F between 1 and 3'; both empty gives the is-null-or-empty clause. A non-empty bound
     * that BigDecimal cannot parse becomes null and an empty string is returned.
     */
    private String getValue(String minValue, String maxValue, String fieldName) {
        String value = "";
        int valueType = getValueType(minValue, maxValue);
        if (!TextUtils.isEmpty(minValue)) {
            minValue = toNumberLiteral(minValue);
        }
        if (!TextUtils.isEmpty(maxValue)) {
            maxValue = toNumberLiteral(maxValue);
        }
        if (minValue == null || maxValue == null) {
            return value;
        }
        switch (valueType) {
            case VALUE_FILTER_GREATER:
                //大于
                value = fieldName + " >= " + minValue;
                break;
            case VALUE_FILTER_LESS:
                value = fieldName + " <= " + maxValue;
                //小于
                break;
            case VALUE_FILTER_BETWEEN:
                //范围
                value = fieldName + " between " + minValue+ " and " + maxValue;
                break;
            default:
                value = "(  " + fieldName + " is null or " + fieldName + " =  '' )";
                break;
        }
        return value;
    }

    /**
     * Re-renders the text through BigDecimal so only a number reaches the clause, e.g. '+7.50 '
     * becomes '7.50'; unparsable text gives null.
     */
    private static String toNumberLiteral(String text) {
        try {
            return new BigDecimal(text.trim()).toString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private double getDouble(String etString) {
        double value = 0;
        try {
            value = Double.parseDouble(etString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Encodes which bounds are filled as a sum: a min adds VALUE_FILTER_GREATER (1), a max adds
     * VALUE_FILTER_LESS (2), so both give 3, VALUE_FILTER_BETWEEN, and neither gives
     * VALUE_FILTER_EMPTY (0).
     */
    private int getValueType(String minValue, String maxValue) {
        int valueFilterType;
        if (TextUtils.isEmpty(minValue)) {
            valueFilterType = VALUE_FILTER_EMPTY;
        } else {
            valueFilterType = VALUE_FILTER_GREATER;
        }
        if (TextUtils.isEmpty(maxValue)) {
            valueFilterType += VALUE_FILTER_EMPTY;
        } else {
            valueFilterType += VALUE_FILTER_LESS;
        }
        return valueFilterType;

    }


    /**
     * 表达式
     *
     * @return
     */
    @Override
    public String toString() {
        StructField currentHasValueField;
        String expression = "";
        // Builds a readable condition from the display names of the field and dictionary item. An
        // add row with no field gives an empty string.
        if (actionType == ACTION_TYPE_ADD && currentPosition == 0) {
            return expression;
        }

        currentHasValueField = fields.get(currentPosition);


        if (currentHasValueField.isNumberField()) {
            String maxValue = etMaxValue.getText().toString();
            String minValue = etMinValue.getText().toString();
            expression = getValueToString(currentHasValueField, minValue, maxValue);
        } else {
            if (currentHasValueField.hasDictionary()) {
                int selectedItemPosition = spValue.getSelectedItemPosition();
                if (selectedItemPosition == 0) {
                    return expression;
                }
                DictionaryItem dictionaryItem = dictionarys.get(selectedItemPosition);
                // Shows the item's display text, not its code, so initData can match it back by
                // display text.
                expression = currentHasValueField.toString() + " = '" + dictionaryItem.toString()+"'";
            } else {
                String selectedItem = spValue.getSelectedItem().toString();
                if (!EMPTY_VALUE.equals(selectedItem)) {
                    expression = currentHasValueField.toString() + " = '" + selectedItem+"'";
                }
            }
        }

        return expression;
    }

    /**
     * Number fields read as 'Field >= min', 'Field <= max' or 'min <= Field <= max'; with no
     * bounds only the field name is returned. The raw input text is used here, without the
     * BigDecimal step of getValue.
     */
    private String getValueToString(StructField structField, String minValue, String maxValue) {
        String value = structField.toString();
        int valueType = getValueType(minValue, maxValue);
        switch (valueType) {
            case VALUE_FILTER_GREATER:
                //大于
                value = value + " >= " + minValue;
                break;
            case VALUE_FILTER_LESS:
                value = value + " <= " + maxValue;
                //小于
                break;
            case VALUE_FILTER_BETWEEN:
                //范围
                value = minValue + " <= " + value + " <= " + maxValue;
                break;
            default:
                break;
        }
        return value;

    }
}
