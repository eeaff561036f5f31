/*
 * Handles direct class creation for an already-bound phone the same way as CreateClassCallback.
 */
package com.neusoft.neuchild.xuetang.activity;

/**
 * 已绑定手机时直接创建班级的结果，同 CreateClassCallback
 */
class CreateClassFallbackCallback extends CreateClassCallback {

    CreateClassFallbackCallback(TeacherCreateClass act) {
        super(act);
    }
}
