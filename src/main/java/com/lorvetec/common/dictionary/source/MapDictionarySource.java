/*
 * Serves raw dictionaries from a caller-supplied map to the inherited load path, which then
 * filters and caches them; contains checks this map rather than the cache.
 */
package com.lorvetec.common.dictionary.source;

import android.text.TextUtils;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;

import java.util.HashMap;

public class MapDictionarySource extends BaseDictionarySource {
    private HashMap<String, Dictionary> dictionaryMap;

    public MapDictionarySource(String sourceId) {
        super(sourceId);
        dictionaryMap = new HashMap<>();
    }

    /**
     * Lookups upper-case the requested key, so entries must be keyed in upper case to be found.
     */
    public void setDictionaryMap(HashMap<String, Dictionary> dictionaryMap) {
        this.dictionaryMap = dictionaryMap;
    }

    @Override
    public Dictionary loadDictionary(String dictionaryId) {
        if (TextUtils.isEmpty(dictionaryId)) {
            return null;
        }
        return dictionaryMap.get(dictionaryId.toUpperCase());
    }

    @Override
    public boolean contains(MzCell mzCell, IDataBean item) {
        String dictionaryKey = mzCell.getDictionaryKey();
        if (TextUtils.isEmpty(dictionaryKey)) {
            return false;
        }
        // A parent-dependent cell counts as present whenever its base dictionary is in the map.
        return dictionaryMap.containsKey(dictionaryKey.toUpperCase());
    }

    @Override
    public Dictionary getDictionary(String sourceId, String dictionaryId) {
        return null;
    }
}
