package com.zallabex.zmnmodule.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * An RTK receiver found by the Bluetooth scan: its address, name and device.
 */
public class RTKBlueToothBean {
    private final String mac;
    private final String name;
    private final BluetoothDevice device;

    public RTKBlueToothBean(String mac, String name, BluetoothDevice device) {
        this.mac = mac;
        this.name = name;
        this.device = device;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
