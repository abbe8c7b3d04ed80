package main.com.mapzone_utils_camera.photo.listener;

import android.content.Context;

import main.com.mapzone_utils_camera.photo.activity.ShowPhotoHelper;

/**
 * A business that loads the pictures of the photo grid itself.
 */
public interface ICameraBusiness {
    /**
     * @return true when it loads them (and tells loadListen), false to leave it to the grid
     */
    boolean loadPictureData(Context context, String tableName, String mzguid, ShowPhotoHelper.ILoadListen loadListen);
}
