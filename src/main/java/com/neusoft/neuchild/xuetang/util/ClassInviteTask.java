/*
 * Builds the invitation title and body once, in the constructor, from the class's Chinese name,
 * the teacher's name and the class code. The getters return those fixed strings.
 */
package com.neusoft.neuchild.xuetang.util;

import android.content.Context;

import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;

/**
 * 邀请学生加入班级的分享内容：老师、班级和班级码
 */
public class ClassInviteTask {
    private final String title;
    private final String content;

    public ClassInviteTask(Context context, TeacherInfo teacher, ClassInfo classInfo) {
        title = "邀请你加入" + classInfo.getClassNameInChinese();
        content = teacher.getName() + "老师邀请你加入" + classInfo.getClassNameInChinese() + "，班级码：" + classInfo.getClass_code();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
