package main.com.mapzone_utils_camera.bean;

import android.hardware.Camera;

/**
 * A picture size of the camera, shown in the size list as "width x height".
 */
public class CameraSizeBean {
    private final Camera.Size size;

    public CameraSizeBean(Camera.Size size) {
        this.size = size;
    }

    public Camera.Size getSize() {
        return size;
    }

    @Override
    public String toString() {
        return size.width + "x" + size.height;
    }
}
