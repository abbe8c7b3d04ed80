/*
 * Describes one toolbar entry: a text or image item with a click listener, or a ready-made View.
 * An imageId of -1 marks an entry that is not an image, which is what isImageMenu tests.
 */
package com.calvira.dradavo.bean;

import android.view.View;

import com.calvira.dradavo.listen.MzOnClickListener;

/**
 * 工具条
 */
public class ToolBarMenu {
    /**
     * Assigned only through the three-argument constructor; 0 otherwise.
     */
    private int viewId;
    private String text;
    /**
     * -1 means no image, and every constructor except the image one leaves it at -1.
     */
    private int imageId = -1;
    private MzOnClickListener listen;
    private View view;

    public ToolBarMenu(String text, MzOnClickListener listener) {
        // Delegates with -1, so viewId becomes -1 rather than 0.
        this(-1, text, listener);
    }

    public ToolBarMenu(int imageId, MzOnClickListener listen) {
        this.text = "";
        this.imageId = imageId;
        this.listen = listen;
    }

    public ToolBarMenu(int id, String text, MzOnClickListener listen) {
        this.viewId = id;
        this.text = text;
        this.imageId = -1;
        this.listen = listen;
    }

    public ToolBarMenu(View v) {
        // Only the view is set, so text stays null, toString returns null, and isImageMenu is
        // false.
        this.view = v;
    }

    @Override
    public String toString() {
        return text;
    }

    public boolean isImageMenu() {
        return imageId != -1;
    }

    public int getViewId() {
        return viewId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public MzOnClickListener getListen() {
        return listen;
    }

    public void setListen(MzOnClickListener listen) {
        this.listen = listen;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
