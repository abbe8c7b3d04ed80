/*
 * List entry pairing a fixed name with a selection flag. The flag is set only by the constructor,
 * so here it can only be read.
 */
package main.cn.dradavo.mapzone.map_controls.gis.bean;

/**
 * 选择列表中的一个要素：名称与是否选中
 */
public class SelectedFeatureBean {
    private final String name;
    private boolean choosen;

    public SelectedFeatureBean(String name, boolean choosen) {
        this.name = name;
        this.choosen = choosen;
    }

    public String getName() {
        return name;
    }

    public boolean isChoosen() {
        return choosen;
    }
}
