/*
 * A lazily created singleton that holds one ICameraBusiness. It stays null until setCameraBusiness
 * is called, so callers must check for null. A later set replaces the earlier business.
 */
package main.com.mapzone_utils_camera.photo;

import main.com.mapzone_utils_camera.photo.listener.ICameraBusiness;

/**
 * Holds the camera business the photo screens ask first (none by default).
 */
public class CameraBusinessManager {
    private static CameraBusinessManager instance;
    private ICameraBusiness cameraBusiness;

    public static synchronized CameraBusinessManager getInstance() {
        if (instance == null) {
            instance = new CameraBusinessManager();
        }
        return instance;
    }

    public ICameraBusiness getCameraBusiness() {
        return cameraBusiness;
    }

    public void setCameraBusiness(ICameraBusiness cameraBusiness) {
        this.cameraBusiness = cameraBusiness;
    }
}
