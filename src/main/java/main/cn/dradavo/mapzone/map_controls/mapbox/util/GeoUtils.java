package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapbox.geometry.BoundingBox;
import main.cn.dradavo.mapzone.map_controls.mapbox.geometry.LatLng;

public class GeoUtils {

  /**
   * Find the bounding box for a set of geo-locations, optionally applying some padding. Useful if
   * you have many markers and wish to place them all somewhere on screen. An empty list yields
   * a box at 0,0.
   *
   * @param locations a collection of locations
   * @param padding   the number of degrees of padding to apply, or null for none
   * @return a map bounds
   */
  public static BoundingBox findBoundingBoxForGivenLocations(List<LatLng> locations, Double padding) {
    double minLatitude, maxLatitude, minLongitude, maxLongitude;
    maxLatitude = minLatitude = maxLongitude = minLongitude = 0.0;

    // A null list throws here.
    for (int i = 0; i < locations.size(); i++) {
      LatLng location = locations.get(i);
      // The first location seeds all four bounds, so later values are compared against a real
      // point rather than the 0.0 start.
      if (i == 0) {
        minLatitude = maxLatitude = location.getLatitude();
        minLongitude = maxLongitude = location.getLongitude();
      } else {
        // else-if is enough because min never exceeds max, so one value cannot raise max and lower
        // min at once.
        if (location.getLatitude() > maxLatitude) {
          maxLatitude = location.getLatitude();
        } else if (location.getLatitude() < minLatitude) {
          minLatitude = location.getLatitude();
        }
        if (location.getLongitude() < minLongitude) {
          minLongitude = location.getLongitude();
        } else if (location.getLongitude() > maxLongitude) {
          maxLongitude = location.getLongitude();
        }
      }
    }
    // Padding widens each side by that many degrees, e.g. latitudes 10..12 with padding 1 become
    // 9..13.
    if (padding != null) {
      maxLatitude += padding;
      minLatitude -= padding;
      minLongitude -= padding;
      maxLongitude += padding;
    }

    return new BoundingBox(maxLatitude, maxLongitude, minLatitude, minLongitude);
  }
}
