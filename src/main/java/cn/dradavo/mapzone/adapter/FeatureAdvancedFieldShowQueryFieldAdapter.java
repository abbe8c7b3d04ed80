/*
 * Lets the user pick which fields are shown in queries, building one row per StructField with its
 * alias (falling back to the field name) and a check box. Selection is kept in three forms that
 * must stay in step: each bean's select flag, the selectFields list with selectCount, and
 * settingValue, a comma string with a trailing comma. setSelect toggles all three, and clear
 * resets them. getSettingValue returns the string without its final comma. The constructor seeds
 * the string first, parses it into selectFields, and then builds beans marked from that list.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.AdvancedSettingBean;

import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 显示查询字段设置适配器
 */
public class FeatureAdvancedFieldShowQueryFieldAdapter extends BaseAdapter {
    private List<AdvancedSettingBean> beans;
    /**
     * Either empty or every name followed by a comma, e.g. "A,B,".
     */
    private String settingValue = "";//装配拼接的值
    private ArrayList<String> selectFields = new ArrayList<>();//已勾选的值
    private int selectCount = 0;
    private LayoutInflater inflater;

    public FeatureAdvancedFieldShowQueryFieldAdapter(ArrayList<StructField> allFieldName, Context context, String oldShowField) {
        inflater = LayoutInflater.from(context);
        //如果已勾选的值有 先获取它 然后，先拼接上
        settingValue = oldShowField.length() > 0 ? oldShowField + "," : "";
        // oldShowField must not be null because its length is read. This parse must run before
        // handleData, which marks beans from selectFields.
        initSelectFields();
        handleData(allFieldName);
    }

    private void initSelectFields() {
        if (TextUtils.isEmpty(settingValue)) {
            return;
        }
        // Given "A,B,", split drops the trailing empty piece and yields [A, B]. Old names absent
        // from allFieldName still count and stay in settingValue.
        String[] allValue = settingValue.split(",");
        for (String value : allValue) {
            selectFields.add(value);
        }
        selectCount = selectFields.size();
    }

    //设置全部数据
    private void handleData(ArrayList<StructField> allFieldName) {
        beans = new ArrayList<>();
        for (StructField sf : allFieldName) {
            AdvancedSettingBean bean = new AdvancedSettingBean();
            bean.setFieldName(sf.sFieldName);
            // An empty alias falls back to the raw field name for display.
            if (TextUtils.isEmpty(sf.sFieldAliasName)) {
                bean.setFieldAliasName(sf.sFieldName);
            } else {
                bean.setFieldAliasName(sf.sFieldAliasName);
            }
            // A bean starts checked when its exact field name was among the old selections.
            if (selectFields.contains(sf.sFieldName)) {
                bean.setSelect(true);
            }
            beans.add(bean);
        }
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public AdvancedSettingBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feature_advanced_show_query_field_adapter, parent, false);
            holder = new ViewHolder();
            holder.fieldName = (TextView) convertView.findViewById(R.id.field_name);
            holder.ib_check_show_field = (CheckBox) convertView.findViewById(R.id.ib_check_show_field);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AdvancedSettingBean item = beans.get(position);

        holder.fieldName.setText(item.getFieldAliasName());

        // The flag is reapplied on every bind so a recycled row never keeps another row's check.
        holder.ib_check_show_field.setChecked(item.isSelect());

        return convertView;
    }

    class ViewHolder {
        TextView fieldName;
        CheckBox ib_check_show_field;
    }


    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getSelectFields() {
        return selectFields;
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * Flips the bean, then updates the count, list and string to match. Selecting appends "name,".
     * Deselecting wraps the string in a leading comma so the first entry matches too: for "AB,B,",
     * removing B gives ",AB,B," → ",AB," → "AB,".
     */
    public void setSelect(int index) {
        AdvancedSettingBean item = beans.get(index);

        item.setSelect(!item.isSelect());


        if (item.isSelect()) {
            selectCount++;
            selectFields.add(item.getFieldName());
            settingValue += item.getFieldName() + ",";

        } else {
            selectCount--;
            selectFields.remove(item.getFieldName());
            // match whole entries only, so a name that ends another name is not cut out of it
            settingValue = ("," + settingValue).replace("," + item.getFieldName() + ",", ",").substring(1);
        }

        notifyDataSetChanged();
    }

    public String getSettingValue() {
        if (TextUtils.isEmpty(settingValue)) {
            return "";
        }
        // Drops the trailing comma: "A,B," gives "A,B".
        return settingValue.substring(0, settingValue.length() - 1);
    }


    /**
     * Resets every bean and all three selection forms together, then redraws.
     */
    public void clear() {
        for (AdvancedSettingBean item : beans) {
            item.setSelect(false);
        }

        selectFields.clear();
        selectCount = 0;
        settingValue = "";

        notifyDataSetChanged();
    }
}
