package com.daldaro.net.http;

import android.os.Build;

/**
 * 网络请求的全局设置
 */
public class NetHelper {

    /**
     * HTTP客户端以系统的http.agent拼接User-Agent；运行环境未设置时按Android的格式补上
     */
    public static void init() {
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE
                    + "; " + Build.MODEL + " Build/" + Build.ID + ")");
        }
    }
}
