/*
 * Holds one form's ordered list of cells plus a case-insensitive index from each data key to its
 * cell, and passes form-level data it does not own to an optional IDetailsForm. The constructor
 * builds the index from the list. getCellByDataKey reads only the index, while
 * getCellIndexByDataKey and removeCell scan the list, and removeCell rebuilds the index after a
 * removal. Methods that need dictionaries, relate rules, templates or common values return null
 * until setDetailsForm is called, except getDictionary, which also falls back to
 * DictionaryManager. toJson writes the tab id, the title and each cell's own JSON.
 */
package com.lorvetec.common.formview.bean;

import android.text.TextUtils;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryManager;
import com.lorvetec.common.dictionary.source.IDictionarySource;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.relate.RelateRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单
 */
public class MzForm {
    /**
     * Local id; getFormId prefers a non-empty id from detailsForm over this value.
     */
    private String formId;
    private String tabId;
    private String title;
    private List<MzCell> cells;

    /**
     * Optional source for the id, struct version, dictionaries, rules, templates and common
     * values; null until setDetailsForm is called.
     */
    private IDetailsForm detailsForm;

    private boolean readonly = false;
    private String readonlyMessage;

    /**
     * Keys are lower-cased data keys, including dataKey2, dataKey3 and group field keys, so
     * lookups ignore case.
     */
    private HashMap<String, MzCell> cellMap;

    public MzForm() {
        this("", "", "", new ArrayList<MzCell>());
    }

    public MzForm(List<MzCell> cells) {
        this("", "", "", cells);
    }

    public MzForm(String formId, List<MzCell> cells) {
        this(formId, "", "", cells);
    }

    public MzForm(String formId, String tabId, String title, List<MzCell> cells) {
        super();
        this.formId = formId;
        this.tabId = tabId;
        this.title = title;
        // The list is kept by reference, so removeCell also changes the list the caller passed in.
        this.cells = cells;

        // The lookup map is built here from the list passed in, and rebuilt by removeCell.
        // getCellByDataKey reads only this map.
        this.cellMap = createMap(cells);
    }

