/*
 * A process-wide registry, created lazily behind a synchronized getInstance, that maps each key to
 * one listener. Registering again under the same key replaces the earlier listener. The
 * LinkedHashMap keeps registration order for anyone who iterates getOperationListenerMap. That
 * method returns the live map, so changes callers make to it change the registry, and only
 * getInstance is synchronized.
 */
package main.com.mapzone_utils_camera.listener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The listeners of the media screens, by key (a form cell's data key). One per key.
 */
public class CameraOperationManager {
    private static CameraOperationManager instance;
    private final Map<String, CameraOperationListener> operationListenerMap = new LinkedHashMap<>();

    public static synchronized CameraOperationManager getInstance() {
        if (instance == null) {
            instance = new CameraOperationManager();
        }
        return instance;
    }

    public void registerForCameraOperationListener(String key, CameraOperationListener listener) {
        operationListenerMap.put(key, listener);
    }

    public void unregisterCameraOperationListener(String key) {
        operationListenerMap.remove(key);
    }

    public Map<String, CameraOperationListener> getOperationListenerMap() {
        return operationListenerMap;
    }

    public void clear() {
        operationListenerMap.clear();
    }
}
