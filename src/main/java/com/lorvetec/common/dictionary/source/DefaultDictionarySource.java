/*
 * Cache-backed source fixed to the id "default_dic_source"; nothing loads, so misses fail.
 */
package com.lorvetec.common.dictionary.source;

public class DefaultDictionarySource extends BaseDictionarySource {
    public DefaultDictionarySource() {
        super("default_dic_source");
    }
}
