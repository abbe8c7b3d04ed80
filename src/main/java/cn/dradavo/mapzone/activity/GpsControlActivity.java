package cn.dradavo.mapzone.activity;

import android.os.Bundle;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.fragment.SatelliteFragment;

import com.calvira.dradavo.Interface.ILocationService;
import com.calvira.dradavo.base.MzTitleBarActivity;

/**
 * The GNSS screen: the satellites the location service sees (SatelliteFragment).
 */
public class GpsControlActivity extends MzTitleBarActivity {
    private boolean gpsStarted;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_gps_control);
        setTitle("GNSS");
        setActionInfo("GNSS");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content_gps_control_activity, new SatelliteFragment()).commit();
        }
    }

    /** Once the satellite view is shown, it starts listening to the location service. */
    @Override
    protected void onStart_try() throws Exception {
        super.onStart_try();
        SatelliteFragment satellite = (SatelliteFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fl_content_gps_control_activity);
        if (!gpsStarted && satellite != null && satellite.getView() != null) {
            satellite.startGPS();
            gpsStarted = true;
        }
    }

    /** The application's location service, which the satellite view listens to. */
    public ILocationService getBoundService() {
        return MapzoneApplication.getInstance().getBoundService();
    }
}
