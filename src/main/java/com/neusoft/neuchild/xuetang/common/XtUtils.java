package com.neusoft.neuchild.xuetang.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.neuchild.R;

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
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 解析数量，空或非法时为 0 */
    public static int parseNumber(String text) {
        return parseInt(text);
    }

    /** 解析用户 id，空或非法时为 0 */
    public static int parseId(String text) {
        return parseInt(text);
    }

    public static int toUserId(String text) {
        return parseInt(text);
    }

    private static SharedPreferences momentPrefs(Context context) {
        return context.getSharedPreferences("xt_moment", Context.MODE_PRIVATE);
    }

    /** 上次读取班级圈新消息的时间戳（按角色保存） */
    public static String getMomentTimestamp(Context context, RoleType roleType) {
        return momentPrefs(context).getString("timestamp_" + roleType, "");
    }

    public static void saveMomentTimestamp(Context context, RoleType roleType, String timestamp) {
        momentPrefs(context).edit().putString("timestamp_" + roleType, timestamp).apply();
    }

    /** 班级圈新消息角标数目（按角色保存） */
    public static int getNewMessageCount(Context context, RoleType roleType) {
        return momentPrefs(context).getInt("count_" + roleType, 0);
    }

    public static void saveNewMessageCount(Context context, RoleType roleType, int count) {
        momentPrefs(context).edit().putInt("count_" + roleType, count).apply();
    }

    /** 动态正文的最大字数 */
    public static int getMomentMaxLength(Context context) {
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
            return time;
        }
        return isShort ? time.substring(5, 16) : time.substring(0, 16);
    }
}
