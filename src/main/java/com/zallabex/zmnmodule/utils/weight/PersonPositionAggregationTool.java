/*
 * Map event listener that does nothing for any gesture except the end of a map pan, when it starts
 * the person-position aggregation distribution task if that layer is switched on in the
 * configuration. Every callback, including onMoveEnd, returns false. The context passed to the
 * constructor is used only to obtain the task instance.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.utils.net.PersonPositionAggregationDistributeTask;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class PersonPositionAggregationTool implements IMapEventListener {
    private Context context;

    public PersonPositionAggregationTool(Context context) {
        this.context = context;

    }

    @Override
    public boolean onDown(MotionEvent event, MapControl control) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event, MapControl control) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY, MapControl control) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent event, MapControl control) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector, MapControl control) {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector, MapControl control) {
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector detector, MapControl control) {
        Log.i("地图平移结束", "地图平移结束");
        // The flag defaults to false, so the task starts only after
        // IS_VISIBLE_PERSON_POS_AGGREGATION_DISTRIBUTE has been stored as true, and from then on
        // it starts again after each pan.
        boolean isOpenPersonPosAggregationDistribute = MapzoneConfig.getInstance().getBoolean("IS_VISIBLE_PERSON_POS_AGGREGATION_DISTRIBUTE", false);
        if (isOpenPersonPosAggregationDistribute) {
            //开启人员位置聚合分布图层则执行
            PersonPositionAggregationDistributeTask.getInstance(context).start();
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY, MapControl control) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent event, MapControl control) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapControl control) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event, MapControl control) {
        return false;
    }
}
