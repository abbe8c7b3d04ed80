/*
 * Wraps one log record as a type byte plus a raw payload and turns it into readable Chinese text.
 * The type byte picks the label in getLogTypeString and also decides how getLogContentString
 * slices the payload. Most types pass the whole payload to BytesUtils.bytesToInt32, while the rest
 * split off a trailing status byte, skip a 4-byte prefix or read two 4-byte halves.
 */
package com.zallabex.zmnmodule.patrolcards.bean;

import com.zallabex.zmnmodule.patrolcards.BytesUtils;

import java.util.Arrays;

public class LogBean {

    /**
     * 开机
     */
    public static final byte LOG_TYPE_OPEN = 0x01;
    /**
     * 关机
     */
    public static final byte LOG_TYPE_CLOSE = 0x02;
    /**
     * 开始巡护
     */
    public static final byte LOG_TYPE_START = 0x03;
    /**
     * 结束巡护
     */
    public static final byte LOG_TYPE_END = 0x04;
    /**
     * 蓝牙连接
     */
    public static final byte LOG_TYPE_BLUETOOTH_CONNECT = 0x05;
    /**
     * 蓝牙断开
     */
    public static final byte LOG_TYPE_BLUETOOTH_DISCONNECT = 0x06;
    /**
     * 异常数据
     */
    public static final byte LOG_TYPE_ERROR = 0x07;
    /**
     * 升级记录
     */
    public static final byte LOG_TYPE_UPGRADE = 0x08;
    /**
     * 调试错误信息
     */
    public static final byte LOG_TYPE_DEBUG = 0x09;


    /**
     * 提取全部数据
     */
    public static final byte LOG_TYPE_ALL = 0x10;

    /**
     * 提取日志
     */
    public static final byte LOG_TYPE_LOG = 0x11;

    /**
     * 配置定位模式
     */
    public static final byte LOG_TYPE_LOCATION = 0x12;

    /**
     * 蓝牙校时
     */
    public static final byte LOG_TYPE_CORRECT = 0x13;

    /**
     * 远程冷启动
     */
    public static final byte LOG_TYPE_REMOTE_COLD_BOOT = 0x14;

    /**
     * ota 使能
     */
    public static final byte LOG_TYPE_OTA_ENABLE = 0x15;

    /**
     * 删除数据
     */
    public static final byte LOG_TYPE_DEL_DATA = 0x16;

    /**
     * One of the LOG_TYPE_* codes; both text methods switch on it, and any other value makes them
     * return an empty string.
     */
    private byte logType;
    /**
     * Kept by reference as passed in; its expected length and layout depend on logType, and
     * getLogContentString indexes it without checking its length.
     */
    private byte[] logContent;

    public LogBean(byte logType, byte[] logContent) {
        this.logType = logType;
        this.logContent = logContent;
    }

    public byte getLogType() {
        return logType;
    }

    /**
     * A code with no matching case falls through the switch and returns an empty string.
     */
    public String getLogTypeString() {
        String log = "";
        switch (logType) {
            case LOG_TYPE_OPEN:
                log = "开机";
                break;
            case LOG_TYPE_CLOSE:
                log = "关机";
                break;
            case LOG_TYPE_START:
                log = "开始巡护";
                break;
            case LOG_TYPE_END:
                log = "结束巡护";
                break;
            case LOG_TYPE_BLUETOOTH_CONNECT:
                log = "蓝牙连接";
                break;
            case LOG_TYPE_BLUETOOTH_DISCONNECT:
                log = "蓝牙断开";
                break;
            case LOG_TYPE_ERROR:
                log = "异常数据";
                break;
            case LOG_TYPE_UPGRADE:
                log = "升级记录";
                break;
            case LOG_TYPE_DEBUG:
                log = "调试错误信息";
                break;

            case LOG_TYPE_ALL:
                log = "提取全部数据";
                break;
            case LOG_TYPE_LOG:
                log = "提取日志";
                break;
            case LOG_TYPE_LOCATION:
                log = "配置定位模式";
                break;
            case LOG_TYPE_CORRECT:
                log = "蓝牙校时";
                break;
            case LOG_TYPE_REMOTE_COLD_BOOT:
                log = "远程冷启动";
                break;
            case LOG_TYPE_OTA_ENABLE:
                log = "ota使能";
                break;

            case LOG_TYPE_DEL_DATA:
                log = "删除数据";
                break;
        }
        return log;
    }

    /**
     * The stored payload is not touched, so the next getLogContentString call decodes the same
     * bytes under the new type's layout.
     */
    public void setLogType(byte logType) {
        this.logType = logType;
    }

