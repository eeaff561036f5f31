package com.neusoft.neuchild.xuetang.common;

/**
 * 学堂主界面回调：切换学生、更新新消息图标
 */
public interface MainCallback {
    void onStudentChanged();

    void updateNewMessageIcon();
}
