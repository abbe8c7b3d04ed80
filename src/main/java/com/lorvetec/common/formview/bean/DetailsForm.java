/*
 * Describes a whole form: id, name, version, page and save mode, and an ordered list of MzForm
 * tabs, plus the lookups tabs draw on, such as templates, common values, dictionary sources and
 * model, and relate rules. addForm links each tab back to this form and copies the current
 * read-only flag into it, and setReadonly pushes a new flag to every tab. toJson writes the header
 * fields and a "views" array whose shape depends on the tab count. clone copies the header, struct
 * version, dictionary model and a clone of each tab, but not templates, common values, dictionary
 * sources, relate rules, settings, yn_infor, take_photo or the read-only flag.
 */
package com.lorvetec.common.formview.bean;

import android.text.TextUtils;

import com.lorvetec.common.dictionary.source.IDictionarySource;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.pointquery.bean.FormSetting;
import com.lorvetec.common.formview.relate.RelateRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsForm implements IDetailsForm {

    public static final int FORM_TYPE_SINGLE_PAGE = 1;
    public static final int FORM_TYPE_MULTI_PAGE = 2;

    public static final int SAVE_TYPE_REAL_TIME_SAVE = 0;
    public static final int SAVE_TYPE_SUBMIT_SAVE = 1;
    /**
     * The flag that addForm copies into each new tab; setReadonly updates it together with every
     * existing tab.
     */
    private boolean isReadonly = false;

    private int version;
    private String formName;
    private String formId;
    private int formType;
    private int saveType;
    private List<MzForm> tabs;

    private boolean takePhoto;

    /**
     * Looked up with the data key exactly as given, with no case change, unlike templateMap.
     */
    private HashMap<String, List<String>> commonValueMap;
    /**
     * Keys must be upper case, because getTemplates upper-cases the lookup key.
     */
    private HashMap<String, Templates> templateMap;
    private List<IDictionarySource> dictionarySources;
    private IDictionaryModel dictionaryModel;
    private String YNInfor;
    private int structVersion;
    private List<RelateRule> relateRules;

    private FormSetting formSettings;

    /**
     * Defaults to version 4, single page and real-time save.
     */
    public DetailsForm(String templateId, String templateName) {
        this(4, templateId, templateName, FORM_TYPE_SINGLE_PAGE, SAVE_TYPE_REAL_TIME_SAVE);
    }

    public DetailsForm(int version, String formId , String formName, int formType, int saveType) {
        this.version = version;
        this.formName = formName;
        this.formId = formId;
        this.formType = formType;
        this.takePhoto = false;
        this.saveType = saveType;
        tabs = new ArrayList<>();

        commonValueMap = new HashMap<>();
        templateMap = new HashMap<>();
        dictionarySources = new ArrayList<>();
    }


    @Override
    public IDictionaryModel getDictionaryModel() {
        return this.dictionaryModel;
    }

    public void setDictionaryModel(IDictionaryModel dictionaryModel) {
        this.dictionaryModel = dictionaryModel;
    }

    public void setYNInfor(String YNInfor) {
        this.YNInfor = YNInfor;
    }

    public void setTemplateMap(HashMap<String, Templates> templateMap) {
        this.templateMap = templateMap;
    }

    @Override
    public Templates getTemplates(String dataKey) {
        String key = dataKey;
        if (null == key) {
            key = "";
        }
        // A null data key is looked up as "", and the key is upper-cased before lookup, so "mj"
        // finds an entry stored as "MJ"; an absent key gives null.
        return templateMap.get(key.toUpperCase());
    }

    @Override
    public int getStructVersion() {
        return this.structVersion;
    }

    @Override
    public void setStructVersion(int version) {
        this.structVersion = version;
    }

    @Override
    public List<RelateRule> getRelateRules() {
        return this.relateRules;
    }

    public void setRelateRules(List<RelateRule> relateRules) {
        this.relateRules = relateRules;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    @Override
    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public void setTabs(List<MzForm> tabs) {
        this.tabs = tabs;
    }

    public void setDictionarySources(List<IDictionarySource> dictionarySources) {
        this.dictionarySources = dictionarySources;
    }

    public boolean isSinglePage() {
        return formType == FORM_TYPE_SINGLE_PAGE;
    }
    public boolean isMultiPage() {
        return formType == FORM_TYPE_MULTI_PAGE;
    }

    public String getFormName() {
        return formName;
    }

    @Override
    public String getFormId() {
        return formId;
    }

    public int getVersion() {
        return version;
    }

    public boolean isTakePhoto() {
        return takePhoto;
    }

    public void setTakePhoto(boolean takePhoto) {
        this.takePhoto = takePhoto;
    }

    /**
     * An index at or past the end gives null; a negative index reaches List.get, which throws
     * IndexOutOfBoundsException.
     */
    public MzForm getForm(int index) {
        if (index >= tabs.size()) {
            return null;
        }
        return tabs.get(index);
    }

    public void addDictionarySource(IDictionarySource source) {
        dictionarySources.add(source);
    }

    @Override
    public List<IDictionarySource> getDictionarySources() {
        return dictionarySources;
    }

    @Override
    public MzCell getCell(String dataKey) {
        // Tabs are searched in order and the first tab holding the key wins, so a key repeated
        // across tabs resolves to the earliest one; a null or empty key, or null tabs, gives null.
        if (TextUtils.isEmpty(dataKey) || tabs == null) {
            return null;
        }
        MzCell cell = null;
        for (MzForm tab : tabs) {
            cell = tab.getCellByDataKey(dataKey);
            if (cell != null) {
                break;
            }
        }

        return cell;
    }

    @Override
    public List<String> getCommonValues(String dataKey) {
        // Returns the stored list itself, so callers share it; a key mapped to null also yields
        // null.
        if (commonValueMap.containsKey(dataKey)) {
            return commonValueMap.get(dataKey);
        }
        return null;
    }

    public void addForm(MzForm form) {
        if (form != null) {
            // The tab is linked to this form and given the current read-only flag before it is
            // added, so a tab added later matches the flag already set.
            form.setDetailsForm(this);
            form.setReadonly(isReadonly);
            tabs.add(form);
        }
    }

    public List<MzForm> getTabs() {
        return tabs;
    }

    public boolean isSubmitSave() {
        return saveType == SAVE_TYPE_SUBMIT_SAVE;
    }

    public void setReadonly(boolean readonly) {
        // The flag is stored even when tabs is null, so tabs added afterwards still pick it up
        // through addForm.
        isReadonly = readonly;
        if (tabs != null) {
            for (MzForm tab : tabs) {
                tab.setReadonly(readonly);
            }
        }
    }

    public boolean getIsReadOnly() {
        return isReadonly;
    }

    public boolean isReadOnly() {
        return isReadonly;
    }

    /**
     * If put throws JSONException, the stack trace is printed and the partly built object is
     * returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", version);
            jsonObject.put("form_name", formName);
            jsonObject.put("form_id", formId);
            jsonObject.put("take_photo", takePhoto);
            // A single-page form omits form_type; any formType other than 1 is written as
            // "multi_page".
            if (formType != FORM_TYPE_SINGLE_PAGE) {
                jsonObject.put("form_type", getFormTypeStr());
            }
            // saveType 0 is written as "real_time_save" and every other value as "submit_save".
            jsonObject.put("save_type", getSaveTypeStr());
            if (!TextUtils.isEmpty(YNInfor)) {
                jsonObject.put("yn_infor", YNInfor);
            }
            jsonObject.put("views", crateViewsJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * With one tab the array is that tab's cells directly; with several, each element is a whole
     * tab object; with none or null tabs it is empty.
     */
    private JSONArray crateViewsJson() {
        JSONArray jsonArray = new JSONArray();
        if (tabs != null && tabs.size() > 0) {
            if (tabs.size() == 1) {
                jsonArray = tabs.get(0).createCellsJson();
            } else {
                for (MzForm tab : tabs) {
                    JSONObject jsonObject = tab.toJson();
                    jsonArray.put(jsonObject);
                }
            }
        }
        return jsonArray;
    }

    private String getSaveTypeStr() {
        return saveType == SAVE_TYPE_REAL_TIME_SAVE ? "real_time_save" : "submit_save";
    }

    private String getFormTypeStr() {
        return formType == FORM_TYPE_SINGLE_PAGE ? "single_page" : "multi_page";
    }

    public void setCommonValueMap(HashMap<String, List<String>> commonValueMap) {
        this.commonValueMap = commonValueMap;
    }

    public FormSetting getFormSettings() {
        return formSettings;
    }

    public void setFormSettings(FormSetting formSettings) {
        this.formSettings = formSettings;
    }

    @Override
    public DetailsForm clone() {
        // The constructor starts takePhoto and isReadonly at false, so addForm sets every cloned
        // tab writable whatever the source's flag was.
        DetailsForm newMzForm = new DetailsForm(version, formId , formName, formType, saveType);
        newMzForm.setStructVersion(structVersion);
        for (MzForm tab : tabs) {
            newMzForm.addForm(tab.clone());
        }
        // The dictionary model is passed by reference, so the clone and the original share it.
        newMzForm.setDictionaryModel(dictionaryModel);
        return newMzForm;
    }

    /**
     * Unlike isReadOnly, which returns the form's own flag, this reads the flag of the only tab
     * when there is exactly one and returns false for zero or several tabs, so the two can
     * disagree.
     */
    public boolean isReadonly() {
        if (tabs != null && tabs.size() == 1) {
            MzForm tab = tabs.get(0);
            return tab.isReadonly();
        }
        return false;
    }
}
