package cn.dradavo.mapzone.wiget;

/**
 * A cell of a tool box grid: its image and its name (the name also tells which tool it is).
 */
public class ToolBoxBean {
    private int img;
    private String name;

    public ToolBoxBean(int img, String name) {
        this.img = img;
        this.name = name;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
