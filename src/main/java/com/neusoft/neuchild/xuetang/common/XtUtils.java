package com.neusoft.neuchild.xuetang.common;

import android.content.Context;
import android.widget.ImageView;

import com.neusoft.neuchild.R;

import java.util.Calendar;
import java.util.Locale;
import android.content.SharedPreferences;

/**
 * 学堂工具
 */
public class XtUtils {
    /** 解析整数，空或非法时为 0 */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // Trims first, so " 12 " gives 12; values beyond int range also fall back to 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 解析数量，空或非法时为 0 */
    public static int parseNumber(String text) {
        return parseInt(text);
    }

    /** 头像默认图 */
    public static void initAvatar(Context context, ImageView avatarView) {
        if (avatarView != null) {
            avatarView.setImageResource(R.drawable.xt_img_teacher_me_avatar_default);
        }
    }

    public static void initAvatarView(Context context, ImageView avatarView) {
        initAvatar(context, avatarView);
    }

    /** 班级名称：几年级几班，重名班级加序号 */
    public static String formatClassName(int grade, int classNum, int repeat) {
        // A repeat of 0 adds nothing; e.g. (3, 2, 1) gives 3年级2班(1).
        return grade + "年级" + classNum + "班" + (repeat > 0 ? "(" + repeat + ")" : "");
    }

    /** 作业列表返回的班级数 */
    public static int parseClassCount(String text) {
        return parseInt(text);
    }

    /** 时间显示到分钟 */
    public static String formatTime(String time) {
        // Strings shorter than 16 characters are returned whole; null becomes empty.
        if (time == null || time.length() < 16) {
            return time == null ? "" : time;
        }
        return time.substring(0, 16);
    }

    /** 由生日（yyyy-MM...）算年龄 */
    public static int parseId(String text) {
        return parseInt(text);
    }

    private static final String[] GRADES = {"一", "二", "三", "四", "五", "六"};

    /** 班级名称：年级 + 班号，如“三年级2班” */
    public static String formatClassName(String grade, String classNum) {
        int g = parseInt(grade);
        // A grade or class that is zero, negative or unparsable gives an empty name.
        if (g <= 0 || parseInt(classNum) <= 0) {
            return "";
        }
        // Grades 1 to 6 use Chinese numerals; higher grades stay as digits, e.g. 7 gives 7年级.
        return (g <= GRADES.length ? GRADES[g - 1] : String.valueOf(g)) + "年级" + parseInt(classNum) + "班";
    }

    /** 由生日（yyyy-MM）计算年龄 */
    public static int getAge(String birthday) {
        if (birthday == null || birthday.length() < 4) {
            return 0;
        }
        int year = parseInt(birthday.substring(0, 4));
        // Only calendar years count, so the month is ignored: a 2010-12 birthday gives 10
        // throughout 2020.
        return year <= 0 ? 0 : Calendar.getInstance().get(Calendar.YEAR) - year;
    }

    /** 保存角色的班级状态：1 有班级，0 无班级 */
    public static void setClassStatus(Context context, RoleType role, int status) {
        // Keyed by the enum constant's name, so renaming a RoleType constant loses the stored
        // status.
        context.getSharedPreferences("xt_class_status", Context.MODE_PRIVATE).edit()
                .putInt(role.name(), status).apply();
    }

    /** 新消息数 */
    public static int countNews(String news) {
        return parseInt(news);
    }

    public static int toUserId(String text) {
        return parseInt(text);
    }

    private static SharedPreferences momentPrefs(Context context) {
        return context.getSharedPreferences("xt_moment", Context.MODE_PRIVATE);
    }

    /** 上次读取班级圈新消息的时间戳（按角色保存） */
    public static String getMomentTimestamp(Context context, RoleType roleType) {
        // The key uses the role's enum name, e.g. timestamp_TEACHER; returns empty when nothing
        // was saved.
        return momentPrefs(context).getString("timestamp_" + roleType, "");
    }

    public static void saveMomentTimestamp(Context context, RoleType roleType, String timestamp) {
        momentPrefs(context).edit().putString("timestamp_" + roleType, timestamp).apply();
    }

    public static void saveNewMessageCount(Context context, RoleType roleType, int count) {
        // Kept apart from MomentNewsHandler's count, one entry per role.
        momentPrefs(context).edit().putInt("count_" + roleType, count).apply();
    }

    /** 动态正文的最大字数 */
    public static int getMomentMaxLength(Context context) {
        // Read from resources so the limit can differ per configuration.
        return context.getResources().getInteger(R.integer.xt_moment_max_length);
    }

    /** 评论的最大字数 */
    public static int getMaxTextLength(Context context) {
        return context.getResources().getInteger(R.integer.xt_comment_max_length);
    }

    /**
     * 时间显示：服务器时间 yyyy-MM-dd HH:mm:ss，short 时只显示月日时分
     */
    public static String formatTime(String time, boolean isShort) {
        if (time == null || time.length() < 16) {
            // Short input is returned as is, and null stays null, unlike the one-argument
            // overload.
            return time;
        }
        // E.g. 2020-09-01 08:30:00 gives 09-01 08:30 when short and 2020-09-01 08:30 otherwise.
        return isShort ? time.substring(5, 16) : time.substring(0, 16);
    }

    /** 课程页面的名称（统计用） */
    public static String getPageName(LearningPage page) {
        return page == null ? "" : page.getPageName();
    }

    /** 日期（yyyy-MM-dd...）的月日，如“09-01” */
    public static String formatMonthDay(String time) {
        if (time == null || time.length() < 10) {
            return time == null ? "" : time;
        }
        return time.substring(5, 10);
    }

    /** 日期（yyyy-MM-dd...）的年份 */
    public static String formatYear(String time) {
        if (time == null || time.length() < 4) {
            return time == null ? "" : time;
        }
        return time.substring(0, 4);
    }
}
