/*
 * Consumes two-finger rotation without changing the map. Every callback accepts, so the detector
 * starts each gesture and moves its baseline on every step, which keeps each delta per event
 * rather than cumulative.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.RotateGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 双指旋转的监听：地图不随手势旋转，只消费手势
 */
public class RotateGestureListener implements RotateGestureDetector.OnRotateGestureListener {

    private final MapControl mapControl;

    public RotateGestureListener(MapControl mapControl) {
        this.mapControl = mapControl;
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector detector) {
        return true;
    }

    /**
     * Nothing is changed during the gesture, so there is nothing to undo here.
     */
    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
    }
}
