package main.com.mapzone_utils_camera.photo.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.calvira.dradavo.base.MzTryActivity;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import main.com.mapzone_utils_camera.LocationService;
import main.com.mapzone_utils_camera.PhotoNameDefault;
import main.com.mapzone_utils_camera.util.Constances;

/**
 * Base of the camera, video, audio and photo screens: reads where and under which name the media
 * is stored (intent extras camera_picture_dir, camera_picture_name, camera_picture_name_unique,
 * camera_picture_tableid, camera_picture_guid, takemode, camera_video_dir, camera_audio_dir), and
 * binds the LocationService so each picture gets the current location.
 */
public abstract class CameraBaseActivity extends MzTryActivity {
    /** folder the pictures go to, ending with a separator */
    protected String pictureDir = "";
    /** name the pictures are given (a time is added when unique is 0) */
    protected String pictureName = "";
    /** 1: the name is used as given; 0: the time is added */
    protected int unique;
    protected String videoDir;
    protected String videoName;
    protected String audioDir;
    /** table and feature the media belong to */
    protected String tableName;
    protected String mzguid;
    /** 0: take photos one after another; 1: take one and leave */
    protected int takePhotoMode;
    protected PhotoNameDefault currentPhoto;

    protected boolean mIsBound;
    private LocationService locationService;
    protected ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof LocationService.LocalBinder) {
                locationService = ((LocationService.LocalBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
        }
    };

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
    }

    /**
     * Reads the storage folder, name, table and feature of the media from the intent.
     */
    protected void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        pictureDir = withSeparator(intent.getStringExtra(Constances.CAMERA_PICTURE_DIR));
        pictureName = intent.getStringExtra(Constances.CAMERA_PICTURE_NAME);
        if (pictureName == null) {
            pictureName = "";
        }
        unique = intent.getIntExtra(Constances.CAMERA_PICTURE_NAME_UNIQUE, 0);
        tableName = intent.getStringExtra(Constances.CAMERA_PICTURE_MAINBODYTABLE);
        mzguid = intent.getStringExtra(Constances.CAMERA_PICTURE_MAINBODYGUID);
        takePhotoMode = intent.getIntExtra(Constances.CAMERA_PICTURE_TAKEMODE, 0);
        videoDir = intent.getStringExtra(Constances.CAMERA_VIDEO_DIR);
        videoName = intent.getStringExtra(Constances.CAMERA_VIDEO_NAME);
        audioDir = intent.getStringExtra(Constances.CAMERA_AUDIO_DIR);
        currentPhoto = new PhotoNameDefault(pictureDir + getPictureName() + Constances.EXTENSION_JPG);
    }

    private static String withSeparator(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return "";
        }
        return dir.endsWith("/") ? dir : dir + "/";
    }

    /**
     * The name of the next picture: the given name, with the time added when unique is 0.
     */
    public String getPictureName() {
        String name = pictureName == null ? "" : pictureName;
        if (unique == 0) {
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            name = TextUtils.isEmpty(name) ? time : name + "_" + time;
        }
        return name;
    }

    /**
     * Binds (true) or unbinds (false) the location service.
     */
    protected void doBindService(boolean bind) {
        if (bind && !mIsBound) {
            mIsBound = bindService(new Intent(this, LocationService.class), mConnection, Context.BIND_AUTO_CREATE);
        } else if (!bind && mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * The current location: from the location service when bound, else the last one the app knows.
     */
    public Location getLocation() {
        if (locationService != null) {
            Location location = locationService.getLastKnownLocation();
            if (location != null) {
                return location;
            }
        }
        return Constances.location;
    }

    /**
     * The preview size whose shape is closest to the view's (width x height, either way round),
     * the largest of those; null when sizes is empty.
     */
    protected Camera.Size getPropPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        double target = (double) Math.max(width, height) / Math.min(width, height);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double diff = Math.abs(ratio - target);
            if (best == null || diff < bestDiff - 0.001
                    || (Math.abs(diff - bestDiff) <= 0.001 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * The feature (row of tableName with mzguid) the media belong to, or null.
     */
    public DataRow getDataRow() {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(mzguid)) {
            return null;
        }
        Table table = DataManager.getInstance().getTable(tableName);
        if (table == null) {
            return null;
        }
        RecordSet recordSet = table.Query("*", "MZGUID='" + mzguid.replace("'", "''") + "'");
        if (recordSet == null || recordSet.size() == 0) {
            return null;
        }
        return recordSet.get(0);
    }
}
