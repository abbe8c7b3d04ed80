/*
 * Plain holder pairing a tab title with a form id; both fields are public and mutable.
 */
package cn.dradavo.mapzone.common.bean;

public class TabBean {
    public String title;
    public String formId;

    public TabBean(String title, String formId) {
        this.title = title;
        this.formId = formId;
    }
}
