package cn.dradavo.mapzone.wiget.localtile;

import java.io.File;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * A local tile layer found on the device: its file (or folder), name and coordinate system.
 */
public class TileLayerBean {
    private final File file;
    private final CoordinateSystem coordinateSystem;
    private String name;

    public TileLayerBean(File file, CoordinateSystem coordinateSystem) {
        this.file = file;
        this.coordinateSystem = coordinateSystem;
        this.name = file.getName();
    }

    public File getFile() {
        return file;
    }

    public CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
