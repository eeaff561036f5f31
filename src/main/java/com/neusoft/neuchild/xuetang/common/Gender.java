package com.neusoft.neuchild.xuetang.common;

/**
 * 性别
 */
public enum Gender {
    GIRL(1), BOY(2);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
