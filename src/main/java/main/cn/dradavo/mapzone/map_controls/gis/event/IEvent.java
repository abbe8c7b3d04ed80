/*
 * Base event carrying a public, mutable integer event code.
 */
package main.cn.dradavo.mapzone.map_controls.gis.event;

/**
 * 事件（EventBus 发布）：事件码由子类的常量给出
 */
public class IEvent {
    public int eventCode;
}
