/*
 * Draws one bitmap stretched over a rectangle fixed in map coordinates: each onDraw converts the
 * left-top and right-bottom map corners to screen pixels through the given MapTransform, so the
 * image pans and zooms with the map.
 */
package com.draderio.mapzone.sampletree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapDraw
{
    private Bitmap bitmap;
    private Rect dstRect = new Rect();
    private PointD LTPoint;
    private PointD RBPoint;
    private Paint paint;
    private PointD reusedPoint = new PointD();
    private int viewWidth;
    private int viewHeight;


    public BitmapDraw(Bitmap bitmap, PointD LTPoint, PointD RBPoint)
    {
        this.bitmap = bitmap;
        this.LTPoint = LTPoint;
        this.RBPoint = RBPoint;
        paint = new Paint();
    }


    /**
     * The scratch point is overwritten by the second conversion, so L and T must be read out
     * before it; the int casts drop fractional pixels.
     */
    public void onDraw(Canvas canvas, MapTransform mapTransform)
    {
        mapTransform.mapPoint2ScreenPoint(LTPoint, reusedPoint);
        int L = (int) reusedPoint.getX();
        int T = (int) reusedPoint.getY();
        mapTransform.mapPoint2ScreenPoint(RBPoint, reusedPoint);
        int R = (int) reusedPoint.getX();
        int B = (int) reusedPoint.getY();
        dstRect.set(L, T, R, B);

        canvas.drawBitmap(bitmap, null, dstRect, paint);
    }


    public void onSizeChanged(int w, int h)
    {
        viewWidth = w;
        viewHeight = h;
    }
}
