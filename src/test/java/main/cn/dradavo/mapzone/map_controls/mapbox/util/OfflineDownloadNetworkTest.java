/*
 * Switches the shadowed connectivity manager's active network between mobile and WiFi. Under each
 * network it asks both NetworkUtils.isAllowedDownloadOffline and DownloadManager.checkNetWork
 * whether an offline download may start. The checks run first under the default setting, then
 * again after offlineDownloadType is set to 2.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.dradavo.mapzone.offline.DownloadManager;

/**
 * The offline imagery download's network rule (设置 offlineDownloadType): by default (1) only on
 * WiFi, 2 on any network; the download panel's check (NetworkUtils) and the download's
 * (DownloadManager) agree.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadNetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wifiOnlyByDefaultAnyNetworkWhenSetSo() {
        // Nothing is put into the config before the first checks, so they run under the default
        // setting.
        MapzoneConfig config = MapzoneConfig.getInstance(app);
        on(ConnectivityManager.TYPE_MOBILE);
        // A refusal also posts a toast, which the next line reads as the latest one.
        assertFalse(NetworkUtils.isAllowedDownloadOffline(app, true));
        assertEquals("根据离线影像下载设置，当前网络不允许下载", ShadowToast.getTextOfLatestToast());
        // checkNetWork reports a refused network as -14 and an allowed one as 0.
        assertEquals(-14, DownloadManager.getInstance().checkNetWork(app));

        on(ConnectivityManager.TYPE_WIFI);
        assertTrue(NetworkUtils.isAllowedDownloadOffline(app, true));
        assertEquals(0, DownloadManager.getInstance().checkNetWork(app));

        // After this, the mobile network that was refused above is allowed by both checks.
        config.putInt("offlineDownloadType", 2);
        on(ConnectivityManager.TYPE_MOBILE);
        assertTrue(NetworkUtils.isAllowedDownloadOffline(app, true));
        assertEquals(0, DownloadManager.getInstance().checkNetWork(app));
    }

    private void on(int type) {
        // Only the active network is replaced, each time with a connected one of the given type,
        // so later checks see that type.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
