/*
 * Polygon symbol that exposes border color and width, fill color, and whether filling is on.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;

/**
 * 面符号接口
 */
public interface IPolygonSymbol extends ISymbol {
    boolean isFill();

    int getBorderColor();

    float getBorderWidth();

    int getFillColor();
}
