/*
 * Serializes and parses a byte block that carries an MD5 string, a timestamp, longitude, latitude,
 * an 8-byte marker string, free custom text, then three shorts: version, total size and byte-order
 * flag. getByteData writes the fields in that order through the growable ByteBuilder. valueOf
 * reads them back in the same order through the cursor-based ByteStream. valueOf derives the
 * custom text's length as the array length minus the fixed 54 bytes, so both sides must agree on
 * the field widths.
 */
package main.com.mapzone_utils_camera.util;

import android.location.Location;

import com.calvira.dradavo.utils.GPSDateCorrect;
import main.java.com.mz_map_adjunct.utils.ByteToMore;

import java.util.Arrays;

public class EncryptedMessage {

    //图片加密头的长度-54
    public static final short ADJUCNT_GENERAL_EXTRA_SIZE = 54;
    private short version = 1;
    /**
     * Set only by the full constructor; the location constructor leaves it 0.
     */
    private short size;
    private short bigendian = 1;
    private String mapzone = "mapzone.";
    //region 地理位置信息
    private double lat;
    private double lon;
    private long dateTime;
    //endregion
    private String md5;
    private String customInfo;

    /**
     * Does not set size; getByteData computes the written size on its own.
     */
    public EncryptedMessage(Location location, String md5, String customInfo) {
        setLocation(location);
        this.md5 = md5;
        this.customInfo = customInfo;
    }

    public EncryptedMessage(short version, short bigendian, String mapzone, double lat, double lon, long dateTime, String md5, String customInfo) {
        this.version = version;
        this.bigendian = bigendian;
        this.mapzone = mapzone;
        this.lat = lat;
        this.lon = lon;
        this.dateTime = dateTime;
        this.md5 = md5;
        this.customInfo = customInfo;
        // Counts bytes encoded with the default charset: customInfo "abc" gives 57. A null
        // customInfo throws here.
        this.size = (short) (ADJUCNT_GENERAL_EXTRA_SIZE + customInfo.getBytes().length);
    }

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

    public String getCustomInfo() {
        return customInfo;
    }

    public short getSize() {
        return size;
    }

    /**
     * A null location falls back to position 0,0 with the current system time. Otherwise the fix
     * time is passed through GPSDateCorrect before it is stored.
     */
    private void setLocation(Location location) {
        if (location != null) {
            this.lat = location.getLatitude();
            this.lon = location.getLongitude();
            long time = GPSDateCorrect.correctGpsTime(location.getTime());
            this.dateTime = time;
        } else {
            //使用默认0,0位置信息
            this.lat = 0D;
            this.lon = 0D;
            this.dateTime = System.currentTimeMillis();
        }
    }

    /**
     * 偏移信息16+8+8+8+8+customLen+2+2+2，固定部分为54
     */
    public byte[] getByteData() {
        // Starts with 500 bytes and grows if the custom text pushes the data past that.
        ByteBuilder builder = new ByteBuilder(500);
        //16byte
        builder.append(md5);
        //8byte
        builder.append(dateTime);
        //8byte
        builder.append(lon);
        //8byte
        builder.append(lat);
        //8byte
        builder.append(mapzone);
        //customLength byte
        builder.append(customInfo);
        //2byte
        builder.append(version);

        // The 4 covers the two shorts still to come, so size equals the total length. Example:
        // 16+8+8+8+8 = 48, custom "abc" gives 51, version gives 53, so size is 57. The short cast
        // wraps once the data exceeds 32767 bytes.
        short size = (short) (builder.length() + 4);
        //2byte
        builder.append(size);
        //2byte
        builder.append(bigendian);

        return builder.toByteArray();
    }

