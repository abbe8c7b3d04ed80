package main.com.mapzone_utils_camera.listener;

/**
 * Gets the grass cover computed in the crop dialog.
 */
public interface CropAlertDialogListener {
    void getGrassCover(String grassCover);
}
