/*
 * Line symbol that exposes a line width and a separate border width.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;

/**
 * 线符号接口
 */
public interface IPolylineSymbol extends ISymbol {
    float getLineWidth();

    float getBorderWidth();
}
