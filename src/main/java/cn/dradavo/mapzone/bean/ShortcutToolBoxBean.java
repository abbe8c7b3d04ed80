package cn.dradavo.mapzone.bean;

import cn.dradavo.mapzone.wiget.ToolBoxBean;

/**
 * A tool box cell with a mode (or the id of the view it stands for).
 */
public class ShortcutToolBoxBean extends ToolBoxBean {
    private int mode;

    public ShortcutToolBoxBean(int img, String name, int mode) {
        super(img, name);
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
