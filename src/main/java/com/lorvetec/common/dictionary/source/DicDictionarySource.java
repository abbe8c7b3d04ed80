/*
 * Cache-backed source whose constructor calls loadDictionary with the given name; that override
 * returns null and the result is discarded.
 */
package com.lorvetec.common.dictionary.source;

import com.lorvetec.common.dictionary.Dictionary;

public class DicDictionarySource extends BaseDictionarySource {
    public DicDictionarySource(String sourceId, String dicName) {
        super(sourceId);
        this.loadDictionary(dicName);

    }

    @Override
    public Dictionary loadDictionary(String modelKey) {
        Dictionary dictionary = null;

        return dictionary;
    }
}
