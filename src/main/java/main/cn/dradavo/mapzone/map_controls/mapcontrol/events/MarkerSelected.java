package main.cn.dradavo.mapzone.map_controls.mapcontrol.events;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.MarkersOverlayLayer;

/**
 * 点选要素集合中点击列表中某个 进行高亮定位
 */
public interface MarkerSelected {

    /**
     * 在点选图层树重载调用,被点选的要素集合显示在列表中,当点击列表中某个要素，要在多媒体地图中设置此要素高亮定位
     *
     * @param list
     *            要素集合

     * @param selectMarker
     *            选中的有效索引
     */
    void setSeleteMarker(List<MarkersOverlayLayer.Marker> list, int selectMarker);
}
