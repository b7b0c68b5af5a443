package com.BriraRio.xuetang.constants;

/**
 * User roles, each with a fixed integer code returned by getValue.
 */
public enum UserRole {

    NONE(0),
    TEACHER(1),
    STUDENT(2);

    private final int value;
    UserRole(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
