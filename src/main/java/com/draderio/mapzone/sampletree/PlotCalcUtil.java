/*
 * Converts between planar x, y coordinates and a polar offset given as a bearing in degrees,
 * measured clockwise from +y toward +x, plus a distance.
 */
package com.draderio.mapzone.sampletree;

public class PlotCalcUtil
{
    public static PointD dirDistToXY(double X0, double Y0, double dir, double dist)
    {
        dir = dir * Math.PI / 180;
        double x = X0 + Math.sin(dir) * dist;
        double y = Y0 + Math.cos(dir) * dist;

        return new PointD(x, y);
    }


    public static PointD XYToDirDist(double X0, double Y0, double X1, double Y1)
    {
        double x = X1 - X0;
        double y = Y1 - Y0;

        if (x == 0 && y == 0)
            return new PointD(0,0);

        double distanc = Math.sqrt(x * x + y * y);
        // atan gives -90 to 90; adding 180 or 360 moves it into 0 to 360, e.g. x = -1, y = 1 gives
        // -45, then 315. The result holds the bearing in x and the distance in y.
        double dir = Math.atan(x / y) * 180 / Math.PI;

        if (y < 0)
            dir += 180;
        else if (x < 0)
            dir += 360;

        return new PointD(dir, distanc);
    }
}
