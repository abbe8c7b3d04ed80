/*
 * Tests the attachment manager against a real SQLite project store. setUp builds a project folder
 * holding an attachment folder for table "XB" and feature "guid-1", sets the last map path in the
 * config to a file in it, and opens its data.zdb through the data manager. It then resets the
 * attachment manager. One test saves a photo record through the utility's asynchronous save and
 * reads every field back. The other turns a map's photo layer off and on again and checks that a
 * newly added photo shows up as exactly one marker.
 */
package main.java.com.mz_map_adjunct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec.common.activity.CommonApplication;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.giscore.InitGISCore;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;
import main.java.com.mz_map_adjunct.utils.WMSaveCallBack;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class AdjunctManagerTest {
    /**
     * This is the project folder under the app's files directory, rebuilt in setUp for each test.
     */
    private File project;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        MapzoneConfig config = MapzoneConfig.getInstance(context);
        project = new File(context.getFilesDir(), "project");
        new File(project, "附件/XB/guid-1").mkdirs();
        config.setLastMzmapPath(new File(project, "map.mzmap").getPath());
        new File(config.getMZAttachmentPath()).mkdirs();
        DataManager.getInstance().setZDBDataProvider(new SQLiteDataProvider(context, new File(project, "data.zdb").getPath()));
        // The reset comes after the new provider is in place.
        AdjunctManager.reset();
    }

    @After
    public void tearDown() {
        // the data and adjunct singletons outlive the test: leave no project open for the next one
        DataManager.getInstance().setZDBDataProvider(null);
        AdjunctManager.reset();
    }

    @Test
    public void photoAttachedToFeatureIsReadBackWithItsPlaceAndInfo() throws Exception {
        File photo = new File(project, "附件/XB/guid-1/p1.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        Location location = new Location("gps");
        location.setLongitude(113.5);
        location.setLatitude(34.25);
        // The save reports in onSaveFinish. await waits up to 10 s and returns false on timeout,
        // which fails the assertTrue.
        final CountDownLatch saved = new CountDownLatch(1);

        // The arguments are type 1, file path, location, table "XB", guid "guid-1", a time string
        // and custom info as JSON.
        AdjunctUtil.saveRecordToAdjunctDB(1, photo.getPath(), location, "XB", "guid-1", "20260101120000",
                "{\"SensorDirection\":\"90\"}", new WMSaveCallBack() {
                    @Override
                    public HashMap<String, String> setWMContent(String path) {
                        // No watermark content is supplied.
                        return null;
                    }

                    @Override
                    public void onSaveFinish(Location location, String path, String mzid, String wmContent) {
                        saved.countDown();
                    }
                });
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        ArrayList<AdjunctBean> found = AdjunctManager.getInstance().queryAdjuncts(new Condition.ConditionBuilder()
                .setMainBodyTableId("XB").setMainBodyGuid("guid-1").getCondition());
        assertEquals(1, found.size());
        AdjunctBean bean = found.get(0);
        assertEquals("p1.jpg", bean.getAdjunctName());
        assertEquals(1, bean.getAdjunctType());
        // The stored path is relative: "/" + table + "/" + guid, not the full file path.
        assertEquals("/XB/guid-1", bean.getAdjunctPath());
        // Longitude and latitude come back as strings. They are parsed and compared within 1e-9.
        assertEquals(113.5, Double.parseDouble(bean.getAdjunctLon()), 1e-9);
        assertEquals(34.25, Double.parseDouble(bean.getAdjunctLat()), 1e-9);
        assertEquals("20260101120000", bean.getAdjunctTime());
        // The JSON info given at save time must round-trip to the same key and value.
        assertEquals("90", AdjunctUtil.parseCustomInfo(bean.getAdjunctInfo()).get("SensorDirection"));
        // the record is also in the project's own database
        assertEquals(1, AdjunctManager.getInstance().queryAdjunctsByZdb("MAIN_BODY_GUID='guid-1'").size());
    }

    @Test
    public void photoLayerTurnedOffAndOnAgainShowsANewPhotoOnce() throws Exception {
        // the map's photo layer, turned off and on again (as the photo wall does)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The native GIS library is loaded before the map control is built.
        InitGISCore.LoadLib();
        MapControl map = new MapControl(activity);
        activity.setContentView(map);
        map.initGeoMap();
        final List<List<PhotoOverlayLayer.Marker>> shown = new ArrayList<>();
        // Every marker list the map reports is appended. Only the last one is checked below.
        map.setPhotoWallSelected((markers, type) -> shown.add(markers));
        map.setShowPhotoLayer(true);
        map.setShowPhotoLayer(false);
        map.setShowPhotoLayer(true);
        // the layers' searches run one after the other on the manager's thread: let them end
        final CountDownLatch searched = new CountDownLatch(1);
        // This search is queued behind the layers' searches, so once its callback fires those have
        // finished.
        AdjunctManager.getInstance().getAdjuncts(new Condition.ConditionBuilder().getCondition(),
                new AdjunctManager.AdjunctSearchListener() {
                    @Override
                    public void onSearchFinish(ArrayList<AdjunctBean> adjuncts, Object params) {
                        searched.countDown();
                    }
                }, null);
        assertTrue(searched.await(10, TimeUnit.SECONDS));

        AdjunctBean photo = new AdjunctBean(1, "survey", "XB", "guid-1", "/XB/guid-1", "", "p2.jpg",
                113.5, 34.25, "20260101120000");
        // true means the manager accepted the new record.
        assertTrue(AdjunctManager.getInstance().addAdjunct(photo));
        int markers = 0;
        // The test counts the markers in the latest list whose bean has the new photo's MZGUID. A
        // count of 2 would mean the photo is shown twice after the layer was turned off and on.
        for (PhotoOverlayLayer.Marker marker : shown.get(shown.size() - 1)) {
            // Markers without a bean count 0 rather than throwing.
            markers += marker.bean != null && photo.getMZGUID().equals(marker.bean.getMZGUID()) ? 1 : 0;
        }
        assertEquals(1, markers);
    }
}
