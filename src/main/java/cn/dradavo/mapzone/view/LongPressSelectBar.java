/*
 * Drives the identify popup shown after a long press on the map. showPopup converts the touch into
 * a map point, marks it on the identify overlay and opens a LongPressSelectShowPopupWindow listing
 * the picked objects plus one coordinate entry. The popup reports the user's choice by posting a
 * LongPressEvent on EventBus, which this object receives on the main thread because the
 * constructor registers it. Each handled event first unregisters and clears selections and
 * highlights, then either selects the chosen feature and builds a layer query or builds a location
 * query for the pressed point.
 */
package cn.dradavo.mapzone.view;

import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.application.MapzoneApplication;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.event.IEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.LayerPickObject;
import main.cn.dradavo.mapzone.map_controls.gis.map.LocationPickObject;
import main.cn.dradavo.mapzone.map_controls.gis.map.PickObject;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地图长按(识别)或查询弹出框
 */
public class LongPressSelectBar {

    private LongPressSelectShowPopupWindow showPopupWindow;
    private ArrayList<MapSelectedObject> selectObjects;
    private GeoPoint point;
    private MapControl mapControl;
    private View contentView;
    private FragmentActivity activity;
    /**
     * Passed to the popup as the initial selection whenever it is non-empty; rows whose id equals
     * it are drawn checked.
     */
    String lastMergetoId = "*";

    public LongPressSelectBar(FragmentActivity activity, MapControl mapControl) {
        this.activity = activity;
        this.mapControl = mapControl;
        EventBus.getDefault().register(this);
    }

    public void showPopup(ArrayList<MapSelectedObject> mapSelectedObjects, MotionEvent mapEvent) {

        //加入坐标搜索条件
        mapSelectedObjects.add(new MapSelectedObject(null, "-1"));

        PointF posPoint = new PointF(mapEvent.getX(), mapEvent.getY());

        // Converts with the application's main map control, not the mapControl field, so the point
        // is in that control's map coordinates.
        this.point = MapzoneApplication.getInstance().getMainMapControl().ScreenPoint2MapPoint(posPoint);
        this.selectObjects = mapSelectedObjects;
        showLocation();
        contentView = activity.getWindow().getDecorView();
        // The popup keeps this same list, so row positions it posts back index selectObjects
        // directly.
        showPopupWindow = new LongPressSelectShowPopupWindow(activity, contentView, mapSelectedObjects, this.point);

        //设置默认选中项
        if (!TextUtils.isEmpty(lastMergetoId)) {
            showPopupWindow.setSelectPosition(lastMergetoId);
        }

        showPopupWindow.show();


    }

    /**
     * 在地图上显示长按位置
     */
    private void showLocation() {
        //显示坐标点
        this.mapControl.getIdentifyOverlayLayer().clear();
        // Clears any earlier marker first so only the current press point is shown, then redraws
        // from cache.
        this.mapControl.getIdentifyOverlayLayer().setIdentifyObject(new LocationPickObject(this.point));
        this.mapControl.refreshByCache();

    }

    /**
     * 隐藏这个弹出框
     */
    public void dismissPop() {

        if (showPopupWindow != null)
            showPopupWindow.dismiss();
        // Unregisters and clears selections even when no popup was ever shown.
        close();
        clear();
    }


    /**
     * 跳转到指定经纬度
     *
     * @param selectPoint
     */
    public void skipCoordication(GeoPoint selectPoint) {
        // The marker is drawn at the stored point; selectPoint only feeds the query object.
        PickObject queryObject = new LocationPickObject(selectPoint);
        showLocation();
        iSearch(queryObject);

    }

    /**
     * 跳转属性查看
     *
     * @param selectObject
     */
    public void skipIdentifyDetails(MapSelectedObject selectObject) {

        // Returns early for the coordinate entry added in showPopup, which has no layer, and for
        // any incomplete entry.
        if (selectObject == null || selectObject.getId() == null || selectObject.getContainer() == null) {
            return;
        }

        final GeoMap map = mapControl.getGeoMap();
        ILayer lay = selectObject.getContainer();

        //高亮显示选择要素
        if (lay instanceof VectorLayer) {
            // Clears other selections so only this feature stays selected, redraws from cache,
            // then notifies selection listeners.
            map.clearSelections();
            VectorLayer vl = (VectorLayer) lay;
            vl.select(selectObject.getId());
            map.reRedrawUseCache();
            map.onSelectionChanged();
        }

        PickObject queryObject = new LayerPickObject(selectObject.getContainer(), selectObject.getId(), point);
        iSearch(queryObject);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LongPressEvent event) {
        // Unregistering first means each instance handles at most one event, since only the
        // constructor registers; clearing before the switch removes popup highlights that the
        // chosen case may then reapply.
        close();
        clear();

        switch (event.eventCode) {
            case LongPressEvent.LONG_PRESS_EVENT_SELECT:
                // selectPos is the row index posted by the popup.
                skipIdentifyDetails(selectObjects.get(event.selectPos));
                break;
            case LongPressEvent.LONG_PRESS_EVENT_CLOSE:
                break;
            case LongPressEvent.LONG_PRESS_EVENT_COORDICATION_SELECT:
                skipCoordication(point);
                break;
            default:
                break;
        }
    }

    private void iSearch(PickObject queryObject) {
    }

    /**
     * Posted by the popup on dismissal; eventCode, from IEvent, holds one of the constants below
     * or -1 when no row button caused the dismissal, which the switch ignores.
     */
    public static class LongPressEvent extends IEvent {
        public static final int LONG_PRESS_EVENT_SELECT = 1;
        public static final int LONG_PRESS_EVENT_CLOSE = 2;
        public static final int LONG_PRESS_EVENT_COORDICATION_SELECT = 3;

        public LongPressEvent(int eventcode) {
            this.eventCode = eventcode;
        }

        public int selectPos;
    }

    public void close() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 清除图层选中及标注状态
     */
    private void clear() {
        // Safe when no popup was shown; the coordinate entry has no layer, so the instanceof check
        // skips it.
        int count = selectObjects == null ? 0 : selectObjects.size();

        for (int i = 0; i < count; i++) {
            MapSelectedObject obj = selectObjects.get(i);

            ILayer lay = obj.getContainer();

            if (lay instanceof FeatureLayer) {
                ((FeatureLayer) lay).clearHighlights();
            }
        }

        this.mapControl.getGeoMap().clearSelections();
        this.mapControl.getIdentifyOverlayLayer().clear();
        this.mapControl.getGeoMap().reRedrawUseCache();
    }

}
