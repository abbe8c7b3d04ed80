/* Stand-in for the device's TabHost where Robolectric differs from a device: Robolectric's own
   TabHost shadow adds each tab's indicator to the TabHost itself (a FrameLayout, so the indicators
   lie on one another) and keeps its tabs aside, while a device puts them into the TabWidget in a row.
   These shadows add nothing to a view's, so TabHost and its TabSpec run the framework's own code, as on a
   device. */
package standin.device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

public final class DeviceTabHost {
    private DeviceTabHost() {
    }

    /** TabHost as on a device: the framework's code. */
    @Implements(TabHost.class)
    public static class ShadowDeviceTabHost extends ShadowViewGroup {
    }

    /** TabHost.TabSpec as on a device: the framework's code. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowDeviceTabSpec {
    }
}
