/*
 * Handles the server reply to a create-class request from TeacherCreateClass. On error it shows a
 * toast and the screen stays open. On success it refetches the teacher's user data into local
 * storage. When that second request returns, whatever its result, it opens the success screen as a
 * teacher and finishes the create screen.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.Intent;

import com.neusoft.neuchild.net.RankRequest;
import com.neusoft.neuchild.utils.ToastUtils;

/**
 * 创建班级的结果：成功进入“创建成功”页面（msg 为班级码），否则提示
 */
class CreateClassCallback implements RankRequest.RankCallback {
    private final TeacherCreateClass act;

    CreateClassCallback(TeacherCreateClass act) {
        this.act = act;
    }

    @Override
    public void onResult(int error, String msg) {
        if (error != 0) {
            ToastUtils.show(act, "创建班级失败，请稍后重试", 0);
            return;
        }
        // 保存（新）老师的信息后进入“创建成功”页面
        act.classService.fetchUserData(act.userDataControl, "t", act.getIntent().getIntExtra("userId", 1) + "", null,
                new RankRequest.RankCallback() {
                    @Override
                    public void onResult(int error, String msg) {
                        Intent intent = new Intent(act, CreateClassSucceed.class);
                        intent.putExtra("isteacher", true);
                        act.startActivity(intent);
                        act.finish();
                    }
                });
    }
}
