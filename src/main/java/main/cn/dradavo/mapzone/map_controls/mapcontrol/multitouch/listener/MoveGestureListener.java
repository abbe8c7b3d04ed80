/*
 * Pans the map while a move gesture runs, by how far the detector's focus point shifts between
 * callbacks. onMoveBegin seeds the last and start focus. Each onMove notifies the gesture listener
 * manager and then shifts the map by the delta. onMoveEnd measures the straight-line distance from
 * start to end to decide whether the map is refreshed. Panning happens only while moveable is set
 * and the map control allows touch scrolling.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener;

import android.util.Log;

import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 处理手指移动的监听事件的
 */
public class MoveGestureListener implements MoveGestureDetector.OnMoveGestureListener {

  MapControl mapControl;

  /**
   * 是否可以移动的
   */
  private boolean moveable = true;

  public void setMoveable(boolean moveable) {
    this.moveable = moveable;
  }

  /**
   * 传递触摸移动的距离的最小值
   */
  private final static int MOVE_THRESHOLD_IN_MM = 0;//移动地图的敏感度
  /**
   * Pixel tolerance derived from MOVE_THRESHOLD_IN_MM by getMoveTolerence; 0 means it has not been
   * computed.
   */
  private float moveThresholdTolerence;


  /**
   * 是否可以进行缩放的
   */
  private boolean scaling;
  /**
   * 当前累积的缩放比例
   */
  private float currentScale;
  /**
   * 是否处于移动中
   */
  private boolean inMoving;

  private float lastFocusX;

  private float lastFocusY;

  public MoveGestureListener(MapControl mapControl) {
    this.mapControl = mapControl;
  }

  /**
   * 控件发生移动事件触发移动
   */
  @Override
  public boolean onMove(MoveGestureDetector detector) {

    /**
     * 当前的移动焦点的坐标
     */
    float dFocusX = detector.getFocusX();
    float dFocusY = detector.getFocusY();

    mapControl.getGestureListenerManager().onMove(detector, mapControl);

    // The delta is taken from the previous callback, e.g. a focus x of 200 after 180 moves the map
    // by 20.
    if (moveable && mapControl.getCanTouchScrollOrScale()) {
      // 发出移动地图的行为
      mapControl.move(dFocusX - lastFocusX, dFocusY - lastFocusY);
    }
    // The last focus is updated even when panning is off, so turning it back on mid-gesture does
    // not jump by the distance moved meanwhile.
    lastFocusX = dFocusX;
    lastFocusY = dFocusY;
    return true;
  }

  /**
   * 开始移动
   */
  @Override
  public boolean onMoveBegin(MoveGestureDetector detector) {
    try {
      Log.v("MZStabilityTag", "滑动地图开始");
      MapzoneConfig.getInstance().getIntValue("loadWebtileType", 1);
      inMoving = true;
      lastFocusX = detector.getFocusX();
      lastFocusY = detector.getFocusY();
      currentScale = 1;
      // 记录开始的坐标,用于计算移动的距离,判断刷不刷新地图
      beginX = lastFocusX;
      beginY = lastFocusY;

      mapControl.getGestureListenerManager().onMoveBegin(detector, mapControl);

    } catch (Exception e) {
      e.printStackTrace();
    }
    // 消耗掉移动的事件
    return true;
  }

  private float beginX;
  private float beginY;
  private float endX;
  private float endY;

  @Override
  public void onMoveEnd(MoveGestureDetector detector) {
    try {
      inMoving = false;

      // 记录结束时的坐标,用于计算移动的距离,判断刷不刷新地图
      endX = detector.getFocusX();
      endY = detector.getFocusY();
      // Absolute start-to-end offsets on each axis, combined below into a straight-line distance.
      float x = Math.abs(endX - beginX);
      float y = Math.abs(endY - beginY);

      // Listeners are told first; the tile canvas is then flagged for clearing after every move,
      // whether or not a refresh follows.
      mapControl.getGestureListenerManager().onMoveEnd(detector, mapControl);

      /**
       * 设置要清空地图帘
       */
      mapControl.getGeoMap().setCleanTileCanvas(true);
      //触摸敏感度 大于才需要刷新
      if (mapControl.getCanTouchScrollOrScale()
          && Math.sqrt((x) * (x) + (y) * (y)) > getMoveTolerence()) {
        // Reached only when the move exceeds the tolerance. For example, from (100,100) to
        // (130,140) the distance is sqrt(30²+40²) = 50 pixels.
        Log.v("MZStabilityTag", "滑动地图结束 开始执行更新缓存并刷新");
        mapControl.getGeoMap().refreshAsync();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 像素转换（毫米转像素）
   *
   * @return float
   */
  public float getMoveTolerence() {
    // Only a nonzero result is cached; a zero result is computed again on the next call.
    if (moveThresholdTolerence == 0) {
      moveThresholdTolerence = SymbolUtils
          .applyDimension(SymbolUtils.COMPLEX_UNIT_MM, MOVE_THRESHOLD_IN_MM);
    }
    return moveThresholdTolerence;
  }

  @Override
  public boolean inMoving() {
    return inMoving;
  }
}
