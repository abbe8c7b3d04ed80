package main.com.mapzone_utils_camera.video.activity;

import main.com.mapzone_utils_camera.CameraActivity;

/**
 * The video screen: the camera screen, whose long press on the capture button records video; the
 * video is stored in camera_picture_dir under camera_picture_name.
 */
public class VideoActivity extends CameraActivity {
}
