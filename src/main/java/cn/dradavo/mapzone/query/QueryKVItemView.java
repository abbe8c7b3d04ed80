/*
 * Shows one query condition for a single field as a label and a value picker, where the field is
 * the first entry of the listener's field list. initFieldValue sets the label and, when a value is
 * given, locks the value spinner; number fields show min/max inputs instead. Dictionary fields get
 * only a placeholder until updateDictionaryItem loads items from the listener using fieldValue,
 * and that list must be loaded before getFilter reads it. getFilter builds a query clause from the
 * field name and the chosen code, value or bounds.
 */
package cn.dradavo.mapzone.query;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 筛选条件项布局
 * </p>
 * 以“字段: 值”的形式显示一个筛选条件项。
 */

public class QueryKVItemView extends LinearLayout {

    /**
     * 空的初始化选项请选择提示.
     */
    public static final String EMPTY_VALUE = "--请选择--";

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

    private Spinner query_kv_value_sp;
    /**
     * Filled by setTextField from the listener; every method reads only the entry at index 0.
     */
    ArrayList<StructField> fields;
    private TextView query_kv_field_tv;
    /**
     * 取值类型
     */
    private int valueType = 0;

    private LinearLayout llValue;
    private EditText etMinValue;
    private EditText etMaxValue;
    /**
     * 主要用来获取特定数据.
     */
    private IItemListen listen;
    /**
     * 当前字典表数据项.
     */
    public ArrayList<DictionaryItem> dictionarys;
    private Context context;
    private float dp;
    private View contentView;
    /**
     * 当前搜索字段对应的值
     */
    public String fieldValue;

    /**
     * The layout is inflated against vgParent without attaching and then added as the only child,
     * with 8 dp of horizontal padding converted to pixels through the screen density.
     */
    public QueryKVItemView(Context context, ViewGroup vgParent, IItemListen listen) {
        super(context);
        this.context = context;
        this.listen = listen;
        dp = context.getResources().getDisplayMetrics().density;
        contentView = LayoutInflater.from(context).inflate(R.layout.item_query_kv_view,
                vgParent, false);
        initContentView(contentView);
        setPadding((int) (8 * dp), (int) (0 * dp), (int) (8 * dp), (int) (0 * dp));
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(contentView);

    }

    private void initContentView(View contentView) {
        query_kv_field_tv = contentView.findViewById(R.id.query_kv_field_tv);
        query_kv_value_sp = contentView.findViewById(R.id.query_kv_value_tv);
        llValue = contentView.findViewById(R.id.ll_value_item_advanced_select);
        etMinValue = llValue.findViewById(R.id.et_min_value_item_advanced_select);
        etMaxValue = llValue.findViewById(R.id.et_max_value_item_advanced_select);

    }

    /**
     * 初始化字段和字段值
     *
     * @param selectField  字段
     * @param selectValue  字段值
     */
    public void initFieldValue(String selectField, String selectValue) {
        // fieldValue is kept because updateDictionaryItem passes it to the listener later; the
        // label is set first because selectField reads the fields list that setTextField loads.
        this.fieldValue = selectValue;
        setTextField();

        setTextFieldValue(selectValue);

    }


    /**
     * 设置搜索字段
     */
    private void setTextField() {
        // Without a listener the label stays blank; otherwise it is the first field's display text
        // followed by a colon.
        if (listen == null) {
            query_kv_field_tv.setText("");
            return;
        }
        fields = listen.getFields();
        if (fields != null) {
            query_kv_field_tv.setText(fields.get(0).toString() + ":");
        }
    }

    /**
     * 设置字段的值
     *
     * @param value
     */
    private void setTextFieldValue(String value) {
        if (listen == null) {
            setDefualtEmptyValues();
            return;
        }
        // A preset value fixes the condition: the spinner is disabled so the user cannot change
        // it.
        if (!TextUtils.isEmpty(value)) {
            query_kv_value_sp.setEnabled(false);
            query_kv_value_sp.setClickable(false);
        }
        //默认选择第一个
        selectField(0, value);
    }

    private void setDefualtEmptyValues() {
        ArrayAdapter<DictionaryItem> fieldApt = new ArrayAdapter<>(getContext(),
                R.layout.item_spinner_query, DEFAULT_EMPTY_VALUES);
        fieldApt.setDropDownViewResource(R.layout.item_spinner_query);
        query_kv_value_sp.setAdapter(fieldApt);
    }

    /**
     * Single placeholder entry shared by all instances, shown until real values are loaded.
     */
    private static final ArrayList<DictionaryItem> DEFAULT_EMPTY_VALUES = new ArrayList<DictionaryItem>() {

        {
            add(new DictionaryItem(EMPTY_VALUE, "", ""));
        }

        ;
    };

    /**
     * 设置筛选字段的对应动作。
     *
     * @param position
     */
    public void selectField(int position, String value) {
        // Number fields only switch to the range inputs. Dictionary fields get the placeholder
        // list, and their items come later from updateDictionaryItem. Other fields list the
        // listener's distinct values behind a placeholder at index 0.
        StructField structField = fields.get(position);
        if (structField.isNumberField()) {
            setValueType(VALUE_TYPE_NUMBER);
            return;
        } else {
            setValueType(VALUE_TYPE_DICTIONARY);
        }
        if (structField.hasDictionary()) {
            setDefualtEmptyValues();
        } else {
            ArrayList<String> values = listen.queryUniqueValues(structField);
            values.add(0, EMPTY_VALUE);
            ArrayAdapter<String> fieldApt = new ArrayAdapter<>(getContext(),
                    R.layout.item_spinner_query, values);
            fieldApt.setDropDownViewResource(R.layout.item_spinner_query);
            query_kv_value_sp.setAdapter(fieldApt);
            // indexOf gives -1 when the value is absent and 0 only for the placeholder, so only a
            // real match moves the selection.
            int index = TextUtils.isEmpty(value) ? -1 : values.indexOf(value);
            if (index > 0) {
                query_kv_value_sp.setSelection(index);
            }
        }
    }

