/*
 * Identifies one map tile by source key, level, column and row. From these it derives both the
 * cache key and the offline file path. The request id and download state are mutable bookkeeping
 * that callers set.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

/**
 * 一张瓦片：所属图层（源）的标识、级别与行列号，以及请求号与下载状态
 */
public class MzTileBean {
    public long id;
    public int level;
    public int x;
    public int y;
    private final String sourceKey;
    private int requestID;
    /**
     * 下载状态：0 未下载，1 已下载，2 下载失败
     */
    private int state;

    public MzTileBean(String sourceKey, int level, int x, int y) {
        // A null source becomes an empty string, so keys and paths never contain the text null.
        this.sourceKey = sourceKey == null ? "" : sourceKey;
        this.level = level;
        this.x = x;
        this.y = y;
    }

    public int getLevel() {
        return level;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    /**
     * 缓存中的键：源/级别/列/行
     */
    public String getCacheKey() {
        return sourceKey + "/" + level + "/" + x + "/" + y;
    }

    /**
     * 瓦片文件在离线目录下的相对路径，离线下载保存瓦片的布局（DeleteTileTask）：
     * 级别/x{列/128}y{行/128}/x{列%128}y{行%128}.mzt
     */
    public String getRelativePath() {
        // Example: level 12, x 3300, y 1500 gives 12/x25y11/x100y92.mzt, because 3300/128 is 25
        // remainder 100 and 1500/128 is 11 remainder 92. Locale.ROOT keeps the digits ASCII in any
        // device locale.
        return String.format(java.util.Locale.ROOT, "%d/x%dy%d/x%dy%d.mzt", level, x / 128, y / 128, x % 128, y % 128);
    }

    public int getRequestID() {
        return requestID;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
