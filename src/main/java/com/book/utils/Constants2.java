package com.book.utils;

public class Constants2 {

    /** 阅读记录字段分隔符(拆分时用作正则) */
    public static final String SEPARATOR = "#";
    public static final String DELIMITER = SEPARATOR;
    public static final String RECORD_SEPARATOR = SEPARATOR;

    /** 试读地址, 由更新检查下发 */
    public static String probationUrl;
}
