/*
 * Wraps a selected map object and answers questions about it through its container layer. The
 * feature table, the table name and the cached geometry drawable are each reached only when that
 * container is a FeatureLayer; otherwise null or an empty string comes back. The id is read
 * straight from the selected object on every call.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.Table;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;

public class MapHitObject {

  /**
   * 地图选中对象
   */
  private MapSelectedObject mMapSelObj = null;

  /**
   * 地图上点击位置的坐标
   */
  private GeoPoint mapHitCoordinate = null;

  public MapHitObject(MapSelectedObject mapSelObj) {
    mMapSelObj = mapSelObj;
  }

  /**
   * 选中对象的所在表名称
   */
  private String tableName = "";
  private String id = "";

  /**
   * 获取所在要素表
   */
  public Table getTable() {
    ILayer container = mMapSelObj.getContainer();
    if (container instanceof FeatureLayer) {
      FeatureLayer lyr = (FeatureLayer) container;
      return lyr.getTable();
    }
    return null;
  }

  public String getTableName() {
    // The name is cached after the first successful lookup. When the container is not a
    // FeatureLayer nothing is stored, so each later call repeats the check and still returns "".
    if (!TextUtils.isEmpty(tableName)) {
      return tableName;
    }
    //设置表名
    ILayer container = mMapSelObj.getContainer();
    if (container instanceof FeatureLayer) {
      FeatureLayer lyr = (FeatureLayer) container;
      tableName = lyr.getTable().getTableName();
      return tableName;
    }
    return "";
  }

  public String getId() {
    return mMapSelObj.getId();
  }

  /**
   * 获取GeometryDrawable
   */
  public GeometryDrawable getGeometryDrawable() {
    ILayer container = mMapSelObj.getContainer();
    if (container instanceof FeatureLayer) {
      FeatureLayer lyr = (FeatureLayer) container;
      // The drawable is looked up in the layer's cache under the selected object's id, the same
      // value getId returns.
      return lyr.getGeometryDrawablesCache().get(mMapSelObj.getId());
    }
    return null;
  }
}
