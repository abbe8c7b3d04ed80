/*
 * Lists the auto-fill rules set for a table's fields, one row per AutoFillFieldValueBean, with the
 * field alias, a readable value text, the fill type name and a delete button. The constructor
 * looks up the table's Struct once, and that Struct drives the alias and dictionary lookups.
 * getValueText picks the text by fill type: cross-layer targets become "layer【field alias】",
 * constants go through special names or the field's dictionary, and environment variables show
 * their name. An empty value text opens a one-time dialog carrying the message recorded by the
 * cross-layer lookup. Delete taps hand the row position to AttributeAutoFillActivity.deleteItem.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.AttributeAutoFillActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.FieldAutoFillConst;
import com.draderio.mapzone.data.bean.FieldAutoFillCrossLayer;
import com.draderio.mapzone.data.bean.FieldAutoFillEnvironmentVar;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class AttributeAutoFillAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount is 0 before setData is called.
     */
    private List<AutoFillFieldValueBean> data = new ArrayList<AutoFillFieldValueBean>();
    private Struct structInfo;
    private Context mContext;
    /**
     * Set only when a cross-layer field is missing from a known table, and cleared once the dialog
     * has shown it.
     */
    private String errorInfo;
    /**
     * Latches once true and is never reset, so at most one error dialog appears per adapter.
     */
    private boolean isShowError = false;

    /**
     * If the table name is not found, structInfo stays null; rows then show the default alias, and
     * constant values skip the dictionary lookup.
     */
    public AttributeAutoFillAdapter(Context context, String sTableName) {
        mContext = context;
        Table table = DataManager.getInstance().getTableByName(sTableName);
        if (table != null) {
            structInfo = table.getStructInfo();
        }
        MZLog.MZStabilityLog("AttributeAutoFillAdapter，属性自动填写");
    }

    /**
     * Replaces the list reference without notifying; callers refresh the view themselves.
     */
    public void setData(List<AutoFillFieldValueBean> valueBeans) {
        data = valueBeans;
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AutoFillFieldValueBean getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: only a new view builds its ViewHolder and wires the click listener,
        // and every bind refills all fields from the holder kept in the view's tag.
        if (convertView == null) {
            convertView = createItemView(parent);
        }
        initItemData(position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initItemData(final int position, final ViewHolder holder) {
        // The binding body runs as TryRunMethod.run_try, with the action label set before the work
        // begins.
        new TryRunMethod(mContext) {
            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("执行显示属性自动填写值");
                AutoFillFieldValueBean valueBean = getItem(position);
                String fieldName = valueBean.getFieldName();
                holder.tvFieldName.setText(getFileAliasName(structInfo, fieldName));
                String value = getValueText(structInfo, valueBean);
                holder.tvValue.setText(value);
                holder.tvFillType.setText(valueBean.getTypeName());
                holder.imageView.setBackgroundResource(getActionIcon(position));
                // The button's tag is rewritten on each bind, so the one shared listener always
                // sees the current row's position.
                holder.btnAction.setTag(position);
                // A cross-layer field missing from its table yields an empty text here, and that
                // is the case which records errorInfo.
                if (TextUtils.isEmpty(value)) {
                    showErrorDialog();
                }
            }
        };
    }

    private void showErrorDialog() {
        if (!isShowError) {
            String appName = MapzoneConfig.getInstance().getAppName();
            AlertDialogs.getInstance().showCustomViewDialog(mContext, appName, errorInfo);
            errorInfo = "";
            isShowError = true;
        }
    }

    /**
     * 获取字段别名
     *
     * @param struct  结构
     * @param name    字段名
     * @return 返回字段别名
     */
    public static String getFileAliasName(Struct struct, String name) {
        // The placeholder 字段 is returned when the name is empty, the struct is absent or no field
        // of that name exists; otherwise the field's alias is returned.
        String result = "字段";
        if (TextUtils.isEmpty(name) || struct == null) {
            return result;
        }
        StructField structField = struct.getStructField(name);
        if (structField != null) {
            result = structField.sFieldAliasName;
        }
        return result;
    }

    /**
     * 获取值的内容
     *
     * @param struct 数据结构
     * @param info   获取自动填充内容
     * @return 返回填写的实际内容 ，可能会包含字典的值
     */
    public String getValueText(Struct struct, AutoFillFieldValueBean info) {
        // This placeholder is returned when the bean is missing or empty, when the fill type is
        // not 1, 2 or 4, or when the content is not the class expected for its type.
        String result = "值";
        if (info == null || info.isEmpty()) {
            return result;
        }
        IFieldAutoFill content = info.getAutoFillContent();
        // 1：跨图层，2：常量，4：环境变量
        switch (info.getFillType()) {
            case 1:
                if (content instanceof FieldAutoFillCrossLayer) {
                    result = getTableAppendFieldStr((FieldAutoFillCrossLayer) content);
                }
                break;
            case 2:
                if (content instanceof FieldAutoFillConst) {
                    FieldAutoFillConst fillConst = (FieldAutoFillConst) content;
                    result = getValue(struct, info.getFieldName(), fillConst);
                }
                break;
            case 4:
                if (content instanceof FieldAutoFillEnvironmentVar) {
                    FieldAutoFillEnvironmentVar fieldAutoFillEnvironmentVar = (FieldAutoFillEnvironmentVar) content;
                    // Environment-variable rules display the variable's name, not a resolved
                    // value.
                    result = fieldAutoFillEnvironmentVar.getFieldName();
                }
                break;
            default:
                break;
        }

        return result;
    }

    private String getTableAppendFieldStr(FieldAutoFillCrossLayer autoFill) {
        String tableName = autoFill.getTableName();
        String layerName = getLayerNameByTableName(tableName);
        String sFieldName = autoFill.getFieldName();
        // With a missing table or field name there is nothing to look up, so the raw parts are
        // joined; an empty table name gives an empty layer part, as in "【W】".
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(sFieldName)) {
            return layerName + "【" + sFieldName + "】";
        }
        String result = "";
        // Table T1 shown on layer Roads, with field W aliased Width, gives "Roads【Width】"; if T1
        // is not a known table, the raw name gives "Roads【W】".
        Table currentTableInfo = DataManager.getInstance().getTableByName(tableName);
        if (currentTableInfo != null) {
            StructField field = currentTableInfo.getStructField(sFieldName);
            if (field != null) {
                String sFieldAliasName = field.sFieldAliasName;
                result = layerName + "【" + sFieldAliasName + "】";
            } else {
                // A field missing from a known table leaves the result empty, which makes
                // initItemData show this message.
                errorInfo = sFieldName + "在 " + currentTableInfo.toString() + " 没有找到";
            }
        } else {
            result = layerName + "【" + sFieldName + "】";
        }

        return result;
    }

    private String getLayerNameByTableName(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return "";
        }
        // Prefers the display name of the feature layer bound to the table, and falls back to the
        // table name itself when no layer is found.
        FeatureLayer featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(tableName);
        if (featureLayer != null) {
            return featureLayer.getName();
        }
        return tableName;
    }

    private String getValue(Struct currentTableStruct, String fieldName, FieldAutoFillConst autoFillContent) {
        String value = autoFillContent.getValue(); // 如果没有找到 ，取原来的值
        int type = autoFillContent.getType();
        // Type 1 values are mapped through getSpecialValueName and skip the dictionary lookup
        // entirely.
        if (type == 1) {
            value = FieldAutoFillConst.getSpecialValueName(value);
            return value;
        }
        if (TextUtils.isEmpty(fieldName) || currentTableStruct == null) {
            return value;
        }
        StructField field = currentTableStruct.getStructField(fieldName);
        // Each missing piece (field, dictionary flag, dictionary or matching item) returns the
        // stored value unchanged; only a full match replaces it with the item's code and name.
        if (field == null || !field.hasDictionary()) {
            return value;
        }

        DataManager instance = DataManager.getInstance();
        Dictionary dictionary = instance.getDictionary(field);
        if (dictionary == null) {
            return value;
        }

        DictionaryItem item = dictionary.find(value);
        if (item == null) {
            return value;
        } else {
            value = item.getCodeAndName();
        }
        return value;
    }

    /**
     * The position is ignored; every row gets the same delete icon.
     */
    private int getActionIcon(int position) {
        return R.drawable.ic_query_condition_delete;
    }

    private View createItemView(ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_attribute_auto_fill, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvFieldName = (TextView) convertView.findViewById(R.id.tv_field_name_attribute_auto_fill);
        holder.tvValue = (TextView) convertView.findViewById(R.id.tv_field_value_attribute_auto_fill);
        holder.tvFillType = (TextView) convertView.findViewById(R.id.tv_fill_type_attribute_auto_fill);
        holder.imageView = convertView.findViewById(R.id.im_action_button_attribute_auto_fill);
        holder.btnAction = (FrameLayout) convertView.findViewById(R.id.fl_btn_action_attribute_auto_fill);
        // One listener instance serves all rows and reads the row from the button's tag.
        holder.btnAction.setOnClickListener(actionListen);
        convertView.setTag(holder);
        return convertView;
    }

    private MzOnClickListener actionListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            Object tag = v.getTag();
            // Ignores taps before a row has been bound, while the tag is still unset.
            if (tag == null || !(tag instanceof Integer)) {
                return;
            }
            setActionInfo("删除设置的属性自动填写项");
            // The row's context is cast to AttributeAutoFillActivity, which must own the list and
            // carry out the deletion.
            int position = (int) tag;
            ((AttributeAutoFillActivity) v.getContext()).deleteItem(position);
        }
    };

    private class ViewHolder {
        public TextView tvFieldName;
        public TextView tvValue;
        public TextView tvFillType;
        public ImageView imageView;
        public FrameLayout btnAction;
    }
}
