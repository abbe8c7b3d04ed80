/*
 * Lists the zone widths of 3 and 6 degrees plus an unknown kind, each carrying its width as an int
 * and printing it as a string.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

/*******************
 * 带类型：
 * 分为3/6度带
 */
public enum ZoneType {
    ZoneTypeUnKnow(1),
    ZoneType3(3),
    ZoneType6(6);

    private int value;

    // 构造函数，枚举类型只能为私有
    private ZoneType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only 3 and 6 are mapped; any other value, including 1, falls back to ZoneType3, so
     * ZoneTypeUnKnow is never returned.
     */
    public static ZoneType getZoneTypeByValue(int value) {
        switch (value) {
            case 3:
                return ZoneType3;
            case 6:
                return ZoneType6;
        }
        return ZoneType3;
    }

    /**
     * ZoneTypeUnKnow prints as an empty string, not as its value 1.
     */
    @Override
    public String toString() {
        switch (this) {
            case ZoneType3:
                return "3";
            case ZoneType6:
                return "6";
        }
        return "";
    }
}
