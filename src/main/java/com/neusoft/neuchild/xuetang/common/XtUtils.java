package com.neusoft.neuchild.xuetang.common;

import android.content.Context;
import android.widget.ImageView;

import com.neusoft.neuchild.R;

import java.util.Calendar;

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
        return grade + "年级" + classNum + "班" + (repeat > 0 ? "(" + repeat + ")" : "");
    }

    /** 作业列表返回的班级数 */
    public static int parseClassCount(String text) {
        return parseInt(text);
    }

    /** 时间显示到分钟 */
    public static String formatTime(String time) {
        if (time == null || time.length() < 16) {
            return time == null ? "" : time;
        }
        return time.substring(0, 16);
    }

    /** 由生日（yyyy-MM...）算年龄 */
    public static int getAge(String birthday) {
        if (birthday == null || birthday.length() < 4) {
            return 0;
        }
        int year = parseInt(birthday.substring(0, 4));
        return year <= 0 ? 0 : Calendar.getInstance().get(Calendar.YEAR) - year;
    }
}
