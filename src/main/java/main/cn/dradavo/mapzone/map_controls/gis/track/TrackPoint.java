/*
 * Mutable record of one recorded track point, made of plain getters and setters with no checks.
 * Any value, including a null string, is stored exactly as given. It holds position (longitude and
 * latitude), GPS time, validity and commit flags, cumulative distance, speed, altitude, direction
 * and the track's creation time.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

/**
 * 轨迹点：编号、经纬度、GPS时间（文本与毫秒）、有效性、累计距离、速度、高程、方向、提交状态
 */
public class TrackPoint {
    private int pointId;
    private double pointLon;
    private double pointLat;
    /**
     * Text form of the GPS time; pointGpsTimeLong holds the numeric form. Nothing here keeps the
     * two in step, so set both together.
     */
    private String pointGpsTime;
    private long pointGpsTimeLong;
    /**
     * Validity as an int flag; its values are defined by callers, not by this class.
     */
    private int pointValid;
    /**
     * Cumulative distance according to the class doc; this class only stores it and never computes
     * it.
     */
    private double pointDistance;
    private double speed;
    private double altitude;
    private double direction;
    /**
     * Commit state as an int flag, like pointValid.
     */
    private int isCommited;
    private boolean abnormal;
    private String trackCreateTime;

    public int getPointId() {
        return pointId;
    }

    public void setPointId(int pointId) {
        this.pointId = pointId;
    }

    public double getPointLon() {
        return pointLon;
    }

    public void setPointLon(double pointLon) {
        this.pointLon = pointLon;
    }

    public double getPointLat() {
        return pointLat;
    }

    public void setPointLat(double pointLat) {
        this.pointLat = pointLat;
    }

    public String getPointGpsTime() {
        return pointGpsTime;
    }

    public void setPointGpsTime(String pointGpsTime) {
        this.pointGpsTime = pointGpsTime;
    }

    public long getPointGpsTimeLong() {
        return pointGpsTimeLong;
    }

    public void setPointGpsTimeLong(long pointGpsTimeLong) {
        this.pointGpsTimeLong = pointGpsTimeLong;
    }

    public int getPointValid() {
        return pointValid;
    }

    public void setPointValid(int pointValid) {
        this.pointValid = pointValid;
    }

    public double getPointDistance() {
        return pointDistance;
    }

    public void setPointDistance(double pointDistance) {
        this.pointDistance = pointDistance;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public int getIsCommited() {
        return isCommited;
    }

    public void setIsCommited(int isCommited) {
        this.isCommited = isCommited;
    }

    public void setAbnormal(boolean abnormal) {
        this.abnormal = abnormal;
    }

    public String getTrackCreateTime() {
        return trackCreateTime;
    }

    public void setTrackCreateTime(String trackCreateTime) {
        this.trackCreateTime = trackCreateTime;
    }

}
