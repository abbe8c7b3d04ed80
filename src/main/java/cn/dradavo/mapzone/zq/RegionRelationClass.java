/*
 * Keeps one shared instance that, once given a layout id, shows or hides an administrative-region
 * title area in the current activity. Whether it shows depends on whether the loaded data
 * properties describe a complete region relation; if so, it places a title fragment there or
 * refreshes it. It listens for gestures on the main map control, and after each move ends with
 * field data loaded it repeats that check and tells registered listeners which region the title
 * now shows. That region is read back from the tag of the last child in the title row. Locating a
 * region zooms to its feature row, checks the feature's layer, and adjusts the map scale before
 * refreshing.
 */
package cn.dradavo.mapzone.zq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;

import com.draderio.mapzone.data.bean.RegionRelation;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataProperties;
import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 行政区定位,调用showRegionLocation后在指定布局中显示行政区标题
 */
public class RegionRelationClass implements IMapEventListener {

    /**
     * The first Context passed to getInstance is kept until a different BaseMainActivity is passed,
     * which replaces it; other later contexts are ignored. It must be a BaseMainActivity, because
     * it is cast to Activity and to BaseMainActivity below.
     */
    private static RegionRelationClass instance = null;
    private Context context;
    /**
     * Created lazily by loadRegionRelationTitle and reset to null when the activity changes, so
     * the next load adds a new fragment to the new activity's layout.
     */
    public ZQTitleFragment zqTitleFragment;
    /**
     * -1 means no title area has been set; showRegionLocation and onMoveEnd stop early on it.
     */
    public int layoutId = -1;
    /**
     * Reassigned on every checkDataPropertiesRegionRela call, so it reflects the data loaded at
     * the last check.
     */
    public DataProperties dataProperties;
    private ZQFilterRecyclerPopupWindow zqFilterRecyclerPopupWindow;
    private ZQFilterListPopupWindow popupWindow;
    /**
     * Stays 0 until setZQGridViewNumColumns is called; only the list popup receives it.
     */
    private int gridViewNumColumns;
    /**
     * The registration check keeps this list free of duplicates, so each listener is notified once
     * per change.
     */
    private ArrayList<ZQLocationDataChangedListener> zqLocationDataChangedListeners;

    private RegionRelationClass(Context context) {
        this.context = context;
        zqLocationDataChangedListeners = new ArrayList<>();
    }

    public static RegionRelationClass getInstance(Context context) {
        if (instance == null) {
            instance = new RegionRelationClass(context);
        } else if (context instanceof BaseMainActivity && context != instance.context) {
            instance.context = context;
            // Dropping the fragment reference makes the next load create a fresh fragment instead
            // of calling initData on one that belongs to the previous activity.
            instance.zqTitleFragment = null;
        }
        return instance;
    }

    /**
     * 页面显示行政区关系
     */
    public void showRegionLocation(int layoutId) {
        MZLog.MZStabilityLog("");
        this.layoutId = layoutId;
        // The map listener is registered only after this check, so a -1 id never causes onMoveEnd
        // to reload the title.
        if (layoutId == -1) {
            return;
        }
        MapzoneApplication.getInstance().getMainMapControl()
                .addMapEventListener(this);
        loadRegionRelationTitle();
    }

    /**
     * 加载标题
     */
    private void loadRegionRelationTitle() {
        MZLog.MZStabilityLog("");
        // A true result means the region relation is incomplete, so the title area is hidden
        // instead of filled.
        if (checkDataPropertiesRegionRela()) {
            ((Activity) context).findViewById(layoutId).setVisibility(
                    View.GONE);// 不具备行政区定位条件的，隐藏
            return;
        }
        // 具备行政区定位条件的，显示
        ((Activity) context).findViewById(layoutId).setVisibility(
                View.VISIBLE);

        // The first load creates and inserts the fragment; later loads only refresh its data.
        // commitAllowingStateLoss lets the commit run even after the activity state is saved.
        if (zqTitleFragment == null) {
            zqTitleFragment = new ZQTitleFragment();
            ((BaseMainActivity) context).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(layoutId, zqTitleFragment)
                    .commitAllowingStateLoss();
        } else {
            zqTitleFragment.initData();
        }
    }

