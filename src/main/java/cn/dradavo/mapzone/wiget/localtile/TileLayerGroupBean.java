/*
 * Holds one group of tile layers found under a single directory: the directory, a display name
 * taken from that directory's name at construction, the coordinate system the caller passed in, a
 * checked flag that starts false, and the list of layer beans, which starts empty and is usually
 * replaced whole through setTileLayers.
 */
package cn.dradavo.mapzone.wiget.localtile;

import java.io.File;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class TileLayerGroupBean {

    private File groupDir;
    private String name;
    private CoordinateSystem coordinateSystem;
    private boolean Check;
    private ArrayList<TileLayerBean> tileLayers;

    public TileLayerGroupBean( File groupDir, CoordinateSystem coordinateSystem) {
        this.groupDir = groupDir;
        // The name is copied once, so later calls to setGroupDir do not change it; a null groupDir
        // throws NullPointerException here.
        this.name = this.groupDir.getName();
        this.coordinateSystem = coordinateSystem;
        this.Check = false;
        this.tileLayers = new ArrayList<>();
    }

    public ArrayList<TileLayerBean> getTileLayers() {
        return tileLayers;
    }

    public void setTileLayers(ArrayList<TileLayerBean> tileLayers) {
        this.tileLayers = tileLayers;
    }

    public boolean isCheck() {
        return Check;
    }

    public void setCheck(boolean check) {
        Check = check;
    }

    public File getGroupDir() {
        return groupDir;
    }

    public void setGroupDir(File groupDir) {
        this.groupDir = groupDir;
    }

    public CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
