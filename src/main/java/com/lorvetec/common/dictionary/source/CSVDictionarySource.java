/*
 * Map-backed source with no behaviour beyond MapDictionarySource.
 */
package com.lorvetec.common.dictionary.source;

public class CSVDictionarySource extends MapDictionarySource {
    public CSVDictionarySource(String sourceId) {
        super(sourceId);
    }
}
