/*
 * Keeps three in-memory registries keyed by upper-cased id: forms read from a directory on disk,
 * default forms read from the assets form folder or built from strings, and plotting settings.
 * Lookups by id check the disk forms first and fall back to the defaults, so a disk form overrides
 * a default with the same id. Settings are keyed by table id plus a -BM suffix. A setting is
 * pushed into its form when the form is registered through addForm and also when the setting
 * itself is added. The static show methods start FormActivity with the form id and data passed as
 * intent extras.
 */
package com.lorvetec.common.formview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lorvetec.common.activity.FormActivity;
import com.lorvetec.common.bean.ErrorMessage;
import com.lorvetec.common.excel.bean.AdjunctViewManager;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.pointquery.bean.FormSetting;
import com.lorvetec.common.util.FormParse;
import com.lorvetec.common.util.JsonHelper;
import com.lorvetec.common.util.Utils;
import com.calvira.dradavo.utils.ListUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormManager {
    private final static FormManager instance = new FormManager();// 单例模式实例化FormManager
    /**
     * Static, so every FormManager instance, not only the singleton, returns the same manager.
     */
    private static final AdjunctViewManager adjunctViewManager = new AdjunctViewManager();

    public AdjunctViewManager getAdjunctViewManager() {
        return adjunctViewManager;
    }

    public static FormManager getInstance() {
        return instance;
    }

    private HashMap<String, DetailsForm> forms;// 存储项目表单
    private HashMap<String, DetailsForm> assetsForms;// 存储表单默认配置
    private HashMap<String, FormSetting> formSettings;// 存储FormSetting配置

    public FormManager() {
        forms = new HashMap<>();
        assetsForms = new HashMap<>();
        formSettings = new HashMap<>();
    }

    /**
     * @Description 加载assets目录下表单默认配置方法
     */
    public void loadAssetsForms(Context context) {
        // Clearing first also drops any forms added earlier through parseFormForMemtory.
        assetsForms.clear();
        String dirPath = "form";
        String[] fileNames = null;
        try {
            // A listing failure is printed and leaves fileNames null, which returns with the map
            // empty.
            fileNames = context.getAssets().list(dirPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileNames == null) {
            return;
        }
        for (String fileName : fileNames) {
            // The suffix match ignores case, so a.json and B.JSON are both read, while other files
            // in the folder are skipped.
            if (fileName.toUpperCase().endsWith(".JSON")) {
                String filePath = dirPath + "/" + fileName;
                String formString = Utils.getAssetsFile(context, filePath);
                // Asset forms get no error collector and an empty base path. A later file with the
                // same id replaces an earlier one in the map.
                DetailsForm form = FormParse.parseForm(context, fileName, formString, null, "");
                if (form != null) {
                    assetsForms.put(form.getFormId().toUpperCase(), form);
                } else {
                    Log.e("TAG", "表单配置解析失败："
                            + filePath);
                }
            }
        }
    }

    /**
     * 创建内存表单方法
     */
    public boolean parseFormForMemtory(Context context, String fileName, String formData) {
        ErrorMessage error = new ErrorMessage();
        // The result goes into the defaults map, so a disk form with the same id still wins in
        // getFormById. On failure, each collected error is logged and false is returned.
        DetailsForm form = FormParse.parseForm(context, fileName, formData, error, "");
        if (form != null) {
            assetsForms.put(form.getFormId().toUpperCase(), form);
            return true;
        } else {
            Log.e("TAG", "表单配置解析失败1："
                    + fileName);
            List<ErrorMessage.ErrorBean> beans = error.getAllMessage();
            if (beans != null) {
                for (int i = 0; i < beans.size(); i++) {
                    Log.e("TAG", "表单配置解析失败2："
                            + beans.get(i).toString());
                }
            }
        }
        return false;
    }

    /**
     * @Description 加载系统目录下表单配置方法
     */
    public void loadForms(Context context, String dirPath, ErrorMessage error) {
        // The map is cleared even when the path is empty or not a directory, so a bad path leaves
        // no disk forms loaded.
        forms.clear();
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return;
        }

        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.toUpperCase().endsWith(".JSON")) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        // list returns null on an I/O error, which ends loading with the map still empty.
        String[] fileNames = dir.list(filenameFilter);
        if (fileNames == null) {
            return;
        }
        for (String fileName : fileNames) {
            File filePath = new File(dirPath, fileName);
            // A file that fails to read yields an empty or partial string rather than an
            // exception, and the parser receives whatever was read.
            String initConfigJson = getFileString(filePath);
            // The file's own directory is passed as the base path, and the same error object is
            // handed to every parse.
            DetailsForm form = FormParse.parseForm(context, fileName, initConfigJson, error, filePath.getParentFile().getAbsolutePath());
            if (form != null) {
                addForm(form);
            } else {
                Log.e("TAG", "表单配置解析失败："
                        + filePath.getAbsolutePath());
            }
        }
    }

    /**
     * @Description 加载表单配置方法
     */
    public void addForm(DetailsForm form) {
        // form and its id must be non-null, since toUpperCase is called on the id directly.
        String formId = form.getFormId();
        formId = formId.toUpperCase();
        if (forms.containsKey(formId)) {
            forms.remove(formId);
        }
        forms.put(formId, form);

        // 读取形势标绘配置
        FormSetting formSetting = getFormSetting(formId);
        if (formSetting != null) {
            form.setFormSettings(formSetting);
        }
    }

    /**
     * @Description 根据数据中表单Json配置加载表单配置方法
     */
    public void addForm(String formJsonString) {
        DetailsForm form = FormParse.parseForm(formJsonString);
        // When parsing returns null, nothing is registered and no error is reported.
        if (form != null) {
            addForm(form);
        }
    }

    /**
     * @Description 解析系统目录下表单配置方法
     */
    private String getFileString(File file) {
        // Reads line by line and appends a newline after each line, so CR LF endings become LF and
        // a file without a final newline gains one.
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            String temp = null;
            // 读取内容
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            //一行一行的读
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * @Description 根据id获取表单配置方法
     */
    public DetailsForm getFormById(String formId) {
        // A null id skips upper-casing. Every key in both maps comes from toUpperCase, so no key
        // is null and the method returns null.
        if (formId != null) {
            formId = formId.toUpperCase();
        }
        DetailsForm form = null;
        // Disk forms are checked first, so they shadow defaults that share an id.
        if (forms.containsKey(formId)) {
            form = forms.get(formId);
        } else if (assetsForms.containsKey(formId)) {
            form = assetsForms.get(formId);
        }
        return form;
    }

    /**
     * @Title showFormByJson
     * @Description 传入json形式表单的配置
     * @Return boolean
     */
    public static boolean showFormByJson(Context context, String jsonForm, String jsonData) {
        return showFormByJson(context, jsonForm, jsonData, false);
    }

    /**
     * @Title showFormByJson
     * @Description 传入json形式表单的配置
     * @Return boolean
     */
    public static boolean showFormByJson(Context context, String jsonForm, String jsonData, boolean jsonDataIsReadOnly) {
        // A null context or an empty form string returns false before any parsing.
        if (context == null || TextUtils.isEmpty(jsonForm)) {
            return false;
        }
        // 根据json字符串创建表单
        DetailsForm form = FormParse.parseForm(jsonForm);
        if (form == null) {
            return false;
        }
        // 把表单保存起来
        getInstance().addForm(form);
        // The form was registered in the singleton just above, so a lookup by this id finds it.
        // The result is whatever showForm returns.
        return showForm(context, form.getFormId(), jsonData, jsonDataIsReadOnly);
    }

    /**
     * @Title showForm
     * @Description 显示表单
     * @Return boolean
     */
    public static boolean showForm(Context context, String formId, String jsonData) {
        return showForm(context, formId, jsonData, false);
    }

    /**
     * @Title showForm
     * @Description 显示表单
     * @Return boolean
     */
    public static boolean showForm(Context context, String formId, String jsonData, boolean jsonDataIsReadOnly) {
        // Only the context and id are checked. jsonData may be null and is passed along as is.
        if (context == null || TextUtils.isEmpty(formId)) {
            return false;
        }

        Intent intent = new Intent(context, FormActivity.class);// 启动活动的Intent对象
        intent.putExtra("formId", formId);
        intent.putExtra("jsonData", jsonData);
        intent.putExtra("jsonDataIsReadOnly", jsonDataIsReadOnly);
        context.startActivity(intent);
        return true;
    }

    /**
     * @Description 植入形势标绘配置
     */
    public void addFormSetting(FormSetting setting) {
        // A setting with an empty table id is ignored and never stored.
        String tableId = setting.getTableId();
        if (TextUtils.isEmpty(tableId)) {
            return;
        }
        tableId = tableId.toUpperCase();
        // 添加FormSetting配置
        String formId = tableId2FormId_BM(tableId);
        formSettings.put(formId.toUpperCase(), setting);
        // 获取表单配置，并注入形势标绘配置
        DetailsForm form = getFormById(formId);
        if (form != null) {
            form.setFormSettings(setting);
        }
    }

    /**
     * @Description 获取形势标绘配置
     */
    public FormSetting getFormSetting(String formId) {
        // Upper-casing makes lookups ignore case. A null or empty id gives null.
        if (!TextUtils.isEmpty(formId)) {
            return formSettings.get(formId.toUpperCase());
        } else {
            return null;
        }
    }

    /**
     * @Description 移除形势标绘配置
     */
    public void removeFormSetting(String formId) {
        if (!TextUtils.isEmpty(formId)) {
            formSettings.remove(formId.toUpperCase());
        }
    }

    /**
     * @Description 根据tableId转化成formId，用于外业标绘查询表单配置
     * @Title tableId2FormId_BM
     * @Return String
     */
    public static String tableId2FormId_BM(String tableId) {
        // The suffix is appended without changing case. addFormSetting upper-cases the result
        // itself.
        return tableId + "-BM";
    }

    /**
     * @Description 解析表单形式标绘加载构建表单配置信息
     * @Title parseFormSetting
     * @Return List<FormSetting>
     */
    public List<FormSetting> parseFormSetting(String json) {
        // Malformed JSON gives an empty list. An error in a later entry keeps the settings parsed
        // before it.
        List<FormSetting> list = new ArrayList<FormSetting>();
        // A single helper is reused and pointed at each array element before its fields are read.
        JsonHelper jsonHelper = new JsonHelper();
        try {
            JSONArray jsonArray = new JSONArray(json);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                jsonHelper.setJsonObject(jsonObject);
                String tableId = jsonHelper.getString("tableId");
                String tableTitle = jsonHelper.getString("table_name");
                String politicalFields_str = jsonHelper.getString("political_fields");
                String priorityShownFields_str = jsonHelper.getString("priority_shown_fields");

                // Both field strings are split on commas into lists.
                List<String> politicalFields = ListUtils.splitString(politicalFields_str, ",");
                List<String> priorityShownFields = ListUtils.splitString(priorityShownFields_str, ",");

                FormSetting setting = new FormSetting(tableId, tableTitle, politicalFields, priorityShownFields);
                list.add(setting);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * @Description 初始化表单标绘配置
     * @Title initFormSettings
     * @Return void
     */
    public void initFormSettings(Context context, String path) {
        String json = Utils.getAssetsFile(context, path);
        // Each parsed entry goes through addFormSetting, so entries with a blank table id are
        // skipped and the rest are linked to any form already loaded under the matching -BM id.
        List<FormSetting> list = parseFormSetting(json);
        if (list != null) {
            for (FormSetting item : list) {
                addFormSetting(item);
            }
        }
    }
}
