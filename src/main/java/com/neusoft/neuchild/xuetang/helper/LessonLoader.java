/*
 * Loads the units and lessons for the logged-in student's grade and the page's category, and keeps
 * the last result in two lists that the getters return directly. load either replays the cached
 * lists or, when reload is set, checks the login student, asks RemoteApi and stores the result on
 * success. Every path ends in exactly one showLessons call that carries the lists, a state code
 * and a message.
 */
package com.neusoft.neuchild.xuetang.helper;

import android.app.Activity;

import com.neusoft.neuchild.net.RankRequest;
import com.neusoft.neuchild.xuetang.common.LearningPage;
import com.neusoft.neuchild.xuetang.data.Lesson;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程加载：按课程页面（分类）和登录学生的年级取单元及其课程
 */
public class LessonLoader {
    private static final String TAG = "LessonLoader";

    /**
     * 加载结果
     * loginState：0 已加载，-1 未登录学生，-2 学生未加入班级，其他为服务器错误
     */
    public interface LoaderCallback {
        void setLoading(boolean loading, String message);

        void showLessons(List<Lesson> lessons, List<List<Lesson>> groups, int loginState, String message);
    }

    private final Activity activity;
    private final LearningPage learningPage;
    private final List<Lesson> lessons = new ArrayList<Lesson>();
    private final List<List<Lesson>> lessonGroups = new ArrayList<List<Lesson>>();
    /**
     * Starts at -1, so a replay before any reload reports that no student is logged in.
     */
    private int loginState = -1;

    public LessonLoader(Activity activity, LearningPage learningPage) {
        this.activity = activity;
        this.learningPage = learningPage;
    }

    public List<Lesson> getLessons() {
        // Returns the live list, which clear and a successful reload change in place.
        return lessons;
    }

    public List<List<Lesson>> getLessonGroups() {
        return lessonGroups;
    }

    public void clear() {
        lessons.clear();
        lessonGroups.clear();
    }

    /**
     * @param reload true 时从服务器重新取，否则显示已加载的课程
     */
    public void load(final LoaderCallback callback, boolean reload, final String message) {
        if (!reload) {
            callback.showLessons(lessons, lessonGroups, loginState, message);
            return;
        }
        StudentInfo student = new XtUserDataControl(activity).getLoginStudent();
        if (student == null) {
            clear();
            loginState = -1;
            callback.showLessons(lessons, lessonGroups, loginState, message);
            return;
        }
        // A class id of zero or less counts as not in a class; the cached lists are cleared and a
        // fixed message replaces the caller's.
        if (student.getClass_id() <= 0) {
            clear();
            loginState = -2;
            callback.showLessons(lessons, lessonGroups, loginState, "加入班级后才能查看课程");
            return;
        }
        final List<Lesson> units = new ArrayList<Lesson>();
        final List<List<Lesson>> groups = new ArrayList<List<Lesson>>();
        new RemoteApi(activity, TAG).fetchLessons(student.getGrade(), units, groups, student.getStudent_id(),
                learningPage.getCategory(), new RankRequest.RankCallback() {
                    @Override
                    public void onResult(int state, String msg) {
                        // A failed request keeps the previous lessons but still stores the error
                        // state, so a later replay reports the error code together with the old
                        // lists.
                        if (state == 0) {
                            clear();
                            lessons.addAll(units);
                            lessonGroups.addAll(groups);
                        }
                        loginState = state;
                        // On success the caller's message is passed through; otherwise the
                        // server's message is.
                        callback.showLessons(lessons, lessonGroups, loginState, state == 0 ? message : msg);
                    }
                });
    }
}
