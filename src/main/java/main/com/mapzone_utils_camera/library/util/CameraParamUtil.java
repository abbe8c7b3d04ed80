package main.com.mapzone_utils_camera.library.util;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Camera parameter helpers.
 */
public class CameraParamUtil {

    /**
     * Orders camera sizes from small to large (by width, then height).
     */
    public static class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size size1, Camera.Size size2) {
            if (size1.width != size2.width) {
                return size1.width > size2.width ? 1 : -1;
            }
            if (size1.height != size2.height) {
                return size1.height > size2.height ? 1 : -1;
            }
            return 0;
        }
    }
}
