/* Stand-in for the device's location service where Robolectric differs from a device: Robolectric
   refuses the old GpsStatus listener calls on every Android version after 11, while a device refuses
   them only to apps that target a later version (this app targets 30, see AndroidManifest.xml).
   Listeners are kept as Robolectric keeps them for Android 11; no satellites are reported. */
package standin.device;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.LinkedHashSet;
import java.util.Set;

@Implements(LocationManager.class)
public class ShadowLegacyGpsStatusLocationManager extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> legacyListeners = new LinkedHashSet<>();

    private static boolean allowed() {
        Context app = RuntimeEnvironment.getApplication();
        return app == null || app.getApplicationInfo().targetSdkVersion <= 30;
    }

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (!allowed()) {
            return super.addGpsStatusListener(listener);
        }
        synchronized (legacyListeners) {
            legacyListeners.add(listener);
        }
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        if (!allowed()) {
            super.removeGpsStatusListener(listener);
            return;
        }
        synchronized (legacyListeners) {
            legacyListeners.remove(listener);
        }
    }
}
