/*
 * Loads table configurations from the JSON files in the assets folder "excel" into a single shared
 * registry keyed by lower-cased excel_id. Each file goes through parseExcel, which checks the
 * version and dispatches on "type" to parseJCDC or parseSGDC. Both of these build fields through
 * parseConfigField and getInputType. Problems are collected as numbered entries in the
 * ErrorMessage passed in. getExcelById then looks configs up without regard to case.
 */
package com.lorvetec.common.excel.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorvetec.common.bean.ErrorMessage;
import com.lorvetec.common.util.JsonHelper;
import com.lorvetec.common.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说   明：Excel配置管理器
 */
public class ExcelConfigManager {

    private static final String ACTION_NAME_PARSE_EXCEL = "解析表格";

    /**
     * Created eagerly, so every getInstance call returns this one registry.
     */
    private static ExcelConfigManager instance = new ExcelConfigManager();

    private HashMap<String, ExcelConfig> excels = new HashMap<>();
    private HashMap<String, ExcelConfig> assetsExcels = new HashMap<>();


    public static ExcelConfigManager getInstance() {
        return instance;
    }

    public boolean loadAssets(Context context, ErrorMessage errorMessage) {
        if (errorMessage == null) errorMessage = ErrorMessage.getEmpty();
        // Clearing first makes each call replace the previous set, not merge into it.
        assetsExcels.clear();
        String[] resNames = null;
        try {
            resNames = context.getAssets().list("excel");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // False only when the folder cannot be listed. Files that fail to parse are logged and
        // skipped, and the method still returns true.
        if (resNames == null) return false;
        String assetsF;
        ExcelConfig excelConfig;
        for (String resName : resNames) {
            // The ".json" suffix check ignores case. Non-JSON assets are skipped.
            if (resName.toLowerCase().endsWith(".json")) {
                assetsF = "excel/" + resName;
                excelConfig = parseExcel(resName, Utils.getAssetsFile(context, assetsF), errorMessage);
                if (excelConfig != null) {
                    // Ids are lower-cased, so "Survey" and "survey" collide; a later file replaces
                    // an earlier one with the same id.
                    assetsExcels.put(excelConfig.getExcelId().toLowerCase(), excelConfig);
                } else {
                    Log.e("TAG", "表格配置解析失败：" + assetsF);
                }
            }
        }

        return true;
    }

    private ExcelConfig parseExcel(String excelName, String value, ErrorMessage errorMessage) {
        if (errorMessage == null) errorMessage = ErrorMessage.getEmpty();
        ExcelConfig excel = null;
        try {
            JsonHelper jsonHelper = new JsonHelper(new JSONObject(value));
            int version = jsonHelper.getInt("version");
            // Example: version 0 gives error -1 and version 2 gives error -2, both returning null
            // before the type is read.
            if (version <= 0) {
                errorMessage.addError(ACTION_NAME_PARSE_EXCEL,
                        -1,
                        "【" + excelName + "】 表格版本号配置不正确，请检查配置信息。"
                );
                return null;
            } else if (version > ExcelConfig.MAX_VERSION) {
                errorMessage.addError(ACTION_NAME_PARSE_EXCEL,
                        -2,
                        "【" + excelName + "】表单配置版本号高于程序支持版本号，请将程序升级到最新版本。"
                );
                return null;
            }
            String excelId = jsonHelper.getString("excel_id");
            String excelTitle = jsonHelper.getString("excel_name");
            // Lower-casing lets "SGDC" and "sgdc" both match. Any other type leaves excel null
            // without recording an error.
            String type = jsonHelper.getString("type").toLowerCase();
            switch (type) {
                case "jcdc":
                    JCExcelConfig excelConfig = new JCExcelConfig(version, excelId, excelTitle);
                    excel = parseJCDC(jsonHelper, excelConfig, errorMessage);
                    break;
                case "sgdc":
                    SGExcelConfig sgExcelConfig = new SGExcelConfig(version, excelId, excelTitle);
                    excel = parseSGDC(jsonHelper, sgExcelConfig, errorMessage);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorMessage.addWarm(ACTION_NAME_PARSE_EXCEL,
                    -3,
                    "【" + excelName + "】表单解析失败，请检查表单配置是否正确。"
            );
        }


        return excel;
    }

    private ExcelField parseConfigField(JsonHelper jsonHelper, ErrorMessage errorMessage) {
        String title = jsonHelper.getString("title");
        String dataKey = jsonHelper.getString("data_key");
        String inputTypeStr = jsonHelper.getString("input_type");
        String param = jsonHelper.getString("param");
        int decimalDigits = jsonHelper.getInt("decimal_digits", 0);
        // data_key and input_type are required (error -4). A missing title is filled from data_key
        // by the ExcelField constructor, and decimal_digits defaults to 0.
        if (TextUtils.isEmpty(dataKey) ||
                TextUtils.isEmpty(inputTypeStr)) {
            errorMessage.addError(
                    ACTION_NAME_PARSE_EXCEL,
                    -4,
                    "字段data_key或data_type没有配置值。"
            );
            return null;
        } else {
            int inputType = getInputType(inputTypeStr);
            // -1 marks an unknown type name (error -5), so INPUT_TYPE_READ_ONLY, which is also -1,
            // can never be configured from JSON.
            if (inputType == -1) {
                errorMessage.addError(ACTION_NAME_PARSE_EXCEL,
                        -5,
                        (TextUtils.isEmpty(title) ? dataKey : title) + " \"input_type\":\""
                                + inputTypeStr + "\" 配置错误。");
                return null;
            }
            return new ExcelField(title, dataKey, inputType, param, decimalDigits);
        }
    }

    /**
     * Matching ignores case. Only these five names are recognised, so text and read-only fields
     * cannot come from a config file.
     */
    private int getInputType(String inputTypeStr) {
        inputTypeStr = inputTypeStr.toLowerCase();
        int inputType;
        switch (inputTypeStr) {
            case "add_one":
                inputType = ExcelField.INPUT_TYPE_ADD_ONE;
                break;
            case "sub_one":
                inputType = ExcelField.INPUT_TYPE_SUB_ONE;
                break;
            case "int":
                inputType = ExcelField.INPUT_TYPE_INT;
                break;
            case "double":
                inputType = ExcelField.INPUT_TYPE_DOUBLE;
                break;
            case "dictionary":
                inputType = ExcelField.INPUT_TYPE_DICTIONARY;
                break;
            default:
                inputType = -1;
                break;
        }
        return inputType;
    }


    private ExcelConfig parseJCDC(JsonHelper jsonHelper, JCExcelConfig excelConfig, ErrorMessage errorMessage) {
        // One helper is reused by swapping in each sub-object. All three fields are parsed before
        // the null check, so errors for every bad field are collected in one pass.
        JsonHelper helper = new JsonHelper();
        JSONObject jsonH = jsonHelper.getJsonObject("h_field");
        ExcelField fieldH = null;
        if (jsonH != null) {
            helper.setJsonObject(jsonH);
            fieldH = parseConfigField(helper, errorMessage);
        }
        JSONObject jsonV = jsonHelper.getJsonObject("v_field");
        ExcelField fieldV = null;
        if (jsonV != null) {
            helper.setJsonObject(jsonV);
            fieldV = parseConfigField(helper, errorMessage);
        }

        JSONObject jsonC = jsonHelper.getJsonObject("c_field");
        ExcelField fieldC = null;
        if (jsonC != null) {
            helper.setJsonObject(jsonC);
            fieldC = parseConfigField(helper, errorMessage);
        }

        // The config is returned only if all three fields parse; otherwise it is null.
        if (fieldH == null ||
                fieldV == null ||
                fieldC == null) return null;

        excelConfig.init(fieldH, fieldV, fieldC);
        return excelConfig;
    }

    private ExcelConfig parseSGDC(JsonHelper jsonHelper, SGExcelConfig sgExcelConfig, ErrorMessage errorMessage) {
        List<ExcelField> fields = new ArrayList<>();
        JsonHelper helper = new JsonHelper();
        JSONObject jsonObject = jsonHelper.getJsonObject("p_field");
        ExcelField pField = null;
        if (jsonObject != null) {
            helper.setJsonObject(jsonObject);
            pField = parseConfigField(helper, errorMessage);
        }

        JSONArray array = jsonHelper.getJSONArray("c_fields");
        if (array != null) {
            int length = array.length();
            JSONObject cJson;
            ExcelField cField;
            try {
                // Children are added in file order. The first invalid child stops the loop, and
                // the children before it are kept. Example: if child 3 of 5 is invalid, the config
                // gets 2 children.
                for (int i = 0; i < length; i++) {
                    cJson = array.getJSONObject(i);
                    helper.setJsonObject(cJson);
                    cField = parseConfigField(helper, errorMessage);
                    if (cField == null) {
                        break;
                    } else {
                        fields.add(cField);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A config needs a parent field and at least one child, which is what keeps SGAdapter's
        // childSize above zero.
        if (pField == null || fields.isEmpty()) return null;

        sgExcelConfig.init(pField, fields);
        return sgExcelConfig;
    }

    public ExcelConfig getExcelById(String excelId) {
        if (excelId == null) return null;
        // Searches only configs loaded from assets; a null id gives null.
        return assetsExcels.get(excelId.toLowerCase());
    }

}
