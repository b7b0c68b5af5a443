/*
 * Response holding a mobile number and an integer bit value, exposed read-only.
 */
package com.BriraRio.data;

/**
 * SMS 验证码.
 */
public class SmsCodeBit extends Model {

    private String mobile;
    private int bit;

    public String getMobile() {
        return mobile;
    }

    public int getBit() {
        return bit;
    }
}
