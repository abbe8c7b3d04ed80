/*
 * Consumes two-finger vertical pushes without tilting the map. Accepting every callback makes the
 * detector start each gesture and advance its baseline at every step.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.ShoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 双指推动的监听：地图不做倾斜，只消费手势
 */
public class ShoveGestureListener implements ShoveGestureDetector.OnShoveGestureListener {

    private final MapControl mapControl;

    public ShoveGestureListener(MapControl mapControl) {
        this.mapControl = mapControl;
    }

    @Override
    public boolean onShove(ShoveGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onShoveBegin(ShoveGestureDetector detector) {
        return true;
    }

    @Override
    public void onShoveEnd(ShoveGestureDetector detector) {
    }
}
