package cn.dradavo.mapzone.bean;

/**
 * A button of a tool bar: its text and the drawable of its icon.
 */
public class TextIconButtonBean {
    public String text;
    public int imageId;

    public TextIconButtonBean(String text, int imageId) {
        this.text = text;
        this.imageId = imageId;
    }
}
