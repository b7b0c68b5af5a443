package com.book.utils;

/**
 * 支付渠道.
 */
public enum PayChannel {
    WECHAT, ALI, WECHAT_SCAN
}
