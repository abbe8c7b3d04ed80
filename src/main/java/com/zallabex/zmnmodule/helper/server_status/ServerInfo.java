/*
 * Holds the list of backend server addresses as a lazily created singleton, and tracks which one
 * is current. setServerAddresses fills the list once from a comma-separated string and makes the
 * first entry current. checkServer marks the current entry used and moves to the first unused one.
 * Each change of the current address rewrites HttpConstatnt.ROOT_SERVER_ROOT, so later requests
 * build their URLs from the new root.
 */
package com.zallabex.zmnmodule.helper.server_status;

import android.text.TextUtils;

import com.zallabex.zmnmodule.utils.net.HttpConstatnt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerInfo {

    private static ServerInfo mServerInfo;
    private int currentServerAddressIndex = -1;
    private String mServerAddresses;//后台下载服务地址
    private List<ServerAddress> serverAddressList = new ArrayList<>();//服务器地址列表
    private String currentServerAddress;//当前的服务器请求地址

    public static ServerInfo getInstance() {
        if (mServerInfo == null) {
            mServerInfo = new ServerInfo();
        }
        return mServerInfo;
    }

    /**
     * 切换到下一个未使用的服务地址
     */
    public void checkServer() {
        //第一步：先将当前的地址设置为已经使用过了
        for (ServerAddress mServerAddress : serverAddressList) {
            // Only the first entry equal to the current address is marked; an address that matches
            // no entry marks nothing.
            if (mServerAddress.getAddress().equals(currentServerAddress)) {
                mServerAddress.setUsed(true);
                break;
            }
        }

        //第二步，查找未使用的地址，设置为连接的地址
        for (ServerAddress mServerAddress : serverAddressList) {
            if (!mServerAddress.isUsed) {
                setCurrentServerAddress(mServerAddress.address);
                break;
            }
        }

    }

    public String getCurrentServerAddress() {
        return currentServerAddress;
    }

    public void setCurrentServerAddress(String currentServerAddress) {
        this.currentServerAddress = currentServerAddress;
        // The service path is appended directly, so an address with a trailing slash gives a
        // double slash in the root.
        HttpConstatnt.ROOT_SERVER_ROOT = currentServerAddress + "/patrol/mobile/webService/";
    }

    public List<ServerAddress> getServerAddressList() {
        return serverAddressList;
    }

    public void setServerAddressList(List<ServerAddress> serverAddressList) {
        this.serverAddressList = serverAddressList;
    }

    public void setServerAddresses(String mServerAddresses) {
        this.mServerAddresses = mServerAddresses;
        // The raw string is stored even when empty, but then the list and the current address stay
        // unchanged.
        if (TextUtils.isEmpty(mServerAddresses)) {//传入的服务地址为空
            return;
        }
        // Once the list is filled, later strings are stored but neither re-parsed nor applied.
        if (serverAddressList != null && serverAddressList.size() > 0) {//地址已存在
            return;
        }
        // Pieces are not trimmed, so "a, b" yields "a" and " b"; String.split drops trailing empty
        // pieces.
        String[] serverAddresss = mServerAddresses.split(",");//传入的多个服务地址，以逗号分隔
        for (String serverAddress : Arrays.asList(serverAddresss)) {
            ServerAddress mServerAddress = new ServerAddress();
            mServerAddress.setAddress(serverAddress);
            mServerAddress.setUsed(false);
            serverAddressList.add(mServerAddress);
        }
        //默认第一个是当前地址
        if (serverAddressList.get(0) != null) {
            // The first parsed address becomes current, which also sets the request root.
            setCurrentServerAddress(serverAddressList.get(0).getAddress());
        }
    }

    /**
     * 服务器地址及其是否已使用
     */
    class ServerAddress {
        private String address;
        private boolean isUsed;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public boolean isUsed() {
            return isUsed;
        }

        public void setUsed(boolean used) {
            isUsed = used;
        }
    }
}
