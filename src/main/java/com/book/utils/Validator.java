package com.book.utils;

import java.util.regex.Pattern;

public class Validator {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern SIX_DIGITS = Pattern.compile("^\\d{6}$");

    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** 6位数字(邮编、短信验证码) */
    public static boolean isValidZipCode(String code) {
        return code != null && SIX_DIGITS.matcher(code).matches();
    }
}
