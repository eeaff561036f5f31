package com.neusoft.neuchild.xuetang.common;

/**
 * 学堂主界面的回调：切换了学生、刷新新消息图标
 */
public interface MainCallback {
    void onStudentChanged();

    void updateNewMessageIcon();
}
