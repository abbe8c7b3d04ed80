/*
 * Result event for opening or saving a map document. The constructor sets the inherited eventCode
 * and a public, mutable description.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils;

import main.cn.dradavo.mapzone.map_controls.gis.event.IEvent;

/**
 * 地图文档操作（打开、保存）的结果事件：1 成功，2 失败，附说明
 */
public class MapDocumentOperateEvent extends IEvent {
    public String eventDescription;

    public MapDocumentOperateEvent(int eventCode, String eventDescription) {
        this.eventCode = eventCode;
        this.eventDescription = eventDescription;
    }
}
