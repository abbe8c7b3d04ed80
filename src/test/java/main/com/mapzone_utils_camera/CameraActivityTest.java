/*
 * Runs camera-module code against a project folder in app storage. setUp points the config's last
 * map path, the data manager's SQLite provider and a fixed location at that folder, and tearDown
 * clears the shared singletons again. One test hands CameraActivity.savePicture a plain green
 * JPEG, then checks the stored file's watermark, its EXIF tags and both ways ShowPhotoHelper lists
 * it. The other tests check the location service's GPS request, an adjunct record inserted by
 * hand, and the picture-size comparator.
 */
package main.com.mapzone_utils_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.lorvetec.common.activity.CommonApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.photo.activity.ShowPhotoHelper;
import main.com.mapzone_utils_camera.util.Constances;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.AjunctDBHelper;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;
import main.java.com.mz_map_adjunct.utils.WMSaveCallBack;
import standin.device.ShadowLegacyGpsStatusLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    private File project;
    /**
     * The photo folder's path, 附件/XB/guid-1, matches the XB table and guid-1 extras that the
     * activity and the record lookups use.
     */
    private File photoDir;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        MapzoneConfig config = MapzoneConfig.getInstance(context);
        project = new File(context.getFilesDir(), "project");
        photoDir = new File(project, "附件/XB/guid-1");
        photoDir.mkdirs();
        config.setLastMzmapPath(new File(project, "map.mzmap").getPath());
        new File(config.getMZAttachmentPath()).mkdirs();
        // Opens the project's data.zdb as the ZDB provider; tearDown sets the provider back to
        // null.
        DataManager.getInstance().setZDBDataProvider(new SQLiteDataProvider(context, new File(project, "data.zdb").getPath()));
        // Reset here and in tearDown, so no adjunct state from another test's project carries
        // over.
        AdjunctManager.reset();
        Location location = new Location("gps");
        location.setLongitude(113.5);
        location.setLatitude(34.25);
        // This location, 113.5 E and 34.25 N, is the one the EXIF and listing checks expect the
        // photo to carry.
        Constances.location = location;
    }

    @After
    public void tearDown() {
        // the data and adjunct singletons outlive the test: leave no project open for the next one
        DataManager.getInstance().setZDBDataProvider(null);
        AdjunctManager.reset();
        Constances.location = null;
    }

    @Test
    public void confirmedPhotoIsStoredWithWatermarkAndLocationAndListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        intent.putExtra(Constances.CAMERA_PICTURE_DIR, photoDir.getPath());
        intent.putExtra(Constances.CAMERA_PICTURE_NAME, "P1");
        intent.putExtra(Constances.CAMERA_PICTURE_NAME_UNIQUE, 1);
        intent.putExtra(Constances.CAMERA_PICTURE_MAINBODYTABLE, "XB");
        intent.putExtra(Constances.CAMERA_PICTURE_MAINBODYGUID, "guid-1");
        // The activity is only created: the test skips capture and calls savePicture itself with a
        // ready picture.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).create().get();
        // the watermark comes from the form cell that opened the camera
        AdjunctUtil.getInstance().setWMSaveCallBack(new WMSaveCallBack() {
            @Override
            public HashMap<String, String> setWMContent(String path) {
                HashMap<String, String> map = new HashMap<>();
                // The watermark text and its size are returned the same for any path.
                map.put(main.java.com.mz_map_adjunct.Constances.waterMTContent, "样地一");
                map.put(main.java.com.mz_map_adjunct.Constances.waterMTSize, "30");
                return map;
            }

            @Override
            public void onSaveFinish(Location location, String path, String mzid, String wmContent) {
            }
        });

        // the picture the camera hands over when the user confirms it
        Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // A single flat colour, so watermark pixels stand out in countPixelsUnlike.
        shot.eraseColor(Color.rgb(40, 120, 40));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        activity.savePicture(jpeg.toByteArray(), shot);
        // The callback is cleared right after saving, so it cannot reach later tests through the
        // shared AdjunctUtil instance.
        AdjunctUtil.getInstance().resetWMSaveCallBack();

        File stored = new File(photoDir, "P1.jpg");
        assertTrue(stored.exists());
        byte[] storedBytes = Files.readAllBytes(stored.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(storedBytes, 0, storedBytes.length);
        assertEquals(320, saved.getWidth());
        // More than 50 pixels must lie over 90 from the background green, a margin that JPEG noise
        // in a flat colour stays below.
        assertTrue("watermark drawn", countPixelsUnlike(saved, Color.rgb(40, 120, 40)) > 50);

        ExifInterface exif = new ExifInterface(stored.getPath());
        assertEquals("MAPZONE", exif.getAttribute(ExifInterface.TAG_ARTIST));
        // Degrees, minutes and seconds are stored as rationals: 113.5° is 113°30'0" and 34.25° is
        // 34°15'0", with seconds over 1000.
        assertEquals("113/1,30/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        assertEquals("34/1,15/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));

        // listed by its folder: the place comes from the information block at the end of the file
        ArrayList<AbstractAdjunct> inFolder = ShowPhotoHelper.getAdjunctList(photoDir.getPath(), null, null);
        assertEquals(1, inFolder.size());
        assertEquals("P1.jpg", inFolder.get(0).getFileName());
        assertEquals(113.5, inFolder.get(0).getxCoor(), 1e-9);
        assertEquals(34.25, inFolder.get(0).getyCoor(), 1e-9);

        // listed by its feature: from the adjunct record (written off the main thread)
        List<AbstractAdjunct> byFeature = waitForRecords();
        assertEquals(1, byFeature.size());
        assertEquals("P1.jpg", byFeature.get(0).getFileName());
        assertEquals(34.25, byFeature.get(0).getyCoor(), 1e-9);
        // The record-based listing also carries custom info, which the folder-based listing is not
        // checked for.
        assertNotNull(byFeature.get(0).getCustomInfo());
    }

    @Test
    @Config(shadows = ShadowLegacyGpsStatusLocationManager.class)
    public void locationServiceStopsTheGpsWhenTheCameraUnbindsIt() {
        // the camera screen binds the service, which asks for GPS fixes; closing the screen ends it
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Creating the service alone registers exactly one request for the GPS provider.
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        service.destroy();
        // After destroy, no GPS request remains.
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void recordWithItsTimeWrittenOtherwiseKeepsItsAuthor() {
        // The columns and quoted values line up one to one. The time is written out in words
        // rather than as a number, and the author is set.
        new AjunctDBHelper().insert("ADJUNCT_TYPE,MAIN_BODY_TABLE_ID,MAIN_BODY_GUID,ADJUNCT_NAME,"
                + "ADJUNCT_TIME,ADJUNCT_AUTH", "1,'XB','guid-1','P2.jpg','2024年05月01日 12:30','张三'");
        // The folder path names one never created, so only the records for XB and guid-1 can
        // supply entries.
        List<AbstractAdjunct> byFeature = ShowPhotoHelper.getAdjunctList(new File(project, "none").getPath(), "XB", "guid-1");
        assertEquals(1, byFeature.size());
        assertEquals("张三", byFeature.get(0).getAdjunctAuth());
    }

    @Test
    public void pictureSizesOfEqualHeightCompareAsEqual() {
        // a camera's picture sizes, two of them 1080 high (1920x1080 and 1440x1080)
        Camera camera = Shadow.newInstanceOf(Camera.class);
        // The activity is instantiated with no lifecycle step run, only to serve as the outer
        // instance of the inner comparator.
        CameraOldActivity.SortByPicSize byHeight = Robolectric.buildActivity(CameraOldActivity.class).get().new SortByPicSize();
        Camera.Size wide = camera.new Size(1920, 1080);
        Camera.Size narrow = camera.new Size(1440, 1080);
        // Sizes of equal height give 0 in both orders whatever their widths; a 720-high size sorts
        // before a 1080-high one.
        assertEquals(0, byHeight.compare(wide, narrow));
        assertEquals(0, byHeight.compare(narrow, wide));
        assertTrue(byHeight.compare(camera.new Size(1280, 720), wide) < 0);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), and stops at the first listing that is not
     * empty.
     */
    private List<AbstractAdjunct> waitForRecords() throws InterruptedException {
        List<AbstractAdjunct> found = new ArrayList<>();
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(50);
            for (AbstractAdjunct adjunct : ShowPhotoHelper.getAdjunctList(new File(project, "none").getPath(), "XB", "guid-1")) {
                found.add(adjunct);
            }
        }
        return found;
    }

    private static int countPixelsUnlike(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // The summed channel difference runs from 0 to 765. For example, white against
                // rgb(40,120,40) gives 215 + 135 + 215 = 565, which is counted because it is over
                // 90.
                int d = Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color));
                if (d > 90) {
                    count++;
                }
            }
        }
        return count;
    }
}
