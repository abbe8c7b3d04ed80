/*
 * Holds a tab's title and the id passed as structId, kept in formId.
 */
package com.lorvetec.common.formview.business;

public class TabBean {
    public String title;
    public String formId;

    public TabBean(String title, String structId) {
        this.title = title;
        this.formId = structId;
    }
}
