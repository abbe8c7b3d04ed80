package main.cn.forestar.mapzone.map_controls.mapcontrol.events;

/**
 * Marker interface with no methods; implementing it only declares the type.
 */
public interface MapListener {

}
