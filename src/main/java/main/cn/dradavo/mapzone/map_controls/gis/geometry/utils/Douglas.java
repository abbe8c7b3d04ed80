/*
 * Simplifies a track with the Douglas-Peucker method. Points come either from track points or from
 * a flat x/y list, are held as integer coordinates (degrees times 1,000,000), and can be smoothed
 * on the way in by the inner Kalman-style filter. compress then marks dropped points in statuses,
 * and getResult writes out the kept points as alternating x, y values. points and statuses are
 * parallel lists shared by all three steps, so a read must come before compress and getResult.
 * Environment switches can turn off the filtering and the compression.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.utils;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.Environment;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;

/**
 * 点的压缩算法，采用douglas压缩算法
 */
public class Douglas {
    public List<Point> points = new ArrayList<>();//当前有序点列；
    /**
     * Index i here refers to the same point as index i in points. compress only ever sets entries
     * to -1 and never restores them, so a new read is needed to start over.
     */
    public List<Integer> statuses = new ArrayList<>(); //当前点列的状态，0表示保留点，-1表示删除点

    /**
     * 因为要去除抖点，所以读取点的同时进行一次坐标滤波
     * 经纬度乘以1000000转换为整数坐标
     * @param points 轨迹点列表
     */
    public void readPoint(List<TrackPoint> points) {
        this.points.clear();
        this.statuses.clear();
        // A fresh filter keeps smoothing state from an earlier read out of this track.
        myGPSFilter = new GPSFilter();
        int iPointCount = points.size();
        Point p;
        for (int i = 0; i < iPointCount; i++) {
            // x is longitude and y is latitude, scaled so that 116.397128 becomes 116397128. The
            // cast truncates toward zero, and ±180 degrees scaled still fits in an int.
            Point p0 = new Point((int) (points.get(i).getPointLon() * 1000000), (int) (points.get(i).getPointLat() * 1000000));
            p = GPSFilterPoint(p0);
            this.points.add(p);
            this.statuses.add(0);
        }
    }

    /**
     * 避免抖动
     */
    private GPSFilter myGPSFilter = new GPSFilter();

    /**
     * The filter keeps its state between calls within one read; each read method starts a new
     * filter, so the first point of a read is taken as it is.
     */
    private Point GPSFilterPoint(Point p0) {
        if (!Environment.isUseGpsFixFilter()) {
            return p0;
        }
        // The filter works in degrees, so the values are scaled back down first. Speed 0 and
        // accuracy 0 are raised to the Environment minimums inside process.
        myGPSFilter.setLocation(0, ((double) p0.y) / 1000000, ((double) p0.x) / 1000000, 0, 0);
        double x = myGPSFilter.longitude * 1000000;
        double y = myGPSFilter.latitude * 1000000;
        return new Point((int) x, (int) y);
    }

    /**
     * 因为要去除抖点，所以读取点的同时进行一次坐标滤波
     * @param pointXYs 按x、y交替排列的坐标
     */
    public void readPointXY(List<Integer> pointXYs) {
        points.clear();
        statuses.clear();
        myGPSFilter = new GPSFilter();
        // Integer division ignores a trailing unpaired value.
        int iPointCount = pointXYs.size() / 2;
        for (int i = 0; i < iPointCount; i++) {
            Point p = new Point(pointXYs.get(i * 2), pointXYs.get(i * 2 + 1));
            p = GPSFilterPoint(p);
            points.add(p);
            statuses.add(0);
        }
    }

    public static double GetPointDistance(Point a, Point b) {
        double distance;
        // Each difference is cast to double before it is squared, so large scaled differences
        // cannot overflow int.
        distance = Math.sqrt((double) (a.x - b.x) * (a.x - b.x) + (double) (a.y - b.y) * (a.y - b.y));
        return distance;
    }

    /**
     * 求a到线段p1p2的最近距离
     * @param p1 直线上点
     * @param p2 直线上点
     * @param a  外侧点
     * @return 最近距离double
     */
    double GetNearestDistance(Point p1, Point p2, Point a) {
        double result = 0;

        double dDistanceP2A = GetPointDistance(p2, a);

        // A point that coincides with an endpoint has distance 0.
        if (dDistanceP2A <= 0.00001) {
            return result;
        }

        double dDistanceP1A = GetPointDistance(p1, a);

        if (dDistanceP1A <= 0.00001) {
            return result;
        }

        double dDistanceP12 = GetPointDistance(p1, p2);

        // When the segment has almost no length, the distance to that single point is used.
        if (dDistanceP12 <= 0.00001) {
            return dDistanceP2A;
        }

        // By the law of cosines, the angle at p1 is right or obtuse here, so p1 is the nearest
        // point. Example: p1=(0,0), p2=(1,0), a=(-3,4) gives 32 >= 25+1, so the result is 5.
        if ((dDistanceP2A * dDistanceP2A) >= (dDistanceP1A * dDistanceP1A + dDistanceP12 * dDistanceP12))

        {
            result = dDistanceP1A;
        } else if ((dDistanceP1A * dDistanceP1A) >= (dDistanceP2A * dDistanceP2A + dDistanceP12 * dDistanceP12))

        {
            result = dDistanceP2A;
        } else {
            // 海伦公式求面积，再除以底边p1p2得到高
            double dHalfDistance = (dDistanceP2A + dDistanceP1A + dDistanceP12) / 2;
            // Example: p1=(0,0), p2=(4,0), a=(2,3) gives an area of 6, so the height is 6*2/4=3.
            result = Math.sqrt((dHalfDistance - dDistanceP2A) * dHalfDistance * (dHalfDistance - dDistanceP1A) * (dHalfDistance - dDistanceP12)) * 2 / dDistanceP12;
        }
        return result;
    }

