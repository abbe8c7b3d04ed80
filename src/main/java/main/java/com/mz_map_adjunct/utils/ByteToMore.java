/*
 * Converts between primitives and byte arrays, but the byte order depends on the type. The int,
 * int16, long and float methods put the most significant byte first. The short and double methods
 * put the least significant byte first. Each value must therefore be read back with its matching
 * partner. Arrays that are too short throw ArrayIndexOutOfBoundsException, and extra bytes are
 * ignored.
 */
package main.java.com.mz_map_adjunct.utils;

public class ByteToMore {
    public static int byte2int(byte[] b) {
        // Each b[i]<<24>>>24 removes the sign extension, the same as b[i] & 0xff; for example
        // {0,0,1,2} gives 258.
        return b[0]<<24>>>24<<24 | b[1]<<24>>>24<<16   | b[2]<<24>>>24<<8   | b[3]<<24>>>24   ;
    }


    public static int byteToint16(byte[] b) {
        // b[0] keeps its sign, so the result is a signed 16-bit value: {0xFF,0xFE} gives -2.
        return b[0]<<8   | b[1]<<24>>>24;
    }

    public static long byte2long(byte[] b) {
        // The first byte needs no mask because the shift by 56 pushes all its sign bits out.
        return  ((long)b[0]) <<56 | ((long)b[1])<<56>>>56 <<48|  (long)b[2]<<56>>>56<<40   |  (long)b[3]<<56>>>56<<32   |  (long)b[4]<<56>>>56<<24   |  (long)b[5]<<56>>>56<<16   |  (long)b[6]<<56>>>56<<8   |  (long)b[7]<<56>>>56;
    }


    /**
     * Lowest byte first: 0x0102 gives {0x02,0x01}, and byteToShort reverses this.
     */
    public static byte[] shortToByte(short number) {
        int temp = number;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }

    public static short byteToShort(byte[] b) {
        short low = (short) (b[0] & 0xff);
        return (short) ((short) ((short) (b[1] & 0xff) << 8) | low);
    }

    public static byte[] doubleToByte(double d) {
        byte[] b = new byte[8];
        long l = Double.doubleToLongBits(d);
        for (int i = 0; i < b.length; i++) {
            // byteValue keeps only the low 8 bits, so the sign bits that >> fills in never reach
            // the output.
            b[i] = new Long(l).byteValue();
            l = l >> 8;
        }
        return b;
    }

    public static double byteToDouble(byte[] arr) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= ((long) (arr[i] & 0xff)) << (8 * i);
        }
        return Double.longBitsToDouble(value);
    }

    public static byte[] int16Tobyte(int number){
        byte[] abyte0 = new byte[2];
        // Only the low 16 bits of number are kept, high byte first.
        abyte0[1] = new Integer(number).byteValue();
        number = number>>>8;
        abyte0[0] = new Integer(number).byteValue();
        return abyte0;
    }

    public static byte[] int2byte(int number) {
        byte[] abyte0 = new byte[4];
        abyte0[3] = new Integer(number).byteValue();
        number = number>>>8;
        abyte0[2] = new Integer(number).byteValue();
        number = number>>>8;
        abyte0[1] = new Integer(number).byteValue();
        number = number>>>8;
        abyte0[0] = new Integer(number).byteValue();
        return abyte0;
    }


    public static byte[] long2byte(long number) {
        byte[] abyte0 = new byte[8];
        abyte0[7] = new Long(number).byteValue();
        number = number>>>8;
        abyte0[6] = new Long(number).byteValue();
        number = number>>>8;
        abyte0[5] = new Long(number).byteValue();
        number = number>>>8;
        abyte0[4] = new Long(number).byteValue();
        number = number>>>8;
        abyte0[3] = new Long(number).byteValue();
        number = number>>>8;
        abyte0[2] = new Long(number).byteValue();
        number = number>>>8;
        abyte0[1] = new Long(number).byteValue();
        number = number>>>8;
        abyte0[0] = new Long(number).byteValue();
        return abyte0;

    }

    public static byte[] float2byte(float number) {
        byte[] abyte0 = new byte[4];
        int floatNum = Float.floatToIntBits(number);
        for (int i = 3; i >= 0; i--) {
            abyte0[i] = new Integer(floatNum).byteValue();
            floatNum = floatNum >> 8;
        }
        return abyte0;
    }

    public static float byte2float(byte[] b) {
        return Float.intBitsToFloat(byte2int(b));
    }
}