    public byte[] getLogContent() {
        return logContent;
    }

    /**
     * Each case assumes its own payload length; an empty payload makes copyOfRange(0, -1) throw
     * IllegalArgumentException instead of returning text.
     */
    public String getLogContentString() {
        String log = "";
        switch (logType) {
            case LOG_TYPE_OPEN:
                log = "开机时间" + BytesUtils.bytesToInt32(logContent);
                break;
            case LOG_TYPE_CLOSE:
                log = "关机时间" + BytesUtils.bytesToInt32(logContent);
                break;
            case LOG_TYPE_START:
                log = "开始巡护" + BytesUtils.bytesToInt32(logContent);
                break;
            case LOG_TYPE_END:
                log = "结束巡护" + BytesUtils.bytesToInt32(logContent);
                break;
            case LOG_TYPE_BLUETOOTH_CONNECT:
                log = "蓝牙连接" + BytesUtils.bytesToInt32(logContent);
                break;
            case LOG_TYPE_BLUETOOTH_DISCONNECT:
                log = "蓝牙断开" + BytesUtils.bytesToInt32(logContent);
                break;
            case LOG_TYPE_ERROR:
                // Everything but the last byte is the number, so a 5-byte payload sends bytes 0–3
                // to bytesToInt32 and keeps byte 4 as the error code.
                byte[] bytesDate = Arrays.copyOfRange(logContent, 0, logContent.length - 1);
                int date = BytesUtils.bytesToInt32(bytesDate);
                byte status = logContent[logContent.length - 1];
                // The code is a signed Java byte, so 0xFF prints as -1.
                log = "异常数据" + date + "异常码" + status;
                break;
            case LOG_TYPE_UPGRADE:
                // Skips a 4-byte prefix and turns the remaining bytes into text by way of a hex
                // string; a 10-byte payload uses bytes 4–9.
                String str = BytesUtils.bytesToHexString(Arrays.copyOfRange(logContent, 4, logContent.length));
                log = "升级记录" + BytesUtils.hexStringToString(str);
                break;
            case LOG_TYPE_DEBUG:
                log = "调试错误信息";
                break;

            case LOG_TYPE_ALL:
                // Drops the last five bytes, so a 9-byte payload decodes only bytes 0–3; under 5
                // bytes the end index goes negative and copyOfRange throws.
                log = "提取全部数据" + BytesUtils.bytesToInt32(Arrays.copyOfRange(logContent, 0, logContent.length - 5));
                break;
            case LOG_TYPE_LOG:
                log = "提取日志" + BytesUtils.bytesToInt32(logContent);
                break;
            case LOG_TYPE_LOCATION:
                byte[] div1 = Arrays.copyOfRange(logContent, 0, logContent.length - 1);
                int tv1 = BytesUtils.bytesToInt32(div1);
                byte tv2 = logContent[logContent.length - 1];
                log = "配置定位模式" + tv1 + "定位模式" + tv2;
                break;
            case LOG_TYPE_CORRECT:
                // The first range is 0..length-4 and the second 4..length, so only an 8-byte
                // payload gives two clean halves, bytes 0–3 and 4–7; a 10-byte payload makes them
                // overlap.
                byte[] div2_1 = Arrays.copyOfRange(logContent, 0, logContent.length - 4);
                byte[] div2_2 = Arrays.copyOfRange(logContent, 4, logContent.length);
                int tv2_1 = BytesUtils.bytesToInt32(div2_1);
                int tv2_2 = BytesUtils.bytesToInt32(div2_2);
                log = "蓝牙校时" + tv2_1 + "校时时间戳" + tv2_2;
                break;
            case LOG_TYPE_REMOTE_COLD_BOOT:
                log = "远程冷启动" + BytesUtils.bytesToInt32(logContent);
                break;
            case LOG_TYPE_OTA_ENABLE:
                // Skips a 4-byte prefix and drops the last byte, so a 9-byte payload decodes bytes
                // 4–7 and takes byte 8 as the status code; fewer than 5 bytes makes copyOfRange
                // throw.
                byte[] div3_1 = Arrays.copyOfRange(logContent, 4, logContent.length - 1);
                int tv3_1 = BytesUtils.bytesToInt32(div3_1);
                byte tv3_2 = logContent[logContent.length - 1];
                log = "ota使能" + tv3_1 + "状态码" + tv3_2;
                break;
            case LOG_TYPE_DEL_DATA:
                log = "删除数据" + BytesUtils.bytesToInt32(logContent);
                break;
        }
        return log;
    }

    public void setLogContent(byte[] logContent) {
        this.logContent = logContent;
    }
}
