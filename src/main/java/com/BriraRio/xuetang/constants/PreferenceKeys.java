/*
 * Constants for SharedPreferences: a preferences file name, two key strings, and, in the nested
 * Choice class, the int option values 0 and 1.
 */
package com.BriraRio.xuetang.constants;

/**
 * SharedPreference里面的key
 */
public class PreferenceKeys {

    public static final String PREFERENCES_CONFIG = "xt_preferences_config";

    /**
     * 设置背景音乐
     */
    public static final String RECORDING_MUSIC_KEY = "xt_preferences_key_recording_music";

    /**
     * 需要上交的内容
     */
    public static final String NEED_TO_HAND_IN_KEY = "xt_preferences_key_need_to_hand_in";

    /**
     *  选项
     */
    public class Choice{
        /**
         * These are compile-time constants, so PreferenceKeys.Choice.OPTION_ZERO can be read
         * without creating a Choice instance.
         */
        public static final int OPTION_ZERO = 0;
        public static final int OPTION_ONE = 1;
    }

}
