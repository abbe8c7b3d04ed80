/*
 * Turns a form configuration JSON into a DetailsForm. The top-level parser reads the header fields
 * and rejects any version outside 1 to 4. It then fills the form in a fixed order: cell pages,
 * relate rules, dictionaries, enum value lists, templates and optional YN rules. Cells come from
 * parseCells, which builds each MzCell from its JSON and then, in a second pass, links each cell
 * and group field to its parent by data key. Problems are reported through an ErrorMessage as
 * warnings or errors rather than thrown, and the nested helpers mostly print and skip bad entries,
 * while createSimpleForm builds a plain all-text form from the keys of a JSON object.
 */
package com.lorvetec.common.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.lorvetec.common.bean.ErrorMessage;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.dictionary.source.DefaultDictionaryModel;
import com.lorvetec.common.dictionary.source.FormDictionarySource;
import com.lorvetec.common.dictionary.source.IDictionarySource;
import com.lorvetec.common.formview.bean.AutoRecodeFillRule;
import com.lorvetec.common.formview.bean.CalcAreaFillRule;
import com.lorvetec.common.formview.bean.CellMenu;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.FillRule;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzField;
import com.lorvetec.common.formview.bean.MzFieldLabel;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.bean.Template;
import com.lorvetec.common.formview.bean.Templates;
import com.lorvetec.common.formview.relate.FormYNParser;
import com.lorvetec.common.formview.relate.RelateRule;
import com.lorvetec.common.formview.relate.action.RelateAction;
import com.lorvetec.common.formview.rule.RangeRule;
import com.calvira.dradavo.bean.MzJson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormParse {
    /**
     * Action tag attached to every warning and error this parser adds to an ErrorMessage.
     */
    private static final String ACTION_NAME_PARSE_FORM = "解析表单";

    /**
     * The convenience overloads fill in an empty form name, a null Context, a null error sink and
     * an empty origin folder, and each one ends in the JSONObject overload.
     */
    public static DetailsForm parseForm(String json) {
        return parseForm("", json, null);
    }


    public static DetailsForm parseForm(String json, ErrorMessage errorMeg) {
        return parseForm("", json, errorMeg);
    }


    public static DetailsForm parseForm(Context context, String json) {
        return parseForm(context, "", json, null, "");
    }

    public static DetailsForm parseForm(String formName, String json, ErrorMessage result) {
        return parseForm(null, formName, json, result, "");
    }

    /**
     * Invalid JSON is recorded in result when one is given, and null is returned.
     */
    public static DetailsForm parseForm(Context context, String formName, String json, ErrorMessage result, String originFolder) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (result != null) {
                // Code -3 and this message are the same ones the JSONObject overload uses when a
                // JSONException escapes its body, so a caller cannot tell a syntax error from a
                // structural one by the code alone.
                result.addWarm(ACTION_NAME_PARSE_FORM, -3, (TextUtils.isEmpty(formName) ? "" : "【" + formName + "】") + "表单解析失败，请检查表单配置是否正确。");
            }
            return null;
        }
        return parseForm(context, formName, jsonObject, result, originFolder);
    }

    public static DetailsForm parseForm(Context context, String formName, JSONObject jsonObject, ErrorMessage errorMessage, String originFolder) {
        // Substituting ErrorMessage.getEmpty() lets every later report call skip a null check;
        // what that empty instance keeps is up to ErrorMessage.
        if (errorMessage == null) {
            errorMessage = ErrorMessage.getEmpty();
        }
        DetailsForm detailsForm = null;

        try {
            final MzJson json = new MzJson(jsonObject);

            // A missing version falls back to 4 and a missing struct_version to 1, as the defaults
            // passed to MzJson.getInt.
            final int version = json.getInt("version", 4);
            final int structVersion = json.getInt("struct_version", 1);
            // A non-positive version only warns here (-1). It is then also outside 1 to 4, so the
            // check below adds error -2 and returns null. For example, version 0 produces both
            // entries, while version 5 produces only the error.
            if (version <= 0) {
                errorMessage.addWarm(ACTION_NAME_PARSE_FORM, -1, (TextUtils.isEmpty(formName) ? "" : "【" + formName + "】") + "表单版本号配置不正确，请检查配置信息。");
            }

            final String formName_rel = json.getString("form_name");
            final String formId = json.getString("form_id");
            final boolean isTakePhoto = json.getBoolean("take_photo", false);
            // The views array is only read here; it is parsed after the version check and after
            // the form object exists.
            final JSONArray views = json.getJSONArray("views");

            // Read here but applied last in the try block; a missing key means the form is not
            // read-only.
            final boolean isreadonly;
            if (json.has("isreadonly")) {
                isreadonly = json.getBoolean("isreadonly", false);
            } else {
                isreadonly = false;
            }

            // 如果当前APP配置的版本低于表单配置的版本
            // 则不允许使用表单
            final int formType = getFormType(json.getString("form_type"));
            final int saveType = getSaveType(json.getString("save_type"));
            final String yn_infor = json.getString("yn_infor");
            final String defaultDicSourceId = json.getString("default_dic_source_id");
            // Only versions 1 through 4 are accepted. For any other version no form is built, and
            // the caller gets null together with error -2.
            if (version != 1 && version != 2 && version != 3 && version != 4) {
                errorMessage.addError(ACTION_NAME_PARSE_FORM, -2, (TextUtils.isEmpty(formName) ? "" : "【" + formName + "】") + "表单配置版本号高于程序支持版本号，请将程序升级到最新版本。");
                return null;
            }
            // 一切正常，就将数据存入form对象中
            detailsForm = new DetailsForm(version, formId, formName_rel, formType, saveType);
            detailsForm.setStructVersion(structVersion);
            // parseViews asks detailsForm.isSinglePage() to choose between a flat and a tabbed
            // layout, so it must run after the form is constructed.
            parseViews(detailsForm, views);
            detailsForm.setTakePhoto(isTakePhoto);

            // Relate rules from the JSON are set first. parseYNInfor runs later and replaces them
            // whenever its file yields a non-empty rule list.
            parseRelateRule(json.getJSONArray("relate_rule"), detailsForm);

            // 解析数据字典
            DefaultDictionaryModel dictionaryModel = parseDictionary(context, defaultDicSourceId, json.getJsonObject("dic_source"));
            detailsForm.setDictionaryModel(dictionaryModel);

            parseCommonValues(detailsForm, json.getJSONArray("enum_values"));

            // 解析模板内容
            parseTemplate(detailsForm, json);

            // 解析YN文件
            parseYNInfor(yn_infor, originFolder, detailsForm);

            // Read-only is applied last, after every other part has been parsed.
            detailsForm.setReadonly(isreadonly);
        } catch (final JSONException e) {
            e.printStackTrace();
            errorMessage.addWarm(ACTION_NAME_PARSE_FORM, -3, (TextUtils.isEmpty(formName) ? "" : "【" + formName + "】") + "表单解析失败，请检查表单配置是否正确。");
        }
        return detailsForm;
    }

    /**
     * 解析表单中的模板数据， 组件通过templateId引用其中描述的信息。
     */
    private static void parseTemplate(DetailsForm detailsForm, MzJson json) {
        // A missing or empty templates array leaves the form's template map unset rather than set
        // to an empty map.
        if (!json.has("templates")) {
            return;
        }
        final JSONArray templatesJSONArr = json.getJSONArray("templates");
        final int allTemplatesCount = templatesJSONArr.length();
        if (allTemplatesCount <= 0) {
            return;
        }
        final HashMap<String, Templates> templateMap = new HashMap<>();
        for (int i = 0; i < allTemplatesCount; i++) {
            try {
                final JSONObject itemTemplatesJSONObj = templatesJSONArr.getJSONObject(i);
                final String itemTemplatesId = itemTemplatesJSONObj.getString("templates_id");
                final JSONArray itemTemplatesListJSONArr = itemTemplatesJSONObj.getJSONArray("template_list");
                final List<Template> itemTemplatesList = new ArrayList<>();
                for (int j = 0; j < itemTemplatesListJSONArr.length(); j++) {
                    final JSONObject itemTemplateJSONObj = itemTemplatesListJSONArr.getJSONObject(j);
                    final String itemTemplateTitle = itemTemplateJSONObj.getString("title");
                    final String itemTemplateCountent = itemTemplateJSONObj.getString("content");
                    final Template itemTemplate = new Template(itemTemplateTitle, itemTemplateCountent);
                    itemTemplatesList.add(itemTemplate);
                }
                final Templates itemTemplates = new Templates(itemTemplatesId, itemTemplatesList);
                // Keys are upper-cased template ids, so lookups by templateId must upper-case too.
                // A repeated id replaces the earlier group, and a malformed entry is printed and
                // skipped without affecting the others.
                templateMap.put(itemTemplates.getId().toUpperCase(), itemTemplates);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        detailsForm.setTemplateMap(templateMap);
    }

    /**
     * Builds a map from enum_id to its list of string values, keeping the ids as written with no
     * case change, unlike the template and dictionary keys. A null array leaves the map unset, and
     * an empty array sets an empty map.
     */
    private static void parseCommonValues(DetailsForm detailsForm, JSONArray commonValuesJSONArr) {
        if (commonValuesJSONArr == null) {
            return;
        }
        final HashMap<String, List<String>> commonValuesMap = new HashMap<>();
        final int allCommonValuesCount = commonValuesJSONArr.length();
        for (int i = 0; i < allCommonValuesCount; i++) {
            try {
                final JSONObject itemCommonValuesJSONObj = commonValuesJSONArr.getJSONObject(i);
                final MzJson commonValuesJSON = new MzJson(itemCommonValuesJSONObj);
                final boolean hasId = commonValuesJSON.has("enum_id");
                final boolean hasValues = commonValuesJSON.has("items");
                // Entries missing either enum_id or items are skipped silently.
                if (!hasId || !hasValues) {
                    continue;
                }
                final String itemCommonValuesId = commonValuesJSON.getString("enum_id");
                final JSONArray itemCommonValuesArr = commonValuesJSON.getJSONArray("items");
                final int countOfItemCommonValues = itemCommonValuesArr.length();
                final List<String> itemCommonValuesList = new ArrayList<>();
                for (int j = 0; j < countOfItemCommonValues; j++) {
                    itemCommonValuesList.add(itemCommonValuesArr.getString(j));
                }
                // The list is stored only after every item has been read, so one bad item drops
                // the whole entry. A repeated enum_id overwrites the earlier list.
                commonValuesMap.put(itemCommonValuesId, itemCommonValuesList);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        detailsForm.setCommonValueMap(commonValuesMap);
    }

    /**
     * Converts each string in relate_rule into a RelateRule, skipping blank strings and any that
     * str2RelateRule rejects. The resulting list is set on the form even when it ends up empty.
     */
    private static void parseRelateRule(JSONArray jsonArray, DetailsForm detailsForm) {
        if (jsonArray == null) {
            return;
        }
        final List<RelateRule> ruleList = new ArrayList<>();
        final int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            try {
                final String rule = jsonArray.getString(i);
                if (TextUtils.isEmpty(rule)) {
                    continue;
                }
                final RelateRule relateRule = str2RelateRule(rule);
                if (relateRule != null) {
                    ruleList.add(relateRule);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        detailsForm.setRelateRules(ruleList);
    }

    /**
     * 解析 '|' 分割的联动规则
     */
    private static RelateRule str2RelateRule(String rule) {
        // The expected shape is type|fields|condition|actions. For example, "value|a,b|a>1|x;y"
        // gives type 1, fields [a, b], condition "a>1" and actions x and y. Segments after the
        // fourth are ignored, and because String.split drops trailing empty strings, "yn|a|c|" has
        // only three parts and is rejected here.
        final String[] items = rule.split("\\|");
        if (items.length < 4) {
            return null;
        }
        final String relateRuleType = items[0];

        final String filedsTemp = items[1];
        final String conditionsTemp = items[2];

        // The type, fields and condition segments are trimmed before they are parsed, while the
        // actions segment is trimmed inside parseRelateRuleAction.
        final int relateRuleTypeInt = getRelateRuleType(relateRuleType.trim());
        final List<String> relateRuleFields = getRelateRuleFields(filedsTemp.trim());
        final String relateRuleCondition = getRelateRuleCondition(conditionsTemp.trim());
        final List<RelateAction> relateRuleAction = parseRelateRuleAction(relateRuleTypeInt, items);
        // A rule is kept only when it has a non-empty field list, a non-empty action list and a
        // non-blank condition.
        if (relateRuleFields.isEmpty() || relateRuleAction == null || relateRuleAction.isEmpty() || TextUtils.isEmpty(relateRuleCondition)) {
            return null;
        }
        return new RelateRule(relateRuleFields, relateRuleCondition, relateRuleAction);
    }

    /**
     * 解析联动条件
     */
    private static String getRelateRuleCondition(String conditionsTemp) {
        // Returns the already-trimmed condition unchanged; str2RelateRule treats an empty one as
        // invalid.
        return conditionsTemp;

    }

    /**
     * Splits the fourth segment on ';', trims each piece and passes them to the parser chosen by
     * the numeric type from getRelateRuleType. A blank segment returns an empty list, which makes
     * str2RelateRule drop the rule.
     */
    private static List<RelateAction> parseRelateRuleAction(int relateRuleTypeInt, String[] items) {
        List<RelateAction> relateActions = new ArrayList<>();

        final String relateRuleActionsStr = items[3].trim();
        if (TextUtils.isEmpty(relateRuleActionsStr)) {
            return relateActions;
        }

        final String[] splits = relateRuleActionsStr.split(";");
        trim(splits);
        // 0: yn, 1: value, 2: check
        switch (relateRuleTypeInt) {
            case 0:
                relateActions = parseRelateYNAction(splits);
                break;
            case 1:
                relateActions = parseRelateValueAction(splits);
                break;
            case 2:
                relateActions = parseRelateCheckAction(splits);
                break;
            default:
                break;
        }

        return relateActions;
    }

    /**
     * Trims each element in place, so the caller's array itself is modified.
     */
    private static void trim(String[] splits) {
        final int count = splits.length;
        for (int i = 0; i < count; i++) {
            final String item = splits[i].trim();
            splits[i] = item;
        }
    }

    private static List<RelateAction> parseRelateCheckAction(String[] splits) {

        return null;
    }

    private static List<RelateAction> parseRelateValueAction(String[] splits) {
        return null;
    }

    private static List<RelateAction> parseRelateYNAction(String[] splits) {
        return null;
    }

    /**
     * 解析 ',' 分割的联动字段
     */
    private static List<String> getRelateRuleFields(String relateRuleFiledsStr) {
        // String.split never returns null, and an empty input yields one empty element, so the
        // list always has at least one entry. For example, "a , b" gives [a, b].
        final List<String> fields = new ArrayList<>();
        final String[] split = relateRuleFiledsStr.split(",");
        if (split != null) {
            for (final String filed : split) {
                fields.add(filed.trim());
            }
        }
        return fields;
    }

    /**
     * 联动规则类型字符串转为类型值
     */
    private static int getRelateRuleType(String relateRuleType) {
        int relateRuleTypeInt;
        // Matching is case-insensitive. Because default sits with the yn case, any unknown type
        // such as "foo" is treated as yn (0), while "CHECK" gives 2.
        switch (relateRuleType.trim().toLowerCase()) {
            case "value":
                relateRuleTypeInt = 1;
                break;
            default:
            case "yn":
                relateRuleTypeInt = 0;
                break;
            case "check":
                relateRuleTypeInt = 2;
                break;

        }
        return relateRuleTypeInt;
    }


    // 解析yn文件
    private static void parseYNInfor(String ynInfor, String originFolder, DetailsForm detailsForm) {
        // The value has the shape fileName[,order], where order is 1-based. For example,
        // "rules.yn,2" gives file rules.yn and formIndex 1.
        if (TextUtils.isEmpty(ynInfor)) {
            return;
        }
        String fileName = "";
        int formIndex = -1;
        // Splitting on ',' means the file name itself cannot contain a comma; any third part is
        // ignored.
        String[] ynInforString = ynInfor.split(",");
        if (ynInforString.length > 0) {
            fileName = ynInforString[0].trim();
        }
        if (ynInforString.length > 1) {
            String orderStr = ynInforString[1].trim();
            if (!TextUtils.isEmpty(orderStr)) {
                try {
                    // The order is converted to 0-based. A non-numeric value leaves -1, which is
                    // passed to FormYNParser unchanged.
                    formIndex = Integer.parseInt(orderStr) - 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // The raw string is stored as soon as a file name is present, even if the file turns out
        // not to exist.
        detailsForm.setYNInfor(ynInfor);
        File file = new File(originFolder, fileName);
        if (file.exists()) {
            List<RelateRule> relateRules = FormYNParser.ParserFrom(file.getAbsolutePath(), formIndex);

            // Rules from the YN file replace the JSON relate rules only when the parser returns a
            // non-empty list. A missing file or an empty result keeps the earlier rules.
            if (relateRules != null && relateRules.size() > 0) {
                detailsForm.setRelateRules(relateRules);
            }
        }
    }

    /**
     * 解析数据字典
     */
    public static DefaultDictionaryModel parseDictionary(final Context context, final String defaultDicSourceId, JSONObject dicJson) {
        // Returns null only when there is no dic_source object. Otherwise the model always gets
        // the default source id, even if it ends up holding no sources.
        if (dicJson == null) {
            return null;
        }
        final DefaultDictionaryModel dictionaryModel = new DefaultDictionaryModel();
        dictionaryModel.setDefaultSourceId(defaultDicSourceId);
        MzJson json = new MzJson(dicJson);
        final List<MzJson> dictionaries = json.getJsonArray("dictionaries");
        // Embedded dictionaries go into one FormDictionarySource keyed by upper-cased dictionary
        // id. A later dictionary with the same id replaces the earlier one, and entries that
        // crateDictionary rejects are dropped. This source is added before any dependency source.
        if (dictionaries != null) {
            final FormDictionarySource formDictionarySource = new FormDictionarySource();
            final HashMap<String, Dictionary> dictionarys = new HashMap<>();
            final int dicCount = dictionaries.size();
            for (int i = 0; i < dicCount; i++) {
                final MzJson dicJSON = dictionaries.get(i);
                final Dictionary dicObj = crateDictionary(dicJSON);
                if (dicObj != null) {
                    dictionarys.put(dicObj.getDictionaryId().toUpperCase(), dicObj);
                }
            }
            formDictionarySource.setDictionaryMap(dictionarys);
            dictionaryModel.addDictionarySource(formDictionarySource);
        }
        final List<MzJson> dependencies = json.getJsonArray("dependencies");
        // Each dependency names an external source by id, type and param. DictionaryParse builds
        // the source, and a null result is skipped.
        for (final MzJson dependencyJson : dependencies) {
            final String sourceId = dependencyJson.getString("source_id");
            final String sourceType = dependencyJson.getString("source_type");
            final String sourceParam = dependencyJson.getString("param");
            final IDictionarySource source = DictionaryParse.parseDictionarySource(context, sourceId, sourceType, sourceParam);
            if (source != null) {
                dictionaryModel.addDictionarySource(source);
            }
        }
        return dictionaryModel;
    }


    /**
     * Returns null when the object lacks both id keys or lacks items, so the caller skips it.
     */
    private static Dictionary crateDictionary(final MzJson json) {
        Dictionary retDic = null;
        try {
            final boolean hasId = json.has("dictionary_id") || json.has("dictionaryId");
            final boolean hasValues = json.has("items");
            if (!hasId || !hasValues) {
                return retDic;
            }
            // dictionary_id wins; dictionaryId is read only when the former is empty.
            String itemDicId = json.getString("dictionary_id");
            if (TextUtils.isEmpty(itemDicId)) {
                itemDicId = json.getString("dictionaryId");
            }
            final JSONArray itemCommonValuesArr = json.getJSONArray("items");
            final int countOfItemCommonValues = itemCommonValuesArr.length();
            retDic = new Dictionary(itemDicId);
            DictionaryItem dictionaryItem = null;
            for (int j = 0; j < countOfItemCommonValues; j++) {
                final String valueItem = itemCommonValuesArr.getString(j).trim();
                // Full-width commas are normalised first, and the -1 limit keeps trailing empty
                // parts. For example, "A" gives one part used for both DictionaryItem arguments,
                // "A,B" gives two parts, and "A," gives two parts with an empty second. "A,B,C,D"
                // gives four parts, which the default case skips.
                String dataValues[] = valueItem.replace("，", ",").split(",", -1);
                switch (dataValues.length) {
                    case 1:
                        dictionaryItem = new DictionaryItem(dataValues[0], dataValues[0]);
                        break;
                    case 2:
                        dictionaryItem = new DictionaryItem(dataValues[0], dataValues[1]);
                        break;
                    case 3:
                        dictionaryItem = new DictionaryItem(dataValues[0], dataValues[1], dataValues[2]);
                        break;
                    default:
                        continue;
                }

                retDic.addDictionaryItem(dictionaryItem);

            }
        } catch (Exception e) {
            // Any exception, including one from getString, ends the loop but still returns the
            // dictionary with the items added so far.
            e.printStackTrace();
        }
        return retDic;
    }


    /**
     * Case-insensitive: only SUBMIT_SAVE maps to 1, and null, empty or any other value maps to 0.
     */
    private static int getSaveType(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }

        switch (s.toUpperCase(Locale.ROOT)) {
            case "SUBMIT_SAVE":
                return 1;
            default:
                return 0;
        }

    }

    // 解析所有的控件组
    private static void parseViews(DetailsForm detailsForm, JSONArray views)
            throws JSONException {
        // Single-page forms treat views as a flat array of cells and use the form id as the single
        // tab id, with an empty tab name.
        if (detailsForm.isSinglePage()) {
            List<MzCell> cells = parseCells(views);
            final String formId = detailsForm.getFormId();
            final String tabId = formId;
            final String tabName = "";
            detailsForm.addForm(new MzForm(formId, tabId, tabName, cells));
        } else {
            // Otherwise each entry of views is a tab object with tab_id, tab_name and a widgets
            // array, and each tab becomes its own MzForm in array order.
            int countOfItem = views.length();
            // One MzJson wrapper is reused for every tab by resetting its object; all reads for a
            // tab finish before the next reset.
            final MzJson viewJSON = new MzJson();
            int allWidgetesCount = 0;
            for (int i = 0; i < countOfItem; i++) {
                final JSONObject item = views.getJSONObject(i);
                viewJSON.setJsonObject(item);

                // The counter always equals i + 1, so a tab without tab_id gets its 1-based
                // position; for example, the third tab gets "3".
                int itemWidgetesCount = ++allWidgetesCount;
                final String tabId = viewJSON.getString("tab_id", Integer.toString(itemWidgetesCount));
                final String tabName = viewJSON.getString("tab_name", "tab标题");
                JSONArray widgets = viewJSON.getJSONArray("widgets");
                List<MzCell> cells = parseCells(widgets);//解析控件数据器
                detailsForm.addForm(new MzForm(detailsForm.getFormId(), tabId, tabName, cells));
            }
        }
    }

    // 解码控件数据->控件组
    private static List<MzCell> parseCells(JSONArray cellArray) throws JSONException {
        // Maps data keys to cells so that parents can be found by key. Top-level cells are stored
        // under their key as given, and group fields under the trimmed, lower-cased key, with ""
        // for a null key.
        HashMap<String, MzCell> keyToJsonMap = new HashMap<>();
        List<MzCell> cells = new ArrayList<>();
        if (cellArray != null) {
            // 将jsonObject重构为list
            int countOfItem = cellArray.length();
            // The first pass builds every cell before any parent link is made, so a child can name
            // a parent that appears later in the array.
            for (int i = 0; i < countOfItem; i++) {
                JSONObject item = cellArray.getJSONObject(i);
                // 解析控件
                MzCell cell = parseCell(item);
                // parseCell returns null only for an unrecognised type; such entries are logged
                // and left out of the list.
                if (cell == null) {
                    Log.e("TAG", "form cell 解析失败：");
                    continue;
                }
                cells.add(cell);
                // A repeated data key overwrites the earlier entry, so a parent lookup resolves to
                // the last cell with that key.
                keyToJsonMap.put(cell.getDataKey(), cell);
                List<MzField> groups = cell.getGroupCells();
                if (groups != null) {
                    for (MzField mzField : groups) {
                        final String key = mzField.getDataKey();
                        keyToJsonMap.put(key != null ? key.trim().toLowerCase() : "", mzField);
                    }
                }
            }
            // 解析表单级联关系
            for (MzCell mzCell : cells) {
                String parentDataKey = mzCell.getParentFiled();
                if (!TextUtils.isEmpty(parentDataKey)) {//发现有父控件，记录此控件
                    MzCell parentCell = keyToJsonMap.get(parentDataKey);
                    if (parentCell == null) {//未找到父控件，则去掉父级控件id
                        mzCell.setParentFiled(null);
                    } else {
                        mzCell.setParentCell(parentCell);
                    }
                }
                List<MzField> groupCells = mzCell.getGroupCells();
                if (groupCells != null) {
                    for (MzCell localMzCell : groupCells) {
                        final String localParentDataKey = localMzCell.getParentFiled();
                        if (!TextUtils.isEmpty(localParentDataKey)) {//发现有父控件，记录此控件

                            final String localParentDataKeyTmp = localParentDataKey.trim().toLowerCase();
                            MzCell parentCell = keyToJsonMap.get(localParentDataKeyTmp);
                            if (parentCell == null) {//未找到父控件，则去掉父级控件id
                                localMzCell.setParentFiled(null);
                                continue;
                            }
                            localMzCell.setParentCell(parentCell);
                        }
                    }
                }
            }
        }
        return cells;
    }


    /**
     * Only MULTI_PAGE, in any case, gives 2; null, empty and every other value give 1.
     */
    private static int getFormType(String s) {
        if (TextUtils.isEmpty(s)) {
            return 1;
        }
        switch (s.toUpperCase(Locale.ROOT)) {
            default:
                return 1;
            case "MULTI_PAGE":
                return 2;
        }
    }

    /**
     * Reads every supported attribute from one widget object and copies it onto a new MzCell. The
     * only rejection is an unrecognised type, which returns null.
     */
    private static MzCell parseCell(JSONObject json_in) {
        final MzJson json = new MzJson(json_in);
        final String type_temp = json.getString("type");
        int type = getType(type_temp);
        if (type == -1) {
            return null;
        }
        // style falls back to 1, the default passed to getInt.
        final int style = json.getInt("style", 1);
        final String title = json.getString("title");
        final String hint = json.getString("hint");
        final String state_temp = json.getString("state");
        final int state = getState(state_temp);
        final String data_key = json.getString("data_key");
        final String templateId = json.getString("templates_id");
        final int maxLenght = json.getInt("max_len");

        MzFieldLabel label = null;
        // The label block is optional; without it the cell's label stays null.
        final JSONObject jsonObj = json.getJsonObject("label");
        if (jsonObj != null) {
            label = new MzFieldLabel();
            MzJson localJSON = new MzJson(jsonObj);
            final String labelContent = localJSON.getString("content");
            final String labelColorTemp = localJSON.getString("color");
            label.setContent(labelContent);
            label.setColor(labelColorTemp);
        }

        final String errorHandling = json.getString("error_handling");
        final int height = json.getInt("height");
        final boolean isShowTitle_1 = json.getBoolean("show_title", true);

        // is_show_title takes precedence when present; otherwise show_title is used, with true as
        // its default.
        final boolean isShowTitle;
        if (json.has("is_show_title")) {
            isShowTitle = json.getBoolean("is_show_title", true);
        } else {
            isShowTitle = isShowTitle_1;
        }
        final String range = json.getString("range");
        final int decimal_digits;
        // decimal_digits is preferred, then decimals, and 0 when neither key is present.
        if (json.has("decimal_digits")) {
            decimal_digits = json.getInt("decimal_digits");
        } else {
            if (json.has("decimals")) {
                decimal_digits = json.getInt("decimals");
            } else {
                decimal_digits = 0;
            }
        }
        final String unit = json.getString("unit");

        final String on = json.getString("on_value");
        final String off = json.getString("off_value");
        boolean initOn = false;
        // Only a trimmed, case-insensitive "on" turns the initial state on; any other value, or no
        // key at all, leaves it off.
        if (json.has("init_state")) {
            if (json.getString("init_state").trim().equalsIgnoreCase("on")) {
                initOn = true;
            }
        }
        final String dic = json.getString("dictionary_key");
        final String parentField = json.getString("parent_field");
        final String dicSourceId = json.getString("dic_source_id");
        final String showFormat = json.getString("show_format");
        final String saveFormat = json.getString("save_format");
        final String dataKey2 = json.getString("data_key2");
        final String dataKey3 = json.getString("data_key3");
        final String srid = json.getString("srid");
        final String viewId = json.getString("view_id");
        final int bg_color_temp = getBgColor(json.getString("bg_color"));
        final String content = json.getString("content");
        final int text_color = json.getInt("text_color");
        final int text_size = json.getInt("text_size");
        int count = json.getInt("count");
        final String enum_id = json.getString("enum_id");
        final List<CellMenu> menus = parseCellMenus(json.getJSONArray("menus"));
        final String isFuncField = json.getString("is_extend_field");
        boolean isExtField = false;
        // Only the exact marker 是, after trimming, marks an extension field; anything else, or a
        // missing key, leaves it false.
        if (!TextUtils.isEmpty(isFuncField) && isFuncField.trim().equalsIgnoreCase("是")) {
            isExtField = true;
        }
        final boolean isRichText = json.getBoolean("is_rich_text", false);

        //自动编号、自动填值
        FillRule filedFillRule = parseFillRule(data_key, json);


        // Group sub-fields are parsed before the cell is built and attached with setGroupCells;
        // parseCells later links their parents.
        List<MzField> mzCells = getGroupInfo(json);
        final MzCell cell = new MzCell(type, style, title, hint, state, data_key);
        cell.setTemplatesId(templateId);
        cell.setMaxLen(maxLenght);
        cell.setHeight(height);
        cell.setShowTitle(isShowTitle);
        // The raw range string is turned into a RangeRule object here rather than stored as text.
        cell.setRange(RangeRule.createInstance(range));
        cell.setDecimalDigits(decimal_digits);
        cell.setSaveFormat(saveFormat);
        cell.setShowFormat(showFormat);
        cell.setContent(content);
        // 附件控件默认数量
        if (type == 18 && count < 1) {
            // For example, an adjunct_view (type 18) with count 0 gets 9, while other types keep
            // whatever count was read.
            count = 9;
        }
        cell.setCount(count);
        cell.setBgColor(bg_color_temp);
        cell.setTextColor(text_color);
        cell.setTextSize(text_size);
        cell.setUnit(unit);
        cell.setDictionaryKey(dic);
        cell.setInitState(initOn);
        cell.setOffValue(off);
        cell.setOnValue(on);
        cell.setDataKey2(dataKey2);
        cell.setGroupCells(mzCells);
        cell.setSrid(srid);
        cell.setDataKey3(dataKey3);
        cell.setViewId(viewId);
        cell.setParentFiled(parentField);
        cell.setLabel(label);
        cell.setErrorHandling(errorHandling);

        cell.setEnumId(enum_id);
        cell.setMenus(menus);

        cell.setExtendField(isExtField);
        cell.setDictionarySourceId(dicSourceId);
        cell.setFillRule(filedFillRule);
        cell.setIsRichText(isRichText);
        return cell;
    }

    /**
     * Reads the optional fieldFillRule object, and FillRule.str2Type picks the kind. Type 2 needs
     * a non-empty source and yields an AutoRecodeFillRule. Type 1 reads c_fillparams and yields a
     * CalcAreaFillRule only when the unit string maps to a non-zero code, passing digits as read.
     * Any other type, or an unmet requirement, gives null.
     */
    private static FillRule parseFillRule(String data_key, MzJson json) {
        if (!json.has("fieldFillRule")) {
            return null;
        }
        MzJson fieldFillRuleJson = json.getJson("fieldFillRule");
        final int type = FillRule.str2Type(fieldFillRuleJson.getString("fillrule"));
        FillRule filedFillRule = null;
        switch (type) {
            case 2:
                String fillrule = fieldFillRuleJson.getString("source");
                if (!TextUtils.isEmpty(fillrule)) {
                    filedFillRule = new AutoRecodeFillRule(data_key, fillrule);
                }
                break;
            case 1:
                MzJson fillParamsJson = fieldFillRuleJson.getJson("c_fillparams");
                int unit = CalcAreaFillRule.str2Unit(fillParamsJson.getString("unit"));
                int digits = fillParamsJson.getInt("digits");
                if (unit != 0) {
                    filedFillRule = new CalcAreaFillRule(data_key, unit, digits);
                }
                break;
            default:
                break;
        }
        return filedFillRule;
    }

    /**
     * A null or empty array gives null rather than an empty list. Otherwise each non-blank string
     * contributes the text before its first '|'; for example, "Copy|x" gives a menu named Copy.
     * Entries whose name part is blank are skipped.
     */
    private static List<CellMenu> parseCellMenus(JSONArray menusJsons) {
        if (menusJsons == null || menusJsons.length() <= 0) {
            return null;
        }
        final List<CellMenu> menus = new ArrayList<>();
        final int count = menusJsons.length();
        for (int i = 0; i < count; i++) {
            try {
                final String itemJson = menusJsons.getString(i).trim();
                if (TextUtils.isEmpty(itemJson)) {
                    continue;
                }
                // 菜单名为 '|' 前的部分
                final String menuName = itemJson.split("\\|")[0].trim();

                if (!TextUtils.isEmpty(menuName)) {
                    final CellMenu itemMenu = new CellMenu(menuName);
                    menus.add(itemMenu);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return menus;
    }

    /**
     * Returns null when there is no group array and an empty list for an empty one. Each entry
     * becomes an MzField with title, data key and dictionary key, plus its dictionary source and
     * parent field. A JSONException stops the loop but keeps the fields built so far.
     */
    private static List<MzField> getGroupInfo(MzJson json) {
        final JSONArray groups = json.getJSONArray("group");
        List<MzField> mzCells = null;
        if (groups != null) {
            mzCells = new ArrayList<>();
            final MzJson itemJson = new MzJson();
            try {
                final int count = groups.length();
                for (int j = 0; j < count; j++) {
                    final JSONObject item = groups.getJSONObject(j);
                    itemJson.setJsonObject(item);
                    String itemTitle = itemJson.getString("title");
                    String itemDataKey = itemJson.getString("data_key");
                    String itemDicKey = itemJson.getString("dictionary_key");
                    String dicSourceId = itemJson.getString("dic_source_id");
                    final String parentField = itemJson.getString("parent_field");
                    final MzField mzField = new MzField(itemTitle, itemDataKey, itemDicKey);
                    mzField.setDictionarySourceId(dicSourceId);
                    mzField.setParentFiled(parentField);
                    mzCells.add(mzField);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return mzCells;
    }

    /**
     * Empty or null gives 0, a fully transparent colour int. Otherwise Color.parseColor accepts
     * forms such as #RRGGBB, #AARRGGBB or a known colour name and throws IllegalArgumentException
     * for anything else.
     */
    private static int getBgColor(String data) {
        if (!TextUtils.isEmpty(data)) {
            return Color.parseColor(data);
        }
        return 0;
    }

    /**
     * Trimmed and case-insensitive: y gives 1, r gives 2, n gives 3, and any other value gives 0.
     */
    public static int getState(String s) {
        switch (s.trim().toLowerCase()) {
            case "y":
                return 1;
            case "r":
                return 2;
            case "n":
                return 3;
            default:
                return 0;

        }
    }

    /**
     * Case-insensitive mapping from widget type names to numeric codes; unknown names give -1,
     * which parseCell treats as a rejected cell. parseCell also compares against 18 to apply the
     * adjunct_view default count.
     */
    public static int getType(String s) {
        String s_tmp = s.toLowerCase();
        switch (s_tmp) {
            case "text":
                return 0;
            case "ltext":
                return 1;
            case "int":
                return 2;
            case "double":
                return 3;
            case "switch":
                return 4;
            case "single_selection":
                return 5;
            case "multi_choice":
                return 6;
            case "gps":
                return 7;
            case "date":
                return 8;
            case "time":
                return 9;
            case "date_time":
                return 10;
            case "date_range":
                return 11;
            case "line":
                return 12;
            case "group":
                return 15;
            case "photo":
                return 14;
            case "custom_view":
                return 17;
            case "adjunct_view":
                return 18;
            case "label":
                return 13;
            default:
                return -1;
        }
    }

    /**
     * 创建简单表单
     */
    public static DetailsForm createSimpleForm(String formName, String fields) {
        // The short overloads reuse the name as the form id and default to read-only.
        return createSimpleForm(formName, formName, fields, false);
    }

    public static DetailsForm createSimpleForm(String formName, String fields, boolean isEditable) {
        return createSimpleForm(formName, formName, fields, isEditable);
    }

    /**
     * 创建简单表单
     */
    public static DetailsForm createSimpleForm(String formId, String formName, String fields,
                                               boolean isEditable) {
        // Empty input, or JSON that fails to parse, gives null; the parse error is only printed.
        if (TextUtils.isEmpty(fields)) {
            return null;
        }
        DetailsForm detailsForm = null;
        try {
            JSONObject json = new JSONObject(fields);
            detailsForm = createSimpleForm(formId, formName, json, isEditable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detailsForm;
    }

    /**
     * @param fields json
     */
    public static DetailsForm createSimpleForm(String formId, JSONObject fields) {
        return createSimpleForm(formId, formId, fields, false);
    }

    /**
     * @param fields json
     */
    public static DetailsForm createSimpleForm(String formId, JSONObject fields,
                                               boolean isEditable) {
        return createSimpleForm(formId, formId, fields, isEditable);
    }

    /**
     * 创建简单表单 字段类型均为文字类型
     *
     * @param fields json格式
     */
    public static DetailsForm createSimpleForm(String formId, String formName, JSONObject fields,
                                               boolean isEditable) {
        // Builds one page whose cells are all text cells (type 0), one per top-level key, with the
        // key used for both MzCell string arguments. Values are ignored, and the order follows
        // JSONObject.keys().
        DetailsForm detailsForm = new DetailsForm(formId, formName);
        List<MzCell> mzCellList = new ArrayList<>();
        Iterator iterator = fields.keys();
        String value;
        while (iterator.hasNext()) {
            value = (String) iterator.next();
            //字段类型均为文本类型
            mzCellList.add(new MzCell(0, value, value));
        }
        detailsForm.addForm(new MzForm(formId, mzCellList));
        // Read-only is the inverse of isEditable, so the overloads without that flag produce a
        // read-only form.
        detailsForm.setReadonly(!isEditable);
        return detailsForm;
    }
}
