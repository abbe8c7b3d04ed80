package com.lorvetec.common.formview.bean;

/**
 * A label shown before a field's title (form json "label": content and colour).
 */
public class MzFieldLabel {
    private String content;
    private String color;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
