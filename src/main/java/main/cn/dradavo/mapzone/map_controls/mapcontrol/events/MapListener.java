/*
 * Empty interface with no methods, so implementing it adds no behavior.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.events;

public interface MapListener {

}
