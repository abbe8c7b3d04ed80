package com.lorvetec.common.formview.bean;

import java.util.List;

/**
 * A group of text templates (form json "templates"), referred to by its id.
 */
public class Templates {
    private String id;
    private List<Template> templateList;

    public Templates(String id, List<Template> templateList) {
        this.id = id;
        this.templateList = templateList;
    }

    public String getId() {
        return id;
    }

    public List<Template> getTemplateList() {
        return templateList;
    }
}
