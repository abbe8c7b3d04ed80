/*
 * Immutable record of one navigation leg: start and end coordinates plus a long time value, all
 * set once in the constructor.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

/**
 * 导航记录中的一条：起点、终点与时间
 */
public class NavBean {
    private final double startX;
    private final double startY;
    private final double endX;
    private final double endY;
    private final long time;

    public NavBean(double startX, double startY, double endX, double endY, long time) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.time = time;
    }
}
