/*
 * Callbacks the map sends when its view extent or its selection changes.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

public interface IGeoMapListener {
  
  /**
   * 当地图范围发生改变时,调用此方法
   */
  void onTransformChanged();
  
  /**
   * 当地图范围发生最后一次改变时,调用此方法, 耗时操作放在这里面最好
   */
  void onTransformFinish();
  
  void onSelectionChanged();
  
}
