/*
 * Shared string constants for naming captured images, a preferences file with its key prefixes,
 * and the capture directory under the app storage root.
 */
package com.BriraRio.xuetang.constants;

import com.daldaro.app.AppSettings;

public class AppConstants {

    public static final String filePrefix = "neuChildXT_";
    public static final String fileExtension = ".jpg";
    public static final String defaultId = "-1";

    public static final String configPrefsName = "neuchild_xt_config_info";
    public static final String momentNewsTimestampKey = "config_moment_news_timestamp_";
    public static final String momentNewsNumKey = "config_moment_news_num_";

    /**
     * ImagePicker creates this directory on demand before the camera writes into it.
     */
    public static final String captureDir = AppSettings.storageDir +
            "Xuetang/capture/NeuChildXT/";
}
