/*
 * Collects the device's identifying values at construction and turns them into a JSON object with
 * a fixed set of keys. The uuid is not given to the constructor; it stays null until createUUid or
 * setUuid supplies it.
 */
package com.welleren.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * What identifies this device for the licence: its ids (Android id, serial, MAC), build and
 * screen facts, and the device uuid kept for it. createDiviceJson gives the form that
 * AuthorizationUtils stores and reads back (the same keys).
 */
public class DeviceInfo {
    private String androidId;
    private String serial;
    private String mac;
    private String board;
    private String brand;
    private String device;
    private String display;
    private String hardware;
    private String manufacturer;
    private String density;
    private String densityDpi;
    private String processorsCount;
    private String uuid;

    public DeviceInfo(String androidId, String serial, String mac, String board, String brand, String device,
                      String display, String hardware, String manufacturer, String density, String densityDpi,
                      String processorsCount) {
        this.androidId = androidId;
        this.serial = serial;
        this.mac = mac;
        this.board = board;
        this.brand = brand;
        this.device = device;
        this.display = display;
        this.hardware = hardware;
        this.manufacturer = manufacturer;
        this.density = density;
        this.densityDpi = densityDpi;
        this.processorsCount = processorsCount;
    }

    /** Gives this device a new uuid. */
    public void createUUid() {
        // A random UUID has 36 characters including four hyphens, so this leaves 32 hex digits.
        // Each call replaces the previous uuid, so a stored device identity changes if this runs
        // again.
        uuid = UUID.randomUUID().toString().replace("-", "");
    }

    public JSONObject createDiviceJson() {
        // Every key is always written, with "" for a null field, so a reader finds each key even
        // on a partly filled device.
        JSONObject json = new JSONObject();
        try {
            json.put("androidId", androidId == null ? "" : androidId);
            json.put("serial", serial == null ? "" : serial);
            json.put("mac", mac == null ? "" : mac);
            json.put("board", board == null ? "" : board);
            json.put("brand", brand == null ? "" : brand);
            json.put("device", device == null ? "" : device);
            json.put("display", display == null ? "" : display);
            json.put("hardware", hardware == null ? "" : hardware);
            json.put("manufacturer", manufacturer == null ? "" : manufacturer);
            json.put("density", density == null ? "" : density);
            json.put("densityDpi", densityDpi == null ? "" : densityDpi);
            // The key here is "processors_count", not the field's name; readers must use this
            // spelling.
            json.put("processors_count", processorsCount == null ? "" : processorsCount);
            // If uuid was never created or set, this writes "" rather than leaving the key out.
            json.put("uuid", uuid == null ? "" : uuid);
        } catch (JSONException e) {
            // If a put throws, the keys already added are still returned.
            e.printStackTrace();
        }
        return json;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getSerial() {
        return serial;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
