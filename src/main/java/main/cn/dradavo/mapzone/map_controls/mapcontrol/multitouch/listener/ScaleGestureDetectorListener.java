/*
 * Zooms the map around the pinch focus as the platform scale detector reports span changes, and
 * refreshes the map asynchronously when the pinch ends. onScaleBegin resets the per-gesture
 * factors. Each onScale passes the map control the ratio of the previous span to the current one.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;

import com.calvira.dradavo.utils.MZLog;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ScaleGestureDetectorListener implements ScaleGestureDetector.OnScaleGestureListener {

  private MapControl mapControl = null;
  private float currentScaleFactor;
  private float lastFocusX;
  private float lastFocusY;

  private float scaleSum;

  public ScaleGestureDetectorListener(MapControl mapControl) {
    super();
    this.mapControl = mapControl;
  }

  /**
   * androidSdk的缩放手势处理监听的回调方法
   */
  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    try {
      // scale比例系数
      currentScaleFactor = detector.getPreviousSpan() / detector.getCurrentSpan();

      scaleSum *= currentScaleFactor;//统计总缩放系数

      // 获取到焦点的坐标
      float focusX = detector.getFocusX();
      float focusY = detector.getFocusY();
      // 手指中心点
      PointF dCentre = new PointF(focusX, focusY);
      // When touch scaling is disabled the factors are still tracked but the map is not zoomed.
      if (mapControl.getCanTouchScrollOrScale()) {
        String x = "缩放执行中";
        MZLog.MZStabilityLog(x);
        mapControl.zoomFastAt(dCentre, currentScaleFactor);
      }
    } catch (Exception ex) {
      MZLog.MZStabilityLog("缩放执行异常: " + ex);
    }
    return true;

  }

  /**
   * androidSdk的缩放手势处理监听的回调方法
   */
  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    String x = "开始执行缩放";
    MZLog.MZStabilityLog(x);
    scaleSum = 1;
    lastFocusX = detector.getFocusX();
    lastFocusY = detector.getFocusY();
    currentScaleFactor = 1;
    return true;
  }

  /**
   * androidSdk的缩放手势处理监听的回调方法转为实现地图控件效果
   */
  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    // The refresh runs at the end of every pinch, even when zooming was disabled.
    mapControl.getGeoMap().refreshAsync();
  }

}
