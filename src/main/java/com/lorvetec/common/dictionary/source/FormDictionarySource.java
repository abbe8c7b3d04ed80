/*
 * Map-backed source fixed to "FORM", the id DefaultDictionaryModel starts with as its default.
 */
package com.lorvetec.common.dictionary.source;

/**
 * 表单来源
 */
public class FormDictionarySource extends MapDictionarySource {
    public static final String DEFAULT_FORM_SOURCE_ID = "FORM";

    public FormDictionarySource() {
        super(DEFAULT_FORM_SOURCE_ID);
    }
}
