/*
 * Acts as the app-wide dictionary registry: one eagerly created instance that is itself a
 * map-based dictionary source and that also keeps other IDictionarySource objects by source id.
 * Source ids are upper-cased on add, get and remove, so lookups ignore case. Parsing of zdb files
 * is delegated to a parser that must first be set with setZdbDictionaryParse.
 */
package com.lorvetec.common.dictionary;

import android.text.TextUtils;

import com.lorvetec.common.dictionary.source.IDictionarySource;
import com.lorvetec.common.dictionary.source.MapDictionarySource;

import java.util.HashMap;

/**
 * <字典管理类>
 */

public class DictionaryManager extends MapDictionarySource {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static DictionaryManager instance = new DictionaryManager();

    private HashMap<String, IDictionarySource> dictionarySourceMap;

    private String appPath;

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getProjectPath() {
        return projectPath;
    }

    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }

    private String projectPath;

    private DictionaryManager() {
        // The label passed to the parent source is fixed, and both paths start as empty strings.
        super("字典内存缓存");
        this.appPath = "";
        this.projectPath = "";
        dictionarySourceMap = new HashMap<>();
    }

    public void addDictionarySource(IDictionarySource dictionarySource) {
        String sourceId = dictionarySource.getSourceId();
        // A source with an empty id is silently not registered; a repeated id, in any case,
        // replaces the earlier source.
        if (TextUtils.isEmpty(sourceId))
            return;
        dictionarySourceMap.put(sourceId.toUpperCase(), dictionarySource);
    }

    public IDictionarySource getDictionarySource(String sourceId) {
        if (TextUtils.isEmpty(sourceId))
            return null;
        return dictionarySourceMap.get(sourceId.toUpperCase());
    }

    public IDictionarySource removeDictionarySource(String sourceId) {
        if (TextUtils.isEmpty(sourceId))
            return null;
        return dictionarySourceMap.remove(sourceId.toUpperCase());
    }

    public static DictionaryManager getInstance() {
        return instance;
    }

    /**
     * 导入字典文件
     *
     * @param zdbPath 字典文件地址
     * @param sheet   图纸名称
     * @return 字典数据源
     */
    public IDictionarySource parseZdbDictionarySource(String zdbPath, String sheet) {
        // Returns null until a parser has been set.
        if (zdbDictionaryParse == null)
            return null;
        return zdbDictionaryParse.parseSource(zdbPath, sheet);
    }

    private IZdbDictionaryParse zdbDictionaryParse;

    public void setZdbDictionaryParse(IZdbDictionaryParse dictionaryParse) {
        zdbDictionaryParse = dictionaryParse;
    }

}
