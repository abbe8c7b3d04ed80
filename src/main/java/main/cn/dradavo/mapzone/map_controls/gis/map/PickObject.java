/*
 * Base for anything a map pick can return: a description, a location, a geometry, its drawable,
 * and the container it came from together with that container's name.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;

/**
 * 地图上点选（识别）得到的对象
 */
public abstract class PickObject {

    public abstract String getDescription();

    public abstract GeoPoint getLocation();

    public abstract IGeometry getGeometry();

    public abstract Object getContainer();

    public abstract String getContainerName();

    public abstract GeometryDrawable getGeometryDrawable();

    /**
     * 对象在其容器中的标识；不属于任何数据记录的对象（如地图坐标）没有标识
     */
    public String getID() {
        // The default is null, and only subclasses that override this return an id, so callers
        // must handle a null id.
        return null;
    }
}
