/*
 * Turns the platform gesture detector's callbacks into calls on the map control's gesture listener
 * manager, passing the map control along each time. Every callback except onSingleTapConfirmed
 * catches exceptions and hands them to MapControl.saveError, so a failing listener does not escape
 * the detector. The fling flag on the map control is shared state: onFling sets it and the next
 * onDown clears it. A double tap also zooms the map in by itself when no tool is active.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class MapViewGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

  private final MapControl mapControl;

  /* 手势listener的意图就是识别出用户在控件上做了什么操作，进而向其他类提供操作类型的参数，而不是执行什么操作，它更像是
   * 一个操作转化器。
   * */
  public MapViewGestureDetectorListener(MapControl mapControl) {
    this.mapControl = mapControl;
  }

  /**
   * 接受到用户的DOWN事件时执行此回调函数
   */
  @Override
  public boolean onDown(MotionEvent e) {
    try {
      // A new touch ends any fling in progress, so the flag is cleared before listeners see the
      // down event.
      if (mapControl.mIsFlinging) {
        mapControl.mIsFlinging = false;
      }
      mapControl.getGestureListenerManager().onDown(e, mapControl);
    } catch (Exception ex) {
      MapControl.saveError(ex);
    }
    return true;
  }

  /**
   * 触屏滑动的时滑过的点超过了超过一定的数量的飞逝速度超过一定的速度时触发此方法
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // 先处理外部监听器的,如果返回TRUE 就停止消息传递
    try {
      // Flings are ignored while the map is animating. If a listener consumes the fling the flag
      // stays unset; otherwise the control is marked as flinging. True is returned in every case.
      if (!mapControl.isAnimating()) {
        if (mapControl.getGestureListenerManager().onFling(e1, e2, velocityX, velocityY, mapControl)) {
          return true;
        }
        mapControl.mIsFlinging = true;
      }
    } catch (Exception ex) {
      MapControl.saveError(ex);
    }
    return true;
  }

  /**
   * 长按屏幕时触发此方法
   */
  @Override
  public void onLongPress(MotionEvent e) {
    try {
      mapControl.getGestureListenerManager().onLongPress(e, mapControl);
    } catch (Exception ex) {
      MapControl.saveError(ex);
    }
  }

  /**
   * 用户手指按下后再滑动多少距离历触发此事件，return true 后会消费此次移动事件
   */
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    try {
      // 先处理外部监听器的
      if (mapControl.getGestureListenerManager().onScroll(e1, e2, distanceX, distanceY, mapControl)) {
        return true;
      }
    } catch (Exception ex) {
      MapControl.saveError(ex);
    }
    return false;
  }

  /**
   * 当用户手指按下在触摸屏上时，因为没有差距超时的话则产生此方法
   */
  @Override
  public void onShowPress(MotionEvent e) {
    try {
      mapControl.getGestureListenerManager().onShowPress(e, mapControl);
    } catch (Exception ex) {
      MapControl.saveError(ex);
    }
  }

  /**
   * 此方法和 ShowPress方法不同之处在于该方法在提起后才会被产生，而ShowPress在点击未提起时谈并且时间差还未超过一定差距就会调用。
   */
  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    try {
      // On an exception the tap is still reported as handled.
      return mapControl.getGestureListenerManager().onSingleTapUp(e, mapControl);
    } catch (Exception ex) {
      MapControl.saveError(ex);
      return true;
    }
  }

  /**
   * 确认为单击（不是双击）时触发此方法
   */
  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    // This call is not wrapped in try, so an exception from a listener propagates to the detector.
    return mapControl.getGestureListenerManager().onSingleTapConfirmed(e, mapControl);

  }

  /**
   * 双击时触发此方法
   */
  @Override
  public boolean onDoubleTap(MotionEvent e) {

    try {
      // 当前没有操作工具时
      if (mapControl.getCurrentTool() == null) {
        PointF startPoint = new PointF(e.getX(), e.getY());
        // 向地图控件投递缩放到指定点的事件
        mapControl.ZoomInAt(startPoint);
      }
      // 调用双击事件的监听器
      mapControl.getGestureListenerManager().onDoubleTap(e, mapControl);

    } catch (Exception ex) {
      MapControl.saveError(ex);
    }
    return true;
  }

}
