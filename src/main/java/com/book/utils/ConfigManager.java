package com.book.utils;

import android.content.Context;

import com.daldaro.app.AppSettings;

import java.io.File;

/**
 * 应用启动时的配置准备
 */
public class ConfigManager {

    private static ConfigManager instance;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** 准备图书存储目录 */
    public void init(Context context) {
        File dir = new File(AppSettings.storageDir);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.w("ConfigManager", "cannot create " + dir);
        }
    }
}
