/*
 * Reads an operator code string from WidgetManagerEnvironmentUtil and splits it into its first
 * three characters and the remainder. The parts are wrapped in a SimInfo whose fields have no
 * setters and whose getters return trimmed values or null.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.content.Context;

/**
 * SIM卡信息工具.
 */
public class SimUtil {

    private static final boolean LOG = false;

    private static final String TAG = "SimUtil";

    public static class SimInfo {
        private String mNumeric = null;
        private String mMcc = null;
        private String mMnc = null;

        /**
         * Leaves mcc and mnc null, so getMcc and getMnc return null for objects built this way.
         */
        public SimInfo(String numeric) {
            init(numeric, null, null);
        }

        public SimInfo(String numeric, String mcc, String mnc) {
            init(numeric, mcc, mnc);
        }

        private void init(String numeric, String mcc, String mnc) {
            this.mNumeric = numeric;
            this.mMcc = mcc;
            this.mMnc = mnc;
        }

        /* 获取网络运营商代码 */
        public String getNumeric() {
            return ((mNumeric != null) ? mNumeric.trim() : null);
        }

        /* 获取国家码 */
        public String getMcc() {
            return ((mMcc != null) ? mMcc.trim() : null);
        }

        public String getMnc() {
            // 获取网络运营商代码。
            return ((mMnc != null) ? mMnc.trim() : null);
        }
    }

    public static SimInfo getSimInfo(Context context) {
        SimInfo sim_info = null;

        /* 获取网络运营商代码 */
        String numeric = null;
        if (context != null) {
            numeric = WidgetManagerEnvironmentUtil.getDeviceInfo(context, 8);
        }
        // Example: "12345" gives mcc "123" and mnc "45". A non-empty string shorter than three
        // characters makes substring throw; the catch then leaves the result null, as does a null
        // or empty code.
        if ((numeric != null) && (0 < numeric.length())) {
            try {
                /* 获取国家码 */
                String mcc = numeric.substring(0, 3);
                /* 获取网络运营商代码 */
                String mnc = numeric.substring(3, numeric.length());
                sim_info = new SimInfo(numeric, mcc, mnc);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return sim_info;
    }

}
