/*
 * Converts between map coordinates in metres and screen pixels. The map centre is drawn at the
 * screen centre, metres become pixels through xdpi and are then multiplied by the scale, and y is
 * flipped because screen y grows downward while map y grows upward. setScreenSize, setMapScale,
 * setMapCenter and move change the shared state that every conversion reads, and
 * screenPoint2MapPoint inverts mapPoint2ScreenPoint.
 */
package com.draderio.mapzone.sampletree;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 地图变换类，包含缩放、移位<br>
 * 地图内点坐标最初为空间参考的坐标，最小单位为m<br>
 * 屏幕坐标最小单位为像素，m到px的转换由系统分辨率及字体dpi来计算<br>
 * 目前假设m到px的比例是恒定的，地图缩放时实际上是地图的屏幕坐标的范围在变化
 */
public class MapTransform
{
    private double screenCenterX, screenCenterY;
    /**
     * Until setScreenSize is called the screen is taken as 400 by 400 px, centred at 200, 200.
     */
    private int screenWidth = 400, screenHeight = 400;
    private double mapCenterX, mapCenterY;
    /**
     * Starts at 0, so setMapScale must be called before conversions give usable results.
     */
    private double scale;
    private float xdpi; /**< qt/android screen xdpi */
    /**
     * A bound of 0 or less, including the default -1, means that side has no limit.
     */
    private double minScale = -1;
    private double maxScale = -1;

    public MapTransform(float xdpi)
    {
        super();
        screenCenterX = screenWidth / 2.0;
        screenCenterY = screenHeight / 2.0;
        this.xdpi = xdpi;
    }

    public void setScreenSize(int w, int h)
    {
        screenWidth = w;
        screenCenterX = screenWidth / 2.0;
        screenHeight = h;
        screenCenterY = screenHeight / 2.0;
    }

    public int getScreenWidth()
    {
        return screenWidth;
    }

    public double getScreenHeight()
    {
        return screenHeight;
    }

    public void setMinScale(double value)
    {
        minScale = value;
    }

    public double getMinScale()
    {
        return minScale;
    }

    public double getMaxScale()
    {
        return maxScale;
    }

    /**
     * @param value 最大地图缩放值
     */
    public void setMaxScale(double value)
    {
        maxScale = value;
    }

    public void setMapScale(double s)
    {
        // Clamps the request to the bounds; with minScale 0.5, a request of 0.2 stores 0.5.
        if (minScale > 0 && s < minScale)
            scale = minScale;
        else if (maxScale > 0 && s > maxScale)
            scale = maxScale;
        else
            scale = s;
    }

    public double getMapScale()
    {
        return scale;
    }

    /**
     * @param dx 屏幕x像素值
     * @param dy 屏幕y像素值
     * move操作是从鼠标的屏幕坐标来度量移动距离的<br>
     */
    public void move(double dx, double dy)
    {
        // Pixels are divided by the scale before the pixel-to-metre conversion, undoing the
        // multiply in length2ScreenPx; y is subtracted because a downward drag on screen means a
        // smaller map y.
        mapCenterX += px2m(dx / scale);
        mapCenterY -= px2m(dy / scale);
    }

    public PointD getMapCenter(PointD out)
    {
        out.setXY(mapCenterX, mapCenterY);
        return out;
    }

    public void setMapCenter(double x, double y)
    {
        mapCenterX = x;
        mapCenterY = y;
    }

    /**
     * With xdpi 160 and scale 1, one metre is about 1000 × 160 × 0.03937 ≈ 6299 px, so a point 1 m
     * east of the map centre lands at screenCenterX + 6299.
     */
    public PointD mapPoint2ScreenPoint(double x, double y, PointD out)
    {
        x -= mapCenterX;
        y -= mapCenterY;
        x = length2ScreenPx(x);
        y = length2ScreenPx(y);
        x += screenCenterX;
        y = screenCenterY - y;
        if (out == null)
        {
            return new PointD(x, y);
        } else
        {
            out.setXY(x, y);
        }
        return out;
    }

    public PointD mapPoint2ScreenPoint(PointD mp, PointD out)
    {
        double x = mp.getX();
        double y = mp.getY();

        x -= mapCenterX;
        y -= mapCenterY;
        x = length2ScreenPx(x);
        y = length2ScreenPx(y);
        x += screenCenterX;
        y = screenCenterY - y;
        if (out == null)
        {
            return new PointD(x, y);
        } else
        {
            out.setXY(x, y);
        }
        return out;
    }

    /**
     * Inverse of mapPoint2ScreenPoint: takes the offset from the screen centre, turns pixels into
     * metres, then adds it to the map centre, flipping y.
     */
    public PointD screenPoint2MapPoint(PointD sp, PointD out)
    {
        double x = sp.getX();
        double y = sp.getY();

        x -= screenCenterX;
        y -= screenCenterY;
        x = screenPx2Length(x);
        y = screenPx2Length(y);
        x += mapCenterX;
        y = mapCenterY - y;
        if (out == null)
        {
            return new PointD(x, y);
        } else
        {
            out.setXY(x, y);
        }
        return out;
    }

    public boolean isInScreen(PointD mp)
    {
        PointD sp = new PointD();
        mapPoint2ScreenPoint(mp, sp);
        // Strict comparisons count a point exactly on an edge as off screen; a new PointD is
        // allocated on each call.
        return (sp.getX() > 0 && sp.getX() < screenWidth && sp.getY() > 0 && sp.getY() < screenHeight);
    }

    /**
     * @param length 屏幕方向的一段长度
     * @return 在屏幕上为length的地图长度
     */
    public double screenPx2Length(double length)
    {
        return px2m(length) / getMapScale();
    }

    /**
     * @param length 长度m单位
     * @return 实际长度在屏幕方向上的值（像素单位）
     */
    public double length2ScreenPx(double length)
    {
        return m2px(length) * getMapScale();
    }

    /**
     * @param x m单位的值
     * @return 像素值
     */
    public double m2px(double x) {
        // m -> mm -> inch -> px
        return x * 1000 * xdpi * 0.03937008f;
    }

    /**
     * @param x 像素值
     * @return m单位
     */
    public double px2m(double x)
    {
        // px -> inch -> mm -> m
        return x / (xdpi * 0.03937008f) / 1000;
    }

    /**
     * @param x 像素值
     * @return m单位
     */
    public static double px2m(Context ctx, double x)
    {
        // Reads xdpi from the context's display metrics instead of the value given to the
        // constructor, so no MapTransform instance is needed.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return x / (dm.xdpi * 0.03937008f) / 1000;
    }

    public double getScreenCenterX()
    {
        return screenCenterX;
    }

    public double getScreenCenterY()
    {
        return screenCenterY;
    }
}
