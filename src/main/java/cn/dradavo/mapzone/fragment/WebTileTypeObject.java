package cn.dradavo.mapzone.fragment;

import java.io.Serializable;

/**
 * An online map layer handed to LayerPropertyActivity: its name, map id (source key), image and
 * title.
 */
public class WebTileTypeObject implements Serializable {
    private String name;
    private String mapId;
    private int imageId;
    private String title;

    public WebTileTypeObject(String name, String mapId, int imageId, String title) {
        this.name = name;
        this.mapId = mapId;
        this.imageId = imageId;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getMapId() {
        return mapId;
    }
}
