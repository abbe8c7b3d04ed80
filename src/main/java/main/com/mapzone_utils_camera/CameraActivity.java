package main.com.mapzone_utils_camera;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorvetec.camera.util.CameraUtil;
import com.lorvetec.camera.view.MzCameraView;
import com.lorvetec_utils_camera.R;

import java.io.File;
import java.util.Map;

import main.com.mapzone_utils_camera.bean.IRecord;
import main.com.mapzone_utils_camera.listener.CameraOperationListener;
import main.com.mapzone_utils_camera.listener.CameraOperationManager;
import main.com.mapzone_utils_camera.photo.AdjunctBusinessManager;
import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.photo.biz.TakePhotoBiz;
import main.com.mapzone_utils_camera.util.Constances;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;

/**
 * The camera screen: MzCameraView shows the camera; a confirmed photo is stored by AdjunctUtil (with
 * its watermark, information block, EXIF and adjunct record) in the folder and under the name the
 * intent gives (see CameraBaseActivity), or kept aside when the intent gives a take type
 * (TAKEPHOTOONCREATE), or stored for the record that AdjunctBusinessManager holds; a confirmed
 * video is stored by CameraUtil. Then the media listeners are told (fileType 1 photo, 2 video).
 */
public class CameraActivity extends CameraBaseActivity implements MzCameraView.CameraListen {
    public static final int FILE_TYPE_PICTURE = 1;
    public static final int FILE_TYPE_VIDEO = 2;

    protected MzCameraView cameraView;
    private Location useLocation;
    private String videoPath;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_camera_layout);
        parseIntent();
        doBindService(true);
        cameraView = (MzCameraView) findViewById(R.id.cv_camera_view_camera_activity);
        cameraView.setContext(this);
        cameraView.setCameraListen(this);
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        cameraView.onResume();
    }

    @Override
    protected void onPause_try() throws Exception {
        super.onPause_try();
        cameraView.onPause();
    }

    @Override
    protected void onDestroy_try() throws Exception {
        doBindService(false);
        super.onDestroy_try();
    }

    @Override
    public void onBackPressed() {
        if (cameraView == null || !cameraView.onBack()) {
            super.onBackPressed();
        }
    }

    /**
     * The location shown with the picture under review, stored with it when it is confirmed.
     */
    public void setUseLocation(Location location) {
        this.useLocation = location;
    }

    private Location getSaveLocation() {
        return useLocation != null ? useLocation : getLocation();
    }

    @Override
    public void savePicture(byte[] data, Bitmap bitmap) {
        Location location = getSaveLocation();
        IRecord record = AdjunctBusinessManager.getInstance().getTakePhotoRecord();
        if (record != null) {
            TakePhotoBiz.savePicture(record, bitmap, location, null);
            AdjunctBusinessManager.getInstance().setTakePhotoRecord(null);
            return;
        }
        String path = getPictureFilePath();
        String takeType = getIntent().getStringExtra(main.java.com.mz_map_adjunct.Constances.TAKEPHOTOTYPE);
        AdjunctUtil adjunctUtil = AdjunctUtil.getInstance();
        adjunctUtil.setContext(this);
        adjunctUtil.savePictureFile(data, path, location, tableName, mzguid, takeType);
        if (!TextUtils.isEmpty(takeType)) {
            // kept aside (TAKEPHOTOONCREATE) until the new feature is saved
            return;
        }
        if (AdjunctUtil.savePictureType == AdjunctUtil.SAVE_PICTURE_TYPE_WEBP) {
            path = path.substring(0, path.lastIndexOf(".")) + ".webp";
        }
        notifyListeners(path, location, FILE_TYPE_PICTURE);
    }

    /**
     * File of the next photo: pictureDir + name + ".jpg".
     */
    public String getPictureFilePath() {
        File dir = new File(pictureDir);
        if (!TextUtils.isEmpty(pictureDir) && !dir.exists()) {
            dir.mkdirs();
        }
        return pictureDir + getPictureName() + Constances.EXTENSION_JPG;
    }

    @Override
    public void saveVideo(String videoPath) {
        Location location = getSaveLocation();
        CameraUtil.saveVideoFile(videoPath, location, tableName, mzguid);
        notifyListeners(videoPath, location, FILE_TYPE_VIDEO);
    }

    @Override
    public String getVideoPath() {
        String dir = TextUtils.isEmpty(videoDir) ? pictureDir : videoDir;
        if (!TextUtils.isEmpty(dir) && !dir.endsWith("/")) {
            dir = dir + "/";
        }
        String name = TextUtils.isEmpty(videoName) ? getPictureName() : videoName;
        videoPath = dir + name + Constances.EXTENSION_MP4;
        return videoPath;
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void stateChange(int state) {
    }

    private void notifyListeners(String path, Location location, int fileType) {
        for (Map.Entry<String, CameraOperationListener> entry : CameraOperationManager.getInstance().getOperationListenerMap().entrySet()) {
            if (entry == null || entry.getValue() == null) {
                continue;
            }
            entry.getValue().onSelectComplete(path, location, tableName, mzguid, fileType);
        }
    }
}
