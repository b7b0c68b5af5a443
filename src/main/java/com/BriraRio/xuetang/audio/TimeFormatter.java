package com.BriraRio.xuetang.audio;

import java.util.Locale;

/**
 * 毫秒数格式化为 分:秒
 */
public class TimeFormatter {

    public static String format(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }
}
