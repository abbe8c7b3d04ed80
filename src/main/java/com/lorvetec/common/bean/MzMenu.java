package com.lorvetec.common.bean;

/**
 * A menu of a form's title bar: its id (also the id of its view), its name and an optional icon.
 */
public class MzMenu {
    private int id;
    private String name;
    private int icon;

    public MzMenu(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public MzMenu(int id, String name, int icon) {
        this(id, name);
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
