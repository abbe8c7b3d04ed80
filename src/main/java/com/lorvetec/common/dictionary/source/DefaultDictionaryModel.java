/*
 * Routes dictionary requests to registered sources, kept in a map keyed by upper-cased source id,
 * and asks an optional custom source first. The custom source answers a cell only when its
 * contains check passes. Otherwise the cell's source id, or the default id when the cell has none,
 * is resolved with fallbacks: first to the default source, then to any registered one. The
 * callback fails only when no source is registered. The default id is "FORM" until it is changed.
 */
package com.lorvetec.common.dictionary.source;

import android.text.TextUtils;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.ResponseCallback;

import java.util.HashMap;

public class DefaultDictionaryModel implements IDictionaryModel {
    private HashMap<String/*来源*/, IDictionarySource> dictionarySourceMap;
    private IDictionarySource customSource;
    private String defaultSourceId = FormDictionarySource.DEFAULT_FORM_SOURCE_ID;

    public DefaultDictionaryModel() {
        this.dictionarySourceMap = new HashMap<>();
    }

    @Override
    public void setCustomSource(IDictionarySource dictionarySource) {
        customSource = dictionarySource;
    }

    @Override
    public void setDefaultSourceId(String sourceId) {
        defaultSourceId = TextUtils.isEmpty(sourceId) ? FormDictionarySource.DEFAULT_FORM_SOURCE_ID : sourceId;
    }

    @Override
    public boolean addDictionarySource(IDictionarySource dictionarySource) {
        // A null source throws here. The method returns true only when the source was stored.
        String sourceId = dictionarySource.getSourceId();
        if (TextUtils.isEmpty(sourceId)) {
            return false;
        }
        // A later source with the same id in any case replaces the earlier one.
        dictionarySourceMap.put(sourceId.toUpperCase(), dictionarySource);
        return true;
    }

    @Override
    public IDictionarySource removeDictionarySource(String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            return null;
        }
        return dictionarySourceMap.remove(sourceId.toUpperCase());
    }

    @Override
    public IDictionarySource getDictionarySource(String sourceId) {
        // An empty id yields null here; the fallbacks below apply only to a non-empty id that is
        // not registered. Example: with "FORM" and "CSV" registered and "FORM" as default, "web"
        // resolves to the FORM source.
        if (TextUtils.isEmpty(sourceId)) {
            return null;
        }

        String realSourceId = TextUtils.isEmpty(sourceId) ? defaultSourceId : sourceId;

        IDictionarySource dictionarySource = dictionarySourceMap.get(realSourceId.toUpperCase());
        if (dictionarySource == null) {
            // 就从默认的里面获取
            dictionarySource = dictionarySourceMap.get(defaultSourceId.toUpperCase());
        }

        // When neither id is registered, the pick is whichever source HashMap iteration yields
        // first, not a fixed one.
        if (dictionarySource == null && dictionarySourceMap.size() > 0) {
            // 如果还为空，就任意取一个不为空的
            for (IDictionarySource dictionary : dictionarySourceMap.values()) {
                dictionarySource = dictionary;
                break;
            }
        }
        return dictionarySource;
    }

    @Override
    public boolean getDictionary(MzCell cell, IDataBean rowData, ResponseCallback<Dictionary> callback) {
        String sourceId = getDictionarySourceId(cell);

        // 优先从自定义里面搜索
        if (customSource != null) {
            // Checking contains first keeps a custom source that lacks this dictionary from
            // failing the callback; the request falls through to the registered sources instead.
            if (customSource.contains(cell, rowData)) {
                customSource.getDictionary(cell, rowData, callback);
                return true;
            }
        }

        // The id here is never empty, since the default id cannot be set empty, so this is null
        // only when no source is registered.
        IDictionarySource dictionarySource = getRightDictionarySource(sourceId);

        if (dictionarySource != null) {
            dictionarySource.getDictionary(cell, rowData, callback);
        } else {
            callback.fail("获取字典失败：未找到字典源。");
        }
        // Returns true on every path, including failure; the outcome is reported only through the
        // callback.
        return true;
    }

    /**
     * 获取正确的字典源
     *
     * @param sourceId 需要的字典源
     * @return 如果指定的字典源没找到，就尝试获别的字典源，直到不为null
     */
    private IDictionarySource getRightDictionarySource(String sourceId) {
        String realSourceId = TextUtils.isEmpty(sourceId) ? defaultSourceId : sourceId;

        IDictionarySource dictionarySource = getDictionarySource(realSourceId);
        if (dictionarySource == null) {
            // 就从默认的里面获取
            dictionarySource = getDictionarySource(defaultSourceId);
        }

        if (dictionarySource == null && dictionarySourceMap.size() > 0) {
            // 如果还为空，就任意取一个不为空的
            for (IDictionarySource dictionary : dictionarySourceMap.values()) {
                dictionarySource = dictionary;
                break;
            }
        }
        return dictionarySource;
    }

    private String getDictionarySourceId(MzCell cell) {
        String dictionarySourceId = cell.getDictionarySourceId();
        if (TextUtils.isEmpty(dictionarySourceId)) {
            dictionarySourceId = defaultSourceId;
        }
        return dictionarySourceId;
    }

    @Override
    public Dictionary getDictionary(String sourceId, String modelKey) {
        // Synchronous and skips the custom source; for sources built on BaseDictionarySource it
        // reads only their cache and never loads.
        IDictionarySource dictionarySource = getDictionarySource(sourceId);
        Dictionary dictionary = null;
        if (dictionarySource != null) {
            dictionary = dictionarySource.getDictionary(modelKey);
        }
        return dictionary;
    }

}
