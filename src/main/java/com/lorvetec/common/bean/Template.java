/*
 * Holds template metadata fixed at construction (id, name, user id, open type and order), plus a
 * list of field cells that is set separately.
 */
package com.lorvetec.common.bean;

import com.lorvetec.common.formview.bean.MzCell;

import java.util.List;

public class Template {
    private String templateId;
    private String templateName;
    private String userId;
    private String openType;
    private int order;
    /**
     * Null until setFields is called; getFields returns the stored list itself, so changes a
     * caller makes to that list show up here.
     */
    private List<MzCell> fields;

    public Template(String templateId, String templateName, String userId, String openType, int order) {
        this.templateId = templateId;
        this.templateName = templateName;
        this.userId = userId;
        this.openType = openType;
        this.order = order;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getUserId() {
        return userId;
    }

    public String getOpenType() {
        return openType;
    }

    public int getOrder() {
        return order;
    }

    public List<MzCell> getFields() {
        return fields;
    }

    public void setFields(List<MzCell> fields) {
        this.fields = fields;
    }
}
