/*
 * Handler on the main looper that turns a TILE_REQUEST_COMPLETE message into postInvalidate on the
 * map control; any other message code is ignored.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 瓦片请求完成的通知：在主线程上刷新地图控件
 */
public class MzTileNotificationHandler extends Handler implements MzTileConstants {
    private final MapControl mapControl;

    public MzTileNotificationHandler(MapControl mapControl) {
        // Binding to the main looper makes handleMessage run on the UI thread, whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.mapControl = mapControl;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == TILE_REQUEST_COMPLETE && mapControl != null) {
            mapControl.postInvalidate();
        }
    }
}
