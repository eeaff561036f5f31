/*
 * Lets the host screen react when the user quits a class.
 */
package com.neusoft.neuchild.xuetang.common;

/**
 * 宿主界面对班级事件的处理
 */
public interface ClassEventListener {
    void onClassQuit();
}
