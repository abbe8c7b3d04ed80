package com.zallabex.zmnmodule.utils;

import com.zallabex.zmnmodule.patrolcards.BytesUtils;
import com.zallabex.zmnmodule.patrolcards.bean.LocationBean;

import java.util.Arrays;

/**
 * Helpers for the patrol card's location packets.
 */
public class ZmnUtils {

    /** The bytes as upper-case hex pairs separated by spaces ("0A FF 01"). */
    public static String bytesTohexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * A location record of the card (the 46-byte layout: id 0-3, type 4, time 5-12, ms 13,
     * lon 14-21, lat 22-29, speed 30-33, height 34-37, accuracy 38-41, PDOP 42, HDOP 43,
     * satellites 45, all little-endian); a shorter packet is padded with zeros.
     */
    public static LocationBean bytesTolocationInfo(byte[] data) {
        byte[] vs = data.length >= 46 ? data : Arrays.copyOf(data, 46);
        return new LocationBean(
                BytesUtils.bytesToInt32(Arrays.copyOfRange(vs, 0, 4)),
                BytesUtils.bytesToInt8(new byte[]{vs[4]}),
                BytesUtils.longFrom8Bytes(vs, 5, true),
                BytesUtils.bytesToInt8(new byte[]{vs[13]}),
                BytesUtils.bytesToDouble(Arrays.copyOfRange(vs, 14, 22)),
                BytesUtils.bytesToDouble(Arrays.copyOfRange(vs, 22, 30)),
                BytesUtils.byteTofloat(Arrays.copyOfRange(vs, 30, 34)),
                BytesUtils.byteTofloat(Arrays.copyOfRange(vs, 34, 38)),
                BytesUtils.byteTofloat(Arrays.copyOfRange(vs, 38, 42)),
                BytesUtils.bytesToInt8(new byte[]{vs[42]}),
                BytesUtils.bytesToInt8(new byte[]{vs[43]}),
                BytesUtils.bytesToInt8(new byte[]{vs[45]}));
    }
}
