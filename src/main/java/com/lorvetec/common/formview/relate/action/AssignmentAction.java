/*
 * Writes a computed value into a form data bean under a target key, as one kind of related action.
 * The constructor normalizes the key and parameter, setFields supplies the expression's field
 * list, and execute picks the computation from the type code before writing through
 * IDataBean.setValue.
 */
package com.lorvetec.common.formview.relate.action;

import android.text.TextUtils;

import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.relate.ExpressionUtil;

import java.util.List;

public class AssignmentAction extends RelateAction {
    public static final int ASSIGNMENT_TYPE_COSNT = 0;// 常量赋值
    public static final int ASSIGNMENT_TYPE_PARTICULAR = 1;//特定赋值
    public static final int ASSIGNMENT_TYPE_OTHER_FIELD = 2;//其他字段赋值
    public static final int ASSIGNMENT_TYPE_EXPRESSION = 3;// 表达式赋值

    private String dataKey;
    private int type;
    private String param;
    private List<String> fields;

    /**
     * Both strings pass through trim, so a null key or parameter becomes the empty string;
     * valueType is kept as given and matched in execute.
     */
    public AssignmentAction(String dataKey, int valueType, String valueConfig) {
        super(1);
        this.dataKey = trim(dataKey);
        this.type = valueType;
        this.param = trim(valueConfig);
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    private String trim(String str) {
        if (!TextUtils.isEmpty(str)) {
            str = str.trim();
        } else {
            str = "";
        }
        return str;
    }

    @Override
    public boolean execute(IDataBean used, MzForm form) {
        if (TextUtils.isEmpty(this.dataKey)) {
            return false;
        }
        boolean isOK = false;
        String newValue = null;
        switch (this.type) {
            // param is never null after the constructor, so a constant assignment always writes,
            // even an empty string.
            case ASSIGNMENT_TYPE_COSNT:// 常量赋值
                newValue = param;
                break;
            case ASSIGNMENT_TYPE_PARTICULAR:// 特定赋值
                newValue = getParticularValue(this.param, used);
                break;
            case ASSIGNMENT_TYPE_OTHER_FIELD:// 其他字段赋值
                newValue = used.getValue(this.param);
                break;
            case ASSIGNMENT_TYPE_EXPRESSION:// 表达式赋值
                // fields is only filled through setFields, so it should be set before an
                // expression action runs; Double.toString writes 5 as "5.0".
                String exp = ExpressionUtil.createSql(param, fields, "#", used);
                double value = ExpressionUtil.calc(exp);
                newValue = Double.toString(value);
                break;
        }
        // A type outside 0–3, or a lookup that yields null, leaves the bean unchanged and returns
        // false.
        if (newValue != null) {
            isOK = true;
            used.setValue(dataKey, newValue);
        }
        return isOK;
    }

    private String getParticularValue(String particular, IDataBean used) {
        return used.getValue(particular);
    }
}