    /**
     * 检查dataProperties里面存的行政区属性是否为空，为空时返回true
     */
    private boolean checkDataPropertiesRegionRela() {
        MZLog.MZStabilityLog("");
        dataProperties = DataManager.getInstance()
                .getProperties();
        if (dataProperties == null) {
            return true;
        }
        RegionRelation regionRelation = dataProperties
                .getRegionRelation();
        if (regionRelation == null) {
            return true;
        }
        // Any one missing piece makes the relation unusable: an empty domain name, a top or bottom
        // level of -1, or no region layer beans.
        if (TextUtils.isEmpty(regionRelation.getDomainName()) // 行政区管理的域名
                || regionRelation.getTopLevel() == -1
                || regionRelation.getBottomLevel() == -1
                || regionRelation.getRegionLayerBeans() == null
                || regionRelation.getRegionLayerBeans().size() == 0) {
            // 行政区管理的图层顶层、底层域字段编码、行政区图层
            return true;
        }
        // Only a relation with every required part set reaches this point.
        return false;
    }

    /**
     * 点击显示筛选行政区的列表窗口
     */
    public void showZQFilterListPopup(ADBean adBean) {
        View view = ((Activity) context).findViewById(layoutId);
        // The popup takes the title's measured width and three times its height. For example, a
        // 1080×120 title gives a 1080×360 drop-down placed below it.
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        popupWindow = new ZQFilterListPopupWindow(context, view);
        popupWindow.initData(adBean);
        popupWindow.setGridViewNumColumns(gridViewNumColumns);
        // 显示在标题栏的下方
        popupWindow.showAsDropDownPopWindow(view, width,
                height * 3);
    }

