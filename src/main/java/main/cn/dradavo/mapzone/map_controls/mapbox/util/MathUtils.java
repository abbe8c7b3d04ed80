package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import main.cn.dradavo.mapzone.map_controls.mapbox.geometry.LatLng;

/**
 * A collection of math helper methods.
 */
public class MathUtils {
  /**
   * Squared distance measure, with the latitude difference weighted by two.
   */
  public static double getDistance(LatLng a, LatLng b){
    // The result is squared and has no square root, so use it only for comparing. Doubling the
    // latitude difference weighs it four times. E.g. (0,0) to (1,1) gives 4 + 1 = 5.
    return Math.pow(b.getLatitude()*2 - a.getLatitude()*2, 2) + Math.pow(b.getLongitude() - a.getLongitude(), 2);
  }
  /**
   * Round a double to a given precision.
   */
  public static double round(double value, int places) {
    if (places < 0) {
      throw new IllegalArgumentException();
    }
    // Example: round(3.14159, 2) scales to 314.159, rounds to 314, and returns 3.14.
    long factor = (long) Math.pow(10, places);
    value = value * factor;
    long tmp = Math.round(value);
    return (double) tmp / factor;
  }

  /**
   * Returns x!, i.e. x factorial.
   */
  public static double factorial(double x) {
    double result = 1;
    // Only whole steps up to x are multiplied, so 3.5 gives 6 and any x below 1 gives 1.
    for (int i = 1; i <= x; i++) {
      result = result * i;
    }
    return result;
  }
}
