package main.com.mapzone_utils_camera.bean;

/**
 * A view that turns with the device's orientation.
 */
public interface Rotatable {
    void setOrientation(int orientation, boolean animation);
}
