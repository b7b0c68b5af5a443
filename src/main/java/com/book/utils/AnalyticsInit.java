package com.book.utils;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

/**
 * 统计SDK初始化(应用ID与渠道由manifest的meta-data提供)
 */
public class AnalyticsInit {

    public static void init(Context context) {
        TCAgent.init(context.getApplicationContext());
    }
}
