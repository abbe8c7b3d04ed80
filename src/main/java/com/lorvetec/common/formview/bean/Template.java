package com.lorvetec.common.formview.bean;

/**
 * A text template of a form field: a title and the text it puts into the field.
 */
public class Template {
    private String title;
    private String content;

    public Template(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
