/*
 * Hooks into the main screen: student changed, new-message icon refresh.
 */
package com.neusoft.neuchild.xuetang.common;

/**
 * 学堂主界面的回调
 */
public interface MainCallback {
    void onStudentChanged();

    void updateNewMessageIcon();
}
