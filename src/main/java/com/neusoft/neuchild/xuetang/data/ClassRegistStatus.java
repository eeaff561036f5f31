/*
 * Model with one registration status code, exposed through a getter.
 */
package com.neusoft.neuchild.xuetang.data;

import com.neusoft.neuchild.data.Model;

/**
 * 班级注册开关状态：0 为开放注册
 */
public class ClassRegistStatus extends Model {
    private int registStatus;

    public int getRegistStatus() {
        return registStatus;
    }
}
