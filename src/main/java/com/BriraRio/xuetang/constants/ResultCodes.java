/*
 * Int codes passed as request and result codes between screens; a receiver matches them by value
 * only.
 */
package com.BriraRio.xuetang.constants;

/**
 * 各界面之间传递的RequestCode和ResultCode
 */
public class ResultCodes {

    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;

    public static final int CODE_5 = 5;
    /**
     * CODE_5_ALT has the same value as CODE_5, so a value check cannot tell which of the two was
     * sent.
     */
    public static final int CODE_5_ALT = 5;
    public static final int CODE_6 = 6;

    public static final int CODE_8193 = 8193;
    public static final int CODE_8194 = 8194;
    public static final int CODE_8195 = 8195;

    public static final int CODE_8209 = 8209;
    public static final int CODE_8210 = 8210;
    public static final int CODE_8211 = 8211;
    public static final int CODE_8212 = 8212;

    public static final int CODE_8225 = 8225;

}
