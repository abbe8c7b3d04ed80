/*
 * Draws a snap-point marker: a cross whose arms reach the inherited pixel size on each side of the
 * centre, with the parent's circle drawn over it.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol;

import android.graphics.Canvas;

/**
 * 捕捉点样式
 */
public class CatchPointSymbol extends SimplePointSymbol
{
    public CatchPointSymbol(String symbolName, float size, float borderWidth, int borderColor, boolean fill, int fillcolor)
    {
        super(symbolName, size, borderWidth, borderColor, fill, fillcolor);
    }

    @Override
    protected void DrawCircle(Canvas canvas, float x, float y)
    {
        // Horizontal then vertical arm, each 2*sizeInPixel long and drawn with the inherited
        // paint.
        canvas.drawLine(x - this.sizeInPixel, y, x + this.sizeInPixel, y, this.paint);
        canvas.drawLine(x, y - this.sizeInPixel, x, y + this.sizeInPixel, this.paint);
        super.DrawCircle(canvas, x, y);

    }
}
