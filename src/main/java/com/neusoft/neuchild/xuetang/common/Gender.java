/*
 * Maps each gender to its int code, read back through getValue.
 */
package com.neusoft.neuchild.xuetang.common;

/**
 * 性别：女 1，男 2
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