    private HashMap<String, MzCell> createMap(List<MzCell> cells) {
        HashMap<String, MzCell> map = new HashMap<String, MzCell>();

        // When two cells share a key in any case, the later one in the list wins, since put
        // overwrites; for example cells keyed "Code" then "CODE" both map to "code", and only the
        // second is found.
        for (MzCell cell : cells) {
            String dataKey = cell.getDataKey();
            if (!TextUtils.isEmpty(dataKey)) {
                map.put(dataKey.toLowerCase(), cell);
            }
            String dataKey2 = cell.getDataKey2();
            if (!TextUtils.isEmpty(dataKey2)) {
                map.put(dataKey2.toLowerCase(), cell);
            }
            String dataKey3 = cell.getDataKey3();
            if (!TextUtils.isEmpty(dataKey3)) {
                map.put(dataKey3.toLowerCase(), cell);
            }

            // Group fields are indexed after their owning cell's keys, so a field whose key equals
            // the cell's key replaces the cell in the map.
            List<MzField> groupCells = cell.getGroupCells();
            if (groupCells != null && !groupCells.isEmpty()) {
                for (MzField field : groupCells) {
                    String dataKey1 = field.getDataKey();
                    if (!TextUtils.isEmpty(dataKey1)) {
                        map.put(dataKey1.toLowerCase(), field);
                    }
                }
            }
        }

        return map;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setReadonlyMessage(String readonlyMessage) {
        this.readonlyMessage = readonlyMessage;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public List<MzCell> getCells() {
        return cells;
    }

    public MzCell getCellByDataKey(String dataKey) {
        // Null becomes the empty string, which createMap never stores, so a null key yields null.
        if (dataKey == null) {
            dataKey = "";
        }

        return cellMap.get(dataKey.toLowerCase());
    }

    /**
     * Matches only the primary data key, ignoring case, and returns -1 when nothing matches,
     * including keys that exist only as dataKey2, dataKey3 or group field keys.
     */
    public int getCellIndexByDataKey(String dataKey) {
        for (int i = 0; i < cells.size(); i++) {
            String key = cells.get(i).getDataKey();
            if (!TextUtils.isEmpty(key) && key.equalsIgnoreCase(dataKey)) {
                return i;
            }
        }

        return -1;
    }

    public String getTitle() {
        return title;
    }

    public String getFormId() {
        String id = formId;
        if (detailsForm != null) {
            String formId = detailsForm.getFormId();
            if (!TextUtils.isEmpty(formId)) {
                id = formId;
            }
        }

        return id;
    }

    public void setFormId(String formId) {
        this.formId = formId;

        if (detailsForm != null) {
            detailsForm.setFormId(formId);
        }
    }

    /**
     * Without detailsForm the version is reported as 1, and setStructVersion has nowhere to store
     * a value.
     */
    public int getStructVersion() {
        if (detailsForm == null) {
            return 1;
        }

        return detailsForm.getStructVersion();
    }

    public void setStructVersion(int structVersion) {
        if (detailsForm != null) {
            detailsForm.setStructVersion(structVersion);
        }
    }

    public String getTabId() {
        return tabId;
    }

    public void setDetailsForm(IDetailsForm detailsForm) {
        this.detailsForm = detailsForm;
    }

    public List<IDictionarySource> getDictionarySources() {
        if (detailsForm == null) {
            return null;
        }

        return detailsForm.getDictionarySources();
    }

    /**
     * Sources are tried in list order and the first non-null dictionary is used; DictionaryManager
     * is asked only when none returns one or there are no sources.
     */
    public Dictionary getDictionary(String dataKey, String dependencyValue) {
        Dictionary dictionary = null;
        List<IDictionarySource> sources = getDictionarySources();
        if (sources != null) {
            for (IDictionarySource source : sources) {
                dictionary = source.getDictionary(dataKey, dependencyValue);
                if (dictionary != null) {
                    break;
                }
            }
        }

        if (dictionary == null) {
            dictionary = DictionaryManager.getInstance().getDictionary(dataKey, dependencyValue);
        }

        // sortByInitial is called on whichever dictionary was found, whether it came from a source
        // or from the manager.
        if (dictionary != null) {
            dictionary.sortByInitial();
        }

        return dictionary;
    }

    /**
     * 获取字典数据模型
     */
    public IDictionaryModel getDictionaryModel() {
        if (detailsForm == null) {
            return null;
        }

        return detailsForm.getDictionaryModel();
    }

    public String getReadonlyMessage() {
        return readonlyMessage;
    }

    public MzCell getCellFromDetailsForm(String dataKey) {
        if (detailsForm == null) {
            return null;
        }

        return detailsForm.getCell(dataKey);
    }

    /**
     * 获取联动规则配置
     */
    public List<RelateRule> getRelateRules() {
        if (detailsForm == null) {
            return null;
        }

        return detailsForm.getRelateRules();
    }

    /**
     * 导出元数据
     */
    public JSONObject toJson() {
        // A JSONException is caught and printed, so the returned object may lack the keys after
        // the failed put.
        JSONObject jFormDefine = new JSONObject();
        try {
            jFormDefine.put("tab_id", tabId);
            jFormDefine.put("tab_name", title);
            jFormDefine.put("widgets", createCellsJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jFormDefine;
    }

    /**
     * Returns an empty array when cells is null or empty.
     */
    public JSONArray createCellsJson() {
        JSONArray jCells = new JSONArray();
        if (cells != null && cells.size() > 0) {
            for (MzCell cell : cells) {
                jCells.put(cell.toJson());
            }
        }

        return jCells;
    }

    public List<String> getCommonValues(String dataKey) {
        if (detailsForm == null) {
            return null;
        }

        return detailsForm.getCommonValues(dataKey);
    }

    /**
     * 删除指定字段配置
     */
    public MzCell removeCell(String dataKey) {
        if (cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                MzCell cell = cells.get(i);
                String key = cell.getDataKey();
                // Only the first cell whose primary key matches, ignoring case, is removed;
                // returns null when none matches.
                if (dataKey.equalsIgnoreCase(key)) {
                    MzCell removed = cells.remove(i);
                    // The index is rebuilt from scratch, so the removed cell's keys, including
                    // dataKey2, dataKey3 and group field keys, are no longer found unless another
                    // cell also holds them.
                    cellMap = createMap(cells);
                    return removed;
                }
            }
        }

        return null;
    }

    @Override
    public MzForm clone() {
        // The new list holds the same cell objects, so changes to a cell show in both forms, but
        // adding or removing cells affects only one.
        List<MzCell> cells = new ArrayList<MzCell>();
        for (MzCell cell : this.cells) {
            // TODO 如果MzCell添加除基础类型以外的字段时，需要考虑深拷贝的问题（List、Array、Object）
            cells.add(cell);
        }

        // detailsForm, readonly and readonlyMessage are not passed on, so the copy starts with no
        // details form and readonly false.
        return new MzForm(formId, tabId, title, cells);
    }

    public Templates getTemplates(String dataKey) {
        if (detailsForm == null) {
            return null;
        }

        return detailsForm.getTemplates(dataKey);
    }

}