    /**
     * Same placement as the list popup, but without the grid column setting. When it closes, it
     * updates the title fragment's arrow.
     */
    public void showZQFilterRecyclerPopup(ADBean adBean) {
        MZLog.MZStabilityLog("");
        View view = ((Activity) context).findViewById(layoutId);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        zqFilterRecyclerPopupWindow = new ZQFilterRecyclerPopupWindow(context, view);
        zqFilterRecyclerPopupWindow.initData(adBean);
        // 显示在标题栏的下方
        zqFilterRecyclerPopupWindow.showAsDropDownPopWindow(view, width,
                height * 3);
        zqFilterRecyclerPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // The fragment may have been reset to null by getInstance while the popup
                        // was open.
                        if (zqTitleFragment != null)
                            zqTitleFragment.updateArrow();
                    }
                });

    }

    public void setZQGridViewNumColumns(int num) {
        this.gridViewNumColumns = num;
    }

    /**
     * Each gesture callback up to onMoveEnd does nothing and returns false.
     */
    public boolean onDown(MotionEvent e,
                          MapControl mapControl) {
        return false;
    }

    public boolean onShowPress(MotionEvent e,
                               MapControl mapControl) {
        return false;
    }

    public boolean onSingleTapUp(MotionEvent e,
                                 MapControl mapControl) {
        return false;
    }

    public boolean onScroll(MotionEvent e1,
                            MotionEvent e2, float distanceX, float distanceY,
                            MapControl mapControl) {
        return false;
    }

    public boolean onLongPress(MotionEvent e,
                               MapControl mapControl) {
        return false;
    }

    public boolean onFling(MotionEvent e1,
                           MotionEvent e2, float velocityX, float velocityY,
                           MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e,
                                        MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e,
                               MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector paramMoveGestureDetector,
                               MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector paramMoveGestureDetector,
                          MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector paramMoveGestureDetector,
                             MapControl mapControl) {
        // When a pan ends, the title area is checked again against the current data before
        // listeners are told the region.
        MZLog.MZStabilityLog("");

        boolean isLoadData = DataManager.getInstance()
                .isLoadData();
        // With no field data loaded or no layout id, the title is left as it is.
        if (!isLoadData || layoutId == -1) {
            //外业数据没有加载
            return false;
        }
        //外业数据已经加载了
        loadRegionRelationTitle();
        // Listeners are notified even if the title was just hidden, so they can receive null.
        onChangedTitleTextView();
        return false;
    }

    public interface ZQLocationDataChangedListener {
        /**
         * 当切换区域后，通知绑定类，数据已经发生更改
         *
         * @param adBean 当前定位的行政区
         */
        void afterTitleZQChanged(ADBean adBean);
    }

    /**
     * Passes each listener the region from getLocationADBean, which may be null.
     */
    public void onChangedTitleTextView() {
        ADBean adBean = getLocationADBean();
        for (ZQLocationDataChangedListener zqLocationDataChangedListener : zqLocationDataChangedListeners) {
            zqLocationDataChangedListener.afterTitleZQChanged(adBean);
        }
    }

    /**
     * 获取当前定位的用户区域
     */
    public ADBean getLocationADBean() {
        // The cast only yields null when context is null; a context that is not an Activity throws
        // here instead.
        Activity mActivity = ((Activity) context);
        if (mActivity == null) {
            return null;
        }
        LinearLayout showFilterZQTitleLL = (LinearLayout) mActivity
                .findViewById(R.id.show_filter_zq_title_ll);

        if (showFilterZQTitleLL == null || showFilterZQTitleLL.getChildCount() == 0) {
            return null;
        }

        // The last child stands for the deepest level shown. For example, with three children its
        // tag is read from index 2 and must be an ADBean.
        ADBean adBean = (ADBean) showFilterZQTitleLL
                .getChildAt(showFilterZQTitleLL.getChildCount() - 1)
                .getTag();
        if (adBean == null) {
            return null;
        }

        // A region without a code is treated as no location.
        if (TextUtils.isEmpty(adBean.getCode())) {
            // 最后一级编码为空
            return null;
        }
        return adBean;
    }

    public void registZQLocationChangedListener(ZQLocationDataChangedListener zqLocationDataChangedListener) {
        if (!zqLocationDataChangedListeners.contains(zqLocationDataChangedListener)) {
            zqLocationDataChangedListeners.add(zqLocationDataChangedListener);
        }
    }

    /**
     * Removing a listener that is not registered is ignored.
     */
    public void removeZQLocationChangedListener(ZQLocationDataChangedListener zqLocationDataChangedListener) {
        if (zqLocationDataChangedListeners.contains(zqLocationDataChangedListener))
            zqLocationDataChangedListeners.remove(zqLocationDataChangedListener);
    }

    /**
     * 定位选中的行政区
     *
     * @param adBean 选中行政区的ADBean
     */
    public void locationGeometry(ADBean adBean) {
        // If no feature row matches, nothing zooms and listeners are not notified.
        DataRow zqFeatureDataRow = ZQFilterHelper
                .getInstance().getLocationDataRow(adBean);
        if (zqFeatureDataRow != null) {
            locateAndSelFeature(context, zqFeatureDataRow);
            onChangedTitleTextView();
        }
    }

    public void locateAndSelFeature(final Context context, DataRow dataRow) {
        String tableName = dataRow.getTableName();
        // The row's PK_UID value identifies the feature within its table for zoomTo.
        String tableNameKey = dataRow.getValue("PK_UID");
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        // The zoom happens before the layer checks, so the map has already moved even when a check
        // below shows a toast and returns.
        mapControl.getGeoMap().zoomTo(tableName, tableNameKey);

        /** 定位后检测:
         *  1、对应的图层是否存在？
         *  2、对应的图层是否打开？
         *  3、对应的图层能否按当前比例尺展示
         * **/
        ILayer iLayer = mapControl.getGeoMap().getFeatureLayerByTableName(tableName);
        if (iLayer == null) {
            String content = "定位失败！根据图层名" + tableName + " 没有获取到图层";
            Toast.makeText(context, content, Toast.LENGTH_LONG).show();
            return;
        }

        if (!iLayer.getLayerVisible()) {
            String content = "该图层为关闭状态，请打开图层。";
            Toast.makeText(context, content, Toast.LENGTH_LONG).show();
            return;
        }

        // This handles a visible layer that cannot draw at the current map transform.
        boolean isVisible = ((FeatureLayer) iLayer).getLayerVisibleByMVTForm(mapControl.getMapTransform());
        if (!isVisible) {
            // 不在可见范围内的拉到中间范围
            double scale = mapControl.getMapScale();
            // The target scale is the midpoint of the layer's visible range. For example, a max of
            // 50000 and a min of 1000 give 25500; at a current scale of 100000 the map is set to
            // 25500, while at 10000 it is left alone.
            double visableScale = ((FeatureLayer) iLayer).getMaxVisibleScale() + ((FeatureLayer) iLayer).getMinVisibleScale();
            visableScale = visableScale / 2;
            // A midpoint of 0 happens when both limits are 0 and is skipped.
            if (visableScale != 0 && visableScale < scale) {
                mapControl.getGeoMap().setMapScale(visableScale);
            }
        }
        // Clears existing selections, then redraws asynchronously so the zoom and any scale change
        // appear.
        mapControl.getGeoMap().clearSelections();
        mapControl.getGeoMap().refreshAsync();
    }
}
