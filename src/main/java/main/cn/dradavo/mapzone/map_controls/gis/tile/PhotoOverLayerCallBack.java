/*
 * Customization a photo overlay layer reads: marker icon ids and size, whether to load custom
 * data, a hook that draws the markers itself, and start and destroy notifications.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer.Marker;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 照片图层的定制：图标、尺寸、自定义绘制与生命周期
 */
public interface PhotoOverLayerCallBack {
    Point getIconSize();

    int getOrthophotoIconId();

    int getSelectIconId();

    int getNormalIconId();

    /**
     * @return true 表示已自行绘制，图层不再绘制
     */
    boolean onDraw(Canvas canvas, MapViewTransform transform, List<Marker> markers, Marker selectMarker);

    boolean getIsLoadCustomData();

    void onStart();

    void onDestory();
}
