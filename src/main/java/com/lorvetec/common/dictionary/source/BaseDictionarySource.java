/*
 * Keeps dictionaries in a size-limited map keyed by upper-cased dictionary id, and answers cell
 * lookups from it. A cell lookup builds the id through getDictionaryId and reports a cached hit at
 * once. On a miss, loadDictionary with a cell fetches the raw dictionary by key through
 * loadDictionary(String). It then narrows the result to one parent's items or to its leaves,
 * caches that, and reports it through the callback. Here loadDictionary(String) returns null, so
 * every miss fails unless a subclass overrides it.
 */
package com.lorvetec.common.dictionary.source;

import android.text.TextUtils;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.model.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class BaseDictionarySource implements IDictionarySource {

    /**
     * Also used as the map's initial capacity in the constructor, so a later setMaxSize changes
     * only the eviction limit.
     */
    private int maxSize = 10 * 1024;
    private HashMap<String, Dictionary> dicCache;
    private String sourceId;

    public BaseDictionarySource(String sourceId) {
        this.sourceId = sourceId;
        this.dicCache = new HashMap<>(maxSize);
    }

    /**
     * Takes effect on the next addDictionary, which evicts until fewer than maxSize remain; a
     * value of zero or less empties the cache before each insert.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public boolean contains(MzCell cell, IDataBean item) {
        String dictionaryKey = cell.getDictionaryKey();
        if (TextUtils.isEmpty(dictionaryKey)) {
            return false;
        }
        // Checks the id the cell's dictionary is cached under: with a parent field, key plus parent
        // value.
        return dicCache.containsKey(getDictionaryId(cell, item).toUpperCase());
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    @Override
    public void addDictionary(Dictionary dictionary) {
        if (dictionary == null) {
            return;
        }
        // Stored under the upper-cased id, so ids that differ only in case replace each other.
        String dictionaryId = dictionary.getDictionaryId();
        if (TextUtils.isEmpty(dictionaryId)) {
            return;
        }

        // 缓存超出上限时移除多余的条目
        while (!dicCache.isEmpty() && dicCache.size() >= maxSize) {
            // Each pass drops whatever entry the HashMap yields first, not the oldest. Room is
            // made before put, so the cache holds at most maxSize entries.
            Map.Entry<String, Dictionary> next = dicCache.entrySet().iterator().next();
            if (next != null) {
                dicCache.remove(next.getKey());
            }
        }

        dicCache.put(dictionaryId.toUpperCase(), dictionary);
    }

    @Override
    public Dictionary getDictionary(String dictionaryId) {
        if (TextUtils.isEmpty(dictionaryId)) {
            return null;
        }
        return dicCache.get(dictionaryId.toUpperCase());
    }

    @Override
    public void getDictionary(MzCell cell, IDataBean item, ResponseCallback<Dictionary> callback) {
        // Example: key "CITY" with parent value "33" looks up "CITY33".
        String dictionaryId = getDictionaryId(cell, item);

        // 先从缓存中获取看看有没有
        Dictionary dictionary = getDictionary(dictionaryId);
        if (dictionary != null) {
            // 有直接回调
            callback.success(dictionary);
            return;
        }

        // 缓存中没有，就去获取
        loadDictionary(cell, item, callback);
    }

    public String getDictionaryId(MzCell cell, IDataBean item) {
        String od_id = cell.getDictionaryKey();
        // With a parent field and a null item, the empty suffix leaves the id equal to the key.
        if (cell.hasParent()) {
            String parentValue = item != null ? item.getValue(cell.getParentFiled()) : "";
            od_id = od_id + parentValue;
        }
        return od_id;
    }

    public void loadDictionary(MzCell cell, IDataBean item, ResponseCallback<Dictionary> callback) {
        Dictionary dictionary;
        String parentValue = "";

        // 获取整个字典
        dictionary = loadDictionary(cell.getDictionaryKey());

        if (dictionary == null) {
            callback.fail("未获取到字典。");
        } else {
            // 如果有父级字典项，就查找此父级的子及选项
            if (cell.hasParent()) {
                if (cell.hasParent() && item != null) {
                    parentValue = item.getValue(cell.getParentFiled());
                }
                dictionary = dictionary.filterItem(parentValue);
                // Renames the filtered copy to the id getDictionary looks up, so the next call for
                // the same parent value is a cache hit instead of another load.
                dictionary.setDictionaryId(getDictionaryId(cell, item));
                this.addDictionary(dictionary);

                callback.success(dictionary);
            } else {
                Dictionary leafs = dictionary.getLeafs();
                this.addDictionary(leafs);

                callback.success(leafs);
            }
        }
    }

    /**
     * 根据字典key从图层、csv、数据库等获取Dic字典
     *
     * @param modelKey 字典key
     * @return 原始的字典
     */
    public Dictionary loadDictionary(String modelKey) {
        return null;
    }
}
