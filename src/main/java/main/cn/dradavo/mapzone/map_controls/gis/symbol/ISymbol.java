/*
 * Drawing contract for symbols: render a geometry onto a canvas through a view transform, draw a
 * legend sample, and set alpha.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol;

import android.graphics.Canvas;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 符号接口
 */
public interface ISymbol {
    void draw(IGeometry geometry, Canvas canvas, MapViewTransform transform);

    void drawLegend(Canvas canvas);

    void setAlpha(int alpha);
}
