package com.book.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息: 从网络接口读取MAC地址
 */
public class DeviceInfo2 {

    public DeviceInfo2(Context context) {
    }

    /** @return wlan0/eth0的MAC地址, 读取不到时为null */
    public String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0
                        || !(nif.getName().equalsIgnoreCase("wlan0") || nif.getName().equalsIgnoreCase("eth0"))) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.e("DeviceInfo2", "getMacAddress", e);
        }
        return null;
    }
}
