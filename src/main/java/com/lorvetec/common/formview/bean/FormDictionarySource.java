/*
 * A BaseDictionarySource whose constructor passes the fixed string "form_dictionary_source" to its
 * base and adds nothing else.
 */
package com.lorvetec.common.formview.bean;

import com.lorvetec.common.dictionary.source.BaseDictionarySource;

public class FormDictionarySource extends BaseDictionarySource {

    public FormDictionarySource() {
        super("form_dictionary_source");
    }
}
