/*
 * Converts between byte arrays and numbers, hex text and strings for the card protocol. It also
 * merges arrays, checks XOR sums and reads files into bytes or into a SHA-256 digest. The
 * multi-byte readers take their bytes from index 0, low byte first, so a short array throws
 * ArrayIndexOutOfBoundsException. The file helpers return an empty array on errors instead of
 * throwing.
 */
package com.zallabex.zmnmodule.patrolcards;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Byte helpers of the patrol card protocol (numbers little-endian, as the card sends them).
 */
public class BytesUtils {

    public static int bytesToInt8(byte[] bb) {
        return bb[0] & 0xff;
    }

    public static int bytesToInt16(byte[] bb) {
        // Each byte is masked with 0xff first so that a negative byte adds no sign bits; {0x34,
        // 0x12} gives 0x1234 = 4660.
        return (bb[0] & 0xff) | ((bb[1] & 0xff) << 8);
    }

    public static int bytesToInt32(byte[] bb) {
        return (bb[0] & 0xff) | ((bb[1] & 0xff) << 8) | ((bb[2] & 0xff) << 16) | ((bb[3] & 0xff) << 24);
    }

    /** Four bytes as an unsigned value that fits an int (the card's sizes). */
    public static int byteToUInt(byte[] bb) {
        return (int) (bytesToInt32(bb) & 0xffffffffL);
    }

    public static long longFrom8Bytes(byte[] input, int offset, boolean littleEndian) {
        long value = 0;
        for (int count = 0; count < 8; ++count) {
            int shift = (littleEndian ? count : (7 - count)) << 3;
            // The shifted byte is sign-extended, and the mask keeps only its eight bits at that
            // place. Little-endian puts input[offset] at shift 0, big-endian puts it at shift 56.
            value |= ((long) 0xff << shift) & ((long) input[offset + count] << shift);
        }
        return value;
    }

    public static double bytesToDouble(byte[] bb) {
        return Double.longBitsToDouble(longFrom8Bytes(bb, 0, true));
    }

    public static float byteTofloat(byte[] bb) {
        return Float.intBitsToFloat(bytesToInt32(bb));
    }

    /** An int as four bytes, low byte first. */
    public static byte[] intToByteArray(int value) {
        // The inverse of bytesToInt32: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * Parts are copied in argument order, so {1, 2} and {3} give {1, 2, 3}; no parts gives an
     * empty array.
     */
    public static byte[] byteMerger(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, pos, part.length);
            pos += part.length;
        }
        return result;
    }

    public static String bytesToHexString(byte[] bytes) {
        return bytesToHexString(bytes, 0, bytes == null ? 0 : bytes.length);
    }

    /** The hex text of length bytes from start on (cut at the array's end). */
    public static String bytesToHexString(byte[] bytes, int start, int length) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null) {
            return "";
        }
        // Stops at whichever comes first, start + length or the end of the array; {0x0a, 0xff}
        // gives "0aff".
        for (int i = start; i < start + length && i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hexStringToByteArray(String hex) {
        // Spaces are removed first, then each pair of digits becomes one byte. A last unpaired
        // digit is left out, and a non-hex pair throws NumberFormatException.
        hex = hex.replace(" ", "");
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    public static String hexStringToString(String hex) {
        return new String(hexStringToByteArray(hex), StandardCharsets.UTF_8);
    }

    /** True when the array is null, empty or all zero. */
    public static boolean isBlank(byte[] bytes) {
        if (bytes == null) {
            return true;
        }
        for (byte b : bytes) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /** True when check is the XOR of all bytes. */
    public static boolean isVerifyYes(byte[] bytes, byte check) {
        // An empty array gives 0, so it passes only with check 0; {0x01, 0x02} needs check 0x03.
        byte x = 0;
        for (byte b : bytes) {
            x ^= b;
        }
        return x == check;
    }

    public static byte[] fileConvertToByteArray(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized from the file length up front, so if the stream ends early the
            // rest of the array stays zero.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /** The SHA-256 of the file at path (the firmware image's check sum). */
    public static byte[] hashV2(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } catch (Exception e) {
            // A failure to open or read the file, or a missing SHA-256 provider, yields an empty
            // array rather than a 32-byte digest.
            e.printStackTrace();
            return new byte[0];
        }
    }
}
