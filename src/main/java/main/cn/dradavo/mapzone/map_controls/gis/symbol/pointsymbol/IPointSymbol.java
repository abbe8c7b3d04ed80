/*
 * Point symbol that can also draw directly at a screen point, without a geometry or a transform.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol;

import android.graphics.Canvas;
import android.graphics.PointF;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;

/**
 * 点符号接口
 */
public interface IPointSymbol extends ISymbol {
    void draw(PointF point, Canvas canvas);
}
