package com.book.utils;

public class LoginPathUtils {

    /** 用户登录途径, 以ordinal保存在User.loginPath中(0为普通登录) */
    public enum LoginPath {
        NORMAL, LIBRARY, EDU
    }
}
