package com.BriraRio.xuetang.constants;

/**
 * Gender values, each carrying a fixed integer code returned by getValue.
 */
public enum Gender{

    NONE(0),
    GIRL(1),
    BOY(2);

    private final int value;
    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
