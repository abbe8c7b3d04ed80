/*
 * Encodes location records into a flat byte packet and decodes them back. getByteData writes the
 * fields through ByteBuilder in this order: md5, time, longitude, latitude, the mapzone marker,
 * customInfo, version, total length and the bigendian flag. valueOf reads the same order with
 * ByteStream, so both must change together. Values come either straight from the arguments or, in
 * the Location constructor, from a Location.
 */
package main.java.com.mz_map_adjunct.utils;

import android.location.Location;

import com.calvira.dradavo.utils.GPSDateCorrect;

import java.util.Arrays;

public class EncryptedMessage {
    private short version = 1;//协议版本
    private short bigendian = 1;//是否为大端存储
    /**
     * valueOf reads exactly 8 bytes for this marker, so any replacement must also encode to 8
     * bytes.
     */
    private String mapzone = "mapzone.";//固定标识,大小8位
    private String md5;//md5
    private long dateTime;//时间戳
    private short size;//数据包长度
    private double lon;//经度
    private double lat;//纬度
    private Location location;//Location对象
    private String customInfo;

    public EncryptedMessage(short version, short bigendian, String mapzone, double lat, double lon, long dateTime, String md5, String customInfo) {
        this.version = version;
        this.bigendian = bigendian;
        this.mapzone = mapzone;
        this.lat = lat;
        this.lon = lon;
        this.dateTime = dateTime;
        this.md5 = md5;
        this.customInfo = customInfo;
        // Counts bytes encoded with the default charset, as getByteData writes them. The Location
        // constructor never sets size, so it stays 0 there.
        this.size = (short) (ADJUCNT_GENERAL_EXTRA_SIZE + customInfo.getBytes().length);
    }

    /**
     * version, bigendian and mapzone keep their field defaults here.
     */
    public EncryptedMessage(Location loc, String md5, String customInfo) {
        this.location = loc;
        this.setLocation(loc);
        this.md5 = md5;
        this.customInfo = customInfo;
    }

    // 数据包中除自定义信息外的固定长度
    public final static short ADJUCNT_GENERAL_EXTRA_SIZE = 54;

    public short getVersion() {
        return version;
    }

    public short getBigendian() {
        return bigendian;
    }

    public String getMapzone() {
        return mapzone;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getMd5() {
        return md5;
    }

    public Location getLocation() {
        return location;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public short getSize() {
        return size;
    }


    /**
     * Without a Location the packet holds 0,0 and the current device time; with one, its fix time
     * is passed through GPSDateCorrect.correctGpsTime.
     */
    private void setLocation(Location loc) {
        if (loc != null) {
            this.lat = loc.getLatitude();
            this.lon = loc.getLongitude();
            this.dateTime = GPSDateCorrect.correctGpsTime(loc.getTime());
        } else {
            this.lat = 0;
            this.lon = 0;
            this.dateTime = System.currentTimeMillis();
        }
    }

    public byte[] getByteData() {
        ByteBuilder bb = new EncryptedMessage.ByteBuilder(500);
        // Byte order comes from ByteToMore: the time is written most significant byte first, the
        // coordinates and shorts least significant byte first. The bigendian value is only stored
        // and changes none of this.
        bb.append(md5)
                .append(dateTime)
                .append(lon)
                .append(lat)
                .append(mapzone)
                .append(customInfo)
                .append(version)
                .append((short) (bb.length() + 4))
                .append(bigendian);

        return bb.toByteArray();
    }

    /**
     * Assumes md5 took 16 bytes and mapzone 8. customInfo is whatever remains after the 54 fixed
     * bytes, and a buffer shorter than 54 bytes throws.
     */
    public static EncryptedMessage valueOf(byte[] buffer) {
        ByteStream stream = new ByteStream(buffer);
        String md5 = stream.getString(16);
        long date = stream.getLong();
        double lon = stream.getDouble();
        double lat = stream.getDouble();
        String mapzone = stream.getString(8);
        String customInfo = stream.getString(buffer.length - ADJUCNT_GENERAL_EXTRA_SIZE);
        short version = stream.getShort();
        // The stored length is skipped; the constructor works size out again from customInfo.
        stream.getShort();
        short bigendian = stream.getShort();
        return new EncryptedMessage(version, bigendian, mapzone, lat, lon, date, md5, customInfo);
    }


    /**
     * A growable byte buffer in which count is both the number of bytes written and the next write
     * position.
     */
    public class ByteBuilder {
        private byte[] value;
        private int count = 0;

        public ByteBuilder() {
            this(16);
        }

        public ByteBuilder(int capacity) {
            value = new byte[capacity];
        }

        public int length() {
            return count;
        }

        public void trimToSize() {
            if (count < value.length) {
                value = Arrays.copyOf(value, count);
            }
        }

        public ByteBuilder append(short number) {
            return append(ByteToMore.shortToByte(number));
        }

        public ByteBuilder append(long l) {
            return append(ByteToMore.long2byte(l));
        }

        public ByteBuilder append(double d) {
            return append(ByteToMore.doubleToByte(d));
        }

        public ByteBuilder append(String str) {
            // A null string is written as the text null rather than skipped.
            if (str == null) str = "null";
            return append(str.getBytes());
        }

        public ByteBuilder append(byte[] str) {
            if (str != null) {
                int len = str.length;
                ensureCapacityInternal(count + len);
                for (int i = 0; i < len; i++) {
                    value[count++] = str[i];
                }
            }
            return this;
        }

        public byte[] toByteArray() {
            // When the array is exactly full, the internal array itself is returned, not a copy.
            if (count < value.length) {
                return Arrays.copyOf(value, count);
            }
            return value;
        }

        void ensureCapacityInternal(int minimumCapacity) {
            if (minimumCapacity > value.length) {
                // Grows by at least 100 bytes: at capacity 500 and needing 510, the new size is
                // 600.
                int grow = Math.max(minimumCapacity, value.length + 100);
                value = Arrays.copyOf(value, grow);
            }
        }
    }

    /**
     * A sequential reader: point moves forward with each read, and reading past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static class ByteStream {
        private byte[] value;
        private int point = 0;

        public ByteStream(byte[] value) {
            this.value = value;
        }

        public String getString(int length) {
            byte[] bs = getBytes(length);
            // Decodes with the platform default charset, the same one ByteBuilder.append(String)
            // uses.
            return new String(bs);
        }

        private byte[] getBytes(int length) {
            byte[] tmp = new byte[length];
            for (int i = 0; i < length; i++) {
                tmp[i] = value[point++];
            }
            return tmp;
        }

        public long getLong() {
            return ByteToMore.byte2long(getBytes(8));
        }

        public short getShort() {
            return ByteToMore.byteToShort(getBytes(2));
        }

        public double getDouble() {
            return ByteToMore.byteToDouble(getBytes(8));
        }
    }
}
