package main.com.mapzone_utils_camera.listener;

import android.location.Location;

import java.util.List;

/**
 * Told when the camera, video or audio screens have stored media.
 * fileType: 1 photo, 2 video, 3 audio.
 */
public interface CameraOperationListener {
    void onSelectComplete(String path, Location location, String tag, String mzguid, int fileType);

    /**
     * @param sucessList entries "originalPath,,resultPath" of the files stored
     * @param faileList  original paths of the files that were not
     */
    void onMultiSelectComplete(List<String> sucessList, List<String> faileList, Location location, String tag, String mzguid, int fileType);
}
