/*
 * Offers one getValue and setValue interface over a DataRow whose values live in two places: the
 * row's top-level columns, and a data object inside the JSON text in the c_data column.
 * Construction records the row's top-level keys, upper-cased, as base fields and parses c_data
 * once. Later reads and writes choose the channel by checking the upper-cased key against that
 * list. Every setValue also stamps the editor and date and saves the row at once, while save
 * itself only returns false.
 */
package cn.dradavo.mapzone.bean;

import android.text.TextUtils;

import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.model.IAdjunctModel;
import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFormDataBean implements IDataBean {

    /**
     * 说明：
     * 基础字段保存在DataRow的节点中，而动态表单字段数据保存在c_data的data节点中{data:{d_value:30}}。
     * <p>
     * 为统一这两种数据的读取，建造此类做两种数据通道的封装
     */
    private DataRow dataRow;

    private JSONObject extendData;
    private List<String> baseFields;


    public DynamicFormDataBean(DataRow dataRow) {
        this.dataRow = dataRow;
        // 去除geometry数据后再构建基础字段
        dataRow.getJSON().remove("geometry");
        initData(dataRow);

    }

    private void initData(DataRow dataRow) {
        baseFields = getBaseFields(dataRow);

        // A missing, empty or unparseable c_data leaves extendData as an empty object, so later
        // calls never see null.
        String extend_json = dataRow.getValue("c_data");
        if (TextUtils.isEmpty(extend_json)) {
            extendData = new JSONObject();
        } else {
            try {
                extendData = new JSONObject(extend_json);
            } catch (JSONException e) {
                e.printStackTrace();
                extendData = new JSONObject();
            }
        }
    }

    private List<String> getBaseFields(DataRow dataRow) {
        List<String> fields = new ArrayList<>();
        JSONObject jsonObject = dataRow.getJSON();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Stored keys are trimmed and upper-cased so the check ignores case. For example, a
            // column named name is stored as NAME, and getValue("Name") then reads the column.
            fields.add(key.trim().toUpperCase());

        }

        return fields;
    }


    @Override
    public String getTableId() {
        return null;
    }

    @Override
    public String getValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        String value = "";
        // Keys that are not base fields are read from the data object in c_data. If that object
        // lacks the key, the JSON error is caught and the result stays an empty string.
        if (baseFields.contains(key.toUpperCase())) {
            value = dataRow.getValue(key);
        } else {
            if (extendData.has("data")) {
                try {
                    JSONObject op_data = extendData.getJSONObject("data");
                    value = op_data.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    @Override
    public boolean setValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        boolean set_result = false;
        // For a base field the result is whatever DataRow.setValue returns. For an extend field it
        // stays false even when the write succeeded.
        if (baseFields.contains(key.toUpperCase())) {
            set_result = dataRow.setValue(key, value);
        } else {
            try {
                JSONObject jsonObject = null;
                // The existing data object is reused, so other extend values are kept. For
                // example, setting d_note adds it next to d_value instead of replacing the object,
                // and then the whole c_data text is rewritten.
                if (extendData.has("data")) {
                    jsonObject = extendData.getJSONObject("data");
                } else {
                    jsonObject = new JSONObject();
                }
                jsonObject.put(key, value);
                extendData.put("data", jsonObject);
                dataRow.setValue("c_data", extendData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 最后修改人
        LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
        if (loginInfo != null) {
            dataRow.setValue("update_userid", loginInfo.getUserID());
            dataRow.setValue("c_update_username", loginInfo.getUserName());

        }
        // This runs for both channels and even after a JSON error, so every call with a non-empty
        // key saves the row.
        dataRow.setValue("update_date", DateTimeUtil.getCurrentDateTime());
        dataRow.save();
        return set_result;
    }

    @Override
    public boolean save() {
        return false;
    }

    @Override
    public IAdjunctModel getAdjunctModel() {
        return null;
    }

    public DataRow getDataRow() {
        return this.dataRow;
    }

}
