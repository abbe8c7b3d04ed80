/*
 * Holds one Bluetooth device from a scan with its MAC address and display name, keeping the
 * platform BluetoothDevice for later use; equals compares only the MAC string, so two beans with
 * the same address count as one in List.contains or indexOf.
 */
package com.zallabex.zmnmodule.patrolcards.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 描述 蓝牙列表
 */
public class BlueToothBean {
    private String mac;
    private String name;

    private BluetoothDevice device;

    public BlueToothBean(String mac, String name, BluetoothDevice device) {
        this.mac = mac;
        this.name = name;
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        BlueToothBean bean = (BlueToothBean) obj;
        if (mac.equals(bean.getMac())){
            return true;
        }else {
            return false;
        }
    }
}
