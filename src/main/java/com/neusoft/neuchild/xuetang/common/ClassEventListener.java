package com.neusoft.neuchild.xuetang.common;

/**
 * 班级事件：退出班级
 */
public interface ClassEventListener {
    void onClassQuit();
}
