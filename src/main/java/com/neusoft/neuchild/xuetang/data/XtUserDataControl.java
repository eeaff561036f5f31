/*
 * Persists the logged-in teacher and student as Gson JSON strings in one private SharedPreferences
 * file and reads them back. The fragments create a new instance per call, yet all instances share
 * one stored copy, because each opens the same file. Saves use apply, which writes to disk later
 * but updates the in-memory values at once, so a read right after a save sees the new value.
 */
package com.neusoft.neuchild.xuetang.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 学堂登录数据：当前老师和学生信息，保存在本地
 */
public class XtUserDataControl {
    private static final String PREFS = "xt_user_data";
    private static final String KEY_TEACHER = "login_teacher";
    private static final String KEY_STUDENT = "login_student";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public XtUserDataControl(Context context) {
        // Takes the application context so that holding this object does not keep an Activity
        // alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 当前老师；还不是老师时（保存的是空的老师信息）为 null */
    public TeacherInfo getLoginTeacher() {
        String json = prefs.getString(KEY_TEACHER, null);
        TeacherInfo info = json == null ? null : gson.fromJson(json, TeacherInfo.class);
        // A stored teacher whose teacher_id is null counts as absent. For example, the JSON of an
        // empty TeacherInfo yields null here, the same result as nothing saved.
        return info == null || info.getTeacher_id() == null ? null : info;
    }

    public StudentInfo getLoginStudent() {
        String json = prefs.getString(KEY_STUDENT, null);
        // Unlike the teacher check, any stored student is returned, even one whose fields are all
        // unset.
        return json == null ? null : gson.fromJson(json, StudentInfo.class);
    }

    public void saveTeacherInfo(TeacherInfo info) {
        prefs.edit().putString(KEY_TEACHER, gson.toJson(info)).apply();
    }

    public void saveStudentInfo(StudentInfo info) {
        prefs.edit().putString(KEY_STUDENT, gson.toJson(info)).apply();
    }
}
