/*
 * Wraps a clicked map coordinate as a pick result: the point is both its location and its
 * geometry, and it belongs to no container.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import java.text.DecimalFormat;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;

public class LocationPickObject extends PickObject {

  private GeoPoint location;

  public LocationPickObject(GeoPoint location) {
    this.location = location;
  }

  @Override
  public String getDescription() {
    DecimalFormat df ;
    // Geographic coordinates keep up to eight decimals and others keep two, so 116.123456789
    // prints as 116.12345679 and 500000.456 prints as 500000.46.
    if (location.getCoordinateSystem().isGeographicCoordinateSystem()) {
			df = new DecimalFormat(".########");
		} else {
			df = new DecimalFormat(".##");
		}
    String x = "";
    String y = "";
    if (location != null) {
      x = df.format(location.getX());
      y = df.format(location.getY());
    }
    return "X : " + x + "  Y : " + y;
  }

  @Override
  public GeoPoint getLocation() {
    return location;
  }

  @Override
  public IGeometry getGeometry() {
    return location;
  }

  @Override
  public Object getContainer() {
    return null;
  }

  @Override
  public String getContainerName() {
    return "地图坐标";
  }

  @Override
  public GeometryDrawable getGeometryDrawable() {
    return null;
  }
}
