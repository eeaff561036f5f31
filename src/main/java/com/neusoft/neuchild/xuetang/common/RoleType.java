/*
 * Role codes sent to the server; getValue and getIdentity return the same number, and NONE is 0.
 */
package com.neusoft.neuchild.xuetang.common;

/**
 * 学堂角色：老师 1，学生 2
 */
public enum RoleType {
    TEACHER(1), STUDENT(2), NONE(0);

    private final int value;

    RoleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** 服务器接口中的身份值 */
    public int getIdentity() {
        return value;
    }
}