    /**
     * Reads the fields back in write order. Example: a 57-byte array gives a custom length of 57 −
     * 54 = 3. A shorter array or a wider md5 or marker shifts every later field. Running past the
     * end throws ArrayIndexOutOfBoundsException.
     */
    public static EncryptedMessage valueOf(byte[] bTemp) {
        ByteStream byteStream = new ByteStream(bTemp);
        String md5 = byteStream.getString(16);
        long dateTime = byteStream.getLong();
        double lon = byteStream.getDouble();
        double lat = byteStream.getDouble();
        String mapzone = byteStream.getString(8);
        //加密信息-正扩展数据
        String customInfo = byteStream.getString(bTemp.length - ADJUCNT_GENERAL_EXTRA_SIZE);
        short version = byteStream.getShort();
        // size 不使用
        byteStream.getShort();
        short bigendian = byteStream.getShort();
        return new EncryptedMessage(version, bigendian, mapzone, lat, lon, dateTime, md5, customInfo);
    }

    /**
     * Sequential reader: every get advances point by the bytes consumed, so calls must follow the
     * write order exactly.
     */
    public static class ByteStream{

        private byte[] value;
        private int point = 0;

        public ByteStream(byte[] value) {
            this.value = value;
        }

        public String getString(int length){
            byte[] bytes = getBytes(length);
            // Decoded with the platform default charset, matching how ByteBuilder encodes strings.
            return new String(bytes);
        }

        private byte[] getBytes(int length){
            byte[] array = new byte[length];
            for (int i = 0; i < length; i++) {
                array[i] = value[this.point++];
            }
            return array;
        }

        public long getLong() {
            byte[] bytes = getBytes(8);
            return ByteToMore.byte2long(bytes);
        }

        public short getShort() {
            byte[] bytes = getBytes(2);
            return ByteToMore.byteToShort(bytes);
        }

        public double getDouble() {
            byte[] bytes = getBytes(8);
            return ByteToMore.byteToDouble(bytes);
        }

    }

    /**
     * An inner class, so an instance is tied to an enclosing EncryptedMessage.
     */
    public class ByteBuilder {

        private byte[] value;
        private int count = 0;

        public ByteBuilder() {
            this(16);
        }

        public ByteBuilder(int length) {
            value = new byte[length];
        }

        public int length() {
            return count;
        }

        public void trimToSize() {
            if (count < value.length) {
                value = Arrays.copyOf(value, count);
            }
        }

        public ByteBuilder append(short value) {
            byte[] array = ByteToMore.shortToByte(value);
            return append(array);
        }

        public ByteBuilder append(long value) {
            byte[] array = ByteToMore.long2byte(value);
            return append(array);
        }

        public ByteBuilder append(double value) {
            byte[] array = ByteToMore.doubleToByte(value);
            return append(array);
        }

        public ByteBuilder append(String value) {
            // A null string is written as the four bytes of "null" rather than skipped.
            value  = value == null ? "null" : value;
            byte[] array = value.getBytes();
            return append(array);
        }

        /**
         * A null array adds nothing; otherwise capacity is ensured before copying byte by byte.
         */
        public ByteBuilder append(byte[] array) {
            if(array != null){
                int length = array.length;
                ensureCapacityInternal(count + length);
                for (int i = 0; i < length; i++) {
                    this.value[count++] = array[i];
                }
            }
            return this;
        }

        /**
         * Returns a trimmed copy, but returns the internal array itself when it is exactly full.
         */
        public byte[] toByteArray() {
            if (count < value.length) {
                byte[] copy = Arrays.copyOf(value, count);
                return copy;
            } else {
                return value;
            }
        }

        /**
         * Grows by 100 bytes, or straight to the required size if that is larger. Example:
         * capacity 500 needing 520 becomes 600; needing 650 becomes 650.
         */
        void ensureCapacityInternal(int minimumCapacity) {
            if (minimumCapacity > value.length) {
                int newCapacity = value.length + 100;
                newCapacity = Math.max(minimumCapacity, newCapacity);

                value = Arrays.copyOf(value, newCapacity);
            }
        }


    }

}