    //道格拉斯压缩：标记起止点之间需要删除的点，超过阈值时在最远点处递归拆分
    public void compress(int iStartIndex, int iEndIndex) {
        if (!Environment.isUseDouglas()) {
            return;
        }
        Point p1 = this.points.get(iStartIndex);
        Point p2 = this.points.get(iEndIndex);
        // Adjacent endpoints have no points between them. Callers must pass iEndIndex greater than
        // iStartIndex.
        if (iEndIndex == iStartIndex + 1)
            return;

        List<Double> distances = new ArrayList<>();

        for (int i = iStartIndex + 1; i < iEndIndex; i++) {
            distances.add(GetNearestDistance(p1, p2, this.points.get(i)));
        }
        double maxDistance = distances.get(0);
        for (int i = 1; i < distances.size(); i++) {
            if (distances.get(i) > maxDistance)
                maxDistance = distances.get(i);
        }

        // The threshold is in the same scaled integer units as the points.
        boolean needSplit = maxDistance > Environment.getDouglasParameter();

        int splitPoint = -1;
        if (!needSplit) {
            for (int i = iStartIndex + 1; i < iEndIndex; i++) {
                this.statuses.set(i, -1);
            }
        } else {
            // Recomputing with identical arguments reproduces maxDistance exactly, and on ties the
            // last index wins. The split point lies strictly inside the range, so both recursive
            // halves shrink, and the split point keeps status 0.
            for (int i = iStartIndex + 1; i < iEndIndex; i++) {
                double dDistance = GetNearestDistance(p1, p2, this.points.get(i));
                if (dDistance == maxDistance)
                    splitPoint = i;
            }
            compress(iStartIndex, splitPoint);
            compress(splitPoint, iEndIndex);
        }
    }

    public void getResult(List<Integer> result) {
        // result is cleared first, then filled in point order with x followed by y for each kept
        // point.
        result.clear();
        for (int i = 0; i < this.points.size(); i++) {
            if (this.statuses.get(i) > -1) {
                result.add(this.points.get(i).x);
                result.add(this.points.get(i).y);
            }
        }
    }

    /**
     * 自己制作GPS滤波器，避免抖点
     * 卡尔曼滤波
     */
    public class GPSFilter {
        private long timeLong;
        private double latitude;
        private double longitude;
        /**
         * A negative value means no measurement has been taken yet.
         */
        private float variance = -1;// 状态估计方差
        private static final float MIN_ACCURACY = 15;// 最小精度
        private static final double MIN_SPEED = 10.31355;// 最小速度

        public void setLocation(double dSpeed, double dMapY, double dMapLng, long liTimeLong, float mAccuracy) {
            process(dSpeed, dMapY, dMapLng, liTimeLong, mAccuracy);
        }

        public void setState(double latitude, double longitude, long timestamp,
                             float accuracy) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.timeLong = timestamp;
            // The starting variance is the accuracy squared.
            this.variance = accuracy * accuracy;
        }

        /**
         * 卡尔曼滤波
         *
         * @param mSpeed              速度
         * @param lat_measurement     纬度
         * @param lng_measurement     经度
         * @param timeLong            时间
         * @param accuracy_measurement 精度
         */
        public void process(double mSpeed, double lat_measurement,
                            double lng_measurement, long timeLong,
                            float accuracy_measurement) {
            // Because GPSFilterPoint passes accuracy 0, the Environment floor is always used on
            // that path.
            if (accuracy_measurement < Environment.getKALMAN_MIN_ACCURACY()) {
                accuracy_measurement = Environment.getKALMAN_MIN_ACCURACY();
            }
            if (mSpeed < Environment.getKALMAN_MIN_SPEED()) {
                mSpeed = Environment.getKALMAN_MIN_SPEED();
            }
            // 第一个数据，直接用
            if (variance < 0) {
                setState(lat_measurement, lng_measurement, timeLong,
                        accuracy_measurement);
            } else {
                // A fixed interval from Environment is used instead of the difference between
                // timestamps. The timeLong argument is only stored.
                long dTimeDiff = Environment.getMinGPSEventInterval();
                if (dTimeDiff > 0) {
                    // 新方差增量 = (时间增量 * 速度2) / 1000
                    variance += dTimeDiff * mSpeed * mSpeed / 1000;
                    this.timeLong = timeLong;
                }

                // The gain lies between 0 and 1. Example: variance 100 with accuracy 10 gives
                // K=0.5, so the estimate moves halfway toward the measurement.
                float K = variance / (variance + accuracy_measurement
                        * accuracy_measurement);
                latitude += K * (lat_measurement - latitude);// 纬度的增量*K
                longitude += K * (lng_measurement - longitude);// 经度的增量*K

                // Each update shrinks the variance, so later measurements pull the estimate less
                // until variance grows again.
                variance = (1 - K) * variance;
            }
        }

    }

}
