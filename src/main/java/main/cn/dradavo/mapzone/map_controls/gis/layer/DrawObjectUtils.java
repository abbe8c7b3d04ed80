/*
 * Forwards one geometry to its symbol's own draw method, which paints it onto the canvas using the
 * given map view transform.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

import android.graphics.Canvas;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class DrawObjectUtils {

    public static void draw(ISymbol symbol, IGeometry geometry, Canvas canvas, MapViewTransform mapViewTransform) {


        symbol.draw(geometry, canvas, mapViewTransform);

    }
}