    /**
     * 设置字段的字典值
     */
    public void updateDictionaryItem() {
        // Only dictionary fields are loaded; the adapter is rebuilt from the returned list and
        // position 0 selected, which is the placeholder when no value was preset, otherwise the
        // first listed item.
        if (!fields.get(0).hasDictionary()) {
            return;
        }
        dictionarys = this.getDictionary(fields.get(0), fieldValue);

        ArrayAdapter<DictionaryItem> fieldApt = new ArrayAdapter<>(getContext(),
                R.layout.item_spinner_query, dictionarys);
        fieldApt.setDropDownViewResource(R.layout.item_spinner_query);
        query_kv_value_sp.setAdapter(fieldApt);
        query_kv_value_sp.setSelection(0);

    }

    /**
     * 获取特定字段的字典值集合
     *
     * @param structField
     * @param fieldValue
     * @return
     */
    public ArrayList<DictionaryItem> getDictionary(StructField structField, String fieldValue) {

        // The listener receives fieldValue along with the field; the placeholder is added only
        // when there is no value, so a preset value's list starts with the listener's items.
        ArrayList<DictionaryItem> dictionary = listen.getDictionary(structField, fieldValue);
        if (TextUtils.isEmpty(fieldValue)) {
            // 未指定字段值时，在首位添加请选择项
            dictionary.add(0, new DictionaryItem(EMPTY_VALUE, "", EMPTY_VALUE));
        }
        return dictionary;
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
        // Returns true only on a change. The number type hides the spinner behind the min/max
        // inputs; the others show the spinner, and VALUE_TYPE_EMPTY also resets it to the
        // placeholder list.
        this.valueType = valueType;
        if (valueType == VALUE_TYPE_NUMBER) {
            //数值范围
            llValue.setVisibility(VISIBLE);
            query_kv_value_sp.setVisibility(GONE);

        } else {

            if (valueType == VALUE_TYPE_EMPTY) {
                //重置预先赋值
                setDefualtEmptyValues();
            }

            //选择字典值
            llValue.setVisibility(GONE);
            query_kv_value_sp.setVisibility(VISIBLE);
        }
        return true;
    }


    /**
     * 获取查询条件字符串。
     *
     * @return
     */
    public String getFilter() {
        StructField currentHasValueField = fields.get(0);

        // Starts as the incomplete-input text, the same wording as QueryItemView.ERROR_FILL, and
        // is returned whenever no full condition can be built.
        String filter = "填写不完整";
        if (currentHasValueField.isNumberField()) {
            String maxValue = etMaxValue.getText().toString();
            String minValue = etMinValue.getText().toString();
            // getValue returns only the operator part, e.g. ' >= 5', which is appended to the
            // field name to give 'F >= 5'.
            String value = getValue(minValue, maxValue);
            if (!TextUtils.isEmpty(value)) {
                String fieldName = currentHasValueField.sFieldName;
                filter = fieldName + value;
            }
        } else {

            if (currentHasValueField.hasDictionary()) {
                int selectedItemPosition = query_kv_value_sp.getSelectedItemPosition();
                // Requires dictionarys to have been loaded by updateDictionaryItem; the spinner's
                // position indexes that same list. Choosing the placeholder leaves the incomplete
                // text.
                DictionaryItem dictionaryItem = dictionarys.get(selectedItemPosition);
                if (dictionaryItem == null || dictionaryItem.name.equals(EMPTY_VALUE)) {
                    return filter;
                }
                // Single quotes in the code are doubled for the SQL literal.
                filter = currentHasValueField.sFieldName + " = '" + dictionaryItem.code.replace("'", "''") + "'";

            } else {
                String selectedItem = query_kv_value_sp.getSelectedItem().toString();
                if (!EMPTY_VALUE.equals(selectedItem)) {
                    filter = currentHasValueField.sFieldName + " = '" + selectedItem.replace("'", "''") + "'";
                }
            }
        }
        return filter;
    }

    /**
     * Same bound handling as in QueryItemView, but with no default case: empty bounds or an
     * unparsable bound give an empty string, so getFilter keeps its incomplete text. Example: min
     * '1', max '3' gives ' between 1 and 3'.
     */
    private String getValue(String minValue, String maxValue) {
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
                value = " >= " + minValue;
                break;
            case VALUE_FILTER_LESS:
                value = " <= " + maxValue;
                //小于
                break;
            case VALUE_FILTER_BETWEEN:
                //范围
                value = " between " + minValue + " and " + maxValue;
                break;
        }
        return value;
    }

    /**
     * BigDecimal re-renders the number text, e.g. '+2.0' becomes '2.0'; unparsable text gives
     * null.
     */
    private static String toNumberLiteral(String text) {
        try {
            return new BigDecimal(text.trim()).toString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Sum encoding: a filled min adds 1 and a filled max adds 2, so both give 3,
     * VALUE_FILTER_BETWEEN, and neither gives 0.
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

}
