/*
 * Form definition interface: templates, cells and common values looked up by data key, dictionary
 * sources and model, and relate rules, plus a struct version and form id that can also be set.
 * DetailsForm implements it and upper-cases the key for template lookups only.
 */
package com.lorvetec.common.formview.bean;

import com.lorvetec.common.dictionary.source.IDictionarySource;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.relate.RelateRule;

import java.util.List;

public interface IDetailsForm {
    Templates getTemplates(String dataKey);
    MzCell getCell(String dataKey);
    List<IDictionarySource> getDictionarySources();
    IDictionaryModel getDictionaryModel();
    List<String> getCommonValues(String dataKey);
    int getStructVersion();
    void setStructVersion(int version);
    List<RelateRule> getRelateRules();
    void setFormId(String formId);
    String getFormId();
}
